/*
 * Walks one TV through a USB round trip. A channel list JSON placed on a temp-directory stick
 * before launch is offered and accepted during the first search. Engineering's one-key import and
 * export are then driven by key presses, and the stick files are edited and imported again. The
 * device's channel order is read through ChannelHelper and polled by awaitChannels, because the
 * list changes after the key press that causes it. Imported settings take effect only after
 * parserImportXml and Configs.initShareValue run, which the test calls directly as the next start
 * would.
 */
package com.vellatro.livevideo.data.transfer;

import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * A USB stick's channel list is offered at dongle init; engineering's one-key export writes the
 * settings, channel list and logo to the stick, and its one-key import brings them back (the
 * settings at the next start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class UsbTransferTest {

    @Test
    public void channelListOfferThenOneKeyExportAndImport() throws Exception {
        // Must be set before the host boots, so the engineering entry is in the menu. The menu
        // password flag is cleared so that the key sequences below reach settings without typing a
        // code.
        Configs.ENGINEERING_SETTING_ENABLE = true;        // a TV model with the engineering menu
        SPUtil.putBoolean("menu_password_enable", false);
        File stick = Files.createTempDirectory("stick").toFile();
        JSONArray list = new JSONArray();
        // Each row gives name, freqId, tsid and serviceId; the other fields are the same for both.
        // City Kids is first, so the accepted order [City Kids, Vella News] shows that the stick's
        // order is kept.
        for (Object[] c : new Object[][] {{"City Kids", 506000, 2, 202}, {"Vella News", 474000, 1, 101}}) {
            list.put(new JSONObject().put("name", c[0]).put("freqId", c[1]).put("tsid", c[2]).put("serviceId", c[3])
                    .put("symId", 6875).put("modId", 64).put("netId", 4113).put("tunerTypeId", 256));
        }
        Files.write(new File(stick, "icast_channel_list.json").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        TvHost tv = new TvHost();
        // The stick is attached between boot and launch, so it is already there when the app
        // starts and the offer can appear during the search.
        tv.boot(true);
        tv.usbStick(stick);
        tv.launch();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 20000));
        keys(tv, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("A channel list was found on the USB stick", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        awaitChannels(tv, "[City Kids, Vella News]");

        // menu, Settings, Engineering, One-key import: the stick holds no settings and no logo
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        // The stick holds only the channel list at this point, so that is the only one of the
        // three results that succeeds.
        assertTrue(tv.screenText(), tv.runUntil("Launcher logo import failed\nSettings import failed\nChannel list imported", 5000));

        keys(tv, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Launcher logo exported\nSettings exported\nChannel list exported", 5000));
        // The export is read back from the path the app resolves for the stick.
        String root = FileUtil.getUsbMountPath(null);
        String data = new String(Files.readAllBytes(new File(root, "icast_data.xml").toPath()), StandardCharsets.UTF_8);
        // The time item starts with today's date in yyyyMMdd form followed by T. The 9443 password
        // and the false start-at-boot value are the settings the device held when it exported.
        assertTrue(data, data.contains("<item name=\"time\" value=\"" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "T")
                && data.contains("<item name=\"menu_password\" value=\"9443\" />")
                && data.contains("<item name=\"automatic_startup\" value=\"false\" />"));
        JSONArray exported = new JSONArray(new String(Files.readAllBytes(new File(root, "icast_channel_list.json").toPath()),
                StandardCharsets.UTF_8));
        // Index 1 is Vella News, so the export keeps the device order [City Kids, Vella News].
        assertEquals("Vella News", exported.getJSONObject(1).getString("name"));
        assertTrue(new File(root, "icast_logo.png").length() > 0);

        // the stick edited elsewhere: other settings, the list the other way round
        Files.write(new File(root, "icast_data.xml").toPath(), data.replace("\"9443\"", "\"1357\"")
                .replace("\"automatic_startup\" value=\"false\"", "\"automatic_startup\" value=\"true\"").getBytes(StandardCharsets.UTF_8));
        // Swaps the two exported entries, so the order after the reimport proves that the stick's
        // list is followed.
        Files.write(new File(root, "icast_channel_list.json").toPath(),
                new JSONArray().put(exported.get(1)).put(exported.get(0)).toString().getBytes(StandardCharsets.UTF_8));
        keys(tv, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Launcher logo imported\nSettings imported\nChannel list imported", 5000));
        awaitChannels(tv, "[Vella News, City Kids]");
        // The import only sets this flag; the new password and start-at-boot values are applied
        // further down.
        assertTrue(SPUtil.getBoolean("update_settings_options", false));

        // the next start: Configs applies the imported settings
        ImportAppAllData.parserImportXml();
        Configs.initShareValue();
        assertEquals("1357", SPUtil.getString("menu_password", ""));
        assertTrue(SPUtil.getBoolean("automatic_startup", false));
        String logo = SPUtil.getString("icast_launcher_logo_pref", "icast_launcher_logo_url", "");
        assertTrue(logo, logo.startsWith("file://") && new File(logo.substring(7)).length() > 0);
    }

    /**
     * Polls every 250 ms for up to 10 s until the names match, then asserts once, so a timeout
     * reports the last list seen.
     */
    private static void awaitChannels(TvHost tv, String names) {
        for (int t = 0; t < 10000 && !names.equals(channelNames()); t += 250) {
            tv.run(250);
        }
        assertEquals(names, channelNames());
    }

    /**
     * Collects the names in current list order; List.toString gives the bracketed, comma-separated
     * form the callers compare, e.g. "[City Kids, Vella News]".
     */
    private static String channelNames() {
        List<String> names = new ArrayList<>();
        for (HyChannel c : ChannelHelper.getInstance().getCurrList()) {
            names.add(c.channelName);
        }
        return names.toString();
    }
}
