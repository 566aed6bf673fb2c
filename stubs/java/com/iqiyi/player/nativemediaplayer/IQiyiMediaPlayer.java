/* Stand-in for the iQiyi native media player library (no registry serves it): the player interface a player implements. */
package com.iqiyi.player.nativemediaplayer;

import android.app.Activity;

import org.json.JSONException;

public interface IQiyiMediaPlayer {
    void SetActivity(Activity activity);
    void PrepareMovie(String info) throws JSONException;
    void SetNextMovie(String info);
    int GetEndStateReason();
}
