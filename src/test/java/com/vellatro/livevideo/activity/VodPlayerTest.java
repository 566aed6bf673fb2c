package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.VodService;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.VodJSInterface;
import com.vellatro.livevideo.utils.LicensedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player hands an episode's page to its page parser (pad.html with padanalyse.js in a hidden
 * WebView, whose JavaScript Robolectric does not run), takes the stream address the parser calls back
 * with and plays it; a page the parser cannot read is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class VodPlayerTest {

    private static final String APIK = "a1c4e7f02b5d8e13";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost tv = new TvHost();

    @Before
    public void licensedTv() throws Exception {
        LicensedDevice.store(APIK);
        tv.boot(true);
    }

    @After
    public void screensClose() {
        tv.closeScreens();   // they let go of the dongle service before the next test's TV starts
    }

    /** Plays an episode as MovieInfoActivity asks; the page parser, once loaded, tells the player (clickOnAndroid). */
    private VodJSInterface play(String movie, String episode) {
        tv.send(new Intent().setClassName(app, VodPlayerActivity.class.getName()).putExtra("userId", APIK)
                .putExtra("movieId", movie).putExtra("movieName", "第2集").putExtra("sourceId", "2").putExtra("type", "2")
                .putExtra("movieUrl", page(episode)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        VodJSInterface smit = (VodJSInterface) parser().getJavascriptInterface("smit");
        smit.clickOnAndroid();
        tv.run(100);
        assertHanded(episode);
        return smit;
    }

    private ShadowWebView parser() {
        return shadowOf((WebView) tv.top().findViewById(R.id.web_analyze));
    }

    /** The player has handed the episode's page to its parser. */
    private void assertHanded(String episode) {
        String handed = parser().getLastEvaluatedJavascript() != null ? parser().getLastEvaluatedJavascript() : parser().getLastLoadedUrl();
        assertTrue(handed, handed.endsWith("init_page('" + page(episode) + "')"));
    }

    private static String page(String episode) {
        return "http://v.youku.com/v_show/id_" + episode + ".html";
    }

    @Test
    public void playsTheStreamTheParserFindsThenTheNextEpisodeFromTheMenuAndSavesTheNewerParser() {
        VodJSInterface smit = play("L2001", "L2001_2");
        smit.getUrl(true, VodService.stream("L2001_2"));
        tv.run(500);
        VodPlayerActivity player = (VodPlayerActivity) tv.top();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(DataSource.toDataSource(VodService.stream("L2001_2")), shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(tv.screenText(), tv.screenText().contains("00:45:00"));

        tv.press(KeyEvent.KEYCODE_MENU);          // the episodes, on the one playing: the next one
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);         // the parser's page loads again
        smit.clickOnAndroid();
        tv.run(100);
        assertHanded("L2001_3");
        smit.getUrl(true, VodService.stream("L2001_3"));
        tv.run(500);
        assertEquals(DataSource.toDataSource(VodService.stream("L2001_3")), shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());

        assertTrue(WebServer.requests().stream().anyMatch(r -> r.startsWith("www.media.example/ottrep/webservice/epg/epg_JsUpgrate.php apik=" + APIK)));
        assertTrue(WebServer.requests().contains("img.media.example/vikuboss/data/uploads/jsinfo/padanalyse.js"));
        assertEquals("3", app.getSharedPreferences("jsVersion", 0).getString("version", ""));
        tv.press(KeyEvent.KEYCODE_BACK);
        play("L2001", "L2001_1");                 // the player opened again loads the saved parser
        assertEquals("file://" + app.getApplicationInfo().dataDir + "/pad.html", parser().getLastLoadedUrl());
    }

    @Test
    public void aPageWithoutAVideoIsReportedAndThePlayerCloses() {
        play("L5001", "L5001_1").getUrl(false, "");
        tv.run(500);
        assertEquals("播放地址解析失败", ShadowToast.getTextOfLatestToast());
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.contains("/epg_FalseUrl.php ") && r.contains("apik=" + APIK)
                && r.contains("sid=2") && r.contains("pid=L5001") && r.contains("url=http%3A%2F%2Fv.youku.com%2Fv_show%2Fid_L5001_1.html")));
        assertTrue(tv.top() == null || !(tv.top() instanceof VodPlayerActivity));
    }

    @Test
    public void aStreamThatCannotBeFetchedIsReportedAfterTheWait() {
        play("L2001", "L2001_2").getUrl(true, VodService.stream("L2001_99"));   // no such stream: it fails to prepare
        for (int t = 0; t < 22000 && !"播放失败".equals(ShadowToast.getTextOfLatestToast()); t += 250) {
            tv.run(250);
        }
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.top() == null || !(tv.top() instanceof VodPlayerActivity));
    }
}
