/* Stand-in for the iQiyi native media player library (no registry serves it): the movie to prepare. */
package com.iqiyi.player.nativemediaplayer;

public class MovieInitParams {
    public String tvid, vid, album_id, channel_id, filename, app_define, collection_id, sub_gen_id, gen_id, baike_id,
            ugc_id, ugc_upload_id;
    public int start_time;
    public PlayerType type;
    public boolean is_member;
}
