package com.vellatro.livevideo.fragment;

import static com.vellatro.livevideo.fragment.ChannelListTest.keys;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.dongle.Dongle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Demo mode: LLLLL in the user guide reads the demo settings from the USB stick and hands them to the dongle;
 * after the demo its channel is off the air, and live TV shows the no-signal tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class DemoModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final int L = KeyEvent.KEYCODE_DPAD_LEFT, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, ENTER = KeyEvent.KEYCODE_ENTER,
            BACK = KeyEvent.KEYCODE_BACK;

    @Test
    public void demoSettingsFromTheStickStartAndStopTheDemo() throws Exception {
        TvHost tv = ChannelListTest.scanned();
        File stick = folder.newFolder("stick");
        Files.write(new File(stick, "showroom.ts").toPath(), new byte[188]);
        Files.write(new File(stick, "icast_demo_settings.txt").toPath(), ("{\"version\":1,\"data\":[{\"freq\":634000,\"mod\":64,"
                + "\"sym\":6875,\"bandwidth\":8,\"tuner\":0,\"file\":\"showroom.ts\",\"rate\":0,\"path\":\"\"}]}").getBytes());
        tv.usbStick(stick);

        int[] menu = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, ENTER};
        int[] guide = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, ENTER, DOWN, DOWN, ENTER, L, L, L, L, L};   // about, user guide, LLLLL
        keys(tv, menu);
        keys(tv, guide);
        assertEquals("启动演示模式成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[] {634000}, (int[]) ReflectionHelpers.getStaticField(Dongle.class, "demoFrequencies"));
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icast_demo_settings.txt");
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("showroom.ts\""));   // the path the search found

        keys(tv, BACK, BACK, BACK);
        keys(tv, menu);
        keys(tv, ENTER, ENTER, ENTER);         // the auto search finds the demo channel
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 60000));
        keys(tv, KeyEvent.KEYCODE_DPAD_RIGHT, ENTER);

        keys(tv, menu);
        keys(tv, guide);                       // the same code, on the guide opened again, leaves the demo
        assertEquals("退出演示模式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((int[]) ReflectionHelpers.getStaticField(Dongle.class, "demoFrequencies")).length);
        assertFalse(copy.exists());
        keys(tv, BACK, BACK, BACK, KeyEvent.KEYCODE_6, ENTER);   // live TV: nothing on the air at the demo's frequency now
        assertTrue(tv.screenText(), tv.runUntil("Showroom Demo\nWeak or no signal", 10000));
    }
}
