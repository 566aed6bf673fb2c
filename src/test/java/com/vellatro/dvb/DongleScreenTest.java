package com.vellatro.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
        int resets = dongleNews().size();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tv.run(1000);
        assertFalse(dvb().initDVBService());       // released: not reported as ready, initialised anew
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tv.run(5000);
        assertEquals(dongleNews().toString(), resets + 1, dongleNews().size());
        assertEquals("ICAST_DONGLE_IS_RESETTING", dongleNews().get(resets));
        assertTrue(dvb().initDVBService());        // reset and initialised again
    }

    @Test
    public void withNoTaskInSightTheServiceStillAsksForPermissionAndItsDetectorEndsWithIt() throws Exception {
        TvHost tv = new TvHost();
        tv.start(false);
        Dongle.plug(false);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        assertFalse(dvb().initDVBService());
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

    /** The dongle's news the app broadcasts to the TV: resetting, reset. */
    private static List<String> dongleNews() {
        List<String> news = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.vellatro.livevideo.icast.host".equals(i.getAction())) {
                news.add(i.getStringExtra("cmd"));
            }
        }
        return news;
    }

    /** The DVB service as another app binds it. */
    private static ISmitDVB dvb() {
        IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent().setClassName(RuntimeEnvironment.getApplication(), DVBService.class.getName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        bound[0] = binder;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return ISmitDVB.Stub.asInterface(bound[0]);
    }
}
