/*
 * Runs a first search on a device with a stored license while the local web server is up. It then
 * checks the plugin and alias data that the search brought in. Last, it damages the downloaded
 * plugin file and reloads it to see loading fall back. DVBDataManager's version string reports the
 * latest and the loaded plugin version for each operator, so reading it before and after the
 * reload shows which copy was used.
 */
package com.vellatro.livevideo.biz;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.db.dao.AliasTableDAO;
import com.vellatro.livevideo.utils.LicensedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

/** Operator plugins come MD5-checked from the assets or, newer, from the web service; aliases fill table channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class PluginDataTest {

    @Test
    public void onALicensedTvTheFirstSearchBringsANewerPluginAndAliasesAndABrokenCopyFallsBackToTheAssets() throws Exception {
        // The server has to run before the TV starts, so that the update at search time can reach
        // it.
        WebServer.start();
        LicensedDevice.store("a1c4e7f02b5d8e13");
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        // the search starts with the plugin and alias update; the search then ends on the shared database
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 30000));
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Vella News", 10000));
        assertTrue(AliasTableDAO.getInstance().queryAllAliasChannelName("VNews").contains("Vella News HD"));

        DVBDataManager manager = DVBDataManager.getInstance();
        assertTrue(manager.getDataVersionInfo(), manager.getDataVersionInfo().contains("VellaCable： latest=2 load=2"));
        // Only the operator found by the search gets a plugin download, so no CityNet file exists.
        assertTrue(!new File(manager.filesDir, "plugin/CityNet_1").exists());

        File download = new File(manager.filesDir, "plugin/VellaCable_2");
        // FileWriter is opened in append mode, so one extra byte is added to the download. This
        // changes its MD5, and the reload loads version 1 instead of the broken version 2.
        try (FileWriter broken = new FileWriter(download, true)) {
            broken.write("!");
        }
        manager.loadPluginLib("VellaCable", "4113");
        assertTrue(manager.getDataVersionInfo(), manager.getDataVersionInfo().contains("VellaCable： latest=2 load=1"));
    }
}
