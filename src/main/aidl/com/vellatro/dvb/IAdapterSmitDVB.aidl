package com.vellatro.dvb;

import com.vellatro.dvb.ChannelInfo;

/**
 * AdapterDVBService's binder for action com.vellatro.dvb.TCL_ADAPTER_SMIT_DVB (TCLBinder).
 */
interface IAdapterSmitDVB {
    int getChannelList(int dbId, out List<ChannelInfo> channelList);
    int channelSelect(in ChannelInfo channel);
}
