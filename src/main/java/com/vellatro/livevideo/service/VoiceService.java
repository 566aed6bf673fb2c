/*
 * Links the app to the ITVSInterface voice client. It registers as client usbCam on creation,
 * uploads the current channel list, and turns voice channel requests into VoicePlayName broadcasts
 * that carry a channel name. The list upload runs once at creation and again whenever an
 * UploadList broadcast arrives, both through voiceHandler. Each start command also starts
 * DVBService and sets the device and remote-invoke listeners, and onDestroy undoes both
 * registrations.
 */
package com.vellatro.livevideo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.itvs.ITVSInterface;
import com.iflytek.itvs.ITVSInterface.ConnectionEvent;
import com.iflytek.itvs.ITVSInterface.DeviceChangeListener;
import com.iflytek.itvs.ITVSInterface.RemoteInvokeReturn;
import com.iflytek.remote.ITVSChannelItem;
import com.vellatro.dvb.DVBService;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceService extends Service {

    static final String TAG = VoiceService.class.getSimpleName();
    static final String VOICE_PLAY_NAME = "com.vellatro.livevideo.VoicePlayName";
    public final static String UPLOAD_CHANNEL_LlIST = "com.vellatro.livevideo.UploadList";

    public static final int MSG_UPDATE_CHANNLELIST = 3;
    private ITVSInterface itvs = new ITVSInterface();

    /**
     * The Handler is built in a field initializer of the service, so it runs on the service's main
     * thread. The upload is therefore moved to a worker thread so the 5-second wait and the
     * channel lookup do not block that thread.
     */
    public Handler voiceHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CHANNLELIST:
                    new Thread("MSG_UPDATE_CHANNLELIST") {
                        public void run() {
                            try {
                                // Waits 5 seconds before reading the channel list, so each upload
                                // sends the list as it stands after that delay; an interrupt skips
                                // the upload.
                                sleep(5000);
                                ArrayList<ITVSChannelItem> list = getTVChannelList();
                                if (list != null) {
                                    LogUtil.debug(TAG, "update channel list-------------start");
                                    itvs.updateChannelList(list);
                                    LogUtil.debug(TAG, "update channel list-------------end");
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        };
                    }.start();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "注册语音");
        itvs.registerClient(this.getApplicationContext(), "usbCam", new ConnectionEvent() {
            @Override
            public void OnReturn(ITVSInterface itvsInterface, boolean connected)
            {

            }
        });

        // The receiver is registered before the first upload is queued; onDestroy unregisters it
        // and relies on this registration having happened.
        IntentFilter filter = new IntentFilter(UPLOAD_CHANNEL_LlIST);
        registerReceiver(updateReceiver, filter);
        voiceHandler.obtainMessage(MSG_UPDATE_CHANNLELIST).sendToTarget();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(TAG, "启动DVBService");
        Intent dvbService = new Intent(this, DVBService.class);
        // DVBService is started again on every start command, and the listeners below are set
        // again each time.
        startService(dvbService);

        itvs.setTVDeviceChangeListener(new DeviceChangeListener() {

            @Override
            public void onDeviceListChange(int position, String activeDevice)
            {
                // Makes the device reported by the list change the active one; the position
                // argument is not used.
                itvs.setActiveDevice(activeDevice);

            }

            @Override
            public void onDeviceChange(String device)
            {

            }
        });

        itvs.setITVSCallBackListner(new RemoteInvokeReturn() {
            //选台
            @Override
            public void onTVDemand(String channelName, int channelNum, Intent extras)
            {
                // The spoken name is the fallback, and a channel number other than -1 that
                // ChannelHelper resolves overrides it. For example, name News with number 5
                // broadcasts the name of channel 5 if that channel exists, and News otherwise.
                // With no name and an unknown number, the extra is an empty string.
                String tmpName = "";
                Intent intent = new Intent(VOICE_PLAY_NAME);

                if (channelName != null && channelName != "") {
                    LogUtil.debug(TAG, "onTVDemand channelName = " + channelName);
                    tmpName = channelName;
                }

                if (channelNum != -1) {
                    LogUtil.debug(TAG, "onTVDemand channelNum = " + channelNum);
                    HyChannel channel = ChannelHelper.getInstance().getChannelByNumber(channelNum);
                    if (channel != null) {
                        tmpName = channel.channelName;
                    }
                }
                intent.putExtra("channelName", tmpName);
                sendBroadcast(intent);
            }

            @Override
            public boolean onUnknownChannelDemand(String channelName, int channelNum, Intent extras)
            {

                LogUtil.debug(TAG, "onUnknownChannelDemand channelName = " + channelName);

                // Builds the same VoicePlayName broadcast as onTVDemand, using the same
                // name-then-number rule, and then returns false to the interface.
                String tmpName = "";
                Intent intent = new Intent(VOICE_PLAY_NAME);

                if (channelName != null && channelName != "") {
                    LogUtil.debug(TAG, "onTVDemand channelName = " + channelName);
                    tmpName = channelName;
                }

                if (channelNum != -1) {
                    LogUtil.debug(TAG, "onTVDemand channelNum = " + channelNum);
                    HyChannel channel = ChannelHelper.getInstance().getChannelByNumber(channelNum);
                    if (channel != null) {
                        tmpName = channel.channelName;
                    }
                }
                intent.putExtra("channelName", tmpName);
                sendBroadcast(intent);

                return false;
            }

            // Both channel-stepping callbacks do no work here; they only return fixed values to
            // the interface.
            @Override
            public boolean onNextChannel(Intent extras)
            {
                return true;
            }


            @Override
            public boolean onPreChannel(Intent extras)
            {
                return false;
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(updateReceiver);
        itvs.unregisterClient();
    }

    /**
     * Maps the current ChannelHelper list to voice items, using the simple name and numbering them
     * by position from 1. The channel at index 0 is uploaded as number 1, index 1 as number 2, and
     * so on.
     */
    private ArrayList<ITVSChannelItem> getTVChannelList() {
        ArrayList<ITVSChannelItem> list = new ArrayList<ITVSChannelItem>();
        List<HyChannel> channels = ChannelHelper.getInstance().getCurrList();
        for (int i = 0; i < channels.size(); i++) {
            ITVSChannelItem item = new ITVSChannelItem(channels.get(i).channelNameSimple, i + 1);
            list.add(item);
        }

        return list;
    }

    //收到更新广播时重新上传频道列表
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UPLOAD_CHANNEL_LlIST.equals(action)) {
                voiceHandler.obtainMessage(MSG_UPDATE_CHANNLELIST).sendToTarget();
            }

        }
    };

}
