/*
 * Sets the device ID before the host starts and runs the same first search as
 * ChannelListTest.scanned(). It then checks the POSIX permissions of the app's files directory and
 * of its codeinfo folder. Both must let others read but not write.
 */
package com.vellatro.livevideo.fragment;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.Configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/** On a Xiaomi box the first search also makes a file per channel, which other apps may read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class ChannelFilesTest {

    @Test
    public void onAXiaomiBoxTheSearchMakesChannelFilesOtherAppsCannotWrite() throws Exception {
        // Set before new TvHost so that the whole search runs with this device ID.
        Configs.APK_DID = Configs.DID.XIAOMI_BOX;
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 20000));
        ChannelListTest.keys(tv, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "codeinfo");
        // The parent directory is checked as well as codeinfo itself, and both must pass.
        for (File f : new File[] {folder.getParentFile(), folder}) {
            Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(f.toPath());
            assertTrue(f + " " + permissions, permissions.contains(PosixFilePermission.OTHERS_READ)
                    && !permissions.contains(PosixFilePermission.OTHERS_WRITE));
        }
    }
}
