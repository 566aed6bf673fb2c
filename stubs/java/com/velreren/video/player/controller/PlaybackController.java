/*
 * Stand-in for the velreren video SDK (no registry serves it): the playback controller behind
 * QiyiVideoPlayer. It is a renderer and draws nothing here: it tells the player's listener what a
 * player tells (the definitions on offer, the video prepared, the movie started, paused, seeked and
 * stopped) on the main thread, and keeps the position by the clock. It plays no ads.
 */
package com.velreren.video.player.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velreren.video.player.QiyiVideoPlayer;
import com.velreren.video.player.ScreenMode;
import com.velreren.video.player.StateDispatcher;
import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.SimpleVideoItem;
import com.velreren.video.player.data.VideoItem;
import com.velreren.video.player.player.QiyiVideoView;
import com.velreren.video.player.project.ui.ICountDownTimeProvider;

import java.util.Arrays;

public class PlaybackController {
    /** every video here is 45 minutes long */
    static final int DURATION = 45 * 60 * 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final StateDispatcher dispatcher;
    private SimpleVideoItem video;
    /** the position when playing started at {@link #since}, or the position it stands at */
    private int position;
    private long since = -1;

    public PlaybackController(Context context, QiyiVideoView view, Bundle bundle, StateDispatcher dispatcher,
            ScreenMode mode) {
        this.dispatcher = dispatcher;
    }

    public void setVideo(VideoItem item) {
        video = (SimpleVideoItem) item;
        position = 0;
        since = -1;
        final Definition definition = video.definition;
        main.post(new Runnable() {
            public void run() {
                dispatcher.notifyBitStreamListReady(Arrays.asList(Definition.values()));
                dispatcher.notifyPlaybackBitStreamSelected(definition);
                dispatcher.notifyPrepared();
            }
        });
    }

    public void switchVideo(VideoItem item) {
        stop();
        setVideo(item);
    }

    public void start() {
        start(getCurrentPosition());
    }

    public void start(int from) {
        position = from;
        since = SystemClock.uptimeMillis();
        main.post(new Runnable() {
            public void run() {
                dispatcher.notifyMovieStart();
            }
        });
    }

    public void pause() {
        position = getCurrentPosition();
        since = -1;
        main.post(new Runnable() {
            public void run() {
                dispatcher.notifyMoviePause();
            }
        });
    }

    public void seekTo(int to) {
        position = Math.max(0, Math.min(DURATION, to));
        since = since < 0 ? -1 : SystemClock.uptimeMillis();
        main.post(new Runnable() {
            public void run() {
                dispatcher.notifySeekComplete();
            }
        });
    }

    public void stop() {
        position = 0;
        since = -1;
        main.post(new Runnable() {
            public void run() {
                dispatcher.notifyMovieStop();
            }
        });
    }

    public void release() {
        video = null;
    }

    public boolean isPlaying() {
        return since >= 0;
    }

    public int getCurrentPosition() {
        return since < 0 ? position : (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - since);
    }

    public int getDuration() {
        return video == null ? 0 : DURATION;
    }

    public int getCachePercent() {
        return 100;
    }

    public ICountDownTimeProvider getAdCountDownTimeProvider() {
        return new ICountDownTimeProvider() {
            public int getCountDownTime() {
                return 0;
            }
        };
    }

    public void setDisplayMode(QiyiVideoPlayer.DisplayMode mode) {
    }

    public void switchBitStream(int value) {
        for (final Definition definition : Definition.values()) {
            if (definition.getValue() == value) {
                main.post(new Runnable() {
                    public void run() {
                        dispatcher.notifyPlaybackBitStreamSelected(definition);
                    }
                });
            }
        }
    }
}
