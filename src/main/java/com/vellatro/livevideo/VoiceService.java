/*
 * Registers this service as a voice-control client, keeps the voice side's channel list in step
 * with the DVB channel names, and turns spoken channel requests into broadcasts. onCreate
 * registers the client and a receiver, then posts the first upload message; every later
 * UPLOAD_CHANNEL_LlIST broadcast posts the same message. voiceHandler handles that message by
 * starting a thread that waits, rebuilds the list through getTVChannelList and uploads it.
 * onStartCommand starts DVBService and installs listeners that rebroadcast each requested channel
 * name as VOICE_PLAY_NAME, which VoiceSwitchChannelBR handles. onDestroy undoes both registrations
 * made in onCreate.
 */
package com.vellatro.livevideo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.itvs.ITVSInterface;
import com.iflytek.remote.ITVSChannelItem;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBService;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.view.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动语音时所需的必要service, 内容包括：注册语音、同步节目单。
 */
public class VoiceService extends Service {
    static final String TAG = VoiceService.class.getSimpleName();
    /**
     * One client shared by the lifecycle methods, the listeners and the upload thread; it is
     * registered in onCreate and released in onDestroy.
     */
    private ITVSInterface itvs = new ITVSInterface();
    List<String> listNames = null;
    public static final String UPLOAD_CHANNEL_LlIST = "com.vellatro.livevideo.UploadList";
    public final static int HANLDER_MSG_UPDATE_CHANNLELIST = 0x03;
    static final String VOICE_PLAY_NAME = "com.vellatro.livevideo.VoicePlayName";
    /**
     * Reused buffer: getTVChannelList clears it, refills it and returns this same object, so the
     * upload thread holds its lock across both the rebuild and the upload to keep two uploads from
     * mixing their contents.
     */
    ArrayList<ITVSChannelItem> listChannelItem = new ArrayList<>();
    ArrayList<ChannelItem> channelList = new ArrayList<>();
    /**
     * Last name delivered by either voice callback; it is static, so it outlives a single service
     * instance.
     */
    static String channelName;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "注册语音");
        itvs.registerClient(getApplicationContext(), "usbCam", new ITVSInterface.ConnectionEvent() {
            @Override
            public void OnReturn(ITVSInterface itvsInterface, boolean connected) {
            }
        });
        IntentFilter filter = new IntentFilter(UPLOAD_CHANNEL_LlIST);
        registerReceiver(updateReceiver, filter);
        // Uploads once at creation instead of waiting for the first broadcast.
        Message msg = new Message();
        msg.what = HANLDER_MSG_UPDATE_CHANNLELIST;
        voiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(TAG, "启动DVBService");
        //启动DVBService
        Intent i = new Intent(this, DVBService.class);
        startService(i);
        //语音dongle设备列表变化时切换当前设备
        itvs.setTVDeviceChangeListener(new ITVSInterface.DeviceChangeListener() {
            public void onDeviceListChange(int position, String activeDevice) {
                itvs.setActiveDevice(activeDevice);
            }

            public void onDeviceChange(String device) {

            }
        });

        itvs.setITVSCallBackListner(new ITVSInterface.RemoteInvokeReturn() {

            @Override
            public boolean onUnknownChannelDemand(String name, int start, Intent intent) {
                // Handled like onTVDemand, broadcasting the name, but this callback returns false.
                channelName = name;
                Intent i = new Intent(VOICE_PLAY_NAME);
                i.putExtra("channelName", channelName);
                sendBroadcast(i);
                return false;
            }

            @Override
            public void onTVDemand(String name, int start, Intent intent) {
                channelName = name;
                LogUtil.debug(TAG, "切台名称 channelName = " + channelName);
                Intent i = new Intent(VOICE_PLAY_NAME);
                i.putExtra("channelName", channelName);
                sendBroadcast(i);
            }

            @Override
            public boolean onPreChannel(Intent intent) {
                return false;
            }

            @Override
            public boolean onNextChannel(Intent intent) {
                return true;
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        itvs.unregisterClient();
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * service.
     */
    public Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANLDER_MSG_UPDATE_CHANNLELIST:
                    // Runs on its own thread so the 5000 ms wait does not block the handler's
                    // thread; each message starts a separate thread, so three broadcasts lead to
                    // three uploads, each after its own wait.
                    new Thread("HANLDER_MSG_UPDATE_CHANNLELIST") {
                        @Override
                        public void run() {
                            try {
                                sleep(5000);
                                synchronized (listChannelItem) {
                                ArrayList<ITVSChannelItem> list = getTVChannelList();
                                // A null result from DVBAdapter skips the upload, while an empty
                                // name list still uploads an empty list.
                                if (list != null) {
                                    LogUtil.debug(TAG, "上传频道列表信息-------------开始");
                                    itvs.updateChannelList(list);
                                    LogUtil.debug(TAG, "上传频道列表信息-------------结束");
                                }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt during the wait ends the thread with no upload.
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;

                default:
                    break;
            }
        }
    };

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the upload action posts a message, and the filter registered in onCreate admits
            // nothing else.
            if (intent.getAction().equals(UPLOAD_CHANNEL_LlIST)) {
                Message msg = new Message();
                msg.what = HANLDER_MSG_UPDATE_CHANNLELIST;
                voiceHandler.sendMessage(msg);
            }
        }

    };

    /**
     * ITVS频道信息列表
     */
    private ArrayList<ITVSChannelItem> getTVChannelList() {
        ArrayList<ITVSChannelItem> list = null;
        // Items are numbered from 1 in name order: names [A, B] give (A, 1) and (B, 2); after
        // clear, add(i, …) appends at the end.
        listChannelItem.clear();

        listNames = DVBAdapter.getInstance().getChannelNameList();
        if (listNames != null) {
            for (int i = 0; i < listNames.size(); i++) {
                ITVSChannelItem channel = new ITVSChannelItem(listNames.get(i), i + 1);
                listChannelItem.add(i, channel);
            }
            // Returns the shared buffer itself rather than a copy, so callers read it under its
            // lock.
            list = listChannelItem;
        }
        return list;
    }
}
