/*
 * Stand-in for the TV's clock under Robolectric: SystemClock.sleep on the app's own background
 * threads waits in real time (as the host's run loop lets the main looper's clock follow real
 * time) instead of moving Robolectric's clock on; on the main thread it moves that clock, as Robolectric does.
 */
package com.vellatro.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class TvClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
