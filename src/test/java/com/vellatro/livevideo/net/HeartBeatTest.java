/*
 * Checks heartbeats against the local WebServer: the app sends usage statistics, HeartBeatService
 * asks about the device's apik, and the answer is announced as a broadcast whose action starts
 * with smit.intent.action.RAID_. A revoked apik gives RAID_ALARM, switches the HTML engine off and
 * deletes its template folder; a valid one gives RAID_NORMAL and keeps the folder, also after a
 * home-key broadcast and a second start command. reply() is the shared wait for that broadcast.
 */
package com.vellatro.livevideo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LicensedDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The app reports its use and, while live TV is on, sends heartbeats whose reply can switch it off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class HeartBeatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The template folder stands for fetched HTML templates; whether it still exists after a test
     * shows if the engine was kept.
     */
    private final File template = new File(app.getFilesDir(), "iCastHtmlEngine/epg");

    @Before
    public void fetchedHtmlTemplates() {
        // Starts each test with UserFeedback's static apik unset, so a value left by an earlier
        // test cannot stand in for the one under test.
        ReflectionHelpers.setStaticField(UserFeedback.class, "apik", null);
        template.mkdirs();
    }

    /** Waits for the heartbeat's reply broadcast. */
    private String reply(TvHost tv) throws Exception {
        // At most 40 rounds of 250 ms, about 10 s. With a TvHost the host's own run advances time;
        // without one the thread sleeps in real time and then idles the main looper so broadcasts
        // posted from other threads are delivered.
        for (int i = 0; i < 40; i++) {
            if (tv != null) {
                tv.run(250);
            } else {
                Thread.sleep(250);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Every broadcast sent so far is scanned each round, and the first RAID_ action found
            // is returned; null means none came within the 40 rounds.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction().startsWith("smit.intent.action.RAID_")) {
                    return sent.getAction();
                }
            }
        }
        return null;
    }

    @Test
    public void onLiveTvARevokedLicenceRaisesTheAlarmAndSwitchesTheHtmlEngineOff() throws Exception {
        String apik = "c3e6a9b24d7fa035";   // a licence the service has since revoked
        LicensedDevice.store(apik);
        TvHost tv = new TvHost();
        tv.start();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        app.startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        assertEquals("smit.intent.action.RAID_ALARM", reply(tv));
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.startsWith("statistic.media.example/?style=t&")));
        // The apik is matched between the ampersands that delimit it, so a longer value that
        // merely starts with it does not count.
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.startsWith("statistic.media.example/?style=o&")
                && r.contains("&apik=" + apik + "&")));
        // The default of true makes a missing key fail, so only a stored false passes.
        assertFalse(app.getSharedPreferences("com.vellatro.icasthtmlengine", Context.MODE_PRIVATE)
                .getBoolean("iCastEngineState", true));
        assertFalse(template.exists());
    }

    @Test
    public void aValidLicenceGetsTheNextBeatAndKeepsTheEngine() throws Exception {
        WebServer.start();
        AuthUtil.setApik("a1c4e7f02b5d8e13");
        AuthUtil.setAuthStatus(1);
        UserFeedback.setContext(app);
        UserFeedback.firstEnterApp();
        // The service is built directly with no TvHost, so reply(null) waits in real time.
        Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);

        assertEquals("smit.intent.action.RAID_NORMAL", reply(null));
        assertTrue(template.exists());
    }

    @Test
    public void beatsStartAgainAfterTheHomeKey() throws Exception {
        WebServer.start();
        AuthUtil.setApik("a1c4e7f02b5d8e13");
        AuthUtil.setAuthStatus(1);
        UserFeedback.setContext(app);
        UserFeedback.firstEnterApp();
        ServiceController<HeartBeatService> service = Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
        assertEquals("smit.intent.action.RAID_NORMAL", reply(null));

        // The home-key broadcast is delivered by idling the looper; clearing the recorded
        // broadcasts removes the first RAID_NORMAL, so the next reply must come from start command
        // 2.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearBroadcastIntents();
        service.startCommand(0, 2);
        assertEquals("smit.intent.action.RAID_NORMAL", reply(null));
    }
}
