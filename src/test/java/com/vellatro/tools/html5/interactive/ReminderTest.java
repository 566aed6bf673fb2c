/*
 * Books reminders through the banner page's "smit" bridge on a TV with scanned channels, then
 * fires their alarms by hand through ShadowAlarmManager instead of waiting for their times.
 * Booking times are Unix seconds offset from now, so the offsets alone decide which booking is
 * past and which is to come. After the rings, every alarm is cancelled, so the count after
 * BOOT_COMPLETED shows only what the boot armed.
 */
package com.vellatro.tools.html5.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.fragment.ChannelListTest;
import com.vellatro.tools.push.utils.ScheduleUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * A page books programme and message reminders through the bridge; each rings at its time over
 * live TV, OK on a programme's switches to its channel, one already over never rings, and a boot
 * re-arms those still to come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void remindersRingOverLiveTv() throws Exception {
        // A TV with channels scanned and live TV in front, so a programme reminder has a channel
        // to switch to.
        TvHost tv = ChannelListTest.scanned();
        WebView banner = (WebView) ((LiveVideoActivity) tv.top()).webViewContainer.getChildAt(0);
        SmitJavaScript smit = (SmitJavaScript) shadowOf(banner).getJavascriptInterface("smit");

        long now = System.currentTimeMillis() / 1000;
        assertTrue(smit.iCastHtmlAddProgramSchedule(programme("e1", "Vella Sport", "Football Live", now + 600)));
        assertTrue(smit.iCastHtmlAddProgramSchedule(programme("e2", "Vella Movies", "The Long Road", now + 7200)));
        // It began two hours ago and, with the one-hour length programme() sets, ended an hour
        // ago: it is accepted, but it gets no alarm.
        assertTrue(smit.iCastHtmlAddProgramSchedule(programme("e0", "Vella News", "Morning News", now - 7200)));
        // Booking eventId e1 a second time is refused.
        assertFalse(smit.iCastHtmlAddProgramSchedule(programme("e1", "Vella Sport", "Football Live", now + 600)));
        assertTrue(smit.iCastHtmlAddMessageSchedule(new JSONObject().put("eventId", "m1").put("content", "Call grandma")
                .put("time", now + 300).toString()));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Three alarms: e1 at +600 s, e2 at +7200 s and message m1 at +300 s; e0 has none.
        assertEquals(3, alarms.getScheduledAlarms().size());
        smit.iCastHtmlGetAllSchedule("scheduled");
        tv.run(100);
        // The list comes back as a script evaluated in the banner page, not as a return value.
        String list = shadowOf(banner).getLastEvaluatedJavascript();
        assertTrue(list, list.startsWith("iCastHtmlSetAllSchedule(") && list.contains("Football Live") && list.contains("The Long Road"));

        ring(tv, alarms, "smit.intent.action.TEXT_SCHEDULE_TIMER");
        assertTrue(tv.screenText(), tv.screenText().contains("消息预定提示\nCall grandma"));
        tv.press(KeyEvent.KEYCODE_ENTER);
        // Of the two programme alarms, ring picks e1 at +600 s over e2 at +7200 s.
        ring(tv, alarms, "smit.intent.action.PROGRAM_SCHEDULE_TIMER");
        assertTrue(tv.screenText(), tv.screenText().contains("您预定的 Football Live 正在 Vella Sport 上播放"));
        tv.press(KeyEvent.KEYCODE_ENTER);
        // Three seconds let the channel switch finish before the current channel is read.
        tv.run(3000);
        assertEquals("Vella Sport", ChannelHelper.getInstance().getCurrChannel().channelName);

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));   // the TV restarts: only The Long Road is still to come
        tv.run(500);
        List<ShadowAlarmManager.ScheduledAlarm> rearmed = alarms.getScheduledAlarms();
        assertEquals(1, rearmed.size());
        // The re-armed alarm carries the programme name as the extra "pro", the same key the
        // booking JSON used.
        assertEquals("The Long Road", shadowOf(rearmed.get(0).operation).getSavedIntent().getStringExtra("pro"));
        // The past booking stays stored, with its alert flag as the string "true".
        assertEquals("true", new ScheduleUtil(app).findProgramScheduleByEventId("e0").getAlertFlag());
    }

    /**
     * Builds a booking as the bridge takes it: times in seconds, with te one hour after the start.
     */
    private static String programme(String eventId, String channel, String name, long begin) throws Exception {
        return new JSONObject().put("eventId", eventId).put("cn", channel).put("pro", name).put("type", "sport")
                .put("time", begin).put("te", begin + 3600).toString();
    }

    /** The first alarm of this kind goes off. */
    private static void ring(TvHost tv, ShadowAlarmManager alarms, String action) throws Exception {
        // Ends as the alarm with this intent action and the smallest trigger time; if none
        // matches, first stays null and send() below throws.
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && (first == null || alarm.triggerAtTime < first.triggerAtTime)) {
                first = alarm;
            }
        }
        // Sending the PendingIntent delivers its broadcast as the alarm would, and the 500 ms let
        // the receiver put up its dialog.
        first.operation.send();
        tv.run(500);
    }
}
