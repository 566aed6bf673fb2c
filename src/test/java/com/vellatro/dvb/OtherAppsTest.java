/*
 * Plays another app against a scanned TV: it binds the app's DVB services and checks their answers
 * and callbacks, reads and writes values through the content provider, sends commands by broadcast
 * and collects the broadcast answers, then unplugs the dongle and asks for a restart. All stages
 * share one TV and one channel list, so each stage's asserts depend on what the earlier ones left.
 * bind is static and is also used by DongleScreenTest.
 */
package com.vellatro.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.vellatro.host.TvHost;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.fragment.ChannelListTest;
import com.vellatro.livevideo.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Other apps control live TV by broadcast, through the content provider and by binding its services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.SCREEN)
public class OtherAppsTest {

    /**
     * The Robolectric application plays the part of the other app: every bind, broadcast and
     * provider call goes through it into the app under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Names of ChannelHelper's current list in its order, so the asserts below check order as well
     * as content.
     */
    private static List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (HyChannel c : ChannelHelper.getInstance().getCurrList()) {
            names.add(c.channelName);
        }
        return names;
    }

    /** Waits (the list is saved on the app's own threads) until the channel list has this many channels. */
    private static void awaitChannels(TvHost tv, int count) {
        // Advances the host in steps of 250 up to 10000 in all, 40 rounds at most, leaving early
        // once the count matches; on timeout it returns quietly and the caller's next assert
        // reports the list.
        for (int t = 0; t < 10000 && channelNames().size() != count; t += 250) {
            tv.run(250);
        }
    }

    @Test
    public void otherAppsBindQueryAndCommandLiveTv() throws Exception {
        // Starts from a scanned TV whose list holds the five channels that boundServices and
        // contentProvider index into.
        TvHost tv = ChannelListTest.scanned();
        // The stages must run in this order: the provider's channel update sets the two-channel
        // list the broadcast stage expects, and the events list keeps filling until the unplug
        // below.
        List<String> events = boundServices(tv);
        contentProvider(tv);
        broadcastCommands(tv);
        tv.usb("UNPLUG");
        assertTrue(tv.screenText(), tv.runUntil("No TV dongle found", 10000));
        // Both entries come from callbacks registered in boundServices, which stay live after it
        // returns: the service callback reports the detach, the status callback a status of 5.
        assertTrue(events.toString(), events.contains("detach") && events.contains("dvb 5"));
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.restart"));    // the launcher starts again
        tv.run(1000);
        assertTrue(tv.top() instanceof LauncherActivity);
    }

    /** Commands by broadcast, answered by broadcast; the channel list another app hands over replaces the dongle's. */
    private void broadcastCommands(TvHost tv) throws Exception {
        // Answers keyed by their cmd extra; a later answer to the same cmd would replace an
        // earlier one.
        Map<String, Object> replies = new HashMap<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // param is kept as an Object, since IS_SMART_CARD_IN answers with a Boolean while
                // the others answer with strings.
                replies.put(intent.getStringExtra("cmd"), intent.getExtras().get("param"));
            }
        }, new IntentFilter("com.vellatro.livevideo.icast.host"));
        // Each row is a sender and a cmd; six commands go out and five are expected to be
        // answered.
        String[][] commands = {{"com.vellatro.livevideo.icast.client", "GET_DONGLE_TYPE"},
            {"com.vellatro.livevideo.icast.client", "GET_SMART_CARD_ID"}, {"com.vellatro.livevideo.icast.client", "IS_SMART_CARD_IN"},
            {"ovicnet", "GET_DONGLE_SN"}, {"Haier", "GET_ICAST_CHANNEL_LIST"}, {"ovicnet", "REBOOT"}};
        for (String[] c : commands) {
            app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", c[0]).putExtra("cmd", c[1]));
        }
        tv.run(500);
        assertEquals("SMIT-DVBC-DTMB", replies.get("GET_DONGLE_TYPE"));
        assertEquals("8100302211004417", replies.get("GET_SMART_CARD_ID"));
        assertEquals(true, replies.get("IS_SMART_CARD_IN"));
        assertEquals("29DF0001A7C31B05", replies.get("GET_DONGLE_SN"));
        assertEquals(5, replies.size());           // REBOOT: no such command, no answer
        JSONArray list = new JSONArray((String) replies.get("GET_ICAST_CHANNEL_LIST"));
        assertEquals(2, list.length());             // as the content provider left it
        // The second entry is the channel the provider's update listed second, and serviceId comes
        // back as a JSON number.
        assertEquals("Vella Sport", list.getJSONObject(1).getString("name"));
        assertEquals(102, list.getJSONObject(1).getInt("serviceId"));

        // The new password travels as JSON in param under menu_password and lands in the same
        // preference the provider's UPDATE_PASSWORRD wrote.
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", "ICAST_EM")
                .putExtra("cmd", "CHANGE_PASSWORD").putExtra("param", "{\"menu_password\":\"2468\"}"));
        tv.run(500);
        assertEquals("2468", SPUtil.getString("menu_password", ""));

        // the list handed back in the other order, with an IP channel
        JSONArray set = new JSONArray().put(list.get(1)).put(list.get(0))
                .put(new JSONObject().put("name", "Hall Cam").put("url", "http://127.0.0.1/hall.ts"));
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", "ovicnet")
                .putExtra("cmd", "SET_ICAST_CHANNEL_LIST").putExtra("param", set.toString()));
        // Three channels in the order handed over, the IP channel last, confirm the broadcast list
        // replaced the stored one.
        awaitChannels(tv, 3);
        assertEquals("[Vella Sport, City One, Hall Cam]", channelNames().toString());
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", "ovicnet")
                .putExtra("cmd", "SET_ICAST_CHANNEL_LIST").putExtra("param", "[{\"name\":\"Vella Sport\","));
        tv.run(3000);
        assertEquals("[Vella Sport, City One, Hall Cam]", channelNames().toString());
        // a list whose channel lacks its frequency is not taken: the stored channels, the IP one too, stay
        JSONObject noFreq = new JSONObject(list.get(1).toString());
        noFreq.remove("freqId");
        app.sendBroadcast(new Intent("com.vellatro.livevideo.icast.client").putExtra("sender", "ovicnet")
                .putExtra("cmd", "SET_ICAST_CHANNEL_LIST").putExtra("param", new JSONArray().put(noFreq).toString()));
        tv.run(3000);
        // In these tests the provider's update answers 0 for a value it takes and 1 for one it
        // refuses, as the weather and broken-JSON cases in contentProvider show.
        assertEquals(0, update("content://com.vellatro.provider.IcastProvider/UPDATE_CHANNEL",
                new JSONArray().put(list.get(1)).put(list.get(0)).toString()));   // the next save keeps the IP channel
        tv.run(3000);
        assertEquals("[Vella Sport, City One, Hall Cam]", channelNames().toString());
    }

    /** The content provider's values, and the settings and channel list it takes. */
    private void contentProvider(TvHost tv) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        String provider = "content://com.vellatro.provider.IcastProvider/";
        // Columns come back in projection order, so the indexes 0 to 6 below follow this array.
        Cursor info = resolver.query(Uri.parse(provider + "GET_INFO"), new String[] {"GET_SMART_CARD_ID", "IS_SMART_CARD_IN",
            "GET_DONGLE_TYPE", "GET_MAC_ADDRESS", "GET_APK_LANGUAGE", "GET_WEATHER", "GET_CHANNEL_LIST"}, null, null, null);
        assertTrue(info.moveToFirst());
        assertEquals("8100302211004417", info.getString(0));
        assertEquals("true", info.getString(1));
        assertEquals("SMIT-DVBC-DTMB", info.getString(2));
        assertNotNull(info.getString(3));           // the MAC address busybox reports, "" where there is none
        assertEquals("en_US", info.getString(4));
        assertNull(info.getString(5));              // no such value
        JSONArray list = new JSONArray(info.getString(6));
        assertEquals("City Kids", list.getJSONObject(4).getString("name"));
        Cursor all = resolver.query(Uri.parse(provider + "GET_INFO"), null, null, null, null);    // no projection: every value
        assertTrue(all.moveToFirst());
        // Without a projection the column order is not pinned down here, so the value is looked up
        // by name.
        assertEquals("8100302211004417", all.getString(all.getColumnIndexOrThrow("GET_SMART_CARD_ID")));

        assertEquals(0, update(provider + "UPDATE_PASSWORRD", "1357"));
        assertEquals("1357", SPUtil.getString("menu_password", ""));
        assertEquals(0, update(provider + "UPDATE_OTT_SWITCH", true));
        assertTrue(SPUtil.getBoolean("ott_auth_enable", false));
        assertEquals(0, update(provider + "UPDATE_LAUNCHER_LOGO", "http://img.example/logo.png"));
        assertEquals("http://img.example/logo.png", SPUtil.getString("icast_launcher_logo_pref", "icast_launcher_logo_url", ""));
        assertEquals(1, update(provider + "UPDATE_WEATHER", "sunny"));
        assertEquals(1, update(provider + "UPDATE_CHANNEL", "[{\"name\":"));
        // The JSON array's order becomes the channel order: the fourth scanned channel then the
        // second gives City One before Vella Sport.
        assertEquals(0, update(provider + "UPDATE_CHANNEL", new JSONArray().put(list.get(3)).put(list.get(1)).toString()));
        awaitChannels(tv, 2);
        assertEquals("[City One, Vella Sport]", channelNames().toString());
    }

    /**
     * Builds ContentValues under the URI's last segment, so provider + UPDATE_OTT_SWITCH stores
     * under key UPDATE_OTT_SWITCH; Booleans are put as Boolean, anything else is cast to String,
     * and the provider's update result is returned.
     */
    private int update(String uri, Object value) {
        ContentValues values = new ContentValues();
        String key = uri.substring(uri.lastIndexOf('/') + 1);
        if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else {
            values.put(key, (String) value);
        }
        return app.getContentResolver().update(Uri.parse(uri), values, null, null);
    }

    /** DVBService and AdapterDVBService bound by another app answer from the dongle and report to it; the dongle's events from here on are returned. */
    private List<String> boundServices(TvHost tv) throws Exception {
        List<String> events = new ArrayList<>();
        ISmitDVB dvb = ISmitDVB.Stub.asInterface(bind(tv, "com.vellatro.dvb.TCL_START_SMIT_DVB"));
        // The callback is added before initDVBService, so the attach and init ok it reports are
        // caught, in that order.
        dvb.addCallback(new IDVBServiceCallback.Stub() {
            @Override public void onCamUsbAttach() { events.add("attach"); }
            @Override public void onCamUsbDetach() { events.add("detach"); }
            @Override public void onCamUsbInitOk() { events.add("init ok"); }
            @Override public void onCamUsbInitFail(int errorCode) { events.add("init fail"); }
        });
        assertTrue(dvb.initDVBService());
        assertEquals("[attach, init ok]", events.toString());

        IAdapterSmitDVB tcl = IAdapterSmitDVB.Stub.asInterface(bind(tv, "com.vellatro.dvb.TCL_ADAPTER_SMIT_DVB"));
        List<ChannelInfo> list = new ArrayList<>();
        // getChannelList fills the passed list and returns 1; the five channels match the scanned
        // TV.
        assertEquals(1, tcl.getChannelList(1, list));
        assertEquals(5, list.size());
        assertEquals("City One", list.get(3).getServiceName());
        tcl.channelSelect(list.get(3));
        // Selecting through the bound service changes what the TV shows; the screen text carries
        // the channel's number and name on two lines.
        assertTrue(tv.screenText(), tv.runUntil("004\nCity One", 5000));

        IDVBPlayBinder play = IDVBPlayBinder.Stub.asInterface(bind(tv, "com.vellatro.dvb.DVB_PLAY_ADAPTER"));
        // null asks about the current channel, a name about the channel of that name, as the two
        // lookups show.
        JSONObject pf = new JSONObject(play.getChannelPF(null));
        assertEquals("City One", pf.getString("n"));
        assertEquals("City Talk", pf.getString("i"));
        assertEquals("Local Market", pf.getString("f"));
        assertEquals("Town", new JSONObject(play.getChannelPF("Town")).getString("n"));
        // The dongle's clock must agree with the system clock to within a minute.
        assertTrue(Math.abs(play.getDVBTime() - System.currentTimeMillis()) < 60000);
        // ChannelInfo is built from a hand-written Parcel whose writes must follow the order
        // CREATOR reads; rewinding to position 0 makes the read start at the first byte.
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) 1);
        parcel.writeInt(0);
        parcel.writeInt(2);
        parcel.writeString("Vella Sport");
        parcel.writeInt(0x7FFFFFFE);                // open it in the app, without its screen
        parcel.setDataPosition(0);
        // 1 means the selection was taken; the current channel changes before the host runs again.
        assertEquals(1, play.channelSelect(ChannelInfo.CREATOR.createFromParcel(parcel)));
        assertEquals("Vella Sport", ChannelHelper.getInstance().getCurrChannel().channelName);
        tv.run(1000);                               // it plays (the dongle's news of it comes before the callback below)

        // Registered only after the selection has played, so later statuses are the ones recorded.
        play.registerDVBStatusCallback(new IDVBAndTSCallback.Stub() {
            @Override public void dvbStatusCallback(int status) { events.add("dvb " + status); }
            @Override public void tsStatusCallback(int status) { events.add("ts " + status); }
        });
        IDVBOptionsBinder options = IDVBOptionsBinder.Stub.asInterface(bind(tv, "com.vellatro.dvb.DVB_OPTIONS"));
        options.setParameter(0, "{\"tsServiceMode\":2}");   // no such mode: starting starts nothing
        options.setParameter(0, "{\"tsServiceMode\"");      // not JSON: the mode stays
        events.clear();
        play.startDVBService();
        tv.run(1000);
        assertEquals("[]", events.toString());
        play.stopDVBService();
        // Mode 0 is one that starts: start reports dvb 1 and ts 1, stop reports dvb 0.
        options.setParameter(0, "{\"tsServiceMode\":0}");
        play.startDVBService();
        tv.run(1000);
        assertTrue(events.toString(), events.contains("dvb 1") && events.contains("ts 1"));
        play.stopDVBService();
        tv.run(500);
        assertTrue(events.toString(), events.contains("dvb 0"));
        // The list keeps growing after return; the caller later looks for the unplug's detach and
        // dvb 5 in it.
        return events;
    }

    /** Another app binds one of the app's services by its action. */
    private IBinder bind(TvHost tv, String action) {
        return bind(tv, new Intent(action).setPackage(app.getPackageName()));
    }

    /** Another app binds one of the app's services by this intent. */
    static IBinder bind(TvHost tv, Intent intent) {
        // A one-element array lets the anonymous connection hand the binder out of its callback.
        IBinder[] binder = new IBinder[1];
        assertTrue(RuntimeEnvironment.getApplication().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        // Running the host delivers onServiceConnected; the binder returned is null if it has not
        // arrived by then.
        tv.run(200);
        return binder[0];
    }
}
