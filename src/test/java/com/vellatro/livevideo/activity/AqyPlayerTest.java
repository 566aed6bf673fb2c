/*
 * Robolectric tests open AqyPlayerActivity on a licensed TvHost with a fixed album and read back
 * which episode its player holds. Each test stores the apik and boots the host before it runs.
 * Screens are closed afterwards so the next host starts clean. A test sends the intent, runs host
 * time so the episode-list request reaches the WebServer, then drives the menu with key presses.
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
import com.velreren.video.player.data.IPlaybackInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** An iQiyi episode plays through QiyiVideoPlayer; its menu lists the album's episodes and switches to another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class AqyPlayerTest {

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
     * Album id 202861101 is fixed, and the same tvId goes into both vrsVTvId and vrsVrsTvId; type
     * and source are both "2", and the first test checks that they reach the request.
     */
    private void play(String mid, String tvId, String name) {
        tv.send(new Intent().setClassName(app, AqyPlayerActivity.class.getName()).putExtra("mid", mid).putExtra("type", "2")
                .putExtra("source", "2").putExtra("vrsAlbumId", "202861101").putExtra("vrsVTvId", tvId)
                .putExtra("vrsVrsTvId", tvId).putExtra("moveName", name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Reflection reads the top activity's private mPlayer and then its playbackInfo, so this only
     * works while the player activity is on top.
     */
    private String playing() {
        IPlaybackInfo video = ReflectionHelpers.getField(ReflectionHelpers.getField(tv.top(), "mPlayer"), "playbackInfo");
        return video.getTvId();
    }

    @Test
    public void playsAnEpisodeAndSwitchesToTheNextFromTheMenu() {
        play("O4001", "202861101_1", "琅琊榜 第1集");
        tv.run(1000);
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.contains("/epg_DiversityInfo_mutisource.php?")
                && r.contains("mid=O4001") && r.contains("type=2") && r.contains("source=2") && r.contains("apik=a1c4e7f02b5d8e13")));
        assertEquals("202861101_1", playing());

        tv.press(KeyEvent.KEYCODE_MENU);
        String menu = tv.screenText();
        // The screen text is passed as the assertion message, so a failure shows what the menu
        // held.
        assertTrue(menu, menu.contains("Episodes") && menu.contains("1-3") && menu.contains("720P") && menu.contains("1080P"));
        // RIGHT moves from episode 1 to episode 2 in the list; ENTER then switches playback to
        // 202861101_2.
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("202861101_2", playing());
        assertTrue(tv.screenText().contains("琅琊榜 第2集"));
    }

    @Test
    public void anEpisodeListTheServiceRefusesIsAskedForThreeTimesMoreThenTheMenuHoldsTheOneEpisode() {
        play("O9999", "202861101_1", "琅琊榜 第1集");
        tv.run(5000);
        // Four requests in 5 s of host time: the first one plus three retries after the service
        // refuses.
        assertEquals(4, WebServer.requests().stream().filter(r -> r.contains("mid=O9999")).count());
        tv.press(KeyEvent.KEYCODE_MENU);
        assertTrue(tv.screenText().contains("Episodes"));
        // With only one episode in the menu, RIGHT has nowhere to go and ENTER keeps 202861101_1
        // playing.
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("202861101_1", playing());
    }
}
