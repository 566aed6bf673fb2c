package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class LauncherActivityTest {

    @Test
    public void launcherFromManifestShowsLogoThenNoDongleNotice() throws Exception {
        TvHost tv = new TvHost();
        tv.start(false);

        assertTrue(RuntimeEnvironment.getApplication() instanceof LiveVideoApplication);
        assertTrue(tv.top() instanceof LauncherActivity);
        assertEquals(View.VISIBLE, tv.top().findViewById(R.id.iv_launcher_loading_logo).getVisibility());

        tv.run(2000);
        assertTrue(tv.screenText(), tv.screenText().contains("No TV dongle found"));
    }

    @Test
    public void firstSearchOnDtmbEndsOnLiveTvAloneOnScreen() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        Activity launcher = tv.top();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);   // Terrestrial (DTMB): no smart filter, live TV starts over the launcher
        tv.press(KeyEvent.KEYCODE_ENTER);
        tv.run(12000);

        assertTrue(tv.top() instanceof LiveVideoActivity);
        assertEquals(Stage.STOPPED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(launcher));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Metro 1"));
        assertFalse(tv.screenText(), tv.screenText().contains("[window]"));
    }
}
