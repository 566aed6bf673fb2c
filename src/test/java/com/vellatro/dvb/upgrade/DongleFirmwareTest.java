/*
 * Robolectric tests run the dongle firmware updater against the shadowed update manager and the
 * test WebServer. They then poll until the shadow reports a firmware other than the one it was
 * reset to. One test boots a whole TvHost with a dongle's stored credentials and lets start-up run
 * the update. The other sets the auth state by hand and calls upgrade() directly. Both share
 * awaitFlash, which also requires that the downloaded firmware file is gone once flashing ends.
 */
package com.vellatro.dvb.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.vellatro.host.TvHost;
import com.vellatro.host.dongle.Dongle;
import com.vellatro.host.firmware.ShadowSMDongleUpdateManager;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.utils.AuthUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The dongle's firmware updater takes the newer of the app's and the web service's firmware. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class DongleFirmwareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aNewDongle() {
        // Puts the shadow back to the firmware ending in 00010000, which awaitFlash treats as not
        // yet flashed.
        ShadowSMDongleUpdateManager.reset();
    }

    private String awaitFlash(TvHost tv) throws Exception {
        // Polls at most 40 times at 250 ms, about 10 s in all, while the firmware still ends in
        // 00010000; a null TvHost turns each wait into a real sleep.
        for (int i = 0; i < 40 && ShadowSMDongleUpdateManager.firmware().endsWith("00010000"); i++) {
            if (tv != null) {
                tv.run(250);
            } else {
                Thread.sleep(250);
            }
        }
        Thread.sleep(250);
        // The firmware file the updater stores under Common.SDLname must not be left in the files
        // directory.
        assertFalse(new File(app.getFilesDir(), Common.SDLname).exists());
        return ShadowSMDongleUpdateManager.firmware();
    }

    @Test
    public void atDongleInitNewerWebFirmwareIsDownloadedCheckedAndFlashed() throws Exception {
        // the apik an earlier authentication of this dongle left (AuthThread reuses it)
        app.getSharedPreferences("icast", Context.MODE_PRIVATE).edit().putString("apik", "a1c4e7f02b5d8e13")
                .putString("device_id", "29DF0001A7C31B05").putString("device_type", "SMIT-DVBC-DTMB").commit();
        TvHost tv = new TvHost();
        tv.start();
        assertEquals("SDL-29DF0001-00010003", awaitFlash(tv));
        assertTrue(WebServer.requests().contains("www.epg-service.example/files/firmware/icast-00010003.sdl"));
    }

    @Test
    public void whenTheServiceRefusesTheApikTheAppsOwnFirmwareIsFlashed() throws Exception {
        WebServer.start();
        Dongle.plug(true);
        AuthUtil.setApik("0badc0de0badc0de");
        AuthUtil.setAuthStatus(1);
        // The flag is static, so it outlives earlier tests in the same JVM; it is cleared before
        // upgrade() runs.
        SMDongleUpdateManager.bUpdateThreadHasStarted = false;
        new SMDongleUpdateManager(app).upgrade();
        assertEquals("SDL-29DF0001-00010001", awaitFlash(null));
    }
}
