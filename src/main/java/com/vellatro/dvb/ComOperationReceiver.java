/*
 * Handles two broadcast actions: a restart action that opens LauncherActivity once per process,
 * and a client action that passes the "cmd" and "param" extras to a handler chosen by the "sender"
 * extra. Handlers answer queries by broadcasting on the host action with the same cmd and the
 * result in "param", or store the password, the upgrade info or a channel list. Channel lists move
 * as JSON arrays in which an entry with a non-empty "url" is an IP channel and any other entry
 * carries DVB tuning fields. createChannelListJson writes the keys that saveJsonChannelArray reads
 * back.
 */
package com.vellatro.dvb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.dao.IPChannelDAO;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComOperationReceiver extends BroadcastReceiver {
    static final String TAG = ComOperationReceiver.class.getSimpleName();

    /**
     * Static, so it lasts for the whole process and is never cleared here; after the first restart
     * broadcast, later ones only log.
     */
    static boolean startIntentFlag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.trace(TAG, "onReceive: intent=" + intent);

        if("com.vellatro.livevideo.icast.restart".equals(intent.getAction())){
            if(!startIntentFlag) {
                startIntentFlag = true;

                Intent intentAgain = new Intent("com.vellatro.livevideo.icast.restart");
                // Builds a PendingIntent for the same restart action so that the cancel below
                // removes any pending alarm that would send this broadcast again.
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAgain, 0);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                am.cancel(sender);

                LogUtil.trace(TAG, "onReceive: cancel alarm intent=" + intent);

                // Reuses the received intent, retargeted at the activity; NEW_TASK is needed
                // because a receiver context is not an activity.
                intent.setClass(context, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else{
                LogUtil.trace(TAG, "onReceive: FACTORY_RESET_RESTART_ACTION app has started,wait...");
            }
        }
        
        // Checked on its own rather than as an else branch; the two action strings differ, so at
        // most one block runs.
        if ("com.vellatro.livevideo.icast.client".equals(intent.getAction())) {
            LogUtil.trace(TAG, "onReceive is in");
            String sender = intent.getStringExtra("sender");
            String cmd = intent.getStringExtra("cmd");
            String param = intent.getStringExtra("param");

            LogUtil.trace(TAG, "Receive: sender = " + sender + ",cmd = " + cmd);
            // Any other or null sender is ignored without logging a reply.
            if ("Haier".equals(sender) || "ICAST_EM".equals(sender)) {
                handleHaierCmd(context, cmd, param);
            } else if ("com.vellatro.livevideo.icast.client".equals(sender)) {
                handleClientCmd(context, cmd, param);
            } else if ("ovicnet".equals(sender)) {
                handleOvicnetCmd(context, cmd, param);
            }
        }
    }

    /**
     * Replies on the host action with the device serial number as the param.
     */
    private void sendDongleSNToClient(Context context) {
        String SN = CamUsb.getDeviceSerialNum();
        Intent intent = new Intent("com.vellatro.livevideo.icast.host");
        intent.putExtra("sender", "com.vellatro.livevideo.icast.host");
        intent.putExtra("cmd", "GET_DONGLE_SN");
        intent.putExtra("param", SN);
        context.sendBroadcast(intent);
    }

    private void sendSmartcardIdToClient(Context context) {
        LiveAppInfo appInfo = new LiveAppInfo();
        Intent intent = new Intent("com.vellatro.livevideo.icast.host");
        intent.putExtra("sender", "com.vellatro.livevideo.icast.host");
        intent.putExtra("cmd", "GET_SMART_CARD_ID");
        intent.putExtra("param", appInfo.getSmartCardId());
        context.sendBroadcast(intent);
    }

    /**
     * Parses the whole array before changing any storage, so a JSONException from a missing DVB
     * field aborts the save with the IP table untouched.
     */
    private void saveJsonChannelArray(JSONArray jsonArray) {
        JSONObject jsonObject;
        try {
            Map<String, String> namesMap = new HashMap<>();
            IPChannelDAO ipChannelDao = IPChannelDAO.newInstance();
            List<Map<String, String>> ipList = new ArrayList<>();
            List<ChannelParam> dvblist = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = (JSONObject) jsonArray.opt(i);
                String url = jsonObject.optString("url");
                // optString returns an empty string for a missing url, so entries without that key
                // are treated as DVB channels.
                if ("".equals(url)) {
                    ChannelParam cp = new ChannelParam();
                    cp.freq = jsonObject.getInt("freqId");
                    cp.mod = jsonObject.getInt("modId");
                    cp.orgnetid = jsonObject.getInt("netId");
                    cp.serviceid = jsonObject.getInt("serviceId");
                    cp.sym = jsonObject.getInt("symId");
                    cp.tsid = jsonObject.getInt("tsid");
                    cp.tunertype = jsonObject.getInt("tunerTypeId");
                    // The DVB channel name is set to the array position, and the real name goes
                    // into namesMap instead; a later entry with the same key overwrites the
                    // earlier name.
                    cp.channelName = String.valueOf(i);
                    String name = jsonObject.getString("name");
                    dvblist.add(cp);
                    // channel names are keyed by netId#tsid#serviceId#freq#tunerType
                    String key = cp.orgnetid + "#" + cp.tsid + "#" + cp.serviceid + "#" + cp.freq + "#" + cp.tunertype;
                    namesMap.put(key, name);
                } else {
                    Map<String, String> map = new HashMap<>();
                    // The positions come from the full array, so IP and DVB entries share one
                    // numbering; an IP entry at i = 2 gets _index "2" and channelNumber "3".
                    map.put("_index", String.valueOf(i));
                    map.put("channelName", jsonObject.optString("name"));
                    map.put("url", url);
                    map.put("channelNumber", String.valueOf(i + 1));
                    map.put("_group", String.valueOf(1));
                    ipList.add(map);
                }
            }
            // Every IP channel is deleted first, so the stored IP list becomes exactly the IP
            // entries from this array.
            ipChannelDao.deleteAll();
            for (Map<String, String> ipMap : ipList) {
                ipChannelDao.updateOrInsert(ipMap);
            }
            ChannelParam[] dvbChannels = new ChannelParam[dvblist.size()];
            DVBAdapter.getInstance().saveDVBChannelList(dvblist.toArray(dvbChannels), namesMap);
        } catch (JSONException e) {
            LogUtil.debug(TAG, "saveChannelList JSONException:" + e);
        }
    }

    /**
     * Covers channel list get and set, password change and upgrade, but not the smart card or
     * dongle queries.
     */
    private void handleHaierCmd(Context context, String cmd, String param) {
        if ("GET_ICAST_CHANNEL_LIST".equals(cmd)) {
            LogUtil.debug(TAG, "icast get channel list");
            sendChannelListToClient(context);
        } else if ("SET_ICAST_CHANNEL_LIST".equals(cmd)) {
            saveChannelListFromClient(param);
        } else if ("CHANGE_PASSWORD".equals(cmd)) {
            changeMenuPassword(context, param);
        } else if ("UPDATE_ICAST".equals(cmd)) {
            LogUtil.debug(TAG, "update information = " + param);
            // The upgrade info is stored before the singleton detection thread is started.
            SPUtil.putString("UPDATE_ICAST", param);
            UpgradeDetectionThread upgradeThread = UpgradeDetectionThread.getInstance();
            upgradeThread.start();
        }
    }

    /**
     * Adds smart card ID and dongle serial queries, but has no upgrade command.
     */
    private void handleOvicnetCmd(Context context, String cmd, String param) {
        if ("SET_ICAST_CHANNEL_LIST".equals(cmd)) {
            saveChannelListFromClient(param);
        } else if ("GET_ICAST_CHANNEL_LIST".equals(cmd)) {
            sendChannelListToClient(context);
        } else if ("GET_SMART_CARD_ID".equals(cmd)) {
            sendSmartcardIdToClient(context);
        } else if ("GET_DONGLE_SN".equals(cmd)) {
            sendDongleSNToClient(context);
        } else if ("CHANGE_PASSWORD".equals(cmd)) {
            changeMenuPassword(context, param);
        }
    }

    /**
     * Unknown commands fall through with no reply.
     */
    private void handleClientCmd(Context context, String cmd, String param) {
        if ("GET_DONGLE_TYPE".equals(cmd)) {
            LiveAppInfo appInfo = new LiveAppInfo();
            Intent intent = new Intent("com.vellatro.livevideo.icast.host");
            intent.putExtra("sender", "com.vellatro.livevideo.icast.host");
            intent.putExtra("cmd", "GET_DONGLE_TYPE");
            intent.putExtra("param", appInfo.getDongleInfoType());
            context.sendBroadcast(intent);
        } else if ("GET_SMART_CARD_ID".equals(cmd)) {
            sendSmartcardIdToClient(context);
        } else if ("IS_SMART_CARD_IN".equals(cmd)) {
            LiveAppInfo appInfo = new LiveAppInfo();
            Intent intent = new Intent("com.vellatro.livevideo.icast.host");
            intent.putExtra("sender", "com.vellatro.livevideo.icast.host");
            intent.putExtra("cmd", "IS_SMART_CARD_IN");
            // The reply param is whatever isSmartCardIn returns, using the matching putExtra
            // overload.
            intent.putExtra("param", appInfo.isSmartCardIn());
            context.sendBroadcast(intent);
        } else if ("GET_ICAST_CHANNEL_LIST".equals(cmd)) {
            sendChannelListToClient(context);
        } else if ("SET_ICAST_CHANNEL_LIST".equals(cmd)) {
            saveChannelListFromClient(param);
        } else if ("CHANGE_PASSWORD".equals(cmd)) {
            changeMenuPassword(context, param);
        } else if ("UPDATE_ICAST".equals(cmd)) {
            LogUtil.debug(TAG, "receive update information  = " + param);
            SPUtil.putString("UPDATE_ICAST", param);
            UpgradeDetectionThread upgradeThread = UpgradeDetectionThread.getInstance();
            upgradeThread.start();
        }
    }

    /**
     * Expects a JSON object; a missing "menu_password" key stores an empty string, and malformed
     * JSON leaves the stored password unchanged.
     */
    private void changeMenuPassword(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String password = jsonObject.optString("menu_password");
            LogUtil.debug(TAG, "receive menu password");
            SPUtil.putString("menu_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty param is ignored; otherwise parsing and saving run on a new named thread
     * rather than on the receiver's thread.
     */
    private void saveChannelListFromClient(final String param) {
        LogUtil.debug(TAG, "saveChannelListFromClient param = " + param);
        if (!StrUtil.isNullOrEmpty(param)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = new JSONArray(param);
                        LogUtil.debug(TAG, "jsonObject = " + jsonArray.toString());
                        saveJsonChannelArray(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.debug(TAG, "saveChannelListFromClient JSONException:" + e);
                    }
                }
            }, "saveChannelListFromClient").start();

        }
    }

    /**
     * Builds the JSON array from the current channel list; each channel without a url looks up its
     * tuning data in the TV group's service array, using channel.index as the position.
     */
    public static String createChannelListJson() {
        List<HyChannel> list = ChannelHelper.getInstance().getCurrList();
        CDVBGroupInfo groupInfo = CDVB.getInstance(DVBAdapter.getInstance()).getGroupInfo(CDVB.DVB_GROUP_TV);
        CDVBServiceData[] serviceDatas = groupInfo.ServiceDatas;
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        // Each entry has its own try block, so an entry that throws a JSONException is left out
        // and the rest are still added.
        for (int i = 0; i < list.size(); i++) {
            HyChannel channel = list.get(i);
            String url = channel.url;
            try {
                jsonObject = new JSONObject();

                if (url != null && !"".equals(url)) {
                    jsonObject.put("name", channel.channelName);
                    jsonObject.put("url", url);
                } else {
                    int index = channel.index;
                    jsonObject.put("name", channel.channelName);
                    jsonObject.put("tsid", serviceDatas[index].tsId);
                    jsonObject.put("netId", serviceDatas[index].netId);
                    jsonObject.put("freqId", serviceDatas[index].freqId);
                    jsonObject.put("symId", serviceDatas[index].symId);
                    jsonObject.put("modId", serviceDatas[index].modId);
                    jsonObject.put("serviceId", serviceDatas[index].serviceId);
                    jsonObject.put("tunerTypeId", serviceDatas[index].tunerTypeId);
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.debug(TAG, "getChannelListJson JSONException:" + e);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Unlike the other replies, the sender extra here is "icast" rather than the host action
     * string.
     */
    private void sendChannelListToClient(Context contex) {
        String json = createChannelListJson();
        Intent clientIntent = new Intent("com.vellatro.livevideo.icast.host");
        clientIntent.putExtra("sender", "icast");
        clientIntent.putExtra("cmd", "GET_ICAST_CHANNEL_LIST");
        clientIntent.putExtra("param", json);
        contex.sendBroadcast(clientIntent);
        LogUtil.debug(TAG, "sendChannelListToClient finished!");
    }

    /**
     * Converts a JSON array into ChannelParam entries, one per element, with the real name kept in
     * channelName. An empty array yields a zero-length array, and any missing or mistyped field
     * makes the whole call return null.
     */
    public static ChannelParam[] parseJsonLiveList(JSONArray jsonArray) {
        JSONObject jsonObject;
        try {
            int len = jsonArray.length();
            ChannelParam[] params = new ChannelParam[len];
            if (len == 0) return params;
            for (int i = 0; i < len; i++) {
                // The element is cast straight to JSONObject, so every element must be an object.
                jsonObject = (JSONObject) jsonArray.opt(i);
                params[i] = new ChannelParam();
                params[i].freq = jsonObject.getInt("freqId");
                params[i].mod = jsonObject.getInt("modId");
                params[i].orgnetid = jsonObject.getInt("netId");
                params[i].serviceid = jsonObject.getInt("serviceId");
                params[i].sym = jsonObject.getInt("symId");
                params[i].tsid = jsonObject.getInt("tsid");
                params[i].tunertype = jsonObject.getInt("tunerTypeId");
                params[i].channelName = jsonObject.getString("name");
            }

            return params;
        } catch (JSONException e) {
            LogUtil.debug(TAG, "getLiveListParam JSONException:" + e);
        }
        return null;
    }
}
