/*
 * Stand-in for the iFlytek voice service's channel item (com.iflytek.remote), an outside host's
 * type that no registry serves: a channel's name and number, sent to the voice service in a
 * Bundle.
 */
package com.iflytek.remote;

import java.io.Serializable;

public class ITVSChannelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String channelName;
    public final int channelNum;

    public ITVSChannelItem(String channelName, int channelNum) {
        this.channelName = channelName;
        this.channelNum = channelNum;
    }
}
