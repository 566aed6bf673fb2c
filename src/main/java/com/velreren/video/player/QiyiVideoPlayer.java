/*
 * Entry point of the video player: a static block runs once when the class loads, turning on
 * logging and giving Passport and AdsClient the app key. createVideoPlayer unpacks a ParamBuilder,
 * and createPlayerInternal builds a QiyiVideoView, attaches it to the container if one is given,
 * and calls the constructor. The constructor sets up TVApi, the user id and statistics, turns any
 * IPlaybackInfo in the bundle into a VideoItem, and then creates the PlaybackController that does
 * the playback work. Most public methods log, record the value in AppInfoUtils where needed, and
 * forward to that controller. Callers create the player, call setVideo, then call start, and
 * finish with releasePlayer.
 */
package com.velreren.video.player;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.velreren.ads.AdInfo;
import com.velreren.ads.AdsClient;
import com.velreren.tvapi.DomainConfig;
import com.velreren.tvapi.tv2.TVApi;
import com.velreren.tvapi.type.PlatformType;
import com.velreren.user.account.UserManager;
import com.velreren.user.passport.Passport;
import com.velreren.video.app.AppContextHolder;
import com.velreren.video.player.controller.PlaybackController;
import com.velreren.video.player.controller.PlayerContext;
import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.IPlaybackInfo;
import com.velreren.video.player.data.SimpleVideoItem;
import com.velreren.video.player.data.VideoItem;
import com.velreren.video.player.player.PlayerCore;
import com.velreren.video.player.player.QiyiVideoView;
import com.velreren.video.player.project.ui.ICountDownTimeProvider;
import com.velreren.video.player.settings.PlayerSettings;
import com.velreren.video.stats.StatsConfig;
import com.velreren.video.stats.StatsManager;
import com.velreren.video.utils.AppInfoUtils;
import com.velreren.video.utils.DeviceUtils;
import com.velreren.video.utils.LogUtils;

/** 
 * 视频播放器SDK的入口<br>
 * 
 * @usage 
 * 1. 创建播放器<br>
 *  {@link #createVideoPlayer(Context, IVideoStateListener, ViewGroup, ViewGroup.LayoutParams, ParamBuilder)}<br>
 * 2. 设定数据<br>
 *  {@link #setVideo(IPlaybackInfo)}<br>
 * 3. 开始播放视频<br>
 *  {@link #start()}或者{@link #start(int)}<br> 
 */
public class QiyiVideoPlayer {

    private static final String TAG = "PlayerSdk/QiyiVideoPlayer";

