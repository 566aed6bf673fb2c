/*
 * Tests the upgrade a Haier EM system starts. An UPDATE_ICAST broadcast carries a url and update
 * info; the app downloads the APK into dataDir/update, checks its MD5 and package, and stores
 * downloaded_version and then file_located in SPUtil, which live TV's boot dialog later reads to
 * offer an install. @Before clears the static upgrade thread, sets the Haier device id and starts
 * the WebServer; @After restores the common id. The download runs on its own thread, so the tests
 * wait in real time through awaitDownload and polling loops.
 */
package com.vellatro.livevideo.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/** A Haier EM system hands the app its upgrade (UPDATE_ICAST); the app fetches, checks and offers it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class AppUpgradeTest {

    private Application app;

    @Before
    public void haierEmInAFreshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static thread field so one left by an earlier test in the same process does
        // not remain.
        ReflectionHelpers.setStaticField(UpgradeDetectionThread.class, "upgradeThread", null);
        Configs.APK_DID = Configs.DID.HAIEREMMS628;
        WebServer.start();
    }

    @After
    public void commonDevice() {
        // Restores the common device id so later test classes do not run as the Haier model.
        Configs.APK_DID = Configs.DID.COMMON;
    }

    private File sendUpdate(String url, String md5) throws Exception {
        String param = "{\"url\":\"" + url + "\",\"update_info\":{\"version\":\"1.1.0.0\",\"s\":\"T\",\"md5\":\"" + md5
                + "\",\"log\":\"Faster channel change\",\"type\":\"N\"}}";
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client")
                .putExtra("sender", "Haier").putExtra("cmd", "UPDATE_ICAST").putExtra("param", param));
        shadowOf(Looper.getMainLooper()).idle();
        return new File(app.getApplicationInfo().dataDir, "update/livevideo-1.1.0.0.apk");
    }

    /** Waits (real time: the download runs on its own thread) until the partial-download note is gone. */
    private static void awaitDownload(File apk) throws Exception {
        File cfg = new File(apk.getPath() + ".cfg");
        // Waits while the APK is missing or its .cfg note exists, at most 300 times 100 ms, about
        // 30 s, then 300 ms more for the steps after the note goes. A timeout returns quietly and
        // the test's asserts report the failure.
        for (int i = 0; i < 300 && (!apk.exists() || cfg.exists()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    @Test
    public void resumedHttpsDownloadPassesItsChecksAndTheBootDialogInstallsIt() throws Exception {
        // The same release file the WebServer serves, read so its MD5 can be sent and its first
        // bytes placed as a partial download.
        byte[] release = Files.readAllBytes(new File("target/server/files/upgrade/livevideo-1.1.0.0.apk").toPath());
        File dir = new File(app.getApplicationInfo().dataDir, "update");
        dir.mkdirs();
        // The first 200 bytes plus an empty .cfg note form an interrupted download, so the app
        // should resume with a range request, bytes=200-, as asserted below.
        try (FileOutputStream part = new FileOutputStream(new File(dir, "livevideo-1.1.0.0.apk"))) {
            part.write(release, 0, 200);
        }
        new File(dir, "livevideo-1.1.0.0.apk.cfg").createNewFile();

        File apk = sendUpdate("https://upgrade.example/files/upgrade/livevideo-1.1.0.0.apk", md5(release));
        awaitDownload(apk);
        // Polling file_located alone is enough because it is stored after downloaded_version, once
        // the APK has been parsed.
        for (int i = 0; i < 300 && SPUtil.getString("file_located", "").isEmpty(); i++) {
            Thread.sleep(100); // the package check after the download parses the APK; file_located is stored after downloaded_version
        }

        assertTrue(WebServer.requests().contains("upgrade.example/files/upgrade/livevideo-1.1.0.0.apk bytes=200-"));
        assertEquals("1.1.0.0", SPUtil.getString("downloaded_version", ""));
        assertEquals(apk.getPath(), SPUtil.getString("file_located", ""));

        TvHost tv = new TvHost();
        tv.start(false);
        app.startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.run(1000);
        Activity activity = tv.top();
        assertTrue(activity instanceof LiveVideoActivity);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("boot_upgrade_view"));
        activity.getFragmentManager().findFragmentByTag("boot_upgrade_view").getView()
                .findViewById(R.id.boot_upgrade_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier started activities are skipped until the ACTION_VIEW install intent; install
        // stays null if none was started.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getDataString());

        // Three calls under different flag and setting combinations, each expected to add one
        // dialog; SELF_CONTROLLED_UPDATE_ENABLE is set back to true so later tests see the usual
        // value.
        UpgradeViewController.getInstance().showUpgradeView(false, activity);
        SPUtil.putInt("upgrade_method", 1);
        UpgradeViewController.getInstance().showUpgradeView(true, activity);
        Configs.SELF_CONTROLLED_UPDATE_ENABLE = false;
        UpgradeViewController.getInstance().showUpgradeView(true, activity);
        Configs.SELF_CONTROLLED_UPDATE_ENABLE = true;
        shadowOf(Looper.getMainLooper()).idle();
        for (String dialog : new String[] {"manual_upgrade_view", "force_upgrade_view", "third_party_upgrade_view"}) {
            assertNotNull(dialog, activity.getFragmentManager().findFragmentByTag(dialog));
        }
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsRefused() throws Exception {
        // The fixed hash cannot match the served file, so the APK stays on disk but
        // downloaded_version stays empty.
        File apk = sendUpdate("http://upgrade.example/files/upgrade/livevideo-1.1.0.0.apk", "0123456789abcdef0123456789abcdef");
        awaitDownload(apk);

        assertTrue(apk.exists());
        assertEquals("", SPUtil.getString("downloaded_version", ""));
    }

    @Test
    public void aServerWhoseCertificateDoesNotNameTheHostIsRefused() throws Exception {
        byte[] release = Files.readAllBytes(new File("target/server/files/upgrade/livevideo-1.1.0.0.apk").toPath());
        sendUpdate("https://127.0.0.1/files/upgrade/livevideo-1.1.0.0.apk", md5(release));
        for (int i = 0; i < 50 && !WebServer.requests().toString().contains("127.0.0.1/files/upgrade/"); i++) {
            Thread.sleep(100);
        }

        assertFalse(WebServer.requests().toString(), WebServer.requests().toString().contains("127.0.0.1/files/upgrade/"));
        assertEquals("", SPUtil.getString("downloaded_version", ""));
    }

    @Test
    public void aBootAfterTheFourthDayStillOffersTheDownloadedUpgrade() throws Exception {
        SPUtil.putString("downloaded_version", "1.1.0.0");
        // The download is five days old, 5 × 24 × 60 × 60 × 1000 ms, and was already offered once,
        // yet the boot dialog must still appear.
        SPUtil.putLong("start_time", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L);
        SPUtil.putInt("prompt_times", 1);

        TvHost tv = new TvHost();
        tv.start(false);
        app.startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.run(1000);
        assertNotNull(tv.top().getFragmentManager().findFragmentByTag("boot_upgrade_view"));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte is masked to 0 to 255 before formatting, so a byte of -1 prints as ff
        // rather than a sign-extended value; the result is 32 lowercase hex digits.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
