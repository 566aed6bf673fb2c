/*
 * Drives the HTML engine end to end on the TV host, through the SmitJavaScript object that the
 * push-parse web view exposes as "smit". The steps build on one another: the pages open on the
 * templates fetched first, the keys go to those pages, and the release and restarts at the end
 * start from that state. tv.run advances the main looper and lets the app's download threads work
 * in real time, so every wait is a call to it.
 */
package com.vellatro.tools.html5.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.utils.LicensedDevice;
import com.vellatro.tools.html5.interactive.SmitJavaScript;
import com.vellatro.tools.html5.interactive.WebViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * On a licensed TV the HTML engine fetches the service's template modules, which the web
 * container opens over the shipped copies; it opens outside links, routes remote keys to the page
 * and serves the pages' bridge; the restart broadcast brings a released engine back, and a refused
 * apik fetches nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class HtmlEngineTest {

    /**
     * DID is the same ID that LicensedDevice stores; each restart broadcast sends it as "dev" next
     * to an apik.
     */
    private static final String DID = "29DF0001A7C31B05", APIK = "a1c4e7f02b5d8e13";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void templatesPagesAndBridge() throws Exception {
        // Has to come before tv.start, so the app starts with the apik in its preferences and
        // AuthUtil already marked authenticated.
        LicensedDevice.store(APIK);
        TvHost tv = new TvHost();
        tv.start();
        app.startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.run(1000);
        File epg = new File(app.getFilesDir(), "iCastHtmlEngine/epg/epg.htm");
        // Polls at most 40 times 250 ms, 10 s on top of the first second, and stops as soon as
        // epg.htm exists; if the file never appears, reading .version below throws.
        for (int i = 0; i < 40 && !epg.exists(); i++) {
            tv.run(250);
        }
        assertEquals("2", new String(Files.readAllBytes(new File(epg.getParentFile(), ".version").toPath())));
        assertTrue(new File(app.getFilesDir(), "iCastHtmlEngine/push/parse.htm").exists());
        assertTrue(new File(app.getFilesDir(), "iCastHtmlEngineAsset/banner/banner.htm").exists());

        WebViewContainer container = ((LiveVideoActivity) tv.top()).webViewContainer;
        SmitJavaScript smit = (SmitJavaScript) shadowOf(WebViewContainer.getPushParseWebView()).getJavascriptInterface("smit");
        smit.iCastHTMLOpenRongheLink("epg/epg.htm?cn=Vella%20News");
        // The direction "down" with size 300 gives a link view 300 high, pinned to the bottom of
        // the container.
        smit.iCastHTMLOpenExternalLink("http://www.media.example/notice.html", "down", 300);
        tv.run(500);
        assertEquals(View.VISIBLE, container.getVisibility());
        WebView page = (WebView) container.getChildAt(0), link = (WebView) container.getChildAt(1);
        assertEquals("file://" + epg + "?cn=Vella%20News", page.getUrl());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) link.getLayoutParams()).gravity);
        assertEquals(300, link.getLayoutParams().height);
        // The key goes to the page on top, the link, as its numeric code: KEYCODE_DPAD_DOWN is 20.
        assertEquals(WebViewContainer.PRESS_KEY_CODE.htmlkey, container.iCastAndroidKeyCode(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("iCastHtmlKeyEvent('20')", shadowOf(link).getLastEvaluatedJavascript());
        assertEquals(WebViewContainer.PRESS_KEY_CODE.htmlkey, container.iCastAndroidKeyCode(KeyEvent.KEYCODE_BACK));
        assertEquals(1, container.getCurrentIndex());   // the link closed, the guide is back

        assertTrue(smit.iCastHtmlSaveData("reminder", "1", "{\"cn\":\"Vella Sport\"}"));
        assertEquals("{\"cn\":\"Vella Sport\"}", smit.iCastHtmlReadData("reminder", "1"));
        // A save whose name climbs out to the app's shared_prefs is refused with false.
        assertFalse(smit.iCastHtmlSaveData("../../shared_prefs/icast", "1", "{}"));
        assertEquals(HttpUrl.web, smit.iCastHtmlGetWebServiceUrl("epg"));
        // The width follows from TvHost.SCREEN: 1920 dp wide at mdpi, one pixel per dp.
        assertEquals(1920, smit.iCastHtmlGetScreenWidth());
        // pages stacked four deep, all closed, then one more stacked page: the stack starts over
        for (int i = 0; i < 5; i++) {
            // In the last round the container is hidden first, so the fifth open starts the stack
            // over instead of adding a fifth level.
            if (i == 4) {
                smit.iCastHTMLHideWebview();
            }
            smit.iCastHTMLOpenRongheLink("epg/epg.htm");
            tv.run(100);
            smit.iCastHTMLShowWebview(true, 1);
            tv.run(400);
        }
        assertEquals(1, container.getCurrentIndex());
        smit.iCastHTMLHideWebview();
        tv.run(100);
        assertEquals(View.GONE, container.getVisibility());

        // the app goes to the background and its templates are cleared; a restart with a refused apik fetches nothing
        iCastHtmlEngine engine = iCastHtmlEngine.getInstance();
        engine.iCastAndroidReleaseEngine();
        // Deletes the fetched templates, so epg.htm can only come back through a new fetch.
        engine.clearPathData(app);
        app.sendBroadcast(new Intent("com.vellatro.tools.html5.engine.RESTART_ENGINE").putExtra("apik", "c3e6a9b24d7fa035").putExtra("dev", DID));
        tv.run(2000);
        // With the other apik the engine still opens, yet nothing is fetched, as the missing
        // epg.htm shows.
        assertEquals(iCastHtmlEngine.EngineState.STATE_OPEN, engine.getEngineState());
        assertFalse(epg.exists());
        // Released again, so the second restart broadcast has a released engine to bring back.
        engine.iCastAndroidReleaseEngine();
        app.sendBroadcast(new Intent("com.vellatro.tools.html5.engine.RESTART_ENGINE").putExtra("apik", APIK).putExtra("dev", DID));
        for (int i = 0; i < 40 && !epg.exists(); i++) {
            tv.run(250);
        }
        assertTrue(epg.exists());
    }
}
