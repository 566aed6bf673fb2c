/*
 * Robolectric tests open MovieInfoActivity for a movie and check its details, its episode pages,
 * favourites, history and what ENTER starts. A Youku series should start VodPlayerActivity with an
 * episode URL and log a statistics request. An iQiyi title should instead send a play broadcast
 * and stay on the details screen. Movies with no source or no details should show their notices.
 */
package com.vellatro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.db.service.FavMovieService;
import com.vellatro.livevideo.db.service.HistoryMovieService;
import com.vellatro.livevideo.utils.LicensedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A movie's details, its episodes in pages of fifty, favourites, history and ENTER to play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class MovieInfoTest {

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

    /**
     * from is always "epg" here, and scnb and scna are fixed whatever movie is opened.
     */
    private void openMovie(String id, String name) {
        tv.send(new Intent().setClassName(app, MovieInfoActivity.class.getName()).putExtra("movieId", id)
                .putExtra("movieName", name).putExtra("from", "epg").putExtra("scnb", "湖南卫视").putExtra("scna", "父母爱情")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Presses keys one after another in the order given.
     */
    private void press(int... keys) {
        for (int key : keys) {
            tv.press(key);
        }
    }

    /**
     * Searches every broadcast the shadow application has recorded, so a broadcast sent earlier in
     * the same test also counts.
     */
    private boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void showsASeriesKeepsItAsAFavouriteAndPlaysAnEpisodeOfItsSecondPage() {
        openMovie("L2001", "父母爱情");
        assertTrue(tv.runUntil("62 episodes", 5000));
        String screen = tv.screenText();
        assertTrue(screen.contains("导演：孔笙") && screen.contains("演员：郭涛 梅婷") && screen.contains("9.3"));
        // The first page stops at segment 41–50, so it covers episodes 1–50 in segments of ten;
        // the second page holds 51–62.
        assertTrue(screen.contains("41 - 50") && !screen.contains("51 - 60"));

        // the segment row, five segments on; the second page of fifty
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        screen = tv.screenText();
        // On the second page the last segment is 61–62, since 62 episodes leave two after 60.
        assertTrue(screen.contains("61 - 62") && !screen.contains("1 - 10"));
        assertTrue(screen.contains("父母爱情 第52集"));

        // UP reaches the favourite button; ENTER adds the movie and broadcasts
        // collectionFilmChange, and pressing ENTER again removes it.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        assertTrue(FavMovieService.getInstance().favIsExist("L2001"));
        assertTrue(tv.screenText().contains("Remove from favourites"));
        assertTrue(sent("collectionFilmChange"));
        press(KeyEvent.KEYCODE_ENTER);
        assertFalse(FavMovieService.getInstance().favIsExist("L2001"));
        assertTrue(tv.screenText().contains("Add to favourites"));

        // DOWN returns to the focused episode 52; ENTER records the movie at the head of history
        // and opens the VOD player.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals("L2001", HistoryMovieService.getInstance().queryHistory().get(0).get("movie_id"));
        Intent play = tv.top().getIntent();
        assertEquals(VodPlayerActivity.class, tv.top().getClass());
        // The URL is built from the movie id and the episode number: L2001 and 52 give
        // id_L2001_52.
        assertEquals("http://v.youku.com/v_show/id_L2001_52.html", play.getStringExtra("movieUrl"));
        assertEquals("父母爱情 第52集", play.getStringExtra("movieName"));
        assertEquals("2", play.getStringExtra("sourceId"));
        assertEquals("2", play.getStringExtra("type"));
        // The statistics request uses style vod1 and carries the movie id as scpna and the episode
        // as scil.
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.startsWith("statistic.media.example/?style=vod1&")
                && r.contains("scpna=L2001") && r.contains("scil=52")));
    }

    @Test
    public void anIqiyiMovieGoesToItsPlayerByBroadcastAndMoviesWithoutSourceOrDetailsSayWhy() {
        openMovie("O4001", "琅琊榜");
        assertTrue(tv.runUntil("3 episodes", 5000));
        // RIGHT then ENTER selects episode 2, which is why vrsTvId below ends in _2.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        // get() throws if no ACTION_PLAYVIDEO broadcast was sent.
        Intent play = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.velreren.video.player.action.ACTION_PLAYVIDEO".equals(i.getAction())).findFirst().get();
        assertEquals("{version:\"1.0\",playType:\"history\",vrsAlbumId:\"202861101\",vrsTvId:\"202861101_2\",history:\"0\","
                + "customer:\"ronghetv\",device:\"tv\"}", play.getStringExtra("playInfo"));
        // Playback goes by broadcast, so the details screen stays on top.
        assertEquals(MovieInfoActivity.class, tv.top().getClass());

        tv.press(KeyEvent.KEYCODE_BACK);
        openMovie("L1014", "远方来信");
        assertTrue(tv.runUntil("No source to play", 5000));
        tv.press(KeyEvent.KEYCODE_BACK);
        // An id the service has no details for shows the error and no favourite button.
        openMovie("X9999", "不存在的影片");
        assertTrue(tv.runUntil("The film's details could not be loaded", 5000));
        assertFalse(tv.screenText().contains("Add to favourites"));
    }
}
