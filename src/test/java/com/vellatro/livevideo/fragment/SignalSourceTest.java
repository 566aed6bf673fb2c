/*
 * Checks switching the signal source from cable to DTMB. Choosing the source already in use only
 * shows a toast; choosing the other one asks first, then sets the source to 0 in both AppData and
 * SPUtil and empties the channel table. With no channels left, the exit prompt puts focus on the
 * button with id quit_app_cancel, and a new search stores three terrestrial channels.
 */
package com.vellatro.livevideo.fragment;

import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Switching the signal source from cable to DTMB restores the dongle and clears the channels; a rescan finds DTMB's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class SignalSourceTest {

    @Test
    public void switchToDtmbClearsTheChannels() throws Exception {
        TvHost tv = ChannelListTest.scanned();

        // Password, then RIGHT to the second row, ENTER, DOWN, ENTER to open the source list; the
        // last ENTER picks the focused entry, which is the current DVB-C.
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        assertEquals("DVB-C is already selected", ShadowToast.getTextOfLatestToast());
        keys(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Switching the signal source clears the channels"));
        // Confirming the switch; the SPUtil read defaults to -1 so a missing key fails rather than
        // passing as 0.
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(0, AppData.userSelectSourceType);
        assertEquals(0, SPUtil.getInt("signal_source", -1));
        assertEquals(0, HyChannelDAO.getInstance().loadAll().size());
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_ENTER);   // no channels: the exit prompt offers only Exit
        assertTrue(tv.screenText(), tv.top().findViewById(R.id.quit_app_cancel).isFocused());
        keys(tv, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);

        // Three further ENTER presses after the password open the first row and start its first
        // search entry.
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);   // the rescan finds the terrestrial channels
        // runUntil allows up to 60000 ms of host time for the search to show the first terrestrial
        // channel.
        assertTrue(tv.screenText(), tv.runUntil("Metro 1", 60000));   // no scrambled channel: no smart filter
        assertEquals(3, HyChannelDAO.getInstance().loadAll().size());
    }
}
