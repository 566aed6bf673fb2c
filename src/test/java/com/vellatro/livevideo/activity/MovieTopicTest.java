/*
 * Robolectric tests open MovieTopicActivity with a topic id and name on a licensed TvHost and wait
 * for its movie list. One test moves focus across pages of twelve and opens the focused movie's
 * details. The other checks that a topic the service does not know shows a notice and no page
 * count. Screens are closed after each test.
 */
package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.utils.LicensedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An HTML page opens a topic; its movies come in pages of twelve and ENTER opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class MovieTopicTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost tv = new TvHost();

    @Before
    public void licensedTv() throws Exception {
        LicensedDevice.store("a1c4e7f02b5d8e13");
        tv.boot(true);
    }

    @After
    public void screensClose() {
        tv.closeScreens();   // they let go of the dongle service before the next test's TV starts
    }

    private void openTopic(String tid, String name) {
        tv.send(new Intent().setClassName(app, MovieTopicActivity.class.getName()).putExtra("tid", tid).putExtra("tName", name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void listsTheTopicPageByPageAndOpensTheFocusedMovie() {
        openTopic("101", "院线大片");
        assertTrue(tv.runUntil("Page 1 of 2", 3000));
        // A single request asks for up to 60 movies starting at 0; the activity then shows them
        // twelve to a page.
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.contains("/epg_SubmenuContent.php?")
                && r.contains("apik=a1c4e7f02b5d8e13") && r.contains("tid=101") && r.contains("sta=0") && r.contains("num=60")));

        // The first DOWN stays on page 1; the second DOWN and two RIGHT presses reach page 2.
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(tv.screenText().contains("Page 1 of 2"));
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(tv.screenText().contains("Page 2 of 2"));
        tv.press(KeyEvent.KEYCODE_ENTER);

        Intent opened = tv.top().getIntent();
        assertEquals(MovieInfoActivity.class, tv.top().getClass());
        assertEquals("L1014", opened.getStringExtra("movieId"));
        assertEquals("远方来信", opened.getStringExtra("movieName"));
        // The topic screen marks its details request with from "vod", unlike the "epg" that
        // openMovie sends in MovieInfoTest.
        assertEquals("vod", opened.getStringExtra("from"));
    }

    @Test
    public void aTopicTheServiceDoesNotKnowShowsTheNoFilmsNotice() {
        openTopic("999", "旧专题");
        assertTrue(tv.runUntil("This topic has no films", 3000));
        // Without films, no page count is shown at all.
        assertTrue(!tv.screenText().contains("Page"));
    }
}
