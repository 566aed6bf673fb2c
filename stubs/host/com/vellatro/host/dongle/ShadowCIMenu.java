/*
 * Stand-in for the native methods of com.vellatro.livevideo.view.CIMenu that the app reads: the
 * dongle's hardware string ("##"-separated hardware:x.y.z, DTMB:Y|N, DT_check:Y|N) and its CI/CAS
 * string (CI##firmware##card id, or no_smartcard in place of the id while the slot is empty), and
 * the CAM menu session (CamMenu).
 */
package com.vellatro.host.dongle;

import com.vellatro.livevideo.view.CIMenu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CIMenu.class)
public class ShadowCIMenu {

    /** Opens the CAM menu session (CamMenu). */
    @Implementation
    protected static void enter() {
        CamMenu.enter();
    }

    @Implementation
    protected static void close_session() {
        CamMenu.close();
    }

    @Implementation
    protected static String get_dongle_hw() {
        return Dongle.plugged ? Dongle.device("hardware") : "";
    }

    @Implementation
    protected static String cisas_get_info() {
        if (!Dongle.plugged) {
            return "";
        }
        return "CI##" + Dongle.device("firmware") + "##"
                + (Dongle.cardIn() ? Dongle.data().optJSONObject("smartcard").optString("id") : "no_smartcard");
    }
}
