/*
 * Plays a movie and its video ads on Android's MediaPlayer, using one player for the movie and a
 * second for ads, both drawn on the same SurfaceHolder. Most public calls only post a message to a
 * handler on a private looper thread made in Initialize, and the matching *Impl methods do the
 * work there in posting order, while a Timer posts periodic messages for ad quartile pings, the ad
 * countdown and the cached play position. PrepareMovie(String) parses a JSON description and
 * queues ads through an ads client, then Start leads through StartImpl, PreparedMovie and
 * onPrepared to PlayNext, which plays queued ads one at a time and then PlayMovie. SetNextMovie
 * prefetches the following movie and its ads into next_* fields, and onCompletion swaps those in
 * to keep playing. SetActivity and SetWindow must come before playback, because data sources need
 * the activity's context and the display needs the surface.
 */
package com.iqiyi.player.systemplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.iqiyi.player.nativemediaplayer.ADCallback;
import com.iqiyi.player.nativemediaplayer.ADCommand;
import com.iqiyi.player.nativemediaplayer.AudioTrackLanguage;
import com.iqiyi.player.nativemediaplayer.BitStream;
import com.iqiyi.player.nativemediaplayer.CodecType;
import com.iqiyi.player.nativemediaplayer.Environment;
import com.iqiyi.player.nativemediaplayer.IPlayerHandler;
import com.iqiyi.player.nativemediaplayer.IQiyiMediaPlayer;
import com.iqiyi.player.nativemediaplayer.LogoInfo;
import com.iqiyi.player.nativemediaplayer.MediaPlayerState;
import com.iqiyi.player.nativemediaplayer.MovieInitParams;
import com.iqiyi.player.nativemediaplayer.PlayerState;
import com.iqiyi.player.nativemediaplayer.PlayerType;
import com.iqiyi.player.nativemediaplayer.PumaError;
import com.iqiyi.player.nativemediaplayer.Settings;
import com.iqiyi.player.nativemediaplayer.SubtitleLanguage;
import com.iqiyi.player.nativemediaplayer.UserInfo;
import com.iqiyi.player.nativemediaplayer.VideoInfo;
import com.iqiyi.player.nativemediaplayer.VideoScale;
import com.velreren.ads.AdsClient;
import com.velreren.ads.AdInfo;
import com.velreren.ads.AdGroup;
import com.velreren.ads.AdIndexItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the movie player's listener for buffering, completion, info and prepared
 * events; the ad player gets separate anonymous listeners in StartAd, so the callbacks here
 * concern the movie only.
 */
public class SystemPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, IQiyiMediaPlayer {
    private final static String TAG = "SysMediaPlayer_Test";
    /**
     * Message codes for the looper thread's handler; public methods and the timer post them so
     * that every player operation runs on that one thread, one after another.
     */
    private final int MSG_CheckMidAd = 1;
    private final int MSG_CheckAdCuePoint = 2;
    private final int MSG_CheckTrailer = 3;
    private final int MSG_SkipAd = 4;
    private final int MSG_Sleep = 5;
    private final int MSG_WakeUp = 6;
    private final int MSG_Start = 7;
    private final int MSG_Stop = 8;
    private final int MSG_Pause = 9;
    private final int MSG_Resume = 10;
    private final int MSG_AdCountDown = 11;
    private final int MSG_GetCurrentTime = 12;
    private final int MSG_SeekTo = 13;
    private final int MSG_SwitchBitStream = 14;
    private Activity activity_ = null;
    private SurfaceHolder surface_holder_ = null;
    private CodecType codec_type_ = null;
    private VideoScale video_scale_ = null;
    /**
     * Movie and ad players; both are created in Initialize and released together in StopImpl,
     * after which they are null.
     */
    private MediaPlayer media_player_ = null;
    private MediaPlayer ad_media_player_ = null;
    IPlayerHandler player_handler_ = null;
    private String app_version_ = "";
    /**
     * Stream URLs for the two bitstreams of the current movie, filled by ParserMovieInfo;
     * PreparedMovie picks one by current_bs_, and the next_* pair holds the prefetched movie's
     * URLs until onCompletion copies them over.
     */
    private String hight_bs_video_url_ = null;
    private String low_bs_video_url_ = null;
    private String next_hight_bs_video_url_ = null;
    private String next_low_bs_video_url_ = null;
    /**
     * Volume kept as a 0 to 1 fraction so that unmuting in SetMute restores the last SetVolume
     * level.
     */
    private float volume_left_ = 1.0f;
    private float volume_right_ = 1.0f;
    private String current_play_movie_url_ = null;
    /**
     * Queue of ads still to play and their resolved URLs, kept index for index; PlayNext pops the
     * front of both together.
     */
    private List<AdInfo> ad_info_list_ = new ArrayList<AdInfo>();
    private List<AdInfo> next_ad_info_list_ = new ArrayList<AdInfo>();
    private List<String> ad_url_list_ = new ArrayList<String>();
    private List<String> next_ad_url_list_ = new ArrayList<String>();
    /**
     * Ad now loaded in the ad player and its URL; AdCommand, PlayAd and the cue point checks read
     * them.
     */
    private AdInfo current_cupid_ad_ = null;
    private String current_ad_url_ = null;
    /**
     * Slot of the ad run in progress: 1 by default and after a movie completes, 2 once a mid-roll
     * is triggered; PlayAd maps it to the ad_type it reports.
     */
    private int ad_typeAdSlot_ = 1;
    /**
     * Total milliseconds of the queued ad run, summed in GetAdInfo, and the last countdown value
     * computed while an ad was actually playing.
     */
    private int total_ads_duration_ = 0;
    private int last_ads_count_down_ = 0;
    private BitStream current_bs_ = BitStream.BS_Standard;
    private MediaPlayerState media_player_state_ = MediaPlayerState.MPS_Idle;
    private PlayerStateManager player_state_manager_ = null;
    private AdsClient ads_client_ = null;
    private AdsClient next_ads_client_ = null;
    private Environment env_ = null;
    private MovieInitParams movie_init_params_ = null;
    private MovieInitParams next_movie_init_params_ = null;
    boolean initialized_ = false; //SystemPlayer 是否初始化的标志
    private Timer timer_ = null;
    private TimerTask timer_task_ = null;
    /**
     * Three quarter points of the current ad, reset by UpdateCurrentCuePoints and marked triggered
     * by CheckAdCuePoint so each point sends its ping once.
     */
    private AdCuePoint ad_cue_points_[] = new AdCuePoint[3];
    private boolean is_ad_playend_pingback_ = false;
    private MidAdState next_video_mid_ad_state_ = null;
    /**
     * Offset in the current ad to resume from; SleepPlayerImpl saves it, PlayAd seeks to it and
     * the ad completion listener zeroes it.
     */
    private int current_ad_paly_time_ = 0;
    /**
     * Milliseconds of ads already finished in the current run; PlayNext adds each finished ad and
     * PlayMovie clears it.
     */
    private int last_ads_duration_ = 0;
    private boolean seeking_ = false;
    private int mid_ad_pos_ = 0;
    private boolean is_vip_ = false;
    /**
     * Handler of the looper thread; it stays null until that thread has run, and every poster
     * checks for null and drops the message in that case.
     */
    private Handler message_handler_ = null;
    private boolean is_video_prepared_ = false;
    private int corner_request_time_ = 0;
    private int corner_request_id_ = 0;
    private boolean skip_titles_ = false;
    private boolean skip_trailer_ = false;
    private VideoInfo current_video_info_ = null;
    private VideoInfo next_video_info_ = null;
    private boolean is_sleep_ = false;
    private boolean is_switching_ = false;
    private boolean is_stopped_ = false;
    private boolean is_ad_stopped_ = false;
    private int video_duration_ = 0;
    private int video_buffered_ = 0;
    private int last_video_buffered_ = 0;
    /**
     * Countdown and play position cached by timer-driven messages, so the public getters return
     * without touching the players from the caller's thread.
     */
    private int current_ads_countdown_ = 0;
    private Thread message_thread_ = null;
    private int current_paly_time_ = 0;
    /**
     * Mid-roll bookkeeping: whether a request is in flight, whether the last request produced ads,
     * and the per-movie time points with their buffered flags.
     */
    private boolean is_requesting_mid_ad_ = false;
    private boolean has_mid_ad_ = false;
    private MidAdState mid_ad_state_ = null;

    /**
     * Sets up the three cue point slots and an empty mid-roll state; is_stopped_ starts true so
     * the first Start actually posts MSG_Start. error_code_ is static, so each new instance
     * replaces the object that every instance returns.
     */
    public SystemPlayer() {
        initialized_ = false;
        ad_cue_points_[0] = new AdCuePoint();
        ad_cue_points_[1] = new AdCuePoint();
        ad_cue_points_[2] = new AdCuePoint();
        current_paly_time_ = 0;
        current_ad_paly_time_ = 0;
        is_requesting_mid_ad_ = false;
        has_mid_ad_ = false;
        mid_ad_state_ = new MidAdState();
        error_code_ = new PumaError();
        is_stopped_ = true;
    }

    public static boolean IsSupported() {
        return true;
    }

    public String GetLog() {
        return "";
    }

