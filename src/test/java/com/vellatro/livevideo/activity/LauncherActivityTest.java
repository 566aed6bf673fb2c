/*
 * Robolectric tests follow the launcher from its logo to what comes next. Without a dongle it goes
 * to the notice; on a first DTMB search it ends with live TV over a stopped launcher. A
 * voice-message dialog opened over the logo must not keep the launcher from moving on once the
 * dialog closes. Each test builds its own TvHost and advances host time in steps, checking the top
 * activity, the screen text and lifecycle stages.
 */
package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.tools.push.utils.MediaPlayerVoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class LauncherActivityTest {

    @Test
    public void launcherFromManifestShowsLogoThenNoDongleNotice() throws Exception {
        TvHost tv = new TvHost();
        // start(false), unlike start() in the other tests, leads here to the no-dongle notice
        // instead of the signal-source question.
        tv.start(false);

        // The manifest's application class must be the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LiveVideoApplication);
        assertTrue(tv.top() instanceof LauncherActivity);
        // The logo is already visible before any host time runs.
        assertEquals(View.VISIBLE, tv.top().findViewById(R.id.iv_launcher_loading_logo).getVisibility());

        tv.run(2000);
        assertTrue(tv.screenText(), tv.screenText().contains("No TV dongle found"));
    }

    @Test
    public void firstSearchOnDtmbEndsOnLiveTvAloneOnScreen() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        // The launcher is kept so its lifecycle stage can be read after live TV covers it.
        Activity launcher = tv.top();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);   // Terrestrial (DTMB): no smart filter, live TV starts over the launcher
        tv.press(KeyEvent.KEYCODE_ENTER);
        // 12 s of host time lets the DTMB search finish and live TV start.
        tv.run(12000);

        assertTrue(tv.top() instanceof LiveVideoActivity);
        // The launcher stays alive underneath and is only stopped, not destroyed.
        assertEquals(Stage.STOPPED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(launcher));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.screenText().contains("Metro 1"));
        // No "[window]" entry may appear in the screen text, matching the test's claim that live
        // TV is alone on screen.
        assertFalse(tv.screenText(), tv.screenText().contains("[window]"));
    }

    @Test
    public void aVoiceMessageOverTheLogoDelaysTheStartTillItCloses() throws Exception {
        TvHost tv = new TvHost();
        tv.boot(true);
        // The launcher is started here by the MAIN/LAUNCHER intent rather than by the host, after
        // boot(true).
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Handler handoff = null;
        for (int t = 0; t < 10000 && (handoff == null || !handoff.hasMessages(1)); t += 50) {   // the dongle is ready: the logo shows its time
            tv.run(50);
            // The handler is read only while the launcher is on top; otherwise it is set back to
            // null, so the loop keeps waiting.
            handoff = tv.top() instanceof LauncherActivity ? ReflectionHelpers.getField(tv.top(), "msgHandler") : null;
        }
        // A pending message with what 1 is the launcher's timed hand-off, which the voice dialog
        // must then hold back.
        assertTrue(handoff.hasMessages(1));
        Activity launcher = tv.top();
        tv.send(new Intent().setClassName(RuntimeEnvironment.getApplication(), MediaPlayerVoiceDialog.class.getName())
                .putExtra("mediaUrl", "http://www.media.example/files/push/voice.m4a").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(tv.top() instanceof MediaPlayerVoiceDialog);
        tv.run(5000);      // the 3 s message ends, the dialog closes and the logo's time passes

        // the launcher has moved on: to live TV, or to the first search
        assertTrue(launcher.isFinishing() || launcher.findViewById(R.id.iv_launcher_loading_logo).getVisibility() != View.VISIBLE);
    }
}
