/*
 * Plays one on-demand video on a remote-controlled full-screen page. A hidden WebView page turns
 * the incoming page URL into a stream address. A MediaPlayer prepared on a worker thread plays
 * that address on a SurfaceView, and an episode panel lets the user switch entries. The
 * stream-address callback, the 20-second timeout and the episode request all report back through
 * sendMessage to a main-thread Handler, which starts playback, builds the episode rows, or shows a
 * toast and closes. Key handling, the one-second progress tick and the half-second speed sampler
 * share the pause, seek, buffering and panel flags.
 */
package com.vellatro.livevideo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.GetDiversityInfo;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.JsManager;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.VodJSInterface;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.view.MovieEpisodeButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** 点播播放页面 */
public class VodPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	static final String TAG = VodPlayerActivity.class.getSimpleName();
	/** 快进快退松开按键后延迟开始跳转的时间（毫秒） */
	private static int START_SEEK_DELAY = 1800;
	/** 获取数据成功 */
	private static final int MSG_GET_DATA_SUCCESS = 0;
	/** 获取数据错误 */
	private static final int MSG_GET_DATA_ERROR = 1;
	/**网络未连接*/
	private static final int MSG_NET_ERROR=2;
	/**播放地址错误*/
	private static final int MSG_URL_ERROR=3;
	/**解析成功*/
	private static final int MSG_ANALYZE_SUCCESS=4;
	/**解析错误*/
	private static final int MSG_ANALYZE_ERROR=5;
	/**播放超时*/
	private static final int MSG_TIME_OUT=6;

	/**
	 * Set on the Back key, at playback end, by the "live" broadcast, and in onPause and onDestroy;
	 * the progress tick and the delayed seek runnable check it so they stop driving the player
	 * after close.
	 */
	private boolean isActivityClose = false;

	/** 用户的id,从上一页面获取 */
	private String userId = "";

	/** 点播电影名称，从上一页面获取 */
	private String movieName = "";

	/** 点播电影ID，从上一页面获取 */
	private String movieId = "";
	/** 点播电影地址，从上一页面获取 */
	private String movieUrl = "";

	/** 电影地址解析引擎 */
	private WebView webAnalyze;
	/**
	 * Bridge object registered on the analysis WebView under the name "smit" in analyzeMovieUrl;
	 * it is constructed with this activity.
	 */
	private VodJSInterface javascriptInterface = new VodJSInterface(this);

	/** 解析得到的视频播放地址 */
	private String m3u8Address = "";

	/**横向分集按钮宽度*/
	private int buttonWidth = 0;
	/**横向分集按钮高度*/
	private int buttonHeight = 0;
	/** 获取数据的子线程 */
	private GetDataThread getDataThread;
	/** 超时的子线程 */
	private TimeoutThread timeoutThread;

	/** 电影总时间 */
	private TextView textTotal;
	/** 电影当前观看时间 */
	private TextView textCurrent;
	/** 电影快进或快退时间 */
	private TextView textSeek;
	/** 电影名称 */
	private TextView textName;
	/** 播放缓存或网速等信息 */
	private TextView textInfo1;
	/** 快进或快退的控制操作 */
	private LinearLayout linearSeek;
	
	/**
	 * Pending seek target in milliseconds while arrow keys are being pressed; -1 means none, so
	 * the next press starts from the player's current position.
	 */
	private int seekTime = -1;
	/** 播放进度条 */
	private LinearLayout linearProgress2, linearProgress3;
	/** 电影名称和电影进度条父布局 */
	private LinearLayout linearTop, linearContent;
	/** 控制面板1背景 */
	private ImageView linearProgress1;
	/** 控制面板1 */
	private FrameLayout frameBottom;
	/** 控制面板2 */
	private FrameLayout frameBottom2;

	/** 显示快进、快退、暂停，加载时的图片 */
	private ImageView imageInfo;
	/** 播放视频的控件 */
	private SurfaceView surfacePlayer;

	/** 当前是否处于暂停状态 */
	private boolean isPause;

	/** 控制面板1是否显示 */
	private boolean isCtrl1Show = true;
	/** 控制面板2是否显示 */
	private boolean isCtrl2Show = false;
	/** 控制显示或隐藏动画是否正在运行 */
	private boolean isAnimRun = false;

	/** 是否从本地加载JS文件 */
	private final boolean useLocalJs = true;
	/** 定义一个MediaPlayer */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Holder of surfacePlayer; playMovie binds the player to it and startVideoPlayback sets its
	 * fixed size.
	 */
	private SurfaceHolder surfaceHolder = null;

	/**
	 * Written by PlayThread once prepare() returns and read by TimeoutThread after its 20-second
	 * sleep; cleared again when switching episodes.
	 */
	private boolean isPlaySucess = false;
	/** 快进拖动条,无论何种情况下必须当播放进度条隐藏起来了，将其设置为0 */
	private int seekbarPress = 0;
	/** 是否正在快进和快退 */
	private boolean isSeeking = false;
	/** 是否正在缓冲 */
	private boolean isBuffering = false;
	/**
	 * Both flags must be true before startVideoPlayback runs, so whichever of onVideoSizeChanged
	 * and onPrepared arrives second starts playback; doCleanUp and clickInDiversity clear them.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * Last non-zero video size reported by the player, used to fit the picture into 1280x720.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Position seen on the previous progress tick, compared with the new one to tell whether
	 * playback is moving.
	 */
	private int oldCurrent = 0;
	/** 连续检测到播放进度前进的次数 */
	private int playCount = 0;

	/** 每秒刷新一次播放时间和进度条 */
	private Runnable updateSeekBar = new Runnable() {
		// Runs on the main thread through handler and reposts itself every 1000 ms until
		// isActivityClose is set; startVideoPlayback starts it and clickInDiversity removes it
		// before switching videos.
		public void run() {
			if (!isActivityClose) {
				// 播放时线程
				int current = mediaPlayer.getCurrentPosition();
				// Clamps the position to the duration so the time label and bar never run past the
				// end.
				if (current > mediaPlayer.getDuration())
					current = mediaPlayer.getDuration();
				textCurrent.setText(formatLongToTimeStr(current));
				int pWidth = linearProgress1.getWidth();
				// Filled width is position divided by duration times the track width; for example
				// 30000 of 120000 ms on an 800-pixel track gives 200 pixels.
				float width = ((float) current / mediaPlayer.getDuration()) * pWidth;
				int intWidth = (int) width;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearProgress3.getLayoutParams();
				params.width = intWidth;
				linearProgress3.setLayoutParams(params);

				// 判断是否在播放中
				if (current > oldCurrent && !isSeeking && (!isPause || mediaPlayer.isPlaying())) {
					// playCount counts consecutive ticks where the position advanced with no seek
					// pending, while not paused or while the player reports playing; any stalled
					// tick resets it to 0.
					if (current > oldCurrent)
						playCount++;
				} else {
					playCount = 0;
				}
				// 5秒自动隐藏控制栏
				if (isCtrl1Show && playCount >= 5) {
					// After five moving ticks, about five seconds, panel 1 hides itself; the arrow
					// keys set playCount to -1 when revealing it, which adds one more tick.
					hideControlView(false);
				}
				// Two moving ticks are taken as proof that buffering has ended, so the loading
				// overlay is cleared.
				if (playCount >= 2) {
					isBuffering = false;
					hideInfoView();
				}
				oldCurrent = current;
				handler.postDelayed(updateSeekBar, 1000);
			}
		}
	};
	/**
	 * Playback percentage from the previous onBufferingUpdate call.
	 */
	private float oldProgressl = 0;

	/**
	 * Consecutive onBufferingUpdate calls with an unchanged percentage; reaching 3 shows the
	 * loading overlay.
	 */
	private int progresslCount = 0;
	/** 获取的电影信息 */
	private Map<String, Object> diversityInfo = null;
	/** 视频列表信息 */
	private List<Map<String, String>> videoList = null;
	/** 综艺视频列表信息 */
	private List<Map<String, Object>> specialList = null;
	/**
	 * Received KB at the previous sample; 0 means there is no sample yet, so the first delta is
	 * reported as 0.
	 */
	private long old_KB = 0;
	private Timer timer;
	/**
	 * Runs on the Timer thread every 500 ms from onCreate, so doubling the half-second delta gives
	 * KB per second: going from 10240 to 10496 KB gives 256, reported as 512. It hands the value
	 * to speedhandler because views may only be touched on the main thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			long total_KB = getUidRxBytes();
			long deltaKB = old_KB != 0 ? total_KB - old_KB : 0;
			old_KB = total_KB;
			speedhandler.obtainMessage(0, deltaKB * 2).sendToTarget();
		}
	};
	/** 显示当前播放速度的线程 */
	private Handler speedhandler = new Handler(new Handler.Callback() {
		private DecimalFormat formatter = new DecimalFormat("#.0"); // 保留一位小数
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 播放时线程
				case 0:
					// Below 1024 KB/s the rate is shown in whole KB; otherwise it is divided by
					// 1024 and shown with one decimal, so 1536 becomes 1.5MB/s. Both strings end
					// with the parenthesis that the prefix opens.
					long s_KB = (Long) msg.obj;
					String skbString;
					if (s_KB < 1024) {
						skbString = s_KB + "KB/s)";
					} else {
						float speed = (float) s_KB / 1024;
						skbString = formatter.format(speed) + "MB/s)";
					}
					textInfo1.setText("缓冲中... (" + skbString);
					break;
			}
			return true;
		}
	});

	/** 当前播放剧集信息 */
	private TextView line1Textinfo = null;
	/** 正在播放第几集 */
	private FrameLayout line2Episode = null;
	/** 第几集到第几集的布局 */
	private FrameLayout line3Region = null;
	/** 焦点区的排布默认选中第2排 */
	private int focusArea = 2;
	/** 第2排的列数 */
	private int line2Column = 1;
	/** 第3排的列数 */
	private int line3Column = 1;
	/** 第3排的页数 */
	private int line3CurrPage = 1;
	/** 10集一组 5组到下一页 */
	List<Map<String, Integer>> regionList = null;
	/** 分集按钮是否已创建 */
	private boolean isDivBuild = false;
	/** 是否在切换视频 */
	private boolean isChangeVideo = false;
	/**<li>0  获取点播综艺数据成功</li>
	 * <li>1  获取点播综艺数据失败</li>
	 * <li>2  网络未连接</li>
	 * <li>3  播放地址错误</li>
	 * <li>4  视频解析成功</li>
	 * <li>5  视频解析失败</li>
	 * <li>6  视频播放失败或超时</li>*/
	private Handler handler = new Handler(new Handler.Callback() {

		// Runs every background outcome on the main thread. Data results build the episode rows,
		// and a successful analysis starts playMovie. Each error shows a toast and finishes; parse
		// and timeout errors also send the sourceId extra, movie id and URL to UserFeedback.
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				//获取点播综艺数据成功
			case MSG_GET_DATA_SUCCESS:
				
				createDiversityView(true);
				break;
			//获取点播综艺数据失败
			case MSG_GET_DATA_ERROR:
				createDiversityView(false);
				break;
			//网络未连接
			case MSG_NET_ERROR:
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				finish();
				break;
			//播放地址错误
			case MSG_URL_ERROR:
				Toast.makeText(getApplicationContext(), "播放地址无效", Toast.LENGTH_SHORT).show();
				finish();
				break;
			//视频解析成功
			case MSG_ANALYZE_SUCCESS:
				playMovie();
				break;
			//视频解析失败
			case MSG_ANALYZE_ERROR:
				Toast.makeText(getApplicationContext(), "播放地址解析失败", Toast.LENGTH_SHORT).show();
				UserFeedback.sendParseErrorMessage(VodPlayerActivity.this.getIntent().getStringExtra("sourceId"),
						VodPlayerActivity.this.movieId, VodPlayerActivity.this.movieUrl);
				finish();
				break;
			//视频播放失败或超时
			case MSG_TIME_OUT:
				Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
				UserFeedback.sendParseErrorMessage(VodPlayerActivity.this.getIntent().getStringExtra("sourceId"),
						VodPlayerActivity.this.movieId, VodPlayerActivity.this.movieUrl);
				finish();
				break;
			}
			return true;
		}
	});

	/**
	 * 当Activity被第一次建立的时候会调用onCreate()方法
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The full-screen flag and requestWindowFeature are applied before setContentView; Android
		// rejects window features requested after the content is set.
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate");

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vod_player);
		// 读取js文件
		new JsManager().readJSFormWeb(this);
		// 初始化布局文件中的组件
		initView();
		// isCtrl1Show starts true, so this hides panel 1 at once; the settings further down show
		// the top bar and bottom panel again before any data arrives.
		hideControlView(true);
		showBufferView();
		// 创建一个多媒体播放对象
		mediaPlayer = new MediaPlayer();
		// 获得当前视图的SurfaceHolder 也就是不同的区域显示不同的内容不互相影响
		surfaceHolder = surfacePlayer.getHolder();
		// 当前的surface viedoview 扩充视图有三个接口
		surfaceHolder.addCallback(this);
		// Starts the speed sampler immediately with a 500 ms period; the Timer is cancelled in
		// onPause and onDestroy.
		timer = new Timer();
		timer.schedule(task, 0, 500);
		
		// 获取用户的id
		userId = getIntent().getStringExtra("userId");
		movieId = getIntent().getStringExtra("movieId");
		movieUrl = getIntent().getStringExtra("movieUrl");
		movieName = getIntent().getStringExtra("movieName");

		LogUtil.debug(TAG, "userId = " + userId);
		LogUtil.debug(TAG, "movieId = " + movieId);
		LogUtil.debug(TAG, "movieUrl = " + movieUrl);
		LogUtil.debug(TAG, "movieName = " + movieName);

		// 应用层本地测试，需要上一级参数
		boolean isTesting = true;
		// When all four extras are absent, fixed sample values are filled in so the screen can run
		// without a calling page.
		if (isTesting) {
			if (userId == null && movieName == null && movieId == null && movieUrl == null) {
				userId = "420447";
				movieId = "L81187";
				movieUrl = "http://v.youku.com/v_show/id_XNjE2OTQ0MTI4.html";
				movieName = "初代吸血鬼";
			}
		}

		LogUtil.debug(TAG, "movieUrl=" + movieUrl);
		// 设置电影名称
		textName.setText(movieName);
		// Starts in the paused state with panel 1 shown and the episode panel hidden;
		// clickInDiversity restores this same state when switching videos.
		isPause = true;
		linearTop.setVisibility(View.VISIBLE);
		isCtrl1Show = true;
		frameBottom.setVisibility(View.VISIBLE);
		isCtrl2Show = false;
		frameBottom2.setVisibility(View.GONE);

		
		// 注册广播接收器
		receiver = new MyBroadcastReceiver();
		// Any broadcast with action "live" closes this screen; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("live");
		registerReceiver(receiver, filter);
		
		// Analysis, the timeout and the episode request start together; without network only the
		// error message is posted, which toasts and finishes.
		if (NetUtil.isNetworkOk(this)) {
			// 获取资源，调用web加载默认的电影页面
			analyzeMovieUrl();
			// 启动超时线程
			timeoutThread = new TimeoutThread();
			timeoutThread.setName("timeoutThread");
			timeoutThread.start();
			// 请求点播分集数据
			getDataThread = new GetDataThread();
			getDataThread.setName("getDataThread");
			getDataThread.start();
			

		} else {
			sendMessage(MSG_NET_ERROR);
		}
	}

	/**
	 * Activity被暂停时会调用的方法 销毁对象
	 */
	@Override
	protected void onPause() {
		// Pausing ends the screen: workers are flagged to stop, the player is released, the flags
		// are reset and the activity finishes, so the page is not resumed later.
		super.onPause();
		// 用户监控播放状态的进程
		stopAllThread();
		// 确保我们的程序关闭后该对象会被回收
		releaseMediaPlayer();
		// 释放内存资源
		doCleanUp();
		isActivityClose = true;
		timer.cancel();
		if (UserFeedback.useFeedback) {
			stopAllThread();
		}

		this.finish();
	}

	/**
	 * Activity被销毁时会调用的方法 销毁对象
	 */
	@Override
	protected void onDestroy() {
		// Repeats the onPause cleanup; releaseMediaPlayer null-checks and stopAllThread swallows
		// exceptions on cleared fields, so a second pass has no effect.
		unregisterReceiver(receiver);
		stopAllThread();
		releaseMediaPlayer();
		doCleanUp();
		isActivityClose = true;
		timer.cancel();
		this.finish();
		super.onDestroy();
	}

	/**
	 * 初始化布局文件中的组件
	 */
	private void initView() {
		textCurrent = (TextView) findViewById(R.id.text_current);
		textTotal = (TextView) findViewById(R.id.text_total);
		textSeek = (TextView) findViewById(R.id.text_seek);
		textInfo1 = (TextView) findViewById(R.id.text_info_1);
		textName = (TextView) findViewById(R.id.text_name);

		linearTop = (LinearLayout) findViewById(R.id.linear_top);
		linearSeek = (LinearLayout) findViewById(R.id.linear_seek);
		linearContent = (LinearLayout) findViewById(R.id.linear_content);
		linearProgress1 = (ImageView) findViewById(R.id.image_progress_1);
		linearProgress2 = (LinearLayout) findViewById(R.id.linear_progress_2);
		linearProgress3 = (LinearLayout) findViewById(R.id.linear_progress_3);
		linearContent = (LinearLayout) findViewById(R.id.linear_content);
		frameBottom = (FrameLayout) findViewById(R.id.frame_bottom);
		frameBottom2 = (FrameLayout) findViewById(R.id.frame_bottom2);

		imageInfo = (ImageView) findViewById(R.id.image_info);
		webAnalyze = (WebView) findViewById(R.id.web_analyze);
		surfacePlayer = (SurfaceView) findViewById(R.id.surface_player);

		line1Textinfo = (TextView) findViewById(R.id.movie_line1_current_diversity_info);// 正在播放
		line2Episode = (FrameLayout) findViewById(R.id.movie_line2_diversity);// 正在播放xx集
		line3Region = (FrameLayout) findViewById(R.id.movie_line3_diversity_area);// xx集到xx集
		//获取点播分集按钮宽度
		buttonWidth = (int) java.lang.Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_width));
		// Sizes are rounded up to whole pixels; createLine2 uses buttonWidth as is and createLine3
		// doubles it.
		buttonHeight = (int) java.lang.Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_height));
	}

	/**
	 * 监听键盘事件
	 * 
	 * @param event 按键事件
	 * @return 布尔值
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a panel animation runs, every key is consumed and ignored so flags and animations
		// do not interleave. Only ACTION_DOWN of the listed keys is handled here; other events go
		// to the default dispatch.
		if (!isAnimRun) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left and right have three roles: move focus when the episode panel is
					// visible, reveal panel 1 when it is hidden, and otherwise seek.
					if (frameBottom2.getVisibility() == View.VISIBLE) {
						focusMoveLeft();
					} else if (!isCtrl1Show) {
						// 设置暂停状态为true
						playCount = -1;
						showControlView(false);
					} else {
						// 够过这个函数实现移动进度条
						pressingSeek(false);
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (frameBottom2.getVisibility() == View.VISIBLE) {
						focusMoveRight();
					} else if (!isCtrl1Show) {
						// 设置暂停状态为true
						playCount = -1;
						showControlView(false);
					} else {
						// 够过这个函数实现移动进度条
						pressingSeek(true);
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (frameBottom2.getVisibility() == View.VISIBLE) {
						focusMoveUp();
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (frameBottom2.getVisibility() == View.VISIBLE) {
						focusMoveDown();
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// OK is ignored while a seek is pending. With the episode panel open it acts
					// only when focus is on the episode row; otherwise it toggles pause, and
					// resumes the player only once it is prepared.
					if (!isSeeking) {
						if (frameBottom2.getVisibility() == View.VISIBLE) {
							if (focusArea == 2) {
								clickInDiversity();
							}
							return true;
						}

						if (!isPause && mediaPlayer.isPlaying()) {
							isPause = true;
							mediaPlayer.pause();
							showControlView(true);
							showPauseView();
						} else if (isPause) {
							hideControlView(false);
							isPause = false;
							if (mIsVideoReadyToBePlayed) {
								mediaPlayer.start();
							}
						}
					}
					return true;
				case KeyEvent.KEYCODE_MENU:
					if (!isSeeking) {
						if (frameBottom2.getVisibility() == View.VISIBLE) {
							hideControlView2(false);
						} else {
							showControlView2(true);
						}
					}
					return true;
				case KeyEvent.KEYCODE_BACK:
					// Back closes the episode panel first, then leaves pause, and closes the
					// screen only when neither applies.
					if (isCtrl2Show) {
						hideControlView2(false);
					} else if (isPause) {
						hideControlView(false);
						isPause = false;
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						if (mIsVideoReadyToBePlayed) {
							mediaPlayer.start();
						}
					} else {
						isActivityClose = true;
						finish();
					}
					return true;
				}
			}

			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

	/**
	 * 快进快退
	 * 
	 * @param isRight
	 */
	private void pressingSeek(boolean isRight) {
		// Seeking needs a known duration; while the total label reads 00:00:00, which
		// clickInDiversity sets during a switch, presses are ignored.
		if (!textTotal.getText().equals("00:00:00")) {
			isSeeking = true;
			showControlView(false);
			hideInfoView();
			if (seekTime == -1) {
				int current = mediaPlayer.getCurrentPosition();
				if (current > mediaPlayer.getDuration())
					current = mediaPlayer.getDuration();
				seekTime = current;
			}
			// 连续按键次数越多，每次跳转的秒数越大
			int times = 10;
			// Step size grows with the presses still pending: up to 5 gives 10 s, 6 to 9 gives 15,
			// 10 to 19 gives 20, 20 to 24 gives 30, 25 to 29 gives 45, 30 to 34 gives 60, and 35
			// or more gives 120.
			if (seekbarPress >= 35){
				times = 120;
			} else if (seekbarPress >= 30){
				times = 60;
			} else if (seekbarPress >= 25){
				times = 45;
			} else if (seekbarPress >= 20){
				times = 30;
			} else if (seekbarPress >= 10){
				times = 20;
			} else if (seekbarPress > 5){
				times = 15;
			}

			
			if (isRight) {
				// 向右划进度条
				showSeek(true);
				// The target is clamped to the range from 0 to the duration; for example, a right
				// press at 50000 ms of 55000 with a 10 s step gives 55000.
				seekTime += times * 1000;
				if (seekTime > mediaPlayer.getDuration())
					seekTime = mediaPlayer.getDuration();
			} else {
				// 向左划进度条
				showSeek(false);
				seekTime -= times * 1000;
				if (seekTime < 0)
					seekTime = 0;
			}
			int pWidth = linearProgress1.getWidth();
			float width = ((float) seekTime / mediaPlayer.getDuration()) * pWidth;
			int intWidth = (int) width;
			linearProgress2.setVisibility(View.VISIBLE);
			linearSeek.setVisibility(View.VISIBLE);
			textSeek.setText(formatLongToTimeStr(seekTime));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearProgress2.getLayoutParams();
			params.width = intWidth;
			linearProgress2.setLayoutParams(params);
			params = (FrameLayout.LayoutParams) linearSeek.getLayoutParams();
			// Places the time label at an offset that grows with the filled width, so it follows
			// the end of the seek bar.
			params.leftMargin = ((pWidth + 196) * 28) / 1280 - 1 + intWidth * (pWidth - 1) / pWidth;
			linearSeek.setLayoutParams(params);
			// Each press raises the pending count and schedules one decrement START_SEEK_DELAY
			// later, and only the decrement that reaches 0 applies the seek. Three right presses
			// at 60000 ms within 1.8 s move the target to 90000, and the jump happens 1.8 s after
			// the last press.
			seekbarPress++;
			frameBottom.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isActivityClose) {
						seekbarPress--;
						if (seekbarPress < 0)
							seekbarPress = 0;

						if (seekbarPress <= 0) {
							linearProgress2.setVisibility(View.GONE);
							linearSeek.setVisibility(View.GONE);
							hideInfoView();
							showBufferView();
							// Shows loading and resets playCount so the tick loop clears the
							// overlay only after playback moves again; seekTime returns to -1 for
							// the next series of presses.
							mediaPlayer.start();
							playCount = 0;
							isSeeking = false;
							mediaPlayer.seekTo(seekTime);
							seekTime = -1;
						}
					}
				}
			}, START_SEEK_DELAY);
		}
	}

	/**
	 * 在屏幕中显示快进和快退的时间
	 * 
	 * @param isRight
	 */
	private void showSeek(boolean isRight) {
		// Clearing the animation first stops the loading spin before the arrow image replaces it.
		imageInfo.setAnimation(null);
		if (isRight) {
			imageInfo.setImageResource(R.drawable.vod_player_seek_right);
		} else {
			imageInfo.setImageResource(R.drawable.vod_player_seek_left);
		}
		textInfo1.setVisibility(View.GONE);
		linearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 在屏幕中央显示暂停按钮
	 */
	private void showPauseView() {
		// The pause image replaces any buffering indicator, so isBuffering is cleared and
		// hideControlView may remove the overlay later.
		isBuffering = false;
		imageInfo.setAnimation(null);
		imageInfo.setImageResource(R.drawable.vod_player_pause);
		textInfo1.setVisibility(View.GONE);
		linearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 在屏幕中央显示加载动画
	 */
	private void showBufferView() {
		// Sets isBuffering, which keeps hideControlView from hiding the overlay; the progress
		// tick, onBufferingUpdate and showPauseView clear it.
		isBuffering = true;
		imageInfo.setImageResource(R.drawable.vod_player_loading);
		// 设置加载图片动画
		Animation animationLoad = AnimationUtils.loadAnimation(this, R.anim.vod_player_loading);
		imageInfo.setAnimation(animationLoad);
		textInfo1.setVisibility(View.VISIBLE);
		linearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏电影当前的操作信息
	 */
	private void hideInfoView() {
		// Leaves isBuffering unchanged; callers that end buffering clear the flag themselves
		// before calling this.
		imageInfo.setAnimation(null);
		imageInfo.setImageDrawable(null);
		textInfo1.setVisibility(View.GONE);
		linearContent.setVisibility(View.GONE);
	}

	/**
	 * 点击“OK”键或选择集数后显示控制面板
	 * 
	 * @param now
	 */
	private void showControlView(boolean now) {
		// Showing panel 1 hides the top name bar. With now false the slide-in runs and isAnimRun
		// blocks keys until it ends; the centre overlay is shown at the end either way.
		if (!isCtrl1Show) {
			isCtrl1Show = true;
			linearTop.setVisibility(View.GONE);
			frameBottom.setVisibility(View.VISIBLE);

			if (now) {
				isAnimRun = false;
				linearContent.setVisibility(View.VISIBLE);
			} else {
				// 设置动画切换显示
				Animation animationBottomIn = AnimationUtils.loadAnimation(this, R.anim.vod_player_bottom_in);
				animationBottomIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
						linearContent.setVisibility(View.VISIBLE);
					}
				});
				isAnimRun = true;
				frameBottom.startAnimation(animationBottomIn);
			}
		}
	}

	/**
	 * 点击“Menu”键后显示控制面板(目录)
	 * 
	 * @param now
	 */
	private void showControlView2(boolean now) {
		// Only the episode panel's visibility changes here; focus and highlights keep whatever
		// flushDramaView last drew.
		if (!isCtrl2Show) {
			isCtrl2Show = true;
			frameBottom2.setVisibility(View.VISIBLE);

			if (now) {
				isAnimRun = false;
			} else {
				// 设置动画切换显示
				Animation animationBottomIn = AnimationUtils.loadAnimation(this, R.anim.vod_player_bottom_in);
				animationBottomIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
					}
				});
				isAnimRun = true;
				frameBottom2.startAnimation(animationBottomIn);
			}
		}
	}

	/**
	 * 隐藏控制面板(回到播放界面）
	 * 
	 * @param now
	 */
	private void hideControlView(boolean now) {
		// Hiding panel 1 also clears isPause, which the resume paths rely on. The overlay is
		// removed only when not buffering; on the animated path this is checked again 120 ms
		// later, and the slide-out starts only if the panel is visible.
		if (isCtrl1Show) {
			isPause = false;
			isCtrl1Show = false;

			if (now) {
				isAnimRun = false;
				linearTop.setVisibility(View.GONE);
				if (frameBottom.getVisibility() == View.VISIBLE) {
					frameBottom.setVisibility(View.GONE);
				}
				if (!isBuffering) {
					linearContent.setVisibility(View.GONE);
				}
			} else {

				imageInfo.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isBuffering) {
							hideInfoView();
							linearContent.setVisibility(View.GONE);
						}
					}
				}, 120);

				// 设置动画切换显示
				Animation animationBottomOut = AnimationUtils.loadAnimation(this, R.anim.common_bottom_out);
				animationBottomOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
						linearTop.setVisibility(View.GONE);
						if (frameBottom.getVisibility() == View.VISIBLE) {
							frameBottom.setVisibility(View.GONE);
						}
					}
				});
				isAnimRun = true;
				if (frameBottom.getVisibility() == View.VISIBLE) {
					frameBottom.startAnimation(animationBottomOut);
				}
			}
		}
	}

	/**
	 * Mirror of showControlView2: the animated hide keeps keys blocked until the panel is gone.
	 */
	private void hideControlView2(boolean now) {
		if (isCtrl2Show) {
			isCtrl2Show = false;

			if (now) {
				isAnimRun = false;
				frameBottom2.setVisibility(View.GONE);
			} else {
				// 设置动画切换显示
				Animation animationBottomOut = AnimationUtils.loadAnimation(this, R.anim.common_bottom_out);
				animationBottomOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
						frameBottom2.setVisibility(View.GONE);
					}
				});
				isAnimRun = true;
				frameBottom2.startAnimation(animationBottomOut);
			}
		}
	}

	/**
	 * iPad 浏览器 UA
	 */
	private final String IPAD_USERAGENT = "Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46+ (KHTML, like Gecko) Version/5.1 Mobile/9A310 Safari/7534.48.3";

	/**
	 * Loads the analysis page into the hidden WebView, and its result arrives in getUrl. A null or
	 * empty movieUrl posts the URL error instead, which toasts and closes.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	private void analyzeMovieUrl() {
		if (movieUrl == null || movieUrl.length() <= 0) {
			sendMessage(MSG_URL_ERROR);
			return;
		} else {
			// Clears the address of any previous episode before a new analysis starts.
			m3u8Address = "";

			webAnalyze.getSettings().setJavaScriptEnabled(true);
			webAnalyze.getSettings().setPluginState(WebSettings.PluginState.ON);
			// Pages are requested with the fixed tablet user-agent string held in IPAD_USERAGENT.
			webAnalyze.getSettings().setUserAgentString(IPAD_USERAGENT);
			// 如果不设置WebViewClient，请求会跳转系统浏览器
			webAnalyze.setWebViewClient(new WebViewClient() {

				// Keeps every navigation inside this WebView by loading it here and returning
				// true.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			// 绑定一个接口，该接口会被网页脚本对象调用
			webAnalyze.addJavascriptInterface(javascriptInterface, "smit");
			/*
			 * 本地的html、js存在且不为空时，加载本地的解析页面，
			 * 否则加载assets中自带的解析页面
			 */
			String dataDir = getApplicationInfo().dataDir;
			File jsFile = new File(dataDir, "padanalyse.js");
			File htmlFile = new File(dataDir, "pad.html");
			// A copy in the app data directory is used only when both the page and its script
			// exist and are non-empty; otherwise the page bundled in assets is loaded.
			if (jsFile.exists() && htmlFile.exists() && jsFile.length() > 0 && htmlFile.length() > 0) {
				LogUtil.debug(TAG, "本地加载 file://" + dataDir + "/pad.html");
				webAnalyze.loadUrl("file://" + dataDir + "/pad.html");
			} else {
				LogUtil.debug(TAG, "网络加载 file:///android_asset/pad.html");
				webAnalyze.loadUrl("file:///android_asset/pad.html");
			}
		}
	}

	/**
	 * 开始调用js文件中的电影解析函数，开发时，用于控制JS方法的调用，不需要重新加载页面，
	 */
	public void initPage() {
		// WebView calls must run on the main thread, so the script call is posted to handler.
		// Backslashes are escaped before quotes so the added escapes are not doubled: a'b becomes
		// a\'b. A null movieUrl becomes the text null.
		handler.post(new Runnable() {
			public void run() {
				try {
					// 转义后再拼入脚本，避免地址中的引号破坏脚本
					String safeUrl = String.valueOf(movieUrl).replace("\\", "\\\\").replace("'", "\\'");
					webAnalyze.loadUrl("javascript:init_page('" + safeUrl + "')");
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * JS调用Java中的方法，传递参数，表明产生的movieUrl是否可以播放
	 * 
	 * @param status
	 *            是否可以解析该视频源和地址
	 * @param url
	 *            从该视频源解析出来的视频地址
	 */
	public void getUrl(boolean status, String url) {
		LogUtil.debug(TAG, "getUrl: status = " + status + " & url = " + url);

		// Only url decides the outcome: any non-empty url is accepted whatever status says, and
		// the result is posted so that playMovie runs on the main thread.
		if (url != null && url.length() > 0) {
			m3u8Address = url;
			sendMessage(MSG_ANALYZE_SUCCESS);

		} else {
			//解析错误
			sendMessage(MSG_ANALYZE_ERROR);
		}
	}

	/**
	 * 调用播放地址，多线程处理播放
	 */
	private void playMovie() {
		LogUtil.debug(TAG, "playMovie: m3u8MovieUrl = " + m3u8Address);

		// The player must be idle here; for a switch, clickInDiversity has already called reset().
		// prepare() blocks, so it runs on PlayThread, and onPrepared continues the flow. Any setup
		// exception is reported as a playback failure, which closes the screen.
		try {
			mediaPlayer.setDataSource(m3u8Address);
			mediaPlayer.setDisplay(surfaceHolder);// 设置mediaplay跟surface去关联起来
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			new PlayThread().start();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "error1 = " + e);
			sendMessage(MSG_TIME_OUT);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.debug(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.debug(TAG, "surfaceCreated");
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.debug(TAG, "surfaceDestroyed");
	}

	/**
	 * A width or height of 0 is ignored, so playback waits for a real size.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogUtil.debug(TAG, "onVideoSizeChanged");
		/*
		 * 调用时机：创建mediaplayer对象，第一次调用setDiplay时首先会调用这个方法 width height
		 * 相对于当前窗口的视频或者是电影编码前的窗口大小
		 */
		// 一般都有默认值 0 0
		if (width == 0 || height == 0) {
			LogUtil.error(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;

		mVideoWidth = width;
		mVideoHeight = height;

		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/**
	 * Playback starts here only if a non-zero size has already been reported; otherwise
	 * onVideoSizeChanged starts it later.
	 */
	public void onPrepared(MediaPlayer mp) {
		LogUtil.debug(TAG, "onPrepared");
		// 视频已经载入完成，准备好播放了 并且已经调用了prepare()
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onSeekComplete(MediaPlayer mp) {
		LogUtil.debug(TAG, "onSeekComplete");
	}

	/**
	 * A normal end closes the screen; while isChangeVideo is set, one completion is absorbed and
	 * the flag is cleared.
	 */
	public void onCompletion(MediaPlayer mp) {
		LogUtil.debug(TAG, "onCompletion");
		if (isChangeVideo) {
			isChangeVideo = false;
		} else {
			// 播放完成后不自动循环播放电影
			LogUtil.debug(TAG, "播放完成");
			isActivityClose = true;
			finish();
		}
	}

	/**
	 * Scales the video into a 1280x720 box, keeping its aspect ratio. A video wider than 16:9
	 * fills the width, so 1920x800 gives 1280x533; otherwise it fills the height, so 640x480 gives
	 * 960x720. It then shows the duration, starts the player and starts the progress tick.
	 */
	private void startVideoPlayback() {
		LogUtil.debug(TAG, "startVideoPlayback");
		int dw = 1280;
		int dh = 720;
		float s = (float) dw / dh;
		float realS = (float) mVideoWidth / mVideoHeight;
		int w;
		int h;
		if (realS > s) {
			w = dw;
			h = mVideoHeight * dw / mVideoWidth;
		} else {
			w = (mVideoWidth * dh) / mVideoHeight;
			h = dh;
		}
		surfaceHolder.setFixedSize(w, h);
		// 设置视频最大时长值
		textTotal.setText(formatLongToTimeStr(mediaPlayer.getDuration()));
		mediaPlayer.start();
		handler.post(updateSeekBar);
		hideInfoView();
	}

	/**
	 * The playback percentage is compared with the previous call: the third unchanged call shows
	 * loading once, and any change hides it. Calls at position 0 are skipped, and while paused
	 * only the counter is updated.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp.getCurrentPosition() != 0) {
			float newProgressl = ((float) mp.getCurrentPosition()) / mp.getDuration() * 100;
			if (oldProgressl == newProgressl) {
				progresslCount++;
			} else {
				progresslCount = 0;
			}
			if (!isPause && progresslCount == 3) {
				showBufferView();
			} else if (!isPause && progresslCount == 0) {
				isBuffering = false;
				hideInfoView();
			}
			oldProgressl = newProgressl;
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS, truncating to whole seconds: 3725000 becomes 01:02:05.
	 * Hours are padded to two digits but not capped.
	 */
	private String formatLongToTimeStr(int timeMs) {
		int hour = 0;
		int minute = 0;
		int second = timeMs / 1000;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String hStr;
		if (hour < 10) {
			hStr = "0" + (hour);
		} else {
			hStr = "" + (hour);
		}
		String mStr;
		if (minute < 10) {
			mStr = "0" + minute;
		} else {
			mStr = "" + minute;
		}
		String sStr;
		if (second < 10) {
			sStr = "0" + second;
		} else {
			sStr = "" + second;
		}

		return hStr + ":" + mStr + ":" + sStr;
	}

	/**
	 * prepare() blocks until the stream is ready; success sets isPlaySucess, and failure is only
	 * logged, so TimeoutThread reports it later.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			VodPlayerActivity.this.isPlaySucess = false;
			try {
				mediaPlayer.prepare();
				VodPlayerActivity.this.isPlaySucess = true;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(TAG, "error2 = " + e);
			}
		}
	}

	/**
	 * 用来控制播放超时
	 */
	class TimeoutThread extends Thread {
		/**
		 * Cleared by stopAllThread, so a superseded timer does not close the screen after a switch
		 * or close.
		 */
		private boolean isRunning = false;

		@Override
		public void run() {
			isRunning = true;
			try {
				// Reports a timeout after 20 s unless prepare() has succeeded; an interrupt ends
				// the sleep early and the check still runs.
				sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!isPlaySucess && isRunning) {
				LogUtil.error(TAG, "error3");
				sendMessage(MSG_TIME_OUT);
			}
		}
	}

	/**
	 * Nulls the field after release, so a second call does nothing.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Resets the size and prepared flags so that both must be reported again before playback
	 * starts.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Flags both workers to stop and drops them; a null field throws on access and the empty catch
	 * swallows it, so calling before the threads exist, or twice, has no effect.
	 */
	private void stopAllThread() {
		try {
			timeoutThread.isRunning = false;
			timeoutThread = null;
		} catch (Exception e) {
		}
		try {
			getDataThread.isRunning = false;
			getDataThread = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 when per-UID traffic counting is unsupported; otherwise it returns the device's
	 * total received bytes in KB, which the TimerTask turns into a rate.
	 */
	public long getUidRxBytes() {
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo("com.vellatro.livevideo", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		long rxBytes = TrafficStats.getUidRxBytes(ai.uid);
		return (rxBytes == TrafficStats.UNSUPPORTED) ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
	}

	/**
	 * 向上移动焦点
	 */
	private void focusMoveUp() {
		// focusArea 2 is the episode row and 3 the region row; moving up from the regions returns
		// focus to the episodes.
		if (focusArea == 3) {
			focusArea = 2;
			flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
		}
	}

	/**
	 * 向下移动焦点
	 */
	private void focusMoveDown() {
		// Focus can enter the region row only when there is more than one video.
		if (videoList != null && videoList.size() > 1) {// 单个视频时屏蔽
			if (focusArea == 2) {
				focusArea = 3;
				flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
			}
		}
	}

	/**
	 * 向左移动焦点
	 */
	private void focusMoveLeft() {
		// The episode index is 1-based: (page-1)*50 + (region-1)*10 + column, with 10 episodes per
		// region and 5 regions per page. Stepping left from 51 (page 2, region 1, column 1) gives
		// page 1, region 5, column 10, which is 50; index 1 stays where it is.
		if (focusArea == 2) {
			int line2CurrentDrama = (line3CurrPage - 1) * 50 + (line3Column - 1) * 10 + line2Column;
			if (line2CurrentDrama > 1) {
				if (line2Column == 1) {
					line2Column = 10;
					if (line3Column == 1) {
						line3Column = 5;
						line3CurrPage--;
					} else {
						line3Column--;
					}
				} else {
					line2Column--;
				}
			}
		} else if (focusArea == 3) {
			// In the region row, moving left selects the previous region and puts episode focus on
			// its first entry.
			if (line3CurrPage > 1 || line3Column > 1) {
				line2Column = 1;
				if (line3Column == 1) {
					line3Column = 5;
					line3CurrPage--;
				} else {
					line3Column--;
				}

			}
		}
		flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
	}

	/**
	 * 向右移动焦点
	 */
	private void focusMoveRight() {
		if (focusArea == 2) {
			// Moves right only while the index is below the list size, so the last episode is a
			// stop; the wrapping is the reverse of focusMoveLeft.
			int index = (line3CurrPage - 1) * 50 + (line3Column - 1) * 10 + line2Column;
			if (index < videoList.size()) {
				if (line2Column == 10) {
					line2Column = 1;
					if (line3Column == 5) {
						line3Column = 1;
						line3CurrPage++;
					} else {
						line3Column++;
					}
				} else {
					line2Column++;
				}
			}
		} else if (focusArea == 3) {
			// The region number is (page-1)*5 + region column, and it advances only while another
			// region exists.
			if ((line3CurrPage - 1) * 5 + line3Column < regionList.size()) {
				line2Column = 1;
				if (line3Column == 5) {
					line3Column = 1;
					line3CurrPage++;
				} else {
					line3Column++;
				}
			}
		}
		flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
	}

	/**
	 * 显示点播综艺视频的分集
	 * @param isGetDiversitySuccess true:获取综艺点播成功;false:获取综艺点播失败
	 */
	private void createDiversityView(boolean isGetDiversitySuccess) {
		// Builds videoList from the specialList stored by the data thread, flattening each group's
		// vl entries and tagging each with the group's ai value as vrsAlbumId. On failure or an
		// empty result, one entry holding the current name and URL is used and the episode caption
		// is hidden. It then splits the list into regions of ten and focuses the entry for
		// movieUrl.
		if (!isGetDiversitySuccess) {
			videoList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("t", movieName);
			map.put("u", movieUrl);
			videoList.add(map);
			line1Textinfo.setVisibility(View.GONE);// 不显示播放第几集
		} else {
			videoList = new ArrayList<Map<String, String>>();
			if (specialList == null) {
				// Without specialList nothing is built, and the episode rows stay empty.
				return;
			} else {
				if (this.getIntent().getExtras().getString("type").equals("3")) {
					for (int i = 0; i < specialList.size(); i++) {
						Map<String, Object> item = specialList.get(i);
						// For type 3, a null group stops the method before any rows are built.
						if (item == null) {
							return;
						}
						String vrsAlbumId = (String) item.get("ai");
						List<Map<String, String>> specialDiversityList = (List<Map<String, String>>)item.get("vl");
						for (int j = 0; j < specialDiversityList.size(); j++) {
							Map<String, String> diversityItem = specialDiversityList.get(j);
							diversityItem.put("vrsAlbumId", vrsAlbumId);
							videoList.add(diversityItem);
						}
					}
				} else {
					for (int i = 0; i < specialList.size(); i++) {
						Map<String, Object> item = specialList.get(i);
						String vrsAlbumId = (String) item.get("ai");
						List<Map<String, String>> specialDiversityList = (List<Map<String, String>>)item.get("vl");
						for (int j = 0; j < specialDiversityList.size(); j++) {
							Map<String, String> diversityItem = specialDiversityList.get(j);
							diversityItem.put("vrsAlbumId", vrsAlbumId);
							videoList.add(diversityItem);
						}
					}
				}
			}
		}
		LogUtil.trace(TAG, "videoList.size() = " + videoList.size());
		
		if (videoList == null || videoList.size() == 0) {
			videoList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("t", movieName);
			map.put("u", movieUrl);
			videoList.add(map);
			line1Textinfo.setVisibility(View.GONE);// 不显示播放第几集
		}

		// A single video needs no region row.
		if (videoList.size() == 1) {
			line3Region.setVisibility(View.GONE);
		}
		regionList = new ArrayList<Map<String, Integer>>();
		// Regions hold ten entries, and the last region takes the rest: 23 videos give 1-10, 11-20
		// and 21-23, while exactly 20 give 1-10 and 11-20.
		if (videoList.size() > 10) {
			int region_count = 0;
			if (videoList.size() % 10 == 0) {
				region_count = videoList.size() / 10;
			} else {
				region_count = videoList.size() / 10 + 1;
			}
			int end = 0;
			for (int i = 0; i < region_count; i++) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				int start = end + 1;
				if (i == region_count - 1) {
					end = videoList.size();
				} else {
					end += 10;
				}
				map.put("start", start);
				map.put("end", end);
				regionList.add(map);
			}
		} else {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("start", 1);
			map.put("end", videoList.size());
			regionList.add(map);
		}

		// Focus comes from the entry whose u equals movieUrl; i = 73 gives column 4, region 3,
		// page 2, which is index 74. The loop keeps the last match, and without any match the
		// previous focus values remain.
		for (int i = 0; i < videoList.size(); i++) {
			if (movieUrl.equals(videoList.get(i).get("u"))) {
				line2Column = i % 10 + 1;
				line3Column = i / 10 % 5 + 1;
				line3CurrPage = i / 50 + 1;
			}
		}
		focusArea = 2;
		this.flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
	}

	/**
	 * 刷新文字显示和highlight显示
	 * @param focusLine 焦点区行号
	 * @param line2Column 第2排列号
	 * @param line3Column 第3排列号
	 * @param line3CurrPage 第3排页码
	 */
	private void flushDramaView(int focusLine, int line2Column, int line3Column, int line3CurrPage) {
		// An index outside 1 to videoList.size() is rejected and the rows are left unchanged.
		// Otherwise it sets the caption, redraws the region buttons for the current page, gives
		// the focused button the focus image and, when focus is not on the region row, marks the
		// current region as selected.
		int index = (line3CurrPage - 1) * 50 + (line3Column - 1) * 10 + line2Column;
		if ((index - 1 < 0) || index > videoList.size()) {
			LogUtil.error(TAG, "index:" + index + " is not correct!");
			return;
		}
		String desc = videoList.get(index - 1).get("t");
		line1Textinfo.setText(desc);
		if (focusLine == 3) {
			line1Textinfo.setText("");// 第三排拥有焦点，不显示集数信息
		}
		// Regions shown on a page run from start to at most start+4; page 3 with 12 regions shows
		// 11 to 12.
		int start = (line3CurrPage - 1) * 5 + 1;
		int end = 0;
		if (start + 4 > (regionList.size())) {
			end = (regionList.size());
		} else {
			end = start + 4;
		}
		createLine3(start, end);
		if (focusLine == 2) {
			MovieEpisodeButton line2Button = (MovieEpisodeButton) line2Episode.getChildAt(line2Column - 1);
			if (line2Button != null) {
				line2Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_focus);
			}
		} else if (focusLine == 3) {
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt(line3Column - 1);
			if (line3Button != null) {
				line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_focus);
			}
		}
		if (focusLine != 3) {
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt(line3Column - 1);
			if (line3Button != null) {
				line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_selected);
				line3Button.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
			}
		}

	}

	/**
	 * 创建第三排组件布局
	 * @param start 起始分集数
	 * @param end 结束分集数
	 */
	private void createLine3(int start, int end) {
		// The five region buttons are created on the first call only and then reused by slot
		// (i-1)%5. isDivBuild is set inside createLine2, which this loop calls for the selected
		// region. Slots past end are hidden, and each redraw resets background and text colour
		// before flushDramaView adds highlights.
		if (!isDivBuild) {
			int width = buttonWidth * 2;
			int height = buttonHeight;
			FrameLayout.LayoutParams params;
			MovieEpisodeButton line3Button;
			for (int i = start; i <= start + 4; i++) {
				line3Button = new MovieEpisodeButton(this);
				params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = width * (i - start);
				line3Button.setSmitDiversityNameTextColor(Color.rgb(0, 0, 0));
				line3Button.setSmitDiversityNameWidth(width);
				line3Button.setSmitDiversityNameHeight(height);
				line3Button.setLayoutParams(params);
				line3Region.addView(line3Button, params);
			}
		}
		for (int i = start; i <= start + 4; i++) {
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt((i - 1) % 5);
			if (i > end) {
				line3Button.setVisibility(View.GONE);
			} else {
				Map<String, Integer> map = regionList.get(i - 1);
				int start1 = map.get("start");
				int end1 = map.get("end");
				String str = start1 + " - " + end1;
				line3Button.setVisibility(View.VISIBLE);
				line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_normal);
				line3Button.setSmitDiversityNameTextColor(Color.rgb(0, 0, 0));
				line3Button.setSmitDiversityNameText(str);
				line3Button.setSmitDiversityStart("" + start1);
				line3Button.setSmitDiversityEnd("" + end1);
				// Only the selected region fills the episode row.
				if (i == line3Column + (line3CurrPage - 1) * 5) {
					createLine2(start1, end1);
				}
			}
		}
	}

	/**
	 * 创建第二排组件布局
	 * @param start 起始分集数
	 * @param end 结束分集数
	 */
	private void createLine2(int start, int end) {
		// Ten episode buttons are created once, and slot (i-1)%10 then shows episode i; for region
		// 21-23, slots 0 to 2 show 21 to 23 and slots 3 to 9 are hidden. Each visible button gets
		// its number and the entry's t value.
		if (!isDivBuild) {
			int width = buttonWidth;
			int height = buttonHeight;
			FrameLayout.LayoutParams params;
			MovieEpisodeButton line2Button;
			for (int i = start; i <= start + 9; i++) {
				params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = width * (i - start);
				line2Button = new MovieEpisodeButton(this);
				line2Button.setSmitDiversityNameTextColor(Color.rgb(0, 0, 0));
				line2Button.setSmitDiversityNameWidth(width);
				line2Button.setSmitDiversityNameHeight(height);
				line2Button.setLayoutParams(params);
				line2Episode.addView(line2Button, params);
			}
			isDivBuild = true;
		}
		for (int i = start; i <= start + 9; i++) {
			MovieEpisodeButton line2Button = (MovieEpisodeButton) line2Episode.getChildAt((i - 1) % 10);
			if (i > end) {
				line2Button.setVisibility(View.GONE);
			} else {
				String desc = videoList.get(i - 1).get("t");
				line2Button.setVisibility(View.VISIBLE);
				line2Button.setSmitDiversityNameText(String.valueOf(i));
				line2Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_normal);
				line2Button.setSmitDiversityDesc(desc);
			}
		}
	}

	/**
	 * 点击分集，切换到所选视频
	 */
	private void clickInDiversity() {
		// Choosing the URL already playing only closes the panel. Otherwise the old workers are
		// flagged off and new ones started, analysis reruns for the new URL, and the player is
		// reset to idle so playMovie can set a new source. The progress tick is removed and the
		// screen returns to its paused start state.
		int dramaIndex = (line3CurrPage - 1) * 50 + (line3Column - 1) * 10 + line2Column;
		Map<String, String> map = videoList.get(dramaIndex - 1);
		if (map.get("u").equals(movieUrl)) {
			hideControlView2(true);
		} else {
			stopAllThread();
			movieUrl = map.get("u");
			analyzeMovieUrl();
			isPlaySucess = false;
			timeoutThread = new TimeoutThread();
			timeoutThread.start();
			getDataThread = new GetDataThread();
			getDataThread.start();
			showBufferView();
			mediaPlayer.reset();
			// Makes the next onCompletion get absorbed instead of closing the screen.
			isChangeVideo = true;
			handler.removeCallbacks(updateSeekBar);
			mIsVideoSizeKnown = false;
			mIsVideoReadyToBePlayed = false;
			textTotal.setText("00:00:00");
			isPause = true;
			linearTop.setVisibility(View.VISIBLE);
			isCtrl1Show = true;
			frameBottom.setVisibility(View.VISIBLE);
			isCtrl2Show = false;
			frameBottom2.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求点播综艺数据
	 */
	class GetDataThread extends Thread {
		/**
		 * Cleared by stopAllThread; a successful result from a stopped thread is then not posted.
		 */
		private boolean isRunning = false;

		@Override
		public void run() {
			try {
				isRunning = true;
				// Posts apik, mid and sid, parses the reply and stores specialList for
				// createDiversityView. Any exception, including a missing sourceId or type extra,
				// posts the error message instead. An empty sourceId or apik ends the thread
				// without posting anything.
				sleep(10);
				// 发送到服务器请求数据
				String sid = VodPlayerActivity.this.getIntent().getExtras().getString("sourceId");
				if (sid.equals("")) {// sourceId无效
					LogUtil.error(TAG, "没有可供播放的视频源");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					String apik = AuthUtil.getApik();
					if (apik != null && !"".equals(apik)) {
						map.put("apik", apik);
						map.put("mid", movieId);
						map.put("sid", sid);
						JSONObject jsonObj = new SyncHttpMannager().doSyncPostJson(HttpUrl.getUrl(HttpUrl.DiversityInfo), map);
						//解析数据
						diversityInfo = GetDiversityInfo.parse(jsonObj);
						//解析综艺分集列表
						specialList = (List<Map<String, Object>>)diversityInfo.get("al");
						List<Map<String, String>> videoList = new ArrayList<Map<String, String>>();
						if (VodPlayerActivity.this.getIntent().getExtras().getString("type").equals("3")) {
							for (int i = 0; i < specialList.size(); i++) {
								Map<String, Object> item = specialList.get(i);
								String vrsAlbumId = (String) item.get("ai");
								List<Map<String, String>> specialDiversityList = (List<Map<String, String>>)item.get("vl");
								for (int j = 0; j < specialDiversityList.size(); j++) {
									Map<String, String> diversityItem = specialDiversityList.get(j);
									diversityItem.put("vrsAlbumId", vrsAlbumId);
									videoList.add(diversityItem);
								}
							}
						} else {
							for (int i = 0; i < specialList.size(); i++) {
								Map<String, Object> item = specialList.get(i);
								String vrsAlbumId = (String) item.get("ai");
								List<Map<String, String>> specialDiversityList = (List<Map<String, String>>)item.get("vl");
								for (int j = 0; j < specialDiversityList.size(); j++) {
									Map<String, String> diversityItem = specialDiversityList.get(j);
									diversityItem.put("vrsAlbumId", vrsAlbumId);
									videoList.add(diversityItem);
								}
							}
						}
						if (isRunning) {
							sendMessage(MSG_GET_DATA_SUCCESS);
						}
					}
				}
			} catch (Exception exception) {
				sendMessage(MSG_GET_DATA_ERROR);
			}
		}
	}

	/**
	 * 接收关闭播放页面的广播
	 */
	private MyBroadcastReceiver receiver;

	/**
	 * Posts to the main-thread handler, so worker threads and WebView callbacks hand their results
	 * to the UI thread.
	 */
	private void sendMessage(int what) {
		handler.obtainMessage(what).sendToTarget();
		
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug(TAG, "intent.getAction()=" + intent.getAction());
			if ("live".equals(intent.getAction())) {
				isActivityClose = true;
				finish();
			}
		}
	}

	/**
	 * Detaching only shows a toast and does not call the superclass method, unlike onCamUsbAttach.
	 */
	@Override
	public void onCamUsbDetach() {
		Toast.makeText(this, R.string.toast_dongle_detached, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCamUsbAttach() {
		Toast.makeText(this, R.string.toast_dongle_attached, Toast.LENGTH_LONG).show();
		super.onCamUsbAttach();
	}

	/**
	 * Network changes are ignored on this screen; onCreate checks the network only once.
	 */
	@Override
	void onNetworkOk() {
	}

	@Override
	void onNetworkFail() {
	}
}
