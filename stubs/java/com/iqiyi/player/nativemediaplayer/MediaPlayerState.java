/* Stand-in for the iQiyi native media player library (no registry serves it): the player's states. */
package com.iqiyi.player.nativemediaplayer;

public enum MediaPlayerState {
    MPS_Idle, MPS_Initialized, MPS_Preparing, MPS_Prepared, MPS_ADPlaying, MPS_MoviePlaying, MPS_Completed, MPS_End;

    public int getValue() { return ordinal(); }

    public static MediaPlayerState getObjectByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
