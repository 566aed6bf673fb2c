/*
 * Runs the app on a simulated TV from start-up through choosing DTMB, unplugging the dongle and
 * plugging it back, checking the screen text, the current channel and the count of USB permission
 * requests at each step. dongleNews is static and package-visible, and DongleScreenTest counts its
 * entries to spot a new reset.
 */
package com.vellatro.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.dongle.ShadowDongleUsb;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The dongle is reset and initialised at the start; unplugged it shows the no-dongle screen, plugged back (permission asked) live TV returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class DonglePlugTest {

    @Test
    public void resetUnplugAndPlugBack() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        // screenText is the failure message, so a timeout shows what the screen held instead.
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        List<String> dongleNews = dongleNews();
        assertTrue(dongleNews.toString(), dongleNews.contains("ICAST_DONGLE_IS_RESETTING") && dongleNews.contains("ICAST_DONGLE_HAS_RESET"));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);          // DTMB
        assertTrue(tv.screenText(), tv.runUntil("Metro 1", 20000));

        tv.usb("UNPLUG");
        assertTrue(tv.screenText(), tv.runUntil("No TV dongle found", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_UP);        // no dongle: the channel stays
        assertEquals(0, ChannelHelper.getInstance().getCurrIndex());

        tv.usb("PLUG");
        tv.run(5000);
        // Exactly one USB permission request must have been made by this point.
        assertEquals(1, ShadowDongleUsb.requests);
        assertTrue(tv.top() instanceof LiveVideoActivity);
        assertTrue(tv.screenText(), tv.runUntil("Metro 1", 10000));
        // The no-dongle text must be gone, not just the channel name back on screen.
        assertTrue(tv.screenText(), !tv.screenText().contains("No TV dongle found"));
    }

    /** The dongle's news the app broadcasts to the TV so far: resetting, reset. */
    static List<String> dongleNews() {
        List<String> news = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only intents with this action are kept, each adding its cmd extra, so the list holds
            // every such broadcast since the app started, duplicates included.
            if ("com.vellatro.livevideo.icast.host".equals(i.getAction())) {
                news.add(i.getStringExtra("cmd"));
            }
        }
        return news;
    }
}
