/* Stand-in for the iQiyi native media player library (no registry serves it): the player core's states. */
package com.iqiyi.player.nativemediaplayer;

public enum PlayerState {
    PS_Stopped, PS_Playing, PS_Paused;

    public int getValue() { return ordinal(); }

    public static PlayerState getObjectByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