    /**
     * Only the SystemPlayer codec type is accepted; any other returns false after recording env_
     * and the codec type but before any player or thread is made. Calling it again releases
     * existing players first. Requested BS_Standard and BS_150 both map to BS_Standard and
     * anything else to BS_High, since only two stream URLs are kept.
     */
    public boolean Initialize(Environment env, Settings settings,
            UserInfo userInfo, IPlayerHandler callback, Context context) {
        boolean res = true;
        Log.v(TAG, "Initialize() start...");
        env_ = env;
        codec_type_ = settings.codec_type;
        if (codec_type_ == CodecType.SystemPlayer) {
            if (media_player_ != null) {
                media_player_.release();
                media_player_ = null;
            }
            if (ad_media_player_ != null) {
                ad_media_player_.release();
                ad_media_player_ = null;
            }
            media_player_ = new MediaPlayer();
            ad_media_player_ = new MediaPlayer();
            if ((settings.bitstream == BitStream.BS_Standard)
                    || (settings.bitstream == BitStream.BS_150)) {
                current_bs_ = BitStream.BS_Standard;
            } else {
                current_bs_ = BitStream.BS_High;
            }
            player_handler_ = callback;
            // The state manager carries state changes to the callback handler; it exists before
            // the thread starts, so handler code can always query it.
            player_state_manager_ = new PlayerStateManager(player_handler_);
            player_state_manager_
                    .SetIQiyiPlayerState(MediaPlayerState.MPS_Initialized);
            // Worker thread with its own looper; message_handler_ is assigned inside run, so
            // anything posted before the thread reaches that point is dropped by the callers' null
            // checks.
            message_thread_ = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    message_handler_ = new Handler() {

                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                            case MSG_AdCountDown:
                                current_ads_countdown_ = GetAdCountDownImpl();
                                break;
                            case MSG_CheckAdCuePoint:
                                CheckAdCuePoint();
                                break;
                            case MSG_CheckMidAd:
                            {
                                if (is_video_prepared_) {
                                }
                                break;
                            }
                            case MSG_CheckTrailer:
                                CheckTrailer();
                                break;
                            case MSG_SkipAd:
                                SkipAd();
                                break;
                            case MSG_Sleep:
                                SleepPlayerImpl();
                                break;
                            case MSG_WakeUp:
                                WakeupPlayerImpl();
                                break;
                            case MSG_Start:
                                StartImpl();
                                break;
                            case MSG_Pause:
                            {
                                // arg1 carries the pauseAd flag as 1 or 0.
                                boolean requestAd = (msg.arg1 == 1);
                                PauseImpl(requestAd);
                                break;
                            }
                            case MSG_Resume:
                                ResumeImpl();
                                break;
                            case MSG_Stop:
                                StopImpl();
                                // Quitting the looper ends the worker thread, so no message posted
                                // after Stop is handled; playing again needs a new Initialize.
                                Looper.myLooper().quit();
                                break;
                            case MSG_GetCurrentTime:
                                current_paly_time_ = GetCurrentTimeImpl();
                                break;
                            case MSG_SeekTo:
                                SeekToImpl(msg.arg1);
                                break;
                            case MSG_SwitchBitStream:
                                // The bitstream travels as its int value in arg1 and is turned
                                // back into the enum here.
                                SwitchBitStreamImpl(BitStream
                                        .getObjectByValue(msg.arg1));
                                break;
                            }
                        }
                    };
                    Looper.loop();
                }
            });
            message_thread_.start();
            // The timer starts at once; its task checks the player state on every tick, so it
            // posts nothing relevant until an ad or the movie plays.
            StartTimer();
            initialized_ = true;
            Log.v(TAG, "Initialize() end...");
        } else {
            res = false;
        }
        return res;
    }

    public boolean StartEarphone() {
        return false;
    }

    public boolean StopEarphone() {
        return false;
    }

    public void SleepPlayer() {
        // Sleep, wakeup, start, pause, resume, stop, seek and bitstream switch all follow this
        // pattern: the public method only posts, so it returns before the work is done.
        Message msg_sleep = new Message();
        msg_sleep.what = MSG_Sleep;
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg_sleep);
        }
    }

    /**
     * Saves where playback stood and resets both players so they hold no media. During an ad, the
     * ad goes back to the head of the queue with its URL and its offset is saved, so wakeup
     * replays it from there; during the movie the movie position is saved; in any other state both
     * offsets are zeroed. is_sleep_ makes completion callbacks and the countdown ignore the reset.
     */
    private void SleepPlayerImpl() {
        if (media_player_ != null) {
            is_sleep_ = true;
            MediaPlayerState ps = player_state_manager_.GetPlayerState();
            if (MediaPlayerState.MPS_ADPlaying == ps) {
                current_ad_paly_time_ = ad_media_player_.getCurrentPosition();
                if (current_cupid_ad_ != null) {
                    ad_info_list_.add(0, current_cupid_ad_);
                    ad_url_list_.add(0, current_ad_url_);
                    current_cupid_ad_ = null;
                }
            } else if (MediaPlayerState.MPS_MoviePlaying == ps) {
                current_paly_time_ = media_player_.getCurrentPosition();
            } else {
                current_ad_paly_time_ = 0;
                current_paly_time_ = 0;
            }
            StopTimer();
            ad_media_player_.reset();
            media_player_.reset();
        }
    }

    public void WakeupPlayer() {
        Message msg_wakeup = new Message();
        msg_wakeup.what = MSG_WakeUp;
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg_wakeup);
        }
    }

    /**
     * Restarts through StartImpl: the state manager still reports the pre-sleep state, not
     * MPS_Prepared, so StartImpl calls PreparedMovie, and after preparing, PlayNext resumes the
     * requeued ad or the movie at the saved position. The timer was stopped on sleep, so it is
     * started again.
     */
    private void WakeupPlayerImpl() {
        if (media_player_ != null) {
            StartImpl();
            StartTimer();
        }
    }

    /**
     * Only stores the holder; it reaches a player when PreparedMovie or StartAd calls setDisplay,
     * so a new surface takes effect on the next prepare.
     */
    public void SetWindow(SurfaceHolder surface) {
        surface_holder_ = surface;
        Log.v(TAG, "codec_type:" + codec_type_);
        if (codec_type_ == CodecType.SystemPlayer) {
            Log.v(TAG, " native_SetSurface(native_media_player, surface) ");
        } else {
            Log.v(TAG,
                    "native_SetWindow(native_media_player,((surface==null) ? null : surface.getSurface())) ");
        }
    }

    public SurfaceHolder GetWindow() {
        return surface_holder_;
    }

    /**
     * Membership is the only user data kept; members skip all queued ads in PlayNext and the
     * mid-roll checks in CheckMidAd.
     */
    public void Login(UserInfo userInfo) {
        if (userInfo != null) {
            is_vip_ = userInfo.is_member;
        }
    }

    public void Logout() {
        is_vip_ = false;
    }

    public void PrepareMovie(MovieInitParams params) {
    }

    public void SetNextMovie(MovieInitParams params) {
    }

    /**
     * Returns the two supported bitstreams for any non-null track and null otherwise.
     */
    public BitStream[] GetBitStreams(AudioTrackLanguage audio) {
        BitStream bitstreams[] = null;
        if (audio != null) {
            bitstreams = new BitStream[] { BitStream.BS_Standard,
                    BitStream.BS_High };
        }
        return bitstreams;
    }

    public AudioTrackLanguage[] GetAudioTracks() {
        return null;
    }

    public SubtitleLanguage[] GetSubtitleLanguages() {
        return null;
    }

    public AudioTrackLanguage GetCurrentAudioTrack() {
        return null;
    }

    public BitStream GetCurrentBitStream() {
        return current_bs_;
    }

    /**
     * Duration is cached in onPrepared, so it reads 0 before the first prepare and after the
     * players are released.
     */
    public int GetDuration() {
        int duration = 0;
        if (media_player_ != null) {
            duration = video_duration_;
        }
        return duration;
    }

    /**
     * Returns the position cached by the timer's MSG_GetCurrentTime messages, refreshed on each
     * 200 ms tick while the movie plays.
     */
    public int GetCurrentTime() {
        return current_paly_time_;
    }

    /**
     * Reads the live position only while the movie is really playing; while stopped, sleeping,
     * switching or unprepared it returns the cached value, which those paths set to the resume
     * position, so a timer tick can't overwrite it with a position from a reset player.
     */
    private int GetCurrentTimeImpl() {
        int curTime = 0;
        if (media_player_ != null) {
            MediaPlayerState ps = player_state_manager_.GetPlayerState();
            if (ps == MediaPlayerState.MPS_MoviePlaying && !is_stopped_
                    && is_video_prepared_ && !is_sleep_ && !is_switching_) {
                curTime = media_player_.getCurrentPosition();
            } else {
                curTime = current_paly_time_;
            }
        }
        return curTime;
    }

    /**
     * Buffered milliseconds ahead of the play position, never negative: with 48000 ms buffered and
     * the cached position at 30000 it returns 18000, and with the position past the buffered mark
     * it returns 0.
     */
    public int GetBufferLength() {
        int length = 0;
        if (video_buffered_ > current_paly_time_) {
            length = video_buffered_ - current_paly_time_;
        }
        return length;
    }

    public String GetMovieJSON() {
        return "";
    }

    public VideoInfo GetVideoInfo() {
        return current_video_info_;
    }

    public LogoInfo GetLogoInfo() {
        return null;
    }

    /**
     * Posts MSG_Start only when stopped and the handler exists; is_stopped_ is cleared right away,
     * so repeated calls before the next StopImpl post a single start.
     */
    public void Start() {
        if (is_stopped_) {
            Message msg_start = new Message();
            msg_start.what = MSG_Start;
            if (message_handler_ != null) {
                Log.v(TAG, "Start()...  send MSG_Start");
                message_handler_.sendMessage(msg_start);
                is_stopped_ = false;
            }
        }
    }

    /**
     * A source already prepared goes straight to PlayNext; in every other state the movie source
     * is reset and prepared again, and onPrepared then calls PlayNext.
     */
    private void StartImpl() {
        if ((media_player_ != null) && (player_state_manager_ != null)) {
            MediaPlayerState ps = player_state_manager_.GetPlayerState();
            if (ps == MediaPlayerState.MPS_Prepared) {
                Log.v(TAG,
                        "StartImpl(): ps == MediaPlayerState.MPS_Prepared, call PlayNext()");
                PlayNext();
            } else {
                Log.v(TAG, "StartImpl(): call PreparedMovie()");
                PreparedMovie();
            }
        }
    }

    public void Pause(boolean pauseAd) {
        Message msg_pause = new Message();
        msg_pause.what = MSG_Pause;
        msg_pause.arg1 = (pauseAd ? 1 : 0);
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg_pause);
        }
    }

    /**
     * Pauses whichever player matches the reported state and reports PS_Paused for either, even if
     * that player was not playing. A pause during the movie with pauseAd set also starts a
     * background request for slot 6, whose ads GetAdInfo turns into the pause-ad callback JSON.
     */
    private void PauseImpl(boolean pauseAd) {
        if (initialized_ && (ad_media_player_ != null)
                && (media_player_ != null)) {
            MediaPlayerState player_state = player_state_manager_
                    .GetPlayerState();
            if ((player_state == MediaPlayerState.MPS_ADPlaying)
                    || (player_state == MediaPlayerState.MPS_MoviePlaying)) {
                player_state_manager_.SetCorePlayerState(PlayerState.PS_Paused);
                if ((player_state == MediaPlayerState.MPS_ADPlaying)
                        && ad_media_player_.isPlaying()) {
                    ad_media_player_.pause();
                } else if ((player_state == MediaPlayerState.MPS_MoviePlaying)
                        && media_player_.isPlaying()) {
                    media_player_.pause();
                    if (pauseAd && ads_client_ != null) {
                        // request the pause ad in the background
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The request runs on its own thread so the looper thread is not
                                // held up while requestAd returns the response text.
                                AdProxy proxy = new AdProxy(movie_init_params_,
                                        new UserInfo(), env_, AdsClient.getSdkVersion());
                                String xml_data = proxy.requestAd(
                                        new Integer[] { 6 }, 0, current_bs_);
                                // An empty response is reported to the ads client and nothing is
                                // parsed or sent.
                                if (xml_data.isEmpty()) {
                                    ads_client_.onEmptyResponse();
                                } else {
                                    ads_client_.parseAdResponse(xml_data,
                                            movie_init_params_.tvid,
                                            movie_init_params_.vid,
                                            movie_init_params_.channel_id);
                                    // No list is passed because slot 6 results only go out as
                                    // JSON, never into the play queue.
                                    GetAdInfo(ads_client_, null, 6, null);
                                }
                            }

                        }).start();
                    }
                }
            }
        }
    }

    public void Resume() {
        Message msg_resume = new Message();
        msg_resume.what = MSG_Resume;
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg_resume);
        }
    }

    /**
     * Mirrors PauseImpl: reports PS_Playing and starts the player matching the reported state if
     * it is not already playing.
     */
    private void ResumeImpl() {
        if (initialized_ && (ad_media_player_ != null)
                && (media_player_ != null)) {
            MediaPlayerState player_state = player_state_manager_
                    .GetPlayerState();
            if ((player_state == MediaPlayerState.MPS_ADPlaying)
                    || (player_state == MediaPlayerState.MPS_MoviePlaying)) {
                player_state_manager_.SetCorePlayerState(PlayerState.PS_Playing);
                if (!ad_media_player_.isPlaying()
                        && (player_state == MediaPlayerState.MPS_ADPlaying)) {
                    ad_media_player_.start();
                } else if (!media_player_.isPlaying()
                        && (player_state == MediaPlayerState.MPS_MoviePlaying)) {
                    media_player_.start();
                }
            }
        }
    }

    public void Stop() {
        Message msg_stop = new Message();
        msg_stop.what = MSG_Stop;
        if (message_handler_ != null) {
            Log.v(TAG, "send MSG_Stop....");
            message_handler_.sendMessage(msg_stop);
        }
    }

    /**
     * Marks both ad and movie as stopped, stops the timer and releases both players. If playback
     * never got past initialization or had already ended, the state is left as it was; otherwise
     * the handler is detached from the state manager before it is moved to PS_Stopped and MPS_End.
     */
    private void StopImpl() {
        Log.v(TAG, "SystemPlayer::Stop()....");
        if (initialized_) {
            is_ad_stopped_ = true;
            is_stopped_ = true;
            StopTimer();
            if (ad_media_player_ != null && media_player_ != null) {
                ad_media_player_.release();
                media_player_.release();
                ad_media_player_ = null;
                media_player_ = null;
                // The state is read after the release, so even the early return leaves both
                // players released and null.
                MediaPlayerState ps = player_state_manager_.GetPlayerState();
                if (ps == MediaPlayerState.MPS_End
                        || ps == MediaPlayerState.MPS_Idle
                        || ps == MediaPlayerState.MPS_Initialized) {
                    Log.v(TAG, "SystemPlayer::Stop  return....");
                    return;
                }
                player_state_manager_.SetHandler(null);
                player_state_manager_.SetCorePlayerState(PlayerState.PS_Stopped);
                player_state_manager_
                        .SetIQiyiPlayerState(MediaPlayerState.MPS_End);
            }
        }
    }

    public void ClearSurface() {

    }

    /**
     * Returns the requested position at once; the seek itself happens later on the looper thread
     * and may be ignored there, for example while an ad plays.
     */
    public int SeekTo(int msec) {
        Message msg = new Message();
        msg.what = MSG_SeekTo;
        msg.arg1 = msec;
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg);
        }
        return msec;
    }

    /**
     * During an ad the seek is dropped and 0 is returned. In any other state with players present
     * the state is forced to MPS_MoviePlaying and PS_Playing before seeking. OnSeekSuccess is sent
     * right after seekTo is issued, not when the player reports the seek done, and seeking_ is
     * only true for the span of this call.
     */
    private int SeekToImpl(int msec) {
        Log.v(TAG, "SeekToImpl(): msec = " + msec);
        if (ad_media_player_ != null && media_player_ != null) {
            MediaPlayerState player_state = player_state_manager_
                    .GetPlayerState();
            if (player_state == MediaPlayerState.MPS_ADPlaying) {
                return 0;
            }

            if (player_state == MediaPlayerState.MPS_MoviePlaying) {
                seeking_ = true;
                media_player_.seekTo(msec);
                if (player_handler_ != null) {
                    player_handler_.OnSeekSuccess(msec);
                }
                seeking_ = false;
            } else {
                seeking_ = true;
                player_state_manager_
                        .SetIQiyiPlayerState(MediaPlayerState.MPS_MoviePlaying);
                player_state_manager_
                        .SetCorePlayerState(PlayerState.PS_Playing);
                media_player_.seekTo(msec);
                if (player_handler_ != null) {
                    player_handler_.OnSeekSuccess(msec);
                }
                seeking_ = false;
            }
        } else {
            msec = 0;
        }
        return msec;
    }

    public void SwitchBitStream(BitStream bs) {
        Message msg = new Message();
        msg.what = MSG_SwitchBitStream;
        // bs must be non-null here, since its value is read to fill arg1.
        msg.arg1 = bs.getValue();
        if (message_handler_ != null) {
            message_handler_.sendMessage(msg);
        }
    }

    /**
     * Acts only during movie playback and when the target differs from current_bs_; BS_150 counts
     * as standard, and an empty URL for the target changes nothing. Otherwise it saves the
     * position, sets is_switching_ and restarts through StartImpl, which reprepares because the
     * state is MPS_MoviePlaying; PreparedMovie picks the URL again from the new current_bs_, and
     * once PlayNext finds no queued ads, PlayMovie seeks back to the saved position and clears
     * is_switching_.
     */
    private void SwitchBitStreamImpl(BitStream bs) {
        if ((bs != null) && (current_bs_ != bs)) {
            Log.v(TAG, "SwitchBitStreamImpl: bs = " + bs.getValue());
            MediaPlayerState player_state = player_state_manager_
                    .GetPlayerState();
            if (player_state == MediaPlayerState.MPS_MoviePlaying) {
                if ((bs == BitStream.BS_Standard) || (bs == BitStream.BS_150)) {
                    if (!low_bs_video_url_.isEmpty()) {
                        current_bs_ = BitStream.BS_Standard;
                        current_play_movie_url_ = low_bs_video_url_;
                    } else {
                        return;
                    }
                } else {
                    if (!hight_bs_video_url_.isEmpty()) {
                        current_play_movie_url_ = hight_bs_video_url_;
                        current_bs_ = BitStream.BS_High;
                    } else {
                        return;
                    }
                }
                current_paly_time_ = media_player_.getCurrentPosition();
                is_switching_ = true;
                StartImpl();
            }
        }
    }

    public void SwitchAudioStream(AudioTrackLanguage audio) {

    }

    public void StartAdaptiveBitStream(BitStream min, BitStream max) {
    }

    public void SetSkipTitles(boolean skip) {
        skip_titles_ = skip;
    }

    public void SetSkipTrailer(boolean skip) {
        skip_trailer_ = skip;
    }

    /**
     * Muting writes 0 to the movie player but keeps the stored levels, so unmuting restores them.
     */
    public void SetMute(boolean mute) {
        if (mute) {
            media_player_.setVolume(0.0f, 0.0f);
        } else {
            media_player_.setVolume(volume_left_, volume_right_);
        }
    }

    /**
     * Inputs are percentages: SetVolume(50, 100) gives 0.5f and 1.0f, stored for later unmuting
     * and applied at once to the movie player only.
     */
    public void SetVolume(int left, int right) {
        float l = (float) left / 100;
        float r = (float) right / 100;
        volume_left_ = l;
        volume_right_ = r;
        media_player_.setVolume(l, r);
    }

    public void SetBrightness(int value) {

    }

    public void SetContrast(int value) {

    }

    public void SetVideoScale(VideoScale scale) {

    }

    public VideoScale GetVideoScale() {
        return video_scale_;
    }

    public void SetVideoRect(int left, int top, int right, int bottom) {

    }

    public void Zoom(int percent) {

    }

    public void LoadSubtitle(String file) {

    }

    public void SetSubtitleParams(SubtitleLanguage language, long timeshift,
            int foreground, int background) {

    }

    public int GetState() {
        return player_state_manager_.GetState();
    }

    /**
     * Release goes through Stop, so it also ends the looper thread.
     */
    public void Release() {
        Stop();
    }

    public void Retry() {
    }

    private static PumaError error_code_ = null;

    public PumaError GetErrorCode() {
        return error_code_;
    }

    /**
     * Handles ad commands from the host; every command returns an empty string except
     * AdCommandGetCountdown, and nothing happens without an ads client. Commands with a bundle
     * expect a JSON object, and a JSONException such as a missing key is printed and leaves the
     * command without effect.
     */
    public String AdCommand(ADCommand ad_command, String bundle) {
        Log.v(TAG, "AdCommand: " + ad_command.getValue());
        String res = "";
        if (ads_client_ == null) {
            return res;
        }
        JSONObject json_o = null;
        switch (ad_command) {
        case AdCommandAdClickUrl:
        case AdCommandKnowMore:
        // Of the three click commands only AdCommandAdClickUrl reports a click, and only when the
        // current ad has a non-empty click-through URL; the other two return the empty result.
        case AdCommandGetClickUrl: {
            if (current_cupid_ad_ != null && ads_client_ != null) {
                String clickUrl = current_cupid_ad_.getClickThroughUrl();
                if (ad_command == ADCommand.AdCommandAdClickUrl) {
                    if (!clickUrl.isEmpty()) {
                        ads_client_.onAdClick(current_cupid_ad_.getAdId());
                    }
                }
            }
            break;
        }
        case AdCommandClosePauseAd:
        case AdCommandPayClick:
        case AdCommandPayClose:
        case AdCommandPayShow:
            break;
        // The bundle holds ad_id and action_type: 1 reports an impression, 2 a click, and any
        // other value nothing.
        case AdCommandCornerAdPingback: {
            JSONTokener token = new JSONTokener(bundle);
            try {
                json_o = ((JSONObject) token.nextValue());
                int ad_id = json_o.getInt("ad_id");
                int action_type = json_o.getInt("action_type");
                if (action_type == 1) {
                    ads_client_.onAdImpression(ad_id);
                } else if (action_type == 2) {
                    ads_client_.onAdClick(ad_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        case AdCommandMobilePauseAdPingback: {
            JSONTokener token = new JSONTokener(bundle);
            try {
                json_o = ((JSONObject) token.nextValue());
                int ad_id = json_o.getInt("ad_id");
                int action_type = json_o.getInt("action_type");
                if (action_type == 1) {
                    ads_client_.onAdImpression(ad_id);
                } else if (action_type == 2) {
                    ads_client_.onAdClick(ad_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        case AdCommandGetCountdown: {
            // Returns the cached countdown; 26000 ms gives {"count_down":26000}.
            String countdown = Integer.toString(current_ads_countdown_);
            res = "{\"count_down\":" + countdown + "}";
            break;
        }
        // Like and unlike report the current ad together with the ad player's position in
        // milliseconds.
        case AdCommandLike: {
            if (ads_client_ != null && current_cupid_ad_ != null
                    && ad_media_player_ != null) {
                ads_client_.onAdLike(current_cupid_ad_.getAdId(),
                        ad_media_player_.getCurrentPosition());
            }
            break;
        }
        case AdCommandUnlike: {
            if (ads_client_ != null && current_cupid_ad_ != null
                    && ad_media_player_ != null) {
                ads_client_.onAdUnlike(current_cupid_ad_.getAdId(),
                        ad_media_player_.getCurrentPosition());
            }
            break;
        }
        // request_id and request_time go into fields before the request so that GetAdInfo can echo
        // them in the corner-ad callback JSON.
        case AdCommandRequestCornerAdInfo: {
            JSONTokener token = new JSONTokener(bundle);
            try {
                json_o = ((JSONObject) token.nextValue());
                corner_request_id_ = json_o.getInt("request_id");
                corner_request_time_ = json_o.getInt("request_time");
                RequestCornerAdInfo(corner_request_id_, corner_request_time_);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        // Skipping is posted so it runs in order with the other player work on the looper thread.
        case AdCommandSkipAd: {
            Message msg_sk = new Message();
            msg_sk.what = MSG_SkipAd;
            if (message_handler_ != null) {
                message_handler_.sendMessage(msg_sk);
            }
            break;
        }
        default:
            res = "";
        }
        return res;
    }

    /**
     * Requests slot 4 ads for the given time on a new thread; if ads come back, GetAdInfo sends
     * them as the corner-ad item callback. The thread reads the request time from the field the
     * caller has just set.
     */
    private void RequestCornerAdInfo(int request_id, int request_time) {
        if (ads_client_ != null) {
            Log.v(TAG, "RequestCornerAdInfo:  request_id = " + request_id
                    + ", request_time = " + request_time);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AdProxy proxy = new AdProxy(movie_init_params_,
                            new UserInfo(), env_, AdsClient.getSdkVersion());
                    String xml_data = proxy.requestAd(new Integer[] { 4 },
                            corner_request_time_, current_bs_);
                    if (xml_data.isEmpty()) {
                        ads_client_.onEmptyResponse();
                    } else {
                        ads_client_.parseAdResponse(xml_data, movie_init_params_.tvid,
                                movie_init_params_.vid,
                                movie_init_params_.channel_id);
                        GetAdInfo(ads_client_, null, 4, null);
                    }
                }

            }).start();
        }
    }

    /**
     * Drops the rest of the ad queue and the current ad, then StartImpl prepares the movie again;
     * PlayNext then finds the queue empty and goes straight to the movie.
     */
    private void SkipAd() {
        is_ad_stopped_ = true;
        ad_media_player_.reset();
        ad_info_list_.clear();
        ad_url_list_.clear();
        current_ad_url_ = "";
        current_cupid_ad_ = null;
        StartImpl();
    }

    /**
     * Returns the countdown cached by the timer's MSG_AdCountDown messages.
     */
    public int GetAdCountDown() {
        return current_ads_countdown_;
    }

    /**
     * While an ad plays, the countdown is the run's total minus what has played, counting finished
     * ads through last_ads_duration_: for ads of 15 and 30 seconds (total 45000), 4000 ms into the
     * second it is 45000 - (15000 + 4000) = 26000. Otherwise the last such value is held if
     * sleeping, switching or either stop flag is set, and the full total is returned if not.
     */
    private int GetAdCountDownImpl() {
        int time = 0;
        MediaPlayerState ps = player_state_manager_.GetPlayerState();
        if (ps == MediaPlayerState.MPS_ADPlaying && !is_sleep_
                && !is_ad_stopped_) {
            int cur_pos = last_ads_duration_
                    + ad_media_player_.getCurrentPosition();
            last_ads_count_down_ = total_ads_duration_ - cur_pos;
            return last_ads_count_down_;
        } else if (is_sleep_ || is_switching_ || is_ad_stopped_ || is_stopped_) {
            time = last_ads_count_down_;
        } else {
            time = total_ads_duration_;
        }
        return time;
    }

    /**
     * Runs for the movie player only. Buffer tracking is reset because onBufferingUpdate only
     * accepts growing values, the duration that buffering percentages are scaled by is cached, and
     * MPS_Prepared is reported before PlayNext, which plays any queued ads first and then the
     * movie.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        video_buffered_ = 0;
        last_video_buffered_ = 0;
        media_player_state_ = MediaPlayerState.MPS_Prepared;
        is_video_prepared_ = true;
        video_duration_ = media_player_.getDuration();
        Log.v(TAG, "video duration = " + video_duration_);
        if (player_state_manager_ != null) {
            player_state_manager_
                    .SetIQiyiPlayerState(MediaPlayerState.MPS_Prepared);
        }
        Log.d(TAG, "onPrepared(MediaPlayer mp):  call PlayNext()");
        PlayNext();
    }

    /**
     * Movie completion, registered in PlayMovie and ignored while sleeping. It reports completion
     * to the ads client, then swaps every next_* value into the current slot and empties the
     * next_* ones, so the ads, mid-roll state, params, info and URLs prefetched by SetNextMovie
     * become current. With next params it restarts the timer and prepares the next movie at its
     * start_time; without them it clears the URL and reports MPS_End.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!is_sleep_) {
            Log.d(TAG, "onCompletion called");
            StopTimer();
            mid_ad_state_.isbuffering_mid_ad = false;
            mid_ad_state_.current_video_play_time = 0;
            mid_ad_state_.mid_ad_time_point_.clear();
            media_player_state_ = MediaPlayerState.MPS_Completed;
            // The slot goes back to 1 so the next movie's first ads report as slot 1.
            ad_typeAdSlot_ = 1;
            current_paly_time_ = 0;
            if (player_state_manager_ != null) {
                player_state_manager_.SetCorePlayerState(PlayerState.PS_Stopped);
                player_state_manager_
                        .SetIQiyiPlayerState(MediaPlayerState.MPS_Completed);
            }
            if (ads_client_ != null) {
                ads_client_.onVideoComplete();
            }
            ads_client_ = next_ads_client_;
            // Lists are handed over, not copied, and the next_* fields get fresh lists so the two
            // movies never share one.
            ad_info_list_ = next_ad_info_list_;
            ad_url_list_ = next_ad_url_list_;
            mid_ad_state_ = (next_video_mid_ad_state_ != null) ? next_video_mid_ad_state_
                    : new MidAdState();
            next_video_mid_ad_state_ = null;
            next_ads_client_ = null;
            next_ad_info_list_ = new ArrayList<AdInfo>();
            next_ad_url_list_ = new ArrayList<String>();
            movie_init_params_ = next_movie_init_params_;
            next_movie_init_params_ = null;
            current_video_info_ = next_video_info_;
            next_video_info_ = null;

            if (movie_init_params_ != null) {
                current_paly_time_ = movie_init_params_.start_time;
                hight_bs_video_url_ = next_hight_bs_video_url_;
                low_bs_video_url_ = next_low_bs_video_url_;
                StartTimer();
                PreparedMovie();
            } else {
                current_play_movie_url_ = null;
                if (player_state_manager_ != null) {
                    player_state_manager_
                            .SetIQiyiPlayerState(MediaPlayerState.MPS_End);
                }
            }
        }
    }

    /**
     * percent scales the cached duration: 40 percent of a 120000 ms movie gives 48000. Only growth
     * is kept, so a lower report after a seek leaves the earlier mark.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        int buffered = (int) ((float) percent / 100 * video_duration_);
        if (buffered > last_video_buffered_) {
            video_buffered_ = buffered;
            last_video_buffered_ = video_buffered_;
            Log.d(TAG, "onBufferingUpdate percent:" + percent
                    + "  video_buffered_ = " + video_buffered_);
        }
    }

    /**
     * Collects ads of slot type pos from the client's groups. For types 1 and 2 the ads go into
     * ad_list with total_ads_duration_ reset and summed in milliseconds (ads of 15 and 30 seconds
     * give 45000), which also seeds the countdown; a null list there ends the method. Type 6 and
     * type 4 groups are sent to the handler as JSON arrays under pause_ad and corner_ad, the
     * corner form also carrying request_id and request_time.
     */
    private void GetAdInfo(AdsClient client, List<AdInfo> ad_list, int pos,
            MidAdState mid_ad_state) {
        List<AdGroup> groups = client.getAdGroups();
        int type = 0;
        for (int i = 0; i < groups.size(); i++) {
            AdGroup group = groups.get(i);
            type = group.getType();
            if (type == pos) {
                List<AdInfo> video_ads = client.getAdsOfGroup(group.getId());
                if ((1 == type) || (2 == type)) {
                    total_ads_duration_ = 0;
                    if (ad_list == null) {
                        Log.e(TAG, "Error: ad_list is null !!!");
                        return;
                    }
                    for (int j = 0; j < video_ads.size(); ++j) {
                        AdInfo ad_info = video_ads.get(j);
                        ad_list.add(ad_info);
                        total_ads_duration_ += ad_info.getDuration() * 1000;
                    }
                    current_ads_countdown_ = total_ads_duration_;
                    Log.v(TAG, "total_ads_duration_ = " + total_ads_duration_);
                }
                if (6 == type) {
                    JSONObject o = new JSONObject();
                    try {
                        JSONArray array = new JSONArray();
                        int size = video_ads.size();
                        for (int j = 0; j < size; ++j) {
                            AdInfo ad_info = video_ads.get(j);
                            JSONObject json_item = new JSONObject();
                            json_item.put("url", ad_info.getUrl());
                            json_item.put("type", ad_info.getType());
                            json_item.put("click_through_url",
                                    ad_info.getClickThroughUrl());
                            json_item.put("click_through_type",
                                    ad_info.getClickThroughType());
                            json_item.put("ad_id", ad_info.getAdId());
                            array.put(json_item);
                        }
                        o.put("pause_ad", array);
                        String strObj = o.toString();
                        player_handler_.OnAdCall(
                                ADCallback.ADCallbackMobilePauseAdItem, strObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (4 == type) {
                    JSONObject o = new JSONObject();
                    try {
                        o.put("request_id", corner_request_id_);
                        o.put("request_time", corner_request_time_);
                        JSONArray array = new JSONArray();
                        int size = video_ads.size();
                        for (int j = 0; j < size; ++j) {
                            AdInfo ad_info = video_ads.get(j);
                            JSONObject json_item = new JSONObject();
                            json_item.put("url", ad_info.getUrl());
                            json_item.put("type", ad_info.getType());
                            json_item.put("click_through_url",
                                    ad_info.getClickThroughUrl());
                            json_item.put("click_through_type",
                                    ad_info.getClickThroughType());
                            json_item.put("ad_id", ad_info.getAdId());
                            array.put(json_item);
                        }
                        o.put("corner_ad", array);
                        String strObj = o.toString();
                        player_handler_.OnAdCall(
                                ADCallback.AdCallbackCornerAdItem, strObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // type holds the type of the last group looped over, not pos. When it is 1, the client's
        // index items are scanned: type 4 indexes build the corner index JSON, e.g. indexes 3 and
        // 7 give {"index_array":[3,7]}, sent only if there is at least one, and type 2 indexes
        // join the mid-roll time points, followed by a fixed point of 120. mid_ad_state is
        // dereferenced here, so it must be non-null whenever this branch runs.
        if (1 == type) {
            List<AdIndexItem> indexItems = client.getAdIndexItems();
            boolean has_corner_ad = false;
            String corner_ad_indexs = "{\"index_array\":[";
            for (int i = 0; i < indexItems.size(); i++) {
                AdIndexItem index_item = indexItems.get(i);
                if (index_item.getType() == 4) {
                    int index = index_item.getIndex();
                    if (!has_corner_ad) {
                        corner_ad_indexs += index;
                    } else {
                        corner_ad_indexs += ("," + index);
                    }
                    has_corner_ad = true;
                } else if (index_item.getType() == 2) {
                    mid_ad_state.mid_ad_time_point_.add(index_item.getIndex());
                }
            }
            corner_ad_indexs += ']';
            corner_ad_indexs += '}';
            if (has_corner_ad) {
                player_handler_.OnAdCall(
                        ADCallback.AdCallbackCornerAdIndex,
                        corner_ad_indexs);
            }
            mid_ad_state.mid_ad_time_point_.add(120);
        }
    }

    /**
     * Decides what plays next. Members and an empty queue skip ads: the ad player is reset and the
     * movie plays if already prepared, or is prepared so that onPrepared comes back here.
     * Otherwise ads are popped until one has a non-empty resolved URL, which is started; the ad
     * and URL queues are popped together, relying on GetAdRealUrl having added one entry, possibly
     * empty, per ad.
     */
    private void PlayNext() {
        Log.v(TAG, "PlayNext(): ad_info_list_.size = " + ad_info_list_.size());
        if (ad_info_list_.isEmpty() || is_vip_) {
            is_ad_stopped_ = true;
            ad_media_player_.reset();
            has_mid_ad_ = false;
            if (is_video_prepared_) {
                Log.v(TAG, "PlayNext(): is_video_prepared_ = true ");
                PlayMovie();
            } else {
                Log.v(TAG,
                        "PlayNext(): is_video_prepared_ = false  PreparedMovie  ");
                PreparedMovie();
            }
        } else {
            is_ad_stopped_ = true;
            ad_media_player_.reset();
            while (!ad_info_list_.isEmpty()) {
                // Each pop first adds the previous ad's duration to last_ads_duration_, so the
                // countdown treats finished and skipped ads as played: after a 15 s ad the next
                // pop adds 15000.
                if (current_cupid_ad_ != null) {
                    last_ads_duration_ += current_cupid_ad_.getDuration() * 1000;
                }
                if (!ad_info_list_.isEmpty()) {
                    current_cupid_ad_ = ad_info_list_.get(0);
                    ad_info_list_.remove(0);
                }
                if (!ad_url_list_.isEmpty()) {
                    current_ad_url_ = ad_url_list_.get(0);
                    ad_url_list_.remove(0);
                    if (!current_ad_url_.isEmpty()) {
                        UpdateCurrentCuePoints();
                        // The movie URL is cleared while an ad plays; PreparedMovie sets it again.
                        current_play_movie_url_ = null;
                        StartAd();
                        return;
                    }
                }
            }
            // Reached only when every remaining ad had an empty URL, so the movie plays.
            ad_media_player_.reset();
            PlayMovie();
        }
    }

    /**
     * Loads current_ad_url_ into the ad player and wires its listeners; playback begins only from
     * the prepared listener through PlayAd. An IOException from setDataSource is printed and
     * preparing is still tried; a failing prepare moves on to the next ad through PlayNext, as
     * does any error reported later.
     */
    private void StartAd() {
        if (current_cupid_ad_ == null || current_ad_url_.isEmpty()) {
            return;
        }
        Log.v(TAG, "StartAd(): current_ad_url_ = " + current_ad_url_);
        try {
            Uri url = Uri.parse(current_ad_url_);
            // The data source needs the activity's application context, so SetActivity must have
            // been called.
            if (activity_ == null) {
                Log.e(TAG, "Error: activity_ == null");
                return;
            }
            ad_media_player_.setDataSource(activity_.getApplicationContext(),
                    url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ad_media_player_.setDisplay(surface_holder_);
        // Any ad playback error moves on with PlayNext; returning true marks the error handled, so
        // MediaPlayer does not also call the completion listener.
        ad_media_player_.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.v(TAG, "ad onError():  call PlayNext()");
                PlayNext();
                return true;
            }
        });
        // Forwards buffering start and end to the handler only while the state is MPS_ADPlaying;
        // returning false leaves the info otherwise unhandled.
        ad_media_player_.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.v(TAG, "ad onInfo():  code = " + what);
                MediaPlayerState ps = player_state_manager_.GetPlayerState();
                if (ps == MediaPlayerState.MPS_ADPlaying
                        && player_handler_ != null) {
                    switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        player_handler_.OnWaiting(true);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        player_handler_.OnWaiting(false);
                        break;
                    default:
                        Log.v(TAG, "Error: ad onInfo():  code = " + what);
                    }
                }
                return false;
            }
        });

        // is_ad_stopped_ is cleared once the ad is ready, so the countdown switches to live
        // values.
        ad_media_player_.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                is_ad_stopped_ = false;
                PlayAd();
            }
        });
        try {
            ad_media_player_.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            PlayNext();
        }
        // On completion the ad is reported complete, the resume offset is zeroed so the next ad
        // starts from its beginning, and PlayNext moves on; completions while sleeping are
        // ignored.
        ad_media_player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!is_sleep_) {
                    is_ad_stopped_ = false;
                    current_ad_paly_time_ = 0;
                    if (current_cupid_ad_ != null) {
                        int ad_id = current_cupid_ad_.getAdId();
                        ads_client_.onAdComplete(ad_id);
                    }
                    Log.v(TAG, "ad onCompletion():  call PlayNext()");
                    PlayNext();
                }
            }
        });

    }

    /**
     * Seeks to the saved offset, 0 unless a sleep interrupted this ad, and starts it. Each ad
     * sends an impression and an AdCallbackNext JSON in which ad_type is 0 for slot 1, 2 for slot
     * 2 and -1 otherwise. Only the first ad of a run, while the state is not yet MPS_ADPlaying,
     * moves the state manager to ad playback and sends AdCallbackShow with ad_action 1.
     */
    private void PlayAd() {
        Log.v(TAG, "PlayAd(): current_ad_paly_time_ = " + current_ad_paly_time_);
        ad_media_player_.seekTo(current_ad_paly_time_);
        if (is_sleep_) {
            is_sleep_ = false;
        }
        ad_media_player_.start();
        media_player_state_ = MediaPlayerState.MPS_ADPlaying;
        player_state_manager_.SetWaiting(false);
        int ad_id = current_cupid_ad_.getAdId();
        if (ads_client_ != null && current_cupid_ad_ != null
                && player_handler_ != null) {
            ads_client_.onAdImpression(ad_id);
            JSONObject json_o = new JSONObject();
            try {
                json_o.put("ad_id", ad_id);
                if (1 == ad_typeAdSlot_) {
                    json_o.put("ad_type", 0);
                } else if (2 == ad_typeAdSlot_) {
                    json_o.put("ad_type", 2);
                } else {
                    json_o.put("ad_type", -1);
                }
                String strObj = json_o.toString();
                player_handler_.OnAdCall(ADCallback.AdCallbackNext, strObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (player_state_manager_ != null
                && player_state_manager_.GetPlayerState() != MediaPlayerState.MPS_ADPlaying) {
            player_state_manager_.SetWaiting(false);
            player_state_manager_.SetCorePlayerState(PlayerState.PS_Playing);
            player_state_manager_
                    .SetIQiyiPlayerState(MediaPlayerState.MPS_ADPlaying);
            if (player_handler_ != null) {
                player_handler_.OnWaiting(false);
            }
            if (player_handler_ != null) {
                JSONObject json_o = new JSONObject();
                try {
                    json_o.put("ad_id", ad_id);
                    json_o.put("ad_action", 1);
                    if (1 == ad_typeAdSlot_) {
                        json_o.put("ad_type", 0);
                    } else if (2 == ad_typeAdSlot_) {
                        json_o.put("ad_type", 2);
                    } else {
                        json_o.put("ad_type", -1);
                    }
                    String strObj = json_o.toString();
                    player_handler_.OnAdCall(ADCallback.AdCallbackShow, strObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the movie as playing, then seeks to current_paly_time_, which holds the start time
     * or the position saved by a switch, sleep or mid-roll. With skip_titles_ set, a position
     * before title_time moves to it: title_time 90000 and start 0 give 90000, while a start of
     * 120000 stays. The ad totals are cleared afterwards so the next ad run counts from zero.
     */
    private void PlayMovie() {
        if (player_state_manager_ != null) {
            player_state_manager_.SetWaiting(false);
            player_state_manager_.SetCorePlayerState(PlayerState.PS_Playing);
            player_state_manager_
                    .SetIQiyiPlayerState(MediaPlayerState.MPS_MoviePlaying);
        }
        if (player_handler_ != null) {
            player_handler_.OnWaiting(false);
        }
        if (skip_titles_ && current_paly_time_ < current_video_info_.title_time) {
            current_paly_time_ = current_video_info_.title_time;
        }
        media_player_.seekTo(current_paly_time_);
        if (is_sleep_) {
            is_sleep_ = false;
        }
        if (is_switching_) {
            is_switching_ = false;
        }
        Log.v(TAG, "PlayMovie(): call media_player_.start()");
        media_player_.start();
        media_player_.setOnCompletionListener(this);
        if (player_handler_ != null) {
            player_handler_.OnStart();
        }
        last_ads_duration_ = 0;
        total_ads_duration_ = 0;
    }

    /**
     * Resets the movie player and prepares it from a URL chosen by movie_init_params_.type, which
     * must be set: AT_MP4 uses the filename, the other accepted type uses the stream URL for
     * current_bs_, and a missing URL or any other type reports MPS_End. prepare runs on the
     * calling thread, and onPrepared carries the flow on.
     */
    private void PreparedMovie() {
        Log.v(TAG, "PreparedMovie() ~~");
        media_player_.reset();
        if (movie_init_params_.type == PlayerType.AT_MP4) {
            current_play_movie_url_ = movie_init_params_.filename;
        } else if (movie_init_params_.type == PlayerType.AT_IQIYI) {
            if ((current_bs_ == BitStream.BS_Standard)
                    && (low_bs_video_url_ != null)
                    && (!low_bs_video_url_.isEmpty())) {
                current_play_movie_url_ = low_bs_video_url_;
            } else if ((current_bs_ == BitStream.BS_High)
                    && (hight_bs_video_url_ != null)
                    && (!hight_bs_video_url_.isEmpty())) {
                current_play_movie_url_ = hight_bs_video_url_;
            } else {
                Log.e(TAG, "error:  video url is empty!");
                current_play_movie_url_ = null;
                if (player_state_manager_ != null) {
                    player_state_manager_
                            .SetIQiyiPlayerState(MediaPlayerState.MPS_End);
                }
                return;
            }
        } else {
            Log.e(TAG, "error:  PlayerType is wrong!");
            current_play_movie_url_ = null;
            if (player_state_manager_ != null) {
                player_state_manager_
                        .SetIQiyiPlayerState(MediaPlayerState.MPS_End);
            }
            return;
        }
        // The dispatcher maps the chosen URL to the one actually played; a null result ends
        // preparation without a state change.
        VideoDispatcher dispathcer = new VideoDispatcher();
        current_play_movie_url_ = dispathcer
                .GetVideoRealUrl(current_play_movie_url_);
        Log.v(TAG, "PreparedMovie(): current_play_movie_url_ = "
                + current_play_movie_url_);
        if (current_play_movie_url_ == null) {
            Log.e(TAG, "error:  video url  is wrong!");
            return;
        }
        try {
            Uri url = Uri.parse(current_play_movie_url_);
            if (activity_ == null) {
                Log.e(TAG, "Error: activity_ == null");
                return;
            }
            media_player_.setDataSource(activity_.getApplicationContext(), url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a surface the data source is set but prepare is never called, so onPrepared
        // never runs.
        if (surface_holder_ == null) {
            Log.e(TAG, "Error: surface_holder_ == null");
            return;
        }
        Log.v(TAG, ": surface_holder_.hashCode() = "
                + surface_holder_.hashCode());
        media_player_.setDisplay(surface_holder_);
        // This object is the movie player's buffering, prepared and info listener, so those events
        // arrive in its own methods.
        media_player_.setOnBufferingUpdateListener(this);
        media_player_.setOnPreparedListener(this);
        media_player_.setOnInfoListener(this);
        try {
            media_player_.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the three cue points at a quarter, half and three quarters of the ad: a 15 s ad gives
     * 3750, 7500 and 11250 ms. Shifting left by one doubles before dividing, so the middle point
     * is total / 2.
     */
    private void UpdateCurrentCuePoints() {
        int total_duration = current_cupid_ad_.getDuration() * 1000;
        ad_cue_points_[0].triggered = false;
        ad_cue_points_[0].msec = total_duration / 4;
        ad_cue_points_[1].triggered = false;
        ad_cue_points_[1].msec = (total_duration << 1) / 4;
        ad_cue_points_[2].triggered = false;
        ad_cue_points_[2].msec = (total_duration * 3) / 4;
        is_ad_playend_pingback_ = false;
    }

    @Override
    public void SetActivity(Activity activity) {
        activity_ = activity;
    }

    /**
     * Runs on timer ticks during an ad. For each passed point not yet triggered it sends the ping
     * for the highest quarter the position has reached and marks the point; at 4000 ms into a 15 s
     * ad only the first point has passed, so onAdFirstQuartile is sent once.
     */
    private void CheckAdCuePoint() {
        MediaPlayerState ps = player_state_manager_.GetPlayerState();
        if (ads_client_ != null && current_cupid_ad_ != null
                && ps == MediaPlayerState.MPS_ADPlaying) {
            int ad_id = current_cupid_ad_.getAdId();
            int total_duration = current_cupid_ad_.getDuration() * 1000;
            int ad_pos = ad_media_player_.getCurrentPosition();
            for (int i = 0; i < ad_cue_points_.length; i++) {
                AdCuePoint cue_point = ad_cue_points_[i];
                if (ad_pos >= cue_point.msec && !cue_point.triggered) {
                    if (ad_pos >= ((3 * total_duration) / 4)) {
                        ads_client_.onAdThirdQuartile(ad_id);
                    } else if (ad_pos >= ((total_duration << 1) / 4)) {
                        ads_client_.onAdMidpoint(ad_id);
                    } else if (ad_pos >= (total_duration / 4)) {
                        ads_client_.onAdFirstQuartile(ad_id);
                    }
                    ad_cue_points_[i].triggered = true;
                }
            }
        }
    }

    /**
     * Fills params and video_info from the mixedinfo object and returns its ad_info string. Every
     * key read with a get call is required: the first missing or mistyped one throws, which is
     * caught and printed, leaving later fields unset and returning ad_info only if it was already
     * read. As a side effect it overwrites the current high and low stream URLs, which
     * SetNextMovie saves and restores around the call.
     */
    private String ParserMovieInfo(String info, MovieInitParams params,
            VideoInfo video_info) {
        String ad_info = "";
        try {
            JSONObject json_root = new JSONObject(info);
            JSONObject json_player_data = json_root.getJSONObject("mixedinfo");
            if (json_player_data == null) {
                return "";
            }
            params.type = PlayerType.getObjectByValue(json_player_data
                    .getInt("type"));
            params.tvid = json_player_data.getString("tvid");
            params.vid = json_player_data.getString("vid");
            params.album_id = json_player_data.getString("album_id");
            params.channel_id = json_player_data.getString("channel_id");
            params.start_time = json_player_data.getInt("start_time");
            // Any non-zero is_member counts as true.
            params.is_member = json_player_data.getInt("is_member") != 0 ? true
                    : false;
            params.app_define = json_player_data.getString("app_define");
            params.filename = json_player_data.getString("filename");
            params.collection_id = json_player_data.getString("collection_id");
            params.sub_gen_id = json_player_data.getString("sub_gen_id");
            params.gen_id = json_player_data.getString("gen_id");
            params.baike_id = json_player_data.getString("baike_id");
            params.gen_id = json_player_data.getString("gen_id");
            params.baike_id = json_player_data.getString("baike_id");
            params.ugc_id = json_player_data.getString("ugc_id");
            params.ugc_upload_id = json_player_data
                    .getString("ugc_upload_id");
            // read only to require these keys to be present
            json_player_data.getString("auth_data");
            json_player_data.getString("vd_data");
            json_player_data.getString("dynamic_key");
            ad_info = json_player_data.getString("ad_info");
            // net_stat is optional and read only when present.
            if (json_player_data.has("net_stat")) {
                json_player_data.getString("net_stat");
            }
            // The two stream URLs go into fields, not into params.
            hight_bs_video_url_ = json_player_data
                    .getString("hight_video_url");
            low_bs_video_url_ = json_player_data.getString("low_video_url");
            video_info.tvid = params.tvid;
            video_info.albumid = params.album_id;
            // titles_len and trailer_len are compared against play positions in milliseconds by
            // PlayMovie and CheckTrailer.
            video_info.title_time = json_player_data.getInt("titles_len");
            video_info.trailer_time = json_player_data.getInt("trailer_len");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad_info;
    }

    /**
     * Watches the movie position against each mid-roll point, stored in seconds and scaled to
     * milliseconds. A point 5 to 15 seconds ahead with no buffered ads starts one background
     * request for slot 2 and stops the scan: for a point of 300, positions from 285000 up to
     * 294999 qualify. Members, an ongoing seek and an empty point list skip the check.
     */
    private void CheckMidAd() {
        if (!mid_ad_state_.mid_ad_time_point_.isEmpty() && !seeking_
                && !is_vip_ && player_state_manager_ != null) {
            MediaPlayerState player_state_ = player_state_manager_
                    .GetPlayerState();
            if (MediaPlayerState.MPS_MoviePlaying == player_state_
                    && is_video_prepared_) {
                int midPlayPos = media_player_.getCurrentPosition();
                for (int i = 0; i < mid_ad_state_.mid_ad_time_point_.size(); ++i) {
                    int mid_ad_time_point = mid_ad_state_.mid_ad_time_point_
                            .get(i) * 1000;
                    mid_ad_pos_ = i;
                    if ((midPlayPos + 5000) < mid_ad_time_point
                            && (midPlayPos + 15000) >= mid_ad_time_point
                            && !mid_ad_state_.has_buffered_[i]) {
                        if (!is_requesting_mid_ad_) {
                            // The play queue is cleared before the request, since GetAdInfo
                            // appends the slot 2 ads to it.
                            ad_info_list_.clear();
                            ad_url_list_.clear();
                            current_ad_url_ = "";
                            current_cupid_ad_ = null;
                            is_requesting_mid_ad_ = true;
                            mid_ad_state_.current_video_play_time = mid_ad_time_point;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    AdProxy proxy = new AdProxy(
                                            movie_init_params_, new UserInfo(),
                                            env_, AdsClient.getSdkVersion());
                                    String xml_data = proxy.requestAd(
                                            new Integer[] { 2 }, 0, current_bs_);
                                    if (xml_data.isEmpty()) {
                                        ads_client_.onEmptyResponse();
                                        has_mid_ad_ = false;
                                        GetAdInfo(ads_client_, ad_info_list_,
                                                2, mid_ad_state_);
                                        if (ad_info_list_.size() > 0) {
                                            has_mid_ad_ = true;
                                        } else {
                                            has_mid_ad_ = false;
                                        }
                                    } else {
                                        ads_client_.parseAdResponse(xml_data,
                                                movie_init_params_.tvid,
                                                movie_init_params_.vid,
                                                movie_init_params_.channel_id);
                                        GetAdInfo(ads_client_, ad_info_list_,
                                                2, mid_ad_state_);
                                        if (ad_info_list_.size() > 0) {
                                            has_mid_ad_ = true;
                                        } else {
                                            has_mid_ad_ = false;
                                        }
                                    }
                                    // The point is marked buffered through mid_ad_pos_, which the
                                    // scan set to its index just before breaking out.
                                    mid_ad_state_.has_buffered_[mid_ad_pos_] = true;
                                    is_requesting_mid_ad_ = false;
                                }

                            }).start();
                        }
                        break;
                    } else if (midPlayPos >= mid_ad_time_point) {
                        // A passed point counts only within its first second, positions from the
                        // point up to point + 999 ms; if its ads are buffered, the movie position
                        // is saved, the movie player released, the state set to MPS_ADPlaying and
                        // the slot to 2.
                        mid_ad_time_point += 1000;
                        if (mid_ad_time_point > midPlayPos && has_mid_ad_
                                && mid_ad_state_.has_buffered_[i]) {
                            is_video_prepared_ = false;
                            player_state_manager_
                                    .SetIQiyiPlayerState(MediaPlayerState.MPS_ADPlaying);
                            current_paly_time_ = media_player_
                                    .getCurrentPosition();
                            media_player_.release();
                            ad_typeAdSlot_ = 2;
                            while (ad_info_list_.size() <= 0) {
                            }
                            Message msg_prepare = new Message();
                            msg_prepare.what = MSG_CheckMidAd;
                            if (message_handler_ != null) {
                                message_handler_.sendMessage(msg_prepare);
                            }
                            mid_ad_state_.has_buffered_[i] = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for a new movie: an empty or null info does nothing. It parses the JSON, reports
     * MPS_Preparing, clears the play queue and installs the new params and info. With a non-empty
     * ad_info, a new ads client parses it and GetAdInfo queues slot 1 ads, whose URLs GetAdRealUrl
     * resolves in the same order; env_ from Initialize must be set. The start time becomes the
     * resume position and Start posts MSG_Start only if the player is stopped.
     */
    @Override
    public void PrepareMovie(String info) throws JSONException {
        Log.e(TAG, "PrepareMovie(String info): info = " + info);
        if ((info == null) || info.isEmpty()) {
            Log.e(TAG, "PrepareMovie  error   info  is empty!!!");
            return;
        }
        String ads_JsonBundle = "";
        MovieInitParams params = new MovieInitParams();
        VideoInfo video_info = new VideoInfo();
        ads_JsonBundle = ParserMovieInfo(info, params, video_info);
        if (player_state_manager_ != null) {
            player_state_manager_
                    .SetIQiyiPlayerState(MediaPlayerState.MPS_Preparing);
        }
        ad_info_list_.clear();
        ad_url_list_.clear();
        next_ad_info_list_.clear();
        current_cupid_ad_ = null;
        movie_init_params_ = params;
        current_video_info_ = video_info;
        // Without ad_info the earlier ads client stays, but the queue is already empty, so
        // PlayNext goes straight to the movie.
        if ((ads_JsonBundle != null) && !ads_JsonBundle.isEmpty()) {
            Log.e(TAG, "PrepareMovie(String info): ads_jsonBundle = "
                    + ads_JsonBundle);
            ads_client_ = new AdsClient(env_.device_id, "",
                    movie_init_params_.album_id, env_.app_version,
                    env_.device_id);
            ads_client_.init();
            ads_client_.parseAdResponse(ads_JsonBundle, movie_init_params_.tvid,
                    movie_init_params_.vid, movie_init_params_.channel_id);
            GetAdInfo(ads_client_, ad_info_list_, 1, mid_ad_state_);
            GetAdRealUrl(ad_info_list_, ad_url_list_);
        }
        current_paly_time_ = movie_init_params_.start_time;
        Start();
    }

    /**
     * Prefetches the movie to play after the current one. ParserMovieInfo writes the stream URL
     * fields, so the current pair is saved first, the parsed pair moved to next_*, and the current
     * pair restored. A background thread then requests slot 1 ads into next_ad_info_list_,
     * next_ad_url_list_ and the fresh next mid-roll state, creating the next ads client on first
     * use and reusing it afterwards; onCompletion swaps all of these in.
     */
    @Override
    public void SetNextMovie(String info) {
        if ((info == null) || info.isEmpty()) {
            Log.e(TAG, "SetNextMovie  error   info  is empty!!!");
            return;
        }
        MovieInitParams params = new MovieInitParams();
        VideoInfo video_info = new VideoInfo();
        String hight_url = hight_bs_video_url_;
        String low_url = low_bs_video_url_;
        ParserMovieInfo(info, params, video_info);
        next_hight_bs_video_url_ = hight_bs_video_url_;
        next_low_bs_video_url_ = low_bs_video_url_;
        hight_bs_video_url_ = hight_url;
        low_bs_video_url_ = low_url;
        next_movie_init_params_ = params;
        next_video_info_ = video_info;
        next_video_mid_ad_state_ = new MidAdState();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String device_id = env_.device_id;
                String album_id = next_movie_init_params_.album_id;
                String app_version = env_.app_version;
                String cookie = device_id;
                if (next_ads_client_ == null) {
                    next_ads_client_ = new AdsClient(device_id, "", album_id,
                            app_version, cookie);
                }
                AdProxy proxy = new AdProxy(next_movie_init_params_,
                        new UserInfo(), env_, AdsClient.getSdkVersion());
                String xml_data = proxy.requestAd(new Integer[] { 1 }, 0,
                        current_bs_);
                next_ads_client_.init();
                if (xml_data.isEmpty()) {
                    next_ads_client_.onEmptyResponse();
                } else {
                    next_ads_client_.parseAdResponse(xml_data, next_movie_init_params_.tvid,
                            next_movie_init_params_.vid,
                            next_movie_init_params_.channel_id);
                    GetAdInfo(next_ads_client_, next_ad_info_list_, 1,
                            next_video_mid_ad_state_);
                    GetAdRealUrl(next_ad_info_list_, next_ad_url_list_);
                }
            }

        }).start();
    }

    /**
     * Creates the timer and task only when missing, so repeated calls leave one task. The task
     * starts after 100 ms and repeats every 200 ms, posting cue point and countdown checks during
     * an ad, a position refresh during the movie, and a trailer check whenever trailer skipping is
     * on.
     */
    private void StartTimer() {
        if (timer_ == null) {
            timer_ = new Timer();
        }
        if (timer_task_ == null) {
            timer_task_ = new TimerTask() {

                @Override
                public void run() {
                    MediaPlayerState ps = player_state_manager_
                            .GetPlayerState();
                    if (ps == MediaPlayerState.MPS_ADPlaying) {
                        Message msg_prepare = new Message();
                        msg_prepare.what = MSG_CheckAdCuePoint;
                        if (message_handler_ != null) {
                            message_handler_.sendMessage(msg_prepare);
                        }
                        Message msg = new Message();
                        msg.what = MSG_AdCountDown;
                        if (message_handler_ != null) {
                            message_handler_.sendMessage(msg);
                        }
                    }
                    if (ps == MediaPlayerState.MPS_MoviePlaying) {
                        Message msg = new Message();
                        msg.what = MSG_GetCurrentTime;
                        if (message_handler_ != null) {
                            message_handler_.sendMessage(msg);
                        }
                    }
                    if (skip_trailer_) {
                        Message msg_sk = new Message();
                        msg_sk.what = MSG_CheckTrailer;
                        if (message_handler_ != null) {
                            message_handler_.sendMessage(msg_sk);
                        }
                    }
                }
            };
            timer_.schedule(timer_task_, 100, 200);
        }
    }

    /**
     * A cancelled java.util.Timer can't schedule again, so both fields are nulled and the next
     * StartTimer builds new ones.
     */
    private void StopTimer() {
        if (timer_ != null) {
            timer_.cancel();
            timer_ = null;
        }
        if (timer_task_ != null) {
            timer_task_.cancel();
            timer_task_ = null;
        }
    }

    /**
     * Once the movie reaches trailer_time, seeks to the full duration through the posted SeekTo.
     * Each call also adds 500 to the video info's running play time.
     */
    private void CheckTrailer() {
        if (skip_trailer_
                && player_state_manager_.GetPlayerState() == MediaPlayerState.MPS_MoviePlaying) {
            current_video_info_.total_current_movie_play_time += 500;
            current_paly_time_ = media_player_.getCurrentPosition();
            if (current_paly_time_ >= current_video_info_.trailer_time) {
                SeekTo(media_player_.getDuration());
            }
        }
    }

    /**
     * Appends one URL per ad in list order, the dispatched URL when DoAdDispatch returns 0 and an
     * empty string otherwise, so the URL list stays aligned with the ad list for PlayNext. Each ad
     * gets its own ADDispatcher.
     */
    private void GetAdRealUrl(List<AdInfo> ad_list, List<String> ad_url_list) {
        int length = ad_list.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                AdInfo ad_info = ad_list.get(i);
                String ad_url = ad_info.getUrl();
                ADDispatcher dispather = new ADDispatcher();
                if (dispather.DoAdDispatch(ad_url, true, 0, 5000) == 0) {
                    ad_url_list.add(dispather.GetDispatchURL());
                } else {
                    ad_url_list.add("");
                }
            }
        }
    }

    @Override
    public int GetEndStateReason() {
        return 0;
    }

    /**
     * Movie info listener, set in PreparedMovie; like the ad one, it forwards only buffering start
     * and end, and only while the movie is playing.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "movie onInfo():  code = " + what);
        MediaPlayerState ps = player_state_manager_.GetPlayerState();
        if (ps == MediaPlayerState.MPS_MoviePlaying && player_handler_ != null) {
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                player_handler_.OnWaiting(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                player_handler_.OnWaiting(false);
                break;
            default:
                Log.v(TAG, "Error: movie onInfo():  code = " + what);
            }
        }
        return false;
    }
}
