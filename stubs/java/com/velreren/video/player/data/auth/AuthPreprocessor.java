/* Stand-in for the velreren video SDK (no registry serves it): the video authorisation; every video is authorised here. */
package com.velreren.video.player.data.auth;

import android.content.Context;

import com.velreren.video.player.data.VideoItem;
import com.velreren.video.player.preprocess.model.PreprocessResult;

public class AuthPreprocessor {
    public AuthPreprocessor(Context context) { }

    public PreprocessResult preprocess(VideoItem video) { return new PreprocessResult("auth_success"); }
}
