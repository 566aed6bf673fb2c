/*
 * Drives the app's remote-key menu on a Robolectric-hosted TV and checks, through screen text,
 * toasts and SPUtil values, that the menu sits behind a password, that its rows open their
 * screens, and that a new password and a new language take effect. The test is one ordered
 * sequence: each key group starts from the screen and focus the previous group left, so inserting,
 * removing or reordering a step shifts every later step.
 */
package com.vellatro.livevideo.fragment;

import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The menu behind its password with a row per screen, and the settings: new password, language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class MenuSettingsTest {

    /**
     * Remote keys named once so each sequence reads as button presses; K1 to K9 are the digit keys
     * typed into password prompts.
     */
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK,
            MENU = KeyEvent.KEYCODE_MENU, K1 = KeyEvent.KEYCODE_1, K2 = KeyEvent.KEYCODE_2, K3 = KeyEvent.KEYCODE_3,
            K4 = KeyEvent.KEYCODE_4, K9 = KeyEvent.KEYCODE_9;

    @Test
    public void menuRowsNewPasswordAndLanguage() throws Exception {
        TvHost tv = ChannelListTest.scanned();
        // The wrong entry must leave the password prompt open with its error, because the next
        // group types the right digits into the same prompt without pressing MENU again.
        keys(tv, MENU, K1, K2, ENTER);          // a wrong password
        assertTrue(tv.screenText(), tv.screenText().contains("Wrong password, try again"));
        // The first ENTER submits the password; the second opens the focused first row, whose
        // screen lists the full band search.
        keys(tv, K9, K4, K4, K3, ENTER, ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Full band search"));
        keys(tv, BACK, RIGHT, RIGHT, ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Device info"));
        // With channels stored, the exit prompt offers to keep watching; ENTER on it closes the
        // prompt.
        keys(tv, BACK, RIGHT, ENTER);           // exit: keep watching the channel before
        assertTrue(tv.screenText(), tv.screenText().contains("Keep watching\nExit"));
        keys(tv, ENTER);
        assertTrue(tv.screenText(), !tv.screenText().contains("Keep watching"));

        // From the row strip two LEFT presses reach settings, and three DOWN presses reach the
        // change-password entry.
        keys(tv, LEFT, LEFT, ENTER, DOWN, DOWN, DOWN, ENTER);   // settings, change password
        assertTrue(tv.screenText(), tv.screenText().contains("Enter a new password"));
        // ENTER on an empty field is refused and the dialog stays open, so the digits that follow
        // go into it.
        keys(tv, ENTER);                        // an empty one
        assertTrue(tv.screenText(), tv.screenText().contains("The password cannot be empty"));
        keys(tv, K1, K2, K3, K4, ENTER);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The new password is kept under menu_password, the value the Chinese prompt below must
        // accept in place of the old digits.
        assertEquals("1234", SPUtil.getString("menu_password", ""));

        keys(tv, DOWN, ENTER, ENTER);           // language: Chinese
        assertTrue(tv.screenText(), tv.screenText().contains("Switch to the selected language?"));
        keys(tv, ENTER);
        assertEquals("zh_CN", SPUtil.getString("select_language", ""));
        // The prompt now appears in Chinese, showing that the stored zh_CN choice applies to
        // screens opened afterwards.
        keys(tv, MENU);                         // the new password, asked in Chinese
        assertTrue(tv.screenText(), tv.screenText().contains("请输入菜单密码"));
        keys(tv, K1, K2, K3, K4, ENTER, ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("频道搜索\n自动搜索\n全频段搜索"));
    }
}
