/*
 * Opens channel edit behind the menu password, moves Vella News one place down and hides it. It
 * then checks the stored channels and the channel_list_type setting, and after that the list
 * screen. Next it reopens edit, uses the hidden tab's show-all action, and checks that News is
 * visible again. Stored channels are read by name through ChannelListTest.channels().
 */
package com.vellatro.livevideo.fragment;

import static com.vellatro.livevideo.fragment.ChannelListTest.channels;
import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Channel edit moves and hides channels, and shows all hidden ones again; edit_table and the channel list follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class ChannelEditTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK, MENU = KeyEvent.KEYCODE_MENU;

    @Test
    public void channelEditMovesHidesAndRecoversChannels() throws Exception {
        TvHost tv = ChannelListTest.scanned();
        keys(tv, MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, ENTER,
                RIGHT, ENTER, ENTER);           // menu, settings, channel edit
        keys(tv, ENTER, DOWN, ENTER);           // News one down
        keys(tv, ENTER, RIGHT);                 // and hidden
        Map<String, HyChannel> edited = channels();
        // After News moves down, Sport takes channel number 1.
        assertEquals(1, edited.get("Vella Sport").channelNumber);
        assertEquals(1, edited.get("Vella News").hideFlag);
        // channel_list_type reads 1 after this edit and 2 after the show-all below; the test
        // checks only these two values.
        assertEquals(1, SPUtil.getInt("channel_list_type", 0));
        keys(tv, BACK, BACK, BACK, ENTER);      // the list afterwards
        // The list must start with Sport and leave the hidden News out entirely.
        assertTrue(tv.screenText(), tv.screenText().contains("001\nVella Sport") && !tv.screenText().contains("Vella News"));

        keys(tv, BACK, MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, ENTER,
                RIGHT, ENTER, ENTER, RIGHT, ENTER, UP, ENTER);   // the hidden tab, show all
        assertTrue(tv.screenText(), tv.screenText().contains("Show all hidden channels again?"));
        keys(tv, ENTER);
        // Reloads the rows from the DAO after the confirm, so the stored data is checked rather
        // than the screen.
        Map<String, HyChannel> recovered = channels();
        assertEquals(0, recovered.get("Vella News").hideFlag);
        assertEquals(1, recovered.get("Vella News").channelNumber);
        assertEquals(2, SPUtil.getInt("channel_list_type", 0));
    }
}
