/* Stand-in for the velreren video SDK (no registry serves it): the player's listener of playback states. */
package com.velreren.video.player;

import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.IPlaybackInfo;
import com.velreren.video.player.error.ISdkError;

import java.util.List;

public interface IVideoStateListener {
    void onAdStart();
    void onAdEnd();
    void onMovieStart();
    void onMovieComplete();
    void onMoviePause();
    void onMovieStop();
    void onBufferStart();
    void onBufferEnd();
    void onPrepared();
    void onVideoSizeChange(int width, int height);
    void onSeekComplete();
    void onBitStreamListReady(List<Definition> list);
    void onHeaderTailerInfoReady(int header, int tailer);
    void onPlaybackBitStreamSelected(Definition definition);
    void onPreviewInfoReady(boolean isRealPreview, int previewTime);
    void onPreviewCompleted();
    boolean onError(IPlaybackInfo video, ISdkError error);
}
