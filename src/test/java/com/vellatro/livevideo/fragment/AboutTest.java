package com.vellatro.livevideo.fragment;

import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * About: the dongle's and card's numbers, the CAM menu, the hidden key codes (engineering
 * options, debug log); then the settings rows that the options offer, and the factory reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class AboutTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, L = KeyEvent.KEYCODE_DPAD_LEFT,
            R = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK,
            K1 = KeyEvent.KEYCODE_1;

    @Test
    public void aboutCamMenuHiddenCodesAndSettings() throws Exception {
        TvHost tv = ChannelListTest.scanned();
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, ENTER,
                R, R, ENTER, ENTER);            // about, product info
        assertTrue(tv.screenText(), tv.screenText().contains("Serial number\n29DF0001A7C31B05\nFirmware version\nCAS 3.2.18\n"
                + "Smart card ID\n8100302211004417\nApp version\n1.0.0.0-01\nCI menu"));
        keys(tv, DOWN, ENTER, ENTER);           // the CAM menu, the card in it
        assertTrue(tv.screenText(), tv.screenText().contains("Smart card\nConditional access module\n8100302211004417\nVella Sport"));
        keys(tv, BACK, DOWN, ENTER, K1, K1, K1, K1, DOWN, ENTER);   // a wrong PIN
        assertTrue(tv.screenText(), tv.screenText().contains("Maturity rating\nConditional access module\nWrong PIN"));
        keys(tv, BACK, BACK);                   // the session ends
        assertTrue(tv.screenText(), tv.screenText().contains("CI menu") && !tv.screenText().contains("Vella CAS"));

        keys(tv, UP, L, R, L, L, R, R);         // engineering
        keys(tv, BACK, UP, L, R, L, L, R, R);   // back on about, the code again: engineering, options
        assertTrue(tv.screenText(), tv.screenText().contains("Engineering"));
        keys(tv, DOWN, DOWN, ENTER, DOWN, DOWN, R);
        assertTrue(SPUtil.getBoolean("auto_startup_options_enable", false));
        keys(tv, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, ENTER, KeyEvent.KEYCODE_5, ENTER, R);
        assertEquals(5, SPUtil.getInt("play_specified_channel", 0));
        assertFalse(SPUtil.getBoolean("keyback_to_exit_enable", false));   // the channel row stays selected

        keys(tv, BACK, BACK, BACK, DOWN, ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Serial number\n29DF0001A7C31B05\nSmart card ID\n8100302211004417\nMAC address\n"));
        assertFalse(tv.screenText(), tv.screenText().contains("No information"));
        keys(tv, BACK, DOWN, ENTER, UP, UP, UP, UP, UP);   // user guide: debug log on
        assertEquals("调试模式：开", ShadowToast.getTextOfLatestToast());
        assertTrue(LogUtil.isDebugOn());

        keys(tv, BACK, BACK, L, ENTER);         // settings now offer the start at boot
        assertTrue(tv.screenText(), tv.screenText().contains("Start at boot\nOff"));
        keys(tv, ENTER);
        assertTrue(SPUtil.getBoolean("automatic_startup", false));
        keys(tv, DOWN, DOWN, DOWN, ENTER);      // factory reset
        assertTrue(tv.screenText(), tv.screenText().contains("Restore the factory settings?"));
        keys(tv, ENTER);                        // the player stops, and the app restarts 3 s later
        assertTrue(tv.screenText(), tv.screenText().contains("The channels will be searched again after the reset"));
        assertNull(ReflectionHelpers.getStaticField(LiveVideoActivity.class, "mediaPlayer"));
    }
}
