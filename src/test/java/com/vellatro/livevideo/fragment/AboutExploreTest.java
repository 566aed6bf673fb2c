package com.vellatro.livevideo.fragment;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class AboutExploreTest {
    @Test
    public void explore() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 20000));
        keys(tv, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        keys(tv, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        System.out.println("FOCUS1 " + tv.top().getWindow().getDecorView().findFocus());
        tv.top().getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((o, n) -> { System.out.println("FOCUSCHANGE " + o + " -> " + n); new Throwable().printStackTrace(System.out); });
        keys(tv, KeyEvent.KEYCODE_ENTER);
        System.out.println("FOCUS2 " + tv.top().getWindow().getDecorView().findFocus() + " " + tv.top().findViewById(com.vellatro.livevideo.R.id.ll_app_info_app_name).isFocused());
        keys(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        System.out.println("FOCUS3 " + tv.top().getWindow().getDecorView().findFocus() + " " + tv.top().findViewById(com.vellatro.livevideo.R.id.ll_app_info_app_name).isFocused()+ " " + tv.top().findViewById(com.vellatro.livevideo.R.id.ll_app_info_app_name).isFocusable()+ " " + tv.top().findViewById(com.vellatro.livevideo.R.id.ll_app_info_app_name).getWidth()
 + " input=" + org.robolectric.util.ReflectionHelpers.getField(FragmentUtil.getAboutFragment(), "inputKey") + " hasWF=" + tv.top().hasWindowFocus());
        android.view.View row = tv.top().findViewById(com.vellatro.livevideo.R.id.ll_app_info_app_name);
        KeyEvent l = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        System.out.println("ROW " + row.dispatchKeyEvent(l) + " input=" + org.robolectric.util.ReflectionHelpers.getField(FragmentUtil.getAboutFragment(), "inputKey"));
        android.view.View v = row;
        while (v.getParent() instanceof android.view.View) { v = (android.view.View) v.getParent(); System.out.println("  parent " + v + " bounds=" + ((((int) org.robolectric.util.ReflectionHelpers.getField(v, "mPrivateFlags")) & 0x10) != 0)); }
        System.out.println("DECOR " + tv.top().getWindow().getDecorView().dispatchKeyEvent(l) + " input=" + org.robolectric.util.ReflectionHelpers.getField(FragmentUtil.getAboutFragment(), "inputKey"));
        System.out.println("ACT " + tv.top().dispatchKeyEvent(l) + " input=" + org.robolectric.util.ReflectionHelpers.getField(FragmentUtil.getAboutFragment(), "inputKey"));
        System.out.println("SCREEN " + tv.screenText());
        keys(tv, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("FOCUS4 " + tv.top().getCurrentFocus());
        keys(tv, KeyEvent.KEYCODE_ENTER);
        tv.run(3000);
        System.out.println("SCREEN2 " + tv.screenText());
    }

    private static void keys(TvHost tv, int... codes) {
        for (int code : codes) {
            tv.press(code);
        }
    }
}
