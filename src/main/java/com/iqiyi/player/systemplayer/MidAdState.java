package com.iqiyi.player.systemplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The mid-movie ads of a movie: their time points in seconds, and for each whether its ads are
 * buffered.
 */
public class MidAdState {
    public boolean isbuffering_mid_ad = false;
    public int current_video_play_time = 0;
    public List<Integer> mid_ad_time_point_ = new ArrayList<Integer>();
    public boolean[] has_buffered_ = new boolean[32];
}
