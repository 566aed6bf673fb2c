/*
 * Checks BindOperatorThread against the local WebServer: with an apik and AUTH_OK set, the thread
 * sends the operators_code saved in the icast preferences and records the bind flag plus the old
 * code and apik there. A direct bindOperatorInfo call with a code the service does not know
 * returns false.
 */
package com.vellatro.livevideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.host.server.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chosen operator is bound to the device's apik on the web service (epg_DeviceInfo.php). */
@RunWith(RobolectricTestRunner.class)
public class BindOperatorThreadTest {

    @Test
    public void theSavedOperatorIsBoundAndAnUnknownOneIsRefused() throws Exception {
        WebServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AuthUtil.setApik("b227a0a73313cfd5");
        AuthUtil.setAuthStatus(AuthUtil.AUTH_OK);
        SharedPreferences icast = app.getSharedPreferences("icast", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the thread started next already sees the saved code.
        icast.edit().putString("operators_code", "110102").commit();

        BindOperatorThread bind = new BindOperatorThread(app, null);
        bind.start();
        // join waits up to 10 s; the asserts then read what the thread stored.
        bind.join(10000);
        assertTrue(icast.getBoolean("bind_operator_ok", false));
        assertEquals("110102", icast.getString("old_operators_code", ""));
        assertEquals("b227a0a73313cfd5", icast.getString("old_apik", ""));

        assertFalse(BindOperatorThread.bindOperatorInfo("999999", "b227a0a73313cfd5", app));
    }
}
