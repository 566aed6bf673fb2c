/* Stand-in for the iQiyi native media player library (no registry serves it): the ad commands. */
package com.iqiyi.player.nativemediaplayer;

public enum ADCommand {
    AdCommandAdClickUrl, AdCommandKnowMore, AdCommandGetClickUrl, AdCommandClosePauseAd, AdCommandPayClick, AdCommandPayClose, AdCommandPayShow, AdCommandCornerAdPingback, AdCommandMobilePauseAdPingback, AdCommandGetCountdown, AdCommandLike, AdCommandUnlike, AdCommandRequestCornerAdInfo, AdCommandSkipAd;

    public int getValue() { return ordinal(); }
}
