/* Stand-in for the iQiyi native media player library (no registry serves it): the bit streams a video comes in. */
package com.iqiyi.player.nativemediaplayer;

public enum BitStream {
    BS_Standard, BS_150, BS_High;

    public int getValue() { return ordinal(); }

    public static BitStream getObjectByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
