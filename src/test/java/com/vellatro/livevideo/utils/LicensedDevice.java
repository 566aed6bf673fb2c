package com.vellatro.livevideo.utils;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** For tests behind the device check: what an earlier, successful authentication of the stand-in dongle left. */
public final class LicensedDevice {

    public static final String DID = "29DF0001A7C31B05";

    private LicensedDevice() {
    }

    /** The apik as AuthThread keeps it and AuthUtil holds it. */
    public static void store(String apik) {
        RuntimeEnvironment.getApplication().getSharedPreferences("icast", Context.MODE_PRIVATE).edit().putString("apik", apik)
                .putString("device_id", DID).putString("device_type", "SMIT-DVBC-DTMB").commit();
        AuthUtil.setApik(apik);
        AuthUtil.setAuthStatus(1);
    }
}
