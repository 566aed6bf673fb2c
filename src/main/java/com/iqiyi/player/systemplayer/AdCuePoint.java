package com.iqiyi.player.systemplayer;

/**
 * A quartile of the ad playing: its time in ms and whether its report has gone out.
 */
public class AdCuePoint {
    public int msec = 0;
    public boolean triggered = false;
}
