package com.vellatro.livevideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device authentication runs once the dongle is up; the service refuses it once and the app goes on without an apik. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class AuthThreadTest {

    @Test
    public void theRefusedDeviceGetsNoApikAndIsNotAskedAgain() throws Exception {
        WebServer.start();
        AuthUtil.setAuthStatus(AuthUtil.AUTH_NONE);
        TvHost tv = new TvHost();
        tv.start();
        for (int i = 0; i < 20 && AuthUtil.getAuthStatus() != AuthUtil.AUTH_FAIL; i++) {
            tv.run(250);
        }
        assertEquals(AuthUtil.AUTH_FAIL, AuthUtil.getAuthStatus());
        assertNull(AuthUtil.getApik());
        SharedPreferences icast = RuntimeEnvironment.getApplication().getSharedPreferences("icast", Context.MODE_PRIVATE);
        assertEquals("29DF0001A7C31B05", icast.getString("device_id", null));
        assertNull(icast.getString("apik", null));

        assertTrue(WebServer.requests().stream().anyMatch(r -> r.matches(
                "www\\.epg-service\\.example/ottrep/webservice/epg/epg_DeviceAuth\\.php\\?.*did=29DF0001A7C31B05.*")));

        // no retry: the thread waits for the next dongle (a retry would sleep a second and ask again)
        tv.run(2000);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AuthThread")) {
                assertEquals(Thread.State.WAITING, thread.getState());
            }
        }
        assertEquals(AuthUtil.AUTH_FAIL, AuthUtil.getAuthStatus());
    }
}
