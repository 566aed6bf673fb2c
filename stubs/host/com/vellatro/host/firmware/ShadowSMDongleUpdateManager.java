/*
 * Stand-in for the firmware updater in the dongle's native driver library (SMDongleUpdateManager's
 * natives). Its task, as the Java callbacks expect: hand the dongle's id to UpdateInfoRequest,
 * and when the version that comes back (last 8 characters, hex) is newer than the dongle's
 * firmware, ask UpdateSdlRequest for the firmware file, flash it (the file's first line must be
 * that version), then call DownloadFinish. The dongle starts with the factory firmware below.
 */
package com.vellatro.host.firmware;

import android.content.Context;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.upgrade.SMDongleUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

@Implements(SMDongleUpdateManager.class)
public class ShadowSMDongleUpdateManager {

    static final String FACTORY = "SDL-29DF0001-00010000";
    private static volatile String firmware = FACTORY;

    @RealObject
    private SMDongleUpdateManager manager;

    /** The firmware in the dongle now. */
    public static String firmware() {
        return firmware;
    }

    /** A new dongle: factory firmware. */
    public static void reset() {
        firmware = FACTORY;
    }

    @Implementation
    protected int SMDongleUpdateTaskInit(Context context) {
        String id = DVBAdapter.getInstance().GetDeviceId();
        byte[] info = new byte[100];
        int length = id == null ? -1 : manager.UpdateInfoRequest(context, id.getBytes(StandardCharsets.UTF_8), info);
        if (length < 8) {
            return 0;
        }
        String version = new String(info, 0, length, StandardCharsets.UTF_8);
        if (number(version) <= number(firmware)) {
            return 0;
        }
        byte[] path = new byte[512];
        length = manager.UpdateSdlRequest(context, path);
        if (length > 0) {
            try (BufferedReader sdl = new BufferedReader(new FileReader(new String(path, 0, length, StandardCharsets.UTF_8)))) {
                if (version.equals(sdl.readLine())) {
                    firmware = version;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        manager.DownloadFinish();
        return 0;
    }

    private static long number(String version) {
        return Long.parseLong(version.substring(version.length() - 8), 16);
    }
}
