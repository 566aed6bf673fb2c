/*
 * Defines the contract for a hybrid video player that plays a VideoItem, with an optional queued
 * next item, onto a SurfaceHolder. Callers configure it through setProfile, one listener per event
 * kind, a preprocess callback and an ad fetcher. They then drive it with prepareAsync, start,
 * pause, seekTo, stop and release, and read its state, positions and percentages through the
 * getters. Every listener callback receives the player itself, so one listener object can serve
 * several players. PrepareSyncCallback is the only concrete code here: it runs an auth check on a
 * video and turns its result codes into preprocess codes.
 */
package com.velreren.video.player.player;

import android.content.Context;
import android.view.SurfaceHolder;

import com.velreren.video.listener.InfoListener;
import com.velreren.video.player.QiyiVideoPlayer;
import com.velreren.video.player.data.VideoItem;
import com.velreren.video.player.data.auth.AuthPreprocessor;
import com.velreren.video.player.error.PlayerError;
import com.velreren.video.player.preprocess.model.PreprocessResult;
import com.velreren.video.utils.LogUtils;

public interface IHybridPlayer {
    public static final int PLAYER_INFO_FORCE_AD = 0x398;

    public static final int FEATURE_BUFFER_PERCENT  = 0x1;

    /**
     * state-changed listener
     */
    public interface StateChangedListener {
        void onStart(IHybridPlayer player);
        void onStop(IHybridPlayer player);
        void onPause(IHybridPlayer player);
        void onResume(IHybridPlayer player);
        void onPrepared(IHybridPlayer player);
        void onPauseChanged(IHybridPlayer player, boolean paused);
        void onCompletion(IHybridPlayer player);
        void onRelease(IHybridPlayer player);
        /**
         * This is the only state callback that returns a value, and it receives the failing item
         * and the PlayerError along with the player.
         */
        boolean onError(IHybridPlayer player, VideoItem item, PlayerError error);
    }

    /**
     * bit-stream changed listener
     */
    public interface BitStreamChangedListener {
        /**
         * onBitStreamChanged reports both the old and the new bit-stream ids, while
         * onBitStreamSwitched gives only the target.
         */
        void onBitStreamChanged(IHybridPlayer player, int from, int to);
        void onBitStreamSwitched(IHybridPlayer player, int to);
    }

    /**
     * video-size changed listener
     */
    public interface VideoSizeChangedListener {
        void onVideoSizeChanged(IHybridPlayer player, int width, int height);
    }

    public interface SubtitleUpdateListener {
        void onSubtitleUpdate(IHybridPlayer player, String description);
    }

    /**
     * buffer-changed listener
     */
    public interface BufferChangedListener {
        void onBufferStart(IHybridPlayer player);
        void onBufferEnd(IHybridPlayer player);
    }

    public interface CacheUpdateListener {
        void onCacheUpdate(IHybridPlayer player, int percent);
    }

    /**
     * seek-changed listener
     */
    public interface SeekChangedListener {
        void onSeekStart(IHybridPlayer player, int position);
        void onSeekEnd(IHybridPlayer player, int position);
    }

    public interface PlayNextListener {
        void onPlayNext(IHybridPlayer player, VideoItem next);
    }

    public interface PreprocessListener {
        void onPreprocess(IHybridPlayer player, VideoItem video);
        /**
         * onPreprocessed receives the same video as onPreprocess together with the
         * PreprocessResult produced for it.
         */
        void onPreprocessed(IHybridPlayer player, VideoItem video, PreprocessResult result);
    }

    public static final class PrepareSyncCallback {
        /**
         * Kept so that each preprocess2 call can build a new AuthPreprocessor from it; nothing
         * else is stored between calls.
         */
        private Context context;

        public PrepareSyncCallback(Context context) {
            this.context = context;
        }

        /**
         * Runs the auth preprocessing and maps its auth codes to preprocess codes.
         */
        public final PreprocessResult preprocess2(IHybridPlayer player, VideoItem video) {
            if (LogUtils.mIsDebug) {
                LogUtils.d("MyPrepareSyncCallback", ">> preprocess(" + player + ", " + video + ")");
            }
            PreprocessResult acode = new AuthPreprocessor(context).preprocess(video);
            PreprocessResult pcode = null;
            // Each known auth code maps to the psc_ code for the same outcome. Success, cancelled
            // and unknown error create a result without the auth result's data and extra, while
            // timed-out copies both across. Equality is tested on the literal, so a null code
            // matches nothing and falls through to the last branch.
            if ("auth_success".equals(acode.getCode())) {
                pcode = new PreprocessResult("psc_success");
            } else if ("auth_cancelled".equals(acode.getCode())) {
                pcode = new PreprocessResult("psc_cancelled");
            } else if ("auth_unknown_error".equals(acode.getCode())) {
                pcode = new PreprocessResult("psc_unknown_error");
            } else if ("auth_timedout".equals(acode.getCode())) {
                pcode = new PreprocessResult("psc_timedout", acode.getData(), acode.getExtra());
            } else {
                // Unmapped codes come back as the very same object, so callers can still receive
                // auth_ codes from this method.
                pcode = acode;
            }

            if (LogUtils.mIsDebug) {
                LogUtils.d("MyPrepareSyncCallback", "<< preprocess(" + video + ") acode=" + acode + ", pcode=" + pcode);
            }
            return pcode;
        }
    }

    public interface AdFetcher {
        String fetchAdUrl(String vrsUuid, String vrsChannelId, String vrsDiffUuid, String tvid, String tvdIds, String qypId, String ip, String extra);
    }

    void setProfile(IHybridProfile profile);
    void setOnStateChangedListener(StateChangedListener listener);
    void setOnBitStreamChangedListener(BitStreamChangedListener listener);
    void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);
    void setOnSurfaceSizeChangedListener(SurfaceSizeNotifier.SurfaceSizeListener listener);
    void setOnSubtitleUpdateListener(SubtitleUpdateListener listener);
    void setOnBufferChangedListener(BufferChangedListener listener);
    void setOnCacheUpdateListener(CacheUpdateListener listener);
    void setOnSeekChangedListener(SeekChangedListener listener);
    void setOnPlayNextListener(PlayNextListener listener);
    void setOnInfoListener(InfoListener listener);
    void setOnPreprocessListener(PreprocessListener listener);
    /**
     * The parameter is the concrete PrepareSyncCallback class rather than an interface; the class
     * and preprocess2 are both final, so its code mapping cannot be overridden.
     */
    void setPreprocessCallback(PrepareSyncCallback callback);
    void setAdFetcher(AdFetcher fetcher);

    boolean isSupport(int feature);

    boolean isInPlaybackState();

    boolean isPlaying();

    boolean isPaused();

    boolean isSwitchingBitStream();

    boolean isAdPlaying();

    void setSkipHeadAndTail(boolean skip);

    void setSkipAd(boolean skip);

    void switchBitStream(int bitStream);

    void changeDisplayMode(QiyiVideoPlayer.DisplayMode mode);

    void setDisplay(SurfaceHolder holder);

    void setDisplayRect(int[] video, int[] surface);

    void setVideo(VideoItem video);

    VideoItem getVideo();

    void setNextVideo(VideoItem next);

    VideoItem getNextVideo();

    void prepareAsync();

    void start();

    void pause();

    void seekTo(int position);

    int getStoppedPosition();

    int getCurrentPosition();

    int getCachePercent();

    int getBufferPercent();

    int getAdCountDown();

    int getDuration();

    void stop();

    void release();

    int getType();
}
