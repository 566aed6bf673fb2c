/* Stand-in for the iQiyi native media player library (no registry serves it): the movie playing. */
package com.iqiyi.player.nativemediaplayer;

public class VideoInfo {
    public String tvid;
    public String albumid;
    public int title_time;
    public int trailer_time;
    public int total_current_movie_play_time;
}
