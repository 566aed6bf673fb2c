/*
 * Exercises the banner, the programme guide and both channel lists on the channels of a first
 * search. It also holds the helpers the other tests share: scanned() to reach a playing channel 1,
 * keys() to press a sequence, and channels() to read stored channels by name. URLs and evaluated
 * JavaScript are read from the WebView in the live activity's webViewContainer. The score and play
 * count stored for the channel watched longer than 30 s are checked at the end.
 */
package com.vellatro.livevideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.tools.html5.interactive.SmitJavaScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The channel list and often-watched list, the now/next banner and programme guide pages, on the channels of a first search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class ChannelListTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK;

    @Test
    public void listGuideAndOftenWatchedChannels() throws Exception {
        TvHost tv = scanned();
        LiveVideoActivity live = (LiveVideoActivity) tv.top();
        WebView banner = (WebView) live.webViewContainer.getChildAt(0);
        // Decoded so that names with spaces compare as plain text.
        String url = Uri.decode(banner.getUrl());
        assertTrue(url, url.startsWith("file://" + live.getFilesDir() + "/iCastHtmlEngineAsset/banner/banner.htm?cm=001&cn=Vella News&"));
        assertTrue(url, url.contains("&cna=Morning News&") && url.endsWith("&nna=Weather Today"));
        // The banner page is not reloaded. The new channel arrives as a JavaScript call with
        // URL-encoded arguments, e.g. Vella%20Sport.
        keys(tv, UP);                           // the banner on screen gets the next channel
        String script = shadowOf(banner).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("iCastHtmlChangeBannerInfo('002', 'Vella%20Sport', ") && script.contains("'Football%20Live'"));
        // 31 s of host time on Sport before leaving it, just past the 30 s mark.
        tv.run(31000);                          // Sport for more than 30 s counts as watched
        keys(tv, DOWN);

        keys(tv, ENTER, RIGHT);                 // the guide of the channel chosen in the list
        WebView guide = (WebView) live.webViewContainer.getChildAt(0);
        assertTrue(guide.getUrl(), Uri.decode(guide.getUrl()).contains("/epg/epg.htm?cn=Vella News&time="));
        SmitJavaScript smit = (SmitJavaScript) shadowOf(guide).getJavascriptInterface("smit");
        // Index "0" is the list position of the channel chosen, Vella News, the first channel.
        assertEquals("0", smit.iCastHtmlGetChannelIndex());
        String week = smit.iCastHtmlGetChannelEpg(smit.iCastHtmlGetChannelIndex());
        // The week's guide JSON has to name News programmes, and Tennis must not appear in it.
        assertTrue(week, week.startsWith("{\"s\":\"T\"") && week.contains("\"na\":\"Weather Today\"") && !week.contains("Tennis"));
        keys(tv, LEFT, DOWN, DOWN);             // back to the list, two down
        assertEquals(View.GONE, live.webViewContainer.getVisibility());
        assertTrue(tv.screenText(), tv.screenText().contains("003\nVella Movies\nThe Long Road"));
        keys(tv, ENTER);                        // plays Movies
        assertEquals("Vella Movies", ChannelHelper.getInstance().getCurrChannel().channelName);
        HyChannel sport = channels().get("Vella Sport");
        assertEquals(1, sport.playTimes);
        // After one counted play, Sport's score is its watch time plus 1200. News was left well
        // within 30 s and stays at 0.
        assertEquals(1200 + sport.watchTime, sport.score);
        assertEquals(0, channels().get("Vella News").score);

        // Opens the list, switches to the often-watched tab and plays its first entry.
        keys(tv, ENTER, LEFT, ENTER);           // the often-watched list starts at the most watched
        assertEquals("Vella Sport", ChannelHelper.getInstance().getCurrChannel().channelName);
        keys(tv, ENTER, BACK);
        assertTrue(tv.screenText(), !tv.screenText().contains("All channels"));
    }

    /** The TV on, a first search on cable that keeps the scrambled channels; channel 1 plays. */
    public static TvHost scanned() throws Exception {
        // Each call builds a new host. runUntil waits up to the given milliseconds of host time
        // for the text to appear.
        TvHost tv = new TvHost();
        tv.start();
        assertTrue(tv.screenText(), tv.runUntil("Signal source", 10000));
        tv.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("Smart filter", 20000));
        keys(tv, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.screenText(), tv.runUntil("001\nVella News", 10000));
        return tv;
    }

    /**
     * Presses the keys in order with no wait between them; callers that need time pass it
     * separately with run or runUntil.
     */
    public static void keys(TvHost tv, int... codes) {
        for (int code : codes) {
            tv.press(code);
        }
    }

    /**
     * Keyed by channel name, so with two rows of the same name only the last one loaded is kept.
     */
    static Map<String, HyChannel> channels() {
        Map<String, HyChannel> byName = new HashMap<>();
        for (HyChannel c : HyChannelDAO.getInstance().loadAll()) {
            byName.put(c.channelName, c);
        }
        return byName;
    }
}
