/*
 * Drives one scanned TV through a chain of channel changes and checks each step by the text on
 * screen, so every step depends on the channel the step before left playing. It starts from
 * ChannelListTest.scanned() and reads the static player of LiveVideoActivity by reflection. It
 * then changes channels with up, channel down, digit plus enter, back, and finally a broadcast
 * play intent. The card is pulled and put back through the host's usb toggle while a scrambled
 * channel plays.
 */
package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.host.TvHost;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.ChannelListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Live TV plays channels through DVBAdapter and CDVB, the remote and other apps change them, and its tips follow the smart card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class WatchChannelsTest {

    @Test
    public void remoteAndPlayActionChangeTheChannel() throws Exception {
        TvHost tv = ChannelListTest.scanned();
        // Advances host time by 1500 ms so that the playback started by the scan has reached the
        // shadow player before its state and data source are read.
        tv.run(1500);
        // mediaPlayer is a static field with no accessor, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getStaticField(LiveVideoActivity.class, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource("http://127.0.0.1:51818/10.ts"), shadowOf(player).getDataSource());

        tv.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tv.screenText(), tv.screenText().contains("002\nVella Sport"));
        tv.usb("CARD");                        // the card goes out while the scrambled channel plays
        assertTrue(tv.screenText(), tv.runUntil("Scrambled channel", 10000));
        tv.usb("CARD");                        // and back in: the picture comes back
        View black = tv.top().findViewById(R.id.fl_full_back);
        // Polls in 250 ms steps for up to 10 s until the black cover view hides. A slower recovery
        // still passes, and a stuck one fails at the next assert.
        for (int t = 0; t < 10000 && black.getVisibility() == View.VISIBLE; t += 250) {
            tv.run(250);
        }
        assertFalse(tv.screenText(), tv.screenText().contains("Scrambled channel") || black.getVisibility() == View.VISIBLE);
        tv.press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue(tv.screenText(), tv.screenText().contains("001\nVella News"));
        // Digits followed by ENTER jump to that channel number; no scanned channel has number 9,
        // so the check only needs News still on screen.
        tv.press(KeyEvent.KEYCODE_9);          // no channel 9: stays on News
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Vella News"));
        tv.press(KeyEvent.KEYCODE_5);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("005\nCity Kids"));
        // From 005 the previous channel is 001, because the failed jump to 9 did not change the
        // channel.
        tv.press(KeyEvent.KEYCODE_BACK);       // back to the channel before
        assertTrue(tv.screenText(), tv.screenText().contains("001\nVella News"));

        tv.press(KeyEvent.KEYCODE_3);          // scrambled, and the card is not entitled to it
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Scrambled channel", 5000));

        // Only the service name is set, so the app has to find channel 004 from the name alone.
        ChannelInfo info = new ChannelInfo();
        info.setServiceName("City One");
        tv.send(new Intent("com.vellatro.dvb.PLAY_ACTION").putExtra("play_channel_info", info)
                .putExtra("liveAction", "channelopen"));
        assertTrue(tv.screenText(), tv.runUntil("004\nCity One", 5000));
    }
}
