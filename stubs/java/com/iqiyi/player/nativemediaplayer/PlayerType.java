/* Stand-in for the iQiyi native media player library (no registry serves it): the kinds of movies. */
package com.iqiyi.player.nativemediaplayer;

public enum PlayerType {
    AT_MP4, AT_IQIYI;

    public static PlayerType getObjectByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