    /**
     * 类初始化<br>
     * 将初始化如下内容:<br>
     * - 打开SDK日志<br>
     * - 初始化AppInfoUtils<br>
     * - 初始化Passport<br>
     * - 初始化AdsClient<br>
     */
    static {
        // 打开SDK日志
        LogUtils.setDebug(true);
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"initConfig");
        }
        
        // 初始化AppInfoUtils
        AppInfoUtils.init();
        // The key can only be read after AppInfoUtils.init, and Passport and AdsClient both
        // receive this same value.
        String appKey = AppInfoUtils.getAppKey();
        
        // 初始化Passport
        Passport.init(appKey);
        
        // 初始化AdsClient
        AdsClient.init(appKey);
    }
    
    /**
     * 播放器上下文
     */
    private Context appContext;
    /**
     * 全屏显示播放器界面
     */
    private QiyiVideoView videoView;
    /**
     * 播放状态监听器
     */
    IVideoStateListener stateListener;
    /**
     * The last IPlaybackInfo supplied through the bundle, setVideo or switchVideo;
     * StateDispatcher.notifyError hands this object to the listener.
     */
    IPlaybackInfo playbackInfo;
    /**
     * Only ever incremented, once per constructed player; the constructor is reached only through
     * the synchronized static createPlayerInternal, so the class lock keeps the non-atomic ++ from
     * racing.
     */
    private static volatile  int playerCount = 0;
   
    /**
     * True only when the initial screen mode passed in was WINDOWED; a null mode has already been
     * replaced by FULLSCREEN.
     */
    private boolean windowed = false;
   
    private PlaybackController controller = null;
    
    /**
     * Set once by releasePlayer so that a second call does nothing.
     */
    private boolean released = false;
    /**
     * Built during field initialisation with this, so it reads stateListener and playbackInfo from
     * this player each time an event is dispatched, not a copy taken at construction.
     */
    private StateDispatcher stateDispatcher = new StateDispatcher(this);

    private QiyiVideoPlayer(Context context, QiyiVideoView videoView, Bundle bundle, IVideoStateListener listener,
          ScreenMode screenMode, String outsideAccount) {
      // Runs before any other setup, so AppInfoUtils sees the new count, for example 2 for the
      // second player created in the process.
      AppInfoUtils.setPlayerCount(++playerCount);
      // The application context is used for every singleton set up below, so none of them keeps
      // the caller's component context.
      this.appContext = context.getApplicationContext();
      AppContextHolder.getInstance().init(appContext);
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, "<init>: videoview=" + videoView + ", bundle=" + bundle +
                  ", state listener=" + listener + ", initial screen mode=" + screenMode);
      }

      // 初始化TVAPI
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, ">> initTVApi");
      }
      TVApi.init(appContext.getApplicationContext());
      UserManager.init();
      // The default user id is derived from the MAC address and the Android id, stored in
      // AppInfoUtils, and later passed to TVApi.setUserId.
      String defaultUserId = UserManager.getInstance().getDefaultUserId(DeviceUtils.getMacAddress(),
              DeviceUtils.getAndroidId(appContext));
      AppInfoUtils.setDefaultUserId(defaultUserId);
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, "initTVApi: default user id=" + defaultUserId);
      }
      // The TVApi domain is configured before setup and initialize run; the rest of the TVApi
      // calls follow in the order shown.
      String domainName = AppInfoUtils.getDomainName(AppInfoUtils.Domain.TVAPI);
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, "initTVApi: domain name=" + domainName);
      }
      DomainConfig.setDomainName(domainName);
      TVApi.setApiKey(AppInfoUtils.getApiKey());
      TVApi.getInstance().setup();
      TVApi.setUserId(defaultUserId);
      TVApi.setDeviceInfo(DeviceUtils.getDeviceInfo(appContext), PlayerConfig.getInstance().getAppVersion(),
              AppInfoUtils.getUuid());
      TVApi.initialize();
      PlatformType platformType = PlayerConfig.getInstance().getPlatformType();
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, "initTVApi: platformType=" + platformType);
      }
      TVApi.setPlatformType(platformType);
      if (LogUtils.mIsDebug) {
          LogUtils.d(TAG, "<< initTVApi");
      }

      // 初始化Statistics Module
      StatsConfig.setAppKey(AppInfoUtils.getAppKey());
      String uuid = AppInfoUtils.getUuid();
      String appVersion = PlayerConfig.getInstance().getAppVersion();
      String channel = PlayerSettings.getInstance().getChannel();
      StatsManager.getInstance();
      PlayerConfig.getInstance();
      StatsManager.init(appContext, uuid, appVersion, "3128");
      StatsManager.getInstance();
      StatsManager.setChannel(channel);
      StatsManager.getInstance();
      PlayerConfig.getInstance();
      StatsManager.start();

      // AppInfoUtils gets the context and is prepared only after TVApi and statistics are set up;
      // the outside account from the builder may be null here.
      AppInfoUtils.setContext(appContext);
      AppInfoUtils.prepare();
      AppInfoUtils.setAccount(outsideAccount);

      this.windowed = screenMode == ScreenMode.WINDOWED;
      this.stateListener = listener;
      this.videoView = videoView;
      // If the bundle holds an IPlaybackInfo under "tag_playback_info", it is kept as playbackInfo
      // and then replaced in the caller's own bundle by the converted VideoItem, so the controller
      // reads a VideoItem under that key. A value of another type under that key makes the cast
      // throw ClassCastException.
      if (bundle != null) {
          IPlaybackInfo tempPlaybackInfo = (IPlaybackInfo)bundle.get("tag_playback_info");
          if (tempPlaybackInfo != null) {
              this.playbackInfo = tempPlaybackInfo;
              AppInfoUtils.setPlaybackInfo(tempPlaybackInfo);
              bundle.putSerializable("tag_playback_info", toVideoInfo(tempPlaybackInfo));
          }  
      }
      
      // Created last, so the controller receives the already rewritten bundle (possibly null) and
      // the dispatcher that reports events back to the listener.
      controller = new PlaybackController(this.appContext, this.videoView, bundle, stateDispatcher, screenMode);
    }

    /**
     * 重新设定视频，并播放
     * @param video
     */
    public void switchVideo(IPlaybackInfo video) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"switchVideo("+AdInfo.toLogString(video)+")");
        }
        AppInfoUtils.setPlaybackInfo(video);
        playbackInfo = video;
        VideoItem videoItem = toVideoInfo(video);
        PlayerConfig.getInstance();
        controller.switchVideo(videoItem);
    }

    /**
     * 释放播放器
     */
    public synchronized void releasePlayer() {
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "releasePlayer: isReleased=" + released);
        }
        if (!released) {
            released = true;
            if (videoView != null) {
                // The parent is null when no container was given at creation, and removal is then
                // skipped.
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (parent != null) {
                    parent.removeView(videoView);
                }
            }            
            controller.stop();
            controller.release();
            AppContextHolder.getInstance().release();
        }
    }
  
    /**
     * 获得播放位置
     */
    public int getCurrentPosition() {
       return controller.getCurrentPosition();
    }

    /**
     * 获得播放长度
     */
    public int getDuration() {
        return controller.getDuration();
    }

    /**
     * 获得缓冲百分比
     */
    public int getCachePercent() 
    {
        return controller.getCachePercent();
    }
    
    public ICountDownTimeProvider getAdCountDownTimeProvider() 
    {
        return controller.getAdCountDownTimeProvider();
    }
    
    
    /**
     * 从某个特定时间点开始播放视频
     * @param position
     */
    public void start(int position) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"start("+position+")");
        }
        controller.start(position);
    }
    
    /**
     * 开始播放当前影片
     */
    public void start() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"start()");
        }
        controller.start();
    }
    
    /**
     * 停止播放当前影片
     */
    public void stop() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"stop()");
        }
            controller.stop();
    }
    
    /**
     * 暂停播放当前影片
     */
    public void pause() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"pause()");
        }
        controller.pause();
    }

    /**
     * 移动到某个时间点进度
     */
    public void seekTo(int position) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"seekTo("+position+")");
        }
        controller.seekTo(position);
    }

    /**
     * 移动偏移量控制
     */
    public void seek(int offset) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"seek("+offset+")");
        }
        // The target is computed from the current position, for example current 60000 with offset
        // -10000 gives seekTo(50000). No clamping is applied here, so negative or past-the-end
        // results go to the controller as they are.
        controller.seekTo(controller.getCurrentPosition() + offset);
    }

    /**
     * 转换码流
     */
    public void switchBitStream(Definition definition) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"switchBitStream("+definition+")");
        }
        // Only the definition's value is passed on; a null definition throws NullPointerException.
        controller.switchBitStream(definition.getValue());
    }
    
    /**
     * A null input gives null. Otherwise the album id, tv id, vid, definition and video source are
     * copied into a new SimpleVideoItem.
     */
    private static VideoItem toVideoInfo(IPlaybackInfo playbackInfo) {
        VideoItem video = null;
        if (playbackInfo != null) {
            video = new SimpleVideoItem(playbackInfo.getAlbumId(), playbackInfo.getTvId(), playbackInfo.getVid(),
                   playbackInfo.getDefinition());
            video.setVideoSource(playbackInfo.getVideoSource());
        }
        return video;
    }

  /**
   * 设定要播放的视频
   * @param video
   */
  public void setVideo(IPlaybackInfo video) {
        // Null is rejected before any state changes, so the stored playback info and the
        // controller stay as they were.
        if (video == null) {
            throw new IllegalArgumentException("setVideo: please provide a valid video!");
        }
        AppInfoUtils.setPlaybackInfo(video);
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "setVideo(" +AdInfo.toLogString(video) + ")");
        }
        playbackInfo = video;
        controller.setVideo(toVideoInfo(video));
      
    }

    /**
     * video是否在播
     * @return
     */
    public boolean isPlaying() 
    {
        return controller.isPlaying();
    }

    /**
     * @category Factory method
     * @param context
     * @param videoStateListener
     * @param viewContainer
     * @param viewLayoutParams
     * @param builder
     * @return
     * @usage   QiyiVideoPlayer player = QiyiVideoPlayer.createVideoPlayer(context,
     *                    videoStateListener,
     *                    null,
     *                    null,
     *                    new ParamBuilder()
     *                          .setBundle(bundle)
     *                          .setInitialScreenMode(ScreenMode.FULLSCREEN)
     *                          .setOutsideAccount(outsideAccount)   
     *                       );
     */
    public synchronized static QiyiVideoPlayer createVideoPlayer(
            Context context,
            IVideoStateListener videoStateListener,
            ViewGroup viewContainer,
            ViewGroup.LayoutParams viewLayoutParams,
            ParamBuilder builder)
    {
        // A null builder leaves every option null, and createPlayerInternal then falls back to
        // FULLSCREEN and to full-size layout parameters.
        Bundle bundle = (builder != null)? builder.bundle: null;
        ScreenMode screenMode = builder != null? builder.screenMode: null;
        String outsideAccount = builder != null? builder.outsideAccount: null;
        String hwPlatform = builder != null? builder.hwPlatform: null;
        return createPlayerInternal(context, videoStateListener,
                        viewContainer, viewLayoutParams,
                        bundle, screenMode, outsideAccount);
    }

    /**
     * @category 内部工具方法: 创建播放器
     * @param context
     * @param videoStateListener
     * @param viewContainer
     * @param viewLayoutParams
     * @param bundle
     * @param screenMode
     * @param outsideAccount
     * @return
     */
    private synchronized static QiyiVideoPlayer createPlayerInternal(
            Context context,
            IVideoStateListener videoStateListener,
            ViewGroup viewContainer,
            ViewGroup.LayoutParams viewLayoutParams,
            Bundle bundle,
            ScreenMode screenMode,
            String outsideAccount)
    {
        PlayerConfig.getInstance();
        //将Context传到播放core中
        PlayerCore.setContext(new PlayerContext(context));
        QiyiVideoView videoView = new QiyiVideoView(context);
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "checkInitialScreenModes: initial mode=" + screenMode);
        }
        // A missing screen mode defaults to FULLSCREEN.
        screenMode = screenMode != null? screenMode: ScreenMode.FULLSCREEN;
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "checkInitialLayoutParams: initial params=" + viewLayoutParams);
        }
        // Missing layout parameters default to MATCH_PARENT in both dimensions, so the view fills
        // the container.
        viewLayoutParams = viewLayoutParams != null? viewLayoutParams: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is attached only when a container is given; otherwise it stays detached.
        if (viewContainer != null) {
            if (viewLayoutParams != null) {
                viewContainer.addView(videoView, viewLayoutParams);
            } else {
                viewContainer.addView(videoView);
            }
        }
        // The constructor runs while the class lock is still held, which keeps playerCount
        // increments in order.
        return new QiyiVideoPlayer(context, videoView, bundle, videoStateListener, screenMode, outsideAccount);
    }

    /**
     * The mode is stored in AppInfoUtils and also applied by the controller.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "setDisplayMode(" + displayMode + ")");
        }
        AppInfoUtils.setDisplayMode(displayMode);
        controller.setDisplayMode(displayMode);
    }

    /**
     * Only values above zero are accepted, for example 16/9f (about 1.78); zero or a negative
     * value throws. The ratio is only stored in AppInfoUtils and is not passed to the controller
     * here.
     */
    public void setCustomAspectRatio(float aspectRatio) {
        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "setCustomAspectRatio(" + aspectRatio + ")");
        }
        if (aspectRatio <= 0) {
            throw new IllegalArgumentException("Please provide a valid aspect ratio!");
        }
        AppInfoUtils.setCustomAspectRatio(aspectRatio);
    }

    /**
     * Only the stored account is replaced, which is the same slot the constructor fills from the
     * builder's outside account.
     */
    public void login(String userAccount) {
    	if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "login: account=" + userAccount);
        }
    	AppInfoUtils.setAccount(userAccount);
    }

  /**
   * Each setter returns this so calls can be chained. Unset fields stay null, and
   * createVideoPlayer reads these package-private fields directly.
   */
  public static class ParamBuilder {
        Bundle bundle;
        ScreenMode screenMode;
        String outsideAccount;
        String hwPlatform;
        
        public ParamBuilder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }
        public ParamBuilder setInitialScreenMode(ScreenMode screenMode) {
            this.screenMode = screenMode;
            return this;
        }
        public ParamBuilder setOutsideAccount(String outsideAccount) {
            this.outsideAccount = outsideAccount;
            return this;
        }
        public ParamBuilder setHwPlatform(String hwType) {
            this.hwPlatform = hwType;
            return this;
        }
    }
  
  public static enum DisplayMode {
      MODE_ORIGINAL,
      MODE_STRETCH_TO_FIT,
      MODE_CUSTOM_RATIO
  }
  
  /**
   * Each call wraps the same video view in a new wrapper object.
   */
  public ISurfaceViewWrapper getSurfaceViewWrapper() 
  {
      return new SurfaceViewWrapper(videoView);
  }
}
