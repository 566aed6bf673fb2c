package com.vellatro.livevideo.biz;

import static org.junit.Assert.assertTrue;

import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.db.dao.AliasTableDAO;
import com.vellatro.livevideo.utils.AuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J21: operator plugins come MD5-checked from the assets or, newer, from the web service; aliases fill table channel. */
@RunWith(RobolectricTestRunner.class)
public class PluginDataTest {

    @Test
    public void theNetworkUpdateBringsANewerPluginAndAliasesAndABrokenCopyFallsBackToTheAssets() throws Exception {
        WebServer.start();
        ReflectionHelpers.setStaticField(DVBDataManager.class, "manager", null);
        DVBDataManager manager = DVBDataManager.getInstance();
        manager.loadPluginLib("VellaCable", "4113");
        assertTrue(manager.getDataVersionInfo(), manager.getDataVersionInfo().contains("VellaCable： latest=1 load=1"));

        // an authenticated device, then the update a channel search starts with
        AuthUtil.setApik("a1c4e7f02b5d8e13");
        AuthUtil.setAuthStatus(1);
        CountDownLatch updated = new CountDownLatch(1);
        manager.loadFreqTable(true, updated::countDown);
        assertTrue(updated.await(20, TimeUnit.SECONDS));
        manager.loadPluginLib("VellaCable", "4113");
        String info = manager.getDataVersionInfo();
        assertTrue(info, info.contains("VellaCable： latest=2 load=2") && info.contains("提示搜台：true"));
        assertTrue(!new File(manager.filesDir, "plugin/CityNet_1").exists());
        assertTrue(AliasTableDAO.getInstance().queryAllAliasChannelName("VNews").contains("Vella News HD"));

        File download = new File(manager.filesDir, "plugin/VellaCable_2");
        try (FileWriter broken = new FileWriter(download, true)) {
            broken.write("!");
        }
        manager.loadPluginLib("VellaCable", "4113");
        assertTrue(manager.getDataVersionInfo(), manager.getDataVersionInfo().contains("VellaCable： latest=2 load=1"));
    }
}
