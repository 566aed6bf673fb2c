package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Splash, dongle init, first run to the channel scan, later starts straight to the last channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class LaunchRoutingTest {

    @Test
    public void firstRunScansThenLaterStartsOpenLastChannel() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        // a DTMB-capable dongle with no saved source: the first run asks for the signal source
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_LEFT);   // already on cable: stays
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Searching channels"));
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 20000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        assertTrue(tv.top() instanceof LiveVideoActivity);
        tv.press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(tv.screenText(), tv.screenText().contains("Vella Sport"));

        tv.command("HOME");                     // live TV goes behind the TV's home screen
        assertTrue(tv.screenText(), tv.top() == null);
        tv.command("LAUNCH");
        assertTrue(tv.screenText(), tv.runUntil("Vella Sport", 10000));
        assertTrue(tv.top() instanceof LiveVideoActivity);
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(LiveVideoActivity.class, "mediaPlayer")).isPlaying());

        tv.top().finish();                      // the exit: the launcher opens the last channel
        tv.run(500);
        tv.command("LAUNCH");
        assertTrue(tv.screenText(), tv.runUntil("Vella Sport", 10000));
        assertTrue(tv.top() instanceof LiveVideoActivity);
        assertFalse(tv.screenText().contains("Signal source"));
    }
}
