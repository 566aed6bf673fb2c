package com.vellatro.livevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vellatro.host.TvHost;
import com.vellatro.host.dongle.Dongle;
import com.vellatro.host.voice.VoiceHost;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The TV's boot starts the app only with automatic start on and the dongle in. TCL's dongle
 * detect broadcast runs the voice service, which hands the channel list to the TV's voice service;
 * a channel the user names is played, whether live TV runs or not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class BootAndVoiceTest {

    @Test
    public void bootStartAndVoiceChannelChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configs.VOICE_CONTROL_ENABLE = true;              // a TV model with voice control
        SPUtil.putBoolean("automatic_startup", true);
        TvHost tv = new TvHost();
        tv.boot(false);
        tv.run(1000);
        assertNull(tv.top());                             // no dongle: no start
        SPUtil.putBoolean("automatic_startup", false);
        Dongle.plug(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        tv.run(1000);
        assertNull(tv.top());                             // automatic start off: no start

        // while live TV isn't running, an EM system hands over the channel list
        JSONArray list = new JSONArray();
        for (Object[] c : new Object[][] {{"Vella News", 474000, 1, 101}, {"City One", 506000, 2, 201}, {"City Kids", 506000, 2, 202}}) {
            list.put(new JSONObject().put("name", c[0]).put("freqId", c[1]).put("tsid", c[2]).put("serviceId", c[3])
                    .put("symId", 6875).put("modId", 64).put("netId", 4113).put("tunerTypeId", 256));
        }
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", "ICAST_EM")
                .putExtra("cmd", "SET_ICAST_CHANNEL_LIST").putExtra("param", list.toString()));
        app.sendBroadcast(new Intent("com.tcl.boradcast.DongleDetect").putExtra("dongle", 1));
        for (int t = 0; t < 10000 && VoiceHost.channels().size() != 3; t += 250) {
            tv.run(250);                                  // the voice service uploads the list 5 s after its start
        }
        assertEquals("[Vella News, City One, City Kids]", VoiceHost.channels().toString());

        VoiceHost.say("city one");
        assertTrue(tv.screenText(), tv.runUntil("City One", 10000));
        assertTrue(tv.top() instanceof LiveVideoActivity);
        VoiceHost.say("channel 3");                       // a channel by its number
        assertTrue(tv.screenText(), tv.runUntil("City Kids", 5000));
        VoiceHost.say("Vella News");
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 5000));
        VoiceHost.say("Weather Channel");                 // no such channel: live TV stays
        tv.run(1000);
        assertEquals("Vella News", ChannelHelper.getInstance().getCurrChannel().channelName);

        app.sendBroadcast(new Intent("com.tcl.boradcast.DongleDetect").putExtra("dongle", 0));
        tv.run(500);
        assertEquals("[]", VoiceHost.channels().toString());   // the voice service has gone

        SPUtil.putBoolean("automatic_startup", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        tv.run(1000);
        assertTrue(tv.top() instanceof LauncherActivity);
    }
}
