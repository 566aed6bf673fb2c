package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
}
