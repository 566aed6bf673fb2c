package com.vellatro.dvb;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.IDVBAndTSCallback;

/**
 * AdapterDVBService's binder for action com.vellatro.dvb.DVB_PLAY_ADAPTER (DVBPlayBinder).
 */
interface IDVBPlayBinder {
    void registerDVBStatusCallback(IDVBAndTSCallback dvbCallback);
    void unregisterDVBStatusCallback(IDVBAndTSCallback dvbCallback);
    void startDVBService();
    void stopDVBService();
    String getApik();
    String getChannelPF(String channelName);
    void getOftenWatchChannel(out List<ChannelInfo> channelList);
    long getDVBTime();
    int getChannelList(int dbId, out List<ChannelInfo> channelList);
    int channelSelect(in ChannelInfo info);
}
