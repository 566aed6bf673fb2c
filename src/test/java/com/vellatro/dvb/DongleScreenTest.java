package com.vellatro.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.dongle.Dongle;
import com.vellatro.host.dongle.ShadowDongleUsb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Set;

/** The DVB service lets the dongle go when the screen turns off and resets it when it turns on; it answers without a task in sight and stops its detector with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class DongleScreenTest {

    @Test
    public void screenOffReleasesTheDongleAndScreenOnResetsItForANewInit() throws Exception {
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);          // DTMB
        assertTrue(tv.screenText(), tv.runUntil("Metro 1", 20000));
        int resets = DonglePlugTest.dongleNews().size();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tv.run(1000);
        assertFalse(dvb(tv).initDVBService());     // released: not reported as ready, initialised anew
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tv.run(5000);
        assertEquals(DonglePlugTest.dongleNews().toString(), resets + 1, DonglePlugTest.dongleNews().size());
        assertEquals("ICAST_DONGLE_IS_RESETTING", DonglePlugTest.dongleNews().get(resets));
        assertTrue(dvb(tv).initDVBService());      // reset and initialised again
    }

    @Test
    public void withNoTaskInSightTheServiceStillAsksForPermissionAndItsDetectorEndsWithIt() throws Exception {
        TvHost tv = new TvHost();
        tv.start(false);
        ISmitDVB dvb = dvb(tv);
        Dongle.plug(false);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        assertFalse(dvb.initDVBService());          // at once: the app has not asked for permission yet
        assertEquals(1, ShadowDongleUsb.requests);

        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<DVBService> service = Robolectric.buildService(DVBService.class).create();
        Thread detector = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("detectThread") && !before.contains(t)) {
                detector = t;
            }
        }
        service.destroy();
        detector.join(2000);
        assertFalse(detector.isAlive());
    }

    /** The DVB service as another app binds it, by its class. */
    private static ISmitDVB dvb(TvHost tv) {
        return ISmitDVB.Stub.asInterface(OtherAppsTest.bind(tv, new Intent().setClassName(RuntimeEnvironment.getApplication(), DVBService.class.getName())));
    }
}
