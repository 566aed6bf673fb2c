/*
 * Follows WeChat messages from the SIP server to the TV's screen and storage. Messages are queued
 * at SipServer for the device's ID, and the app hands each one to the push page as a script.
 * received() waits for that script, and parsed() turns its arguments into JSON that goes back
 * through iCastPushSaveMessage, so every message needs this sequence before the app stores it. The
 * last part plays media through the same bridge and reads the player's state from the dialog in
 * front.
 */
package com.vellatro.tools.push.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellatro.host.TvHost;
import com.vellatro.host.server.SipServer;
import com.vellatro.host.server.WebServer;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.utils.LicensedDevice;
import com.vellatro.tools.html5.interactive.SmitJavaScript;
import com.vellatro.tools.html5.interactive.WebViewContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On a licensed TV the push service registers the TV's SIP account; WeChat messages reach it
 * (one stored while it was away), the push page hands each back parsed, and the app stores it with
 * its sender, fetches its picture and shows the new-message dialog; an expired message is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class PushMessageTest {

    private static final String DID = "29DF0001A7C31B05", APIK = "a1c4e7f02b5d8e13";
    /**
     * XML tags that parsed() lifts to the top level of the message; FromUserName becomes openid,
     * ToUserName is dropped, and every other tag goes into MsgInfo.
     */
    private static final List<String> ENVELOPE = Arrays.asList("CreateTime", "MsgId", "MsgType", "sex", "country", "province", "city", "headimgurl");
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost tv = new TvHost();

    @Test
    public void weChatMessagesReachTheTv() throws Exception {
        LicensedDevice.store(APIK);
        WebServer.start();
        // Queued before the TV starts, so it can reach the app only after the push service has
        // registered.
        SipServer.wechat(DID, new JSONObject().put("from", "o-anna").put("MsgType", "text").put("Content", "Dinner at seven").put("expire", 3600));
        tv.start();
        // live TV, where the push page is
        app.startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.run(1000);
        SmitJavaScript smit = (SmitJavaScript) shadowOf(WebViewContainer.getPushParseWebView()).getJavascriptInterface("smit");
        String stored = received();
        assertTrue(stored, stored.contains("'yes'") && stored.contains("Dinner at seven"));
        smit.iCastPushSaveMessage(parsed(stored));

        SipServer.wechat(DID, new JSONObject().put("from", "o-ben").put("MsgType", "image").put("PicUrl", "http://mmbiz.example/p.jpg")
                .put("MediaId", "m-photo-1").put("expire", 3600));
        smit.iCastPushSaveMessage(parsed(received()));
        // Allows up to 5 s for the new-message dialog; the sender shows as Ben, not as the openid
        // o-ben.
        assertTrue(tv.screenText(), tv.runUntil("发来一张图片", 5000) && tv.screenText().contains("Ben"));
        SipServer.wechat(DID, new JSONObject().put("from", "o-anna").put("MsgType", "text").put("Content", "Old news").put("expire", -60));
        // Saved like the others, but with expire -60 it is already past and is dropped, so the
        // list below holds two messages.
        smit.iCastPushSaveMessage(parsed(received()));
        tv.run(1500);

        JSONArray all = new JSONObject(smit.iCastPushGetAllMessage()).getJSONArray("msg");
        assertEquals(all.toString(), 2, all.length());
        // The order of the two is not asserted, so the picture is picked by its msgType.
        JSONObject picture = all.getJSONObject(0).getString("msgType").equals("image") ? all.getJSONObject(0) : all.getJSONObject(1);
        // The picture's MediaId now holds the path of the downloaded file, which is compared byte
        // for byte with stubs/server/files/push/photo.jpg.
        File file = new File(picture.getJSONObject("msgInfo").getString("MediaId"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/push/photo.jpg").toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(picture.getString("headimgurl").endsWith("o-benheadimgURL.jpg"));
        // Each logged request reads as host/path followed by its parameters; the SIP info fetch
        // carried the stored apik.
        assertTrue(WebServer.requests().stream().anyMatch(r -> r.startsWith("push.example/iCast_PushGetSipInfo.php apik=" + APIK)));

        tv.press(KeyEvent.KEYCODE_ENTER);
        // Keeps the last broadcast whose isPressEnter is true; if none has it, opened stays null
        // and the next line throws.
        Intent opened = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            opened = sent.getBooleanExtra("isPressEnter", false) ? sent : opened;
        }
        assertEquals("image", opened.getStringExtra("msgType"));
        assertTrue(opened.getStringExtra("allMessageJson").contains("\"isRead\":\"true\""));

        // the page plays a voice message's media, then a video message's, from the WeChat media host
        String media = "http://file.api.weixin.qq.com/cgi-bin/media/get?access_token="
                + app.getSharedPreferences("smit_icast_push", 0).getString("accessToken", "") + "&media_id=";
        smit.iCastPushPlayMedia("voice", media + "m-voice-1");
        tv.run(1000);
        assertTrue(tv.top() instanceof MediaPlayerVoiceDialog);
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        tv.run(2500);      // the 3 s message ends and the dialog closes
        assertTrue(tv.top() instanceof LiveVideoActivity);

        smit.iCastPushPlayMedia("video", media + "m-video-1");
        tv.run(1000);
        assertTrue(tv.top() instanceof MediaPlayerVideoDialog);
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        assertTrue(((TextView) tv.top().findViewById(R.id.video_process_text)).getText().toString().startsWith("06/"));
        assertEquals(View.VISIBLE, tv.top().findViewById(R.id.video_process_text).getVisibility());   // the time stays shown
        // 1 s plus 7 s runs past the 6 s video, so the dialog has closed.
        tv.run(7000);      // the 6 s video ends, and live TV is back
        assertTrue(tv.top() instanceof LiveVideoActivity);
        // media the host does not have fails to play (the decoder's error), and the video dialog closes
        smit.iCastPushPlayMedia("video", media + "m-video-9");
        tv.run(3000);
        assertTrue(tv.top() instanceof LiveVideoActivity);
    }

    private ShadowMediaPlayer.State state() {
        // Reads the private field mediaPlayer of whatever is in front and extracts its shadow, so
        // the top has to be one of the media dialogs.
        return ((ShadowMediaPlayer) Shadow.extract(ReflectionHelpers.getField(tv.top(), "mediaPlayer"))).getState();
    }

    /** The script SipUtil last handed the push page, once a new one comes. */
    private String received() {
        WebView page = WebViewContainer.getPushParseWebView();
        String last = shadowOf(page).getLastEvaluatedJavascript();
        // String.valueOf turns a null script into "null", so a page with no script yet compares
        // without a NullPointerException; after at most 100 rounds of 100 ms, 10 s, the old script
        // is returned.
        for (int i = 0; i < 100 && String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).equals(String.valueOf(last)); i++) {
            tv.run(100);
        }
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** The push page's part (its JavaScript does not run here): the message it was handed, as the JSON it hands back. */
    private static String parsed(String script) throws Exception {
        List<String> args = new ArrayList<>();
        // Matches each single-quoted argument, where a backslash escapes the next character, so \'
        // stays inside the argument.
        Matcher arg = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(script);
        while (arg.find()) {
            args.add(Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(arg.group(1))
                    .replaceAll(u -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16)))));
        }
        // The arguments are positional: from, msilo, data, deadline, nickname and mime are the
        // first six, and the seventh is the message's XML.
        JSONObject message = new JSONObject().put("from", args.get(0)).put("msilo", args.get(1)).put("data", args.get(2))
                .put("deadline", args.get(3)).put("nickname", args.get(4)).put("mime", args.get(5))
                .put("picpath", "DATA-iCastHtmlDatabases/iCastWeixinPush");
        JSONObject info = new JSONObject();
        // Once the xml wrapper is gone, each <Tag>value</Tag> pair matches, with an optional CDATA
        // around the value; \1 makes the closing tag match the opening one, so
        // <Content><![CDATA[Dinner at seven]]></Content> gives Content and Dinner at seven.
        Matcher field = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>").matcher(args.get(6).replaceAll("</?xml>", ""));
        while (field.find()) {
            String name = field.group(1);
            if (name.equals("FromUserName")) {
                message.put("openid", field.group(2));
            } else if (ENVELOPE.contains(name)) {
                message.put(name, field.group(2));
            } else if (!name.equals("ToUserName")) {
                info.put(name.equals("Content") ? "content" : name, field.group(2));
            }
        }
        // MsgInfo is stored as a JSON string inside the JSON, not as a nested object.
        return message.put("MsgInfo", info.toString()).toString();
    }
}
