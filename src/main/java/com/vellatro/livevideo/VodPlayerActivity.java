/*
 * A fullscreen video-on-demand player driven by remote-control keys. onCreate reads the title, id
 * and page address from the intent. A hidden WebView then resolves that address into a playable
 * stream, while worker threads enforce a 20-second timeout and fetch the episode list. Every
 * background result reaches the main thread as a message code on `handler`, which starts playback,
 * builds the episode menu, or shows a toast and finishes. Playback starts only once both the
 * prepared flag and the video-size flag are set; after that, `updateSeekBar` polls the position
 * every second. Key presses pause, seek and move through an episode grid addressed by page, range
 * column and episode column (50 episodes per page, 10 per range, 5 ranges per page).
 */
package com.vellatro.livevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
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

import com.vellatro.livevideo.net.GetDiversityInfo;
import com.vellatro.livevideo.net.JsManager;
import com.vellatro.livevideo.net.NewJSInterface;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.LogCat;
import com.vellatro.livevideo.tools.SmitTools;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;
import com.vellatro.livevideo.view.MovieEpisodeButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the MediaPlayer listener interfaces and the surface callback itself, so playMovie can
 * register `this` for every player event; the surface callbacks only log, because the display is
 * attached in playMovie.
 */
public class VodPlayerActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {

	/**
	 * Tag passed to LogCat.out and Log.e for the player and surface events.
	 */
	private static final String TAG = "test";

	/**
	 * Browser user-agent string applied to the analysis WebView in analyzeMovieUrl before its page
	 * loads.
	 */
	private final String IPAD_USERAGENT = "Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46+ (KHTML, like Gecko) Version/5.1 Mobile/9A310 Safari/7534.48.3";

	/**
	 * TextSeek shows the pending seek target, and TextInfo1 holds the buffering-speed text that
	 * speedhandler rewrites every half second.
	 */
	private TextView TextName, TextCurrent, TextTotal, TextSeek, TextInfo1;

	private FrameLayout FrameBottom, FrameBottom2;

	/**
	 * LinearProgress3 is the played-portion bar and LinearProgress2 the seek-preview bar; both get
	 * pixel widths proportional to the full track width, which is read from LinearProgress1.
	 */
	private LinearLayout LinearTop, LinearSeek, LinearContent, LinearProgress2,
			LinearProgress3;

	private WebView webAnalyze;

	// 播放地址
	private String m3u8Address = "";

	private Timer timer;

	private ImageView ImageInfo, LinearProgress1;

	// 是否不显示了 当设置true的时候隐藏
	private boolean isActivityClose = false;

	private String userId = "";

	private String movieName = "";

	private String movieId = "";

	private String movieUrl = "";

	private Context mContext;

	/**
	 * Built with this activity and exposed to the analysis page under the script name "smit".
	 */
	private NewJSInterface javascriptInterface = new NewJSInterface(this);

	/**
	 * The thread references below are cleared by stopallthread, which also sets each thread's
	 * isRunning flag to false so it posts nothing more.
	 */
	private TimeoutThread timeoutThread;

	private GetDataThread getdataThread;
	
	private HBThread hbThread;

	/**
	 * Reset to false at the start of playThread and set to true at the end of its run;
	 * TimeoutThread posts HANDLER_TIME_OUT only if the flag is still false after its 20-second
	 * wait.
	 */
	private boolean isPlaySucess = false;

	/**
	 * -1 means no seek is pending; otherwise it holds the target position in milliseconds, which
	 * pressingSeek accumulates across rapid presses.
	 */
	private int seekTime = -1;

	/**
	 * While isAnimRun is true, dispatchKeyEvent returns true without handling any key, so input is
	 * ignored until a show/hide animation ends.
	 */
	private boolean isCtrl1Show = true, isCtrl2Show = false, isAnimRun = false;

	/**
	 * Milliseconds that must pass after an arrow press before its delayed runnable may apply the
	 * seek.
	 */
	private static int START_SEEK_DELAY = 1800;

	private final boolean useLocalJs = true;

	/**
	 * Created in onCreate, given a data source only in playMovie, and released and set to null in
	 * onPause and onDestroy.
	 */
	private MediaPlayer mediaPlayer = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfacePlayer;

	/**
	 * Message codes posted through sendMessage and dispatched by `handler` on the main thread.
	 */
	private static final int HANDLER_DATA_SUCCESS = 0;
	private static final int HANDLER_DATA_ERROR = 1;
	private static final int HANDLER_NET_ERROR = 2;
	private static final int HANDLER_URL_ERROR = 3;
	private static final int HANDLER_ANALYZE_SUCCESS = 4;
	private static final int HANDLER_ANALYZE_ERROR = 5;
	private static final int HANDLER_TIME_OUT = 6;

	/**
	 * Counts arrow presses whose delayed runnables have not yet fired; each press adds one and
	 * each runnable removes one, so it also selects the growing seek step.
	 */
	private int seekbarPress = 0;
	/**
	 * mIsVideoSizeKnown and mIsVideoReadyToBePlayed must both be true before startVideoPlayback
	 * runs; doCleanUp and clickInDiversity clear them.
	 */
	private boolean isPause = false, isSeeking = false, isBuffering = false,
			mIsVideoSizeKnown = false, mIsVideoReadyToBePlayed = false;

	/**
	 * playCount is the number of consecutive one-second ticks in which the position advanced;
	 * arrow keys set it to -1 so the bar auto-hide count starts over.
	 */
	private int oldCurrent = 0, playCount = 0;

	// 每秒刷新播放进度
	@SuppressLint("UseValueOf")
	private Runnable updateSeekBar = new Runnable() {
		// Runs on the main thread, first posted by startVideoPlayback and then re-posted by itself
		// every 1000 ms; the chain ends once isActivityClose is true or clickInDiversity removes
		// the callback.
		public void run() {
			if (!isActivityClose) {
				int current = mediaPlayer.getCurrentPosition();

				// 再控制一次
				if (current > mediaPlayer.getDuration()) {
					current = mediaPlayer.getDuration();
				}

				TextCurrent.setText(formatLongToTimeStr(current));
				int pWidth = LinearProgress1.getWidth();
				// Bar width is position divided by duration times the track width; for example,
				// 30000 of 120000 ms on an 800 px track gives 200 px.
				float width = (float) current / mediaPlayer.getDuration()
						* pWidth;
				int intWidth = new Float(width).intValue();

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) LinearProgress3
						.getLayoutParams();
				params.width = intWidth;
				LinearProgress3.setLayoutParams(params);

				// 当不在拖动的时候进行判断
				if (current > oldCurrent && isSeeking == false
						&& (isPause == false || mediaPlayer.isPlaying())) {
					// 控制条不显示时需要判断加载页面
					if (current > oldCurrent) {
						playCount++;
					}
				} else {
					playCount = 0;
				}

				// 连续播放计数达到5时隐藏控制条
				if (isCtrl1Show && playCount >= 5) {
					hideControlView(false);
				}

				// Two advancing ticks are taken as proof that playback resumed, so the buffering
				// overlay and its flag are cleared.
				if (playCount >= 2) {
					// 开始播放后隐藏加载提醒
					isBuffering = false;
					hideInfoView();
				}
				oldCurrent = current;

				// Self-rescheduling keeps the one-second cadence; the isActivityClose check at the
				// top stops it after the activity closes.
				handler.postDelayed(updateSeekBar, 1000);
			}
		}
	};

	public VodPlayerActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both window settings are applied before setContentView, which requestWindowFeature
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_vod_player);

		mContext = this;

		new JsManager().readJSFormWeb(this);
		initView();

		// Hides the bars at once and shows the loading spinner; the lines further down then set
		// the bars visible again in a paused state.
		hideControlView(true);
		showBufferView();

		// The player stays idle here; its data source is set only after the stream address is
		// resolved.
		mediaPlayer = new MediaPlayer();
		surfaceHolder = surfacePlayer.getHolder();
		surfaceHolder.addCallback(this);

		// 获取系统流量，每0.5秒执行一次
		timer = new Timer();
		// Starts the traffic sampler immediately and repeats every 500 ms on the Timer thread;
		// onPause and onDestroy cancel it.
		timer.schedule(task, 0, 500);

		// Any of these extras may be null when the activity is started without them.
		userId = getIntent().getStringExtra("userId");
		movieName = getIntent().getStringExtra("movieName");
		movieId = getIntent().getStringExtra("movieId");
		movieUrl = getIntent().getStringExtra("movieUrl");

		// 未传入参数时使用测试播放地址
		boolean isTesting = true;
		// Only when all four extras are missing are fixed sample values substituted, so the screen
		// can run on its own.
		if (isTesting) {
			if (userId == null && movieName == null && movieId == null
					&& movieUrl == null) {
				// 优酷
				userId = "420447";
				movieName = "初代吸血鬼";
				movieId = "L81187";
				movieUrl = "http://v.youku.com/v_show/id_XNjE2OTQ0MTI4.html";// 视频地址
			}
		}

		LogCat.e("movieUrl=" + movieUrl);

		// Starts in a paused-looking state with both main bars shown and the episode panel hidden;
		// the ticks in updateSeekBar hide the bars once playback advances.
		isPause = true;
		LinearTop.setVisibility(View.VISIBLE);
		isCtrl1Show = true;
		FrameBottom.setVisibility(View.VISIBLE);
		isCtrl2Show = false;
		FrameBottom2.setVisibility(View.GONE);

		// Registered for the "live" action; onDestroy unregisters it.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("live");
		registerReceiver(receiver, filter);

		// 再分析视频地址
		if (SmitTools.isNetworkConnected(this)) {
			// With a network, address resolution, the 20-second timeout and the episode fetch all
			// run in parallel; without one, the handler shows a toast and finishes.
			analyzeMovieUrl();

			timeoutThread = new TimeoutThread();
			timeoutThread.start();
			// 加载数据
			getdataThread = new GetDataThread();
			getdataThread.start();
		} else {
			sendMessage(HANDLER_NET_ERROR);
		}

		// The heartbeat runs only when UserFeedback.useFeedback is set; any earlier heartbeat
		// thread is told to stop before a new one starts.
		if(UserFeedback.useFeedback){
			if (hbThread != null) hbThread.isRunning = false;
			hbThread = new HBThread();
			hbThread.start();// 开启心跳
		}
	}

	/**
	 * Leaving the foreground tears everything down and finishes, so the player never resumes.
	 * stopallthread runs a second time when feedback is on, but its null references just hit the
	 * swallowed catches.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		stopallthread();

		releaseMediaPlayer();
		doCleanUp();

		isActivityClose = true;

		timer.cancel();
		
		if(UserFeedback.useFeedback){
			stopallthread();
		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. The rest repeats the onPause teardown,
		// which is harmless: releaseMediaPlayer checks for null, and Timer.cancel may be called
		// more than once.
		unregisterReceiver(receiver);
		
		stopallthread();

		releaseMediaPlayer();
		doCleanUp();

		isActivityClose = true;

		timer.cancel();

		finish();
	}

	private MyBroadcastReceiver receiver;

	/**
	 * Looks up every view the player touches, including the three episode-menu containers whose
	 * fields are declared further down.
	 */
	private void initView() {

		TextName = (TextView) findViewById(R.id.text_name);
		TextCurrent = (TextView) findViewById(R.id.text_current);
		TextTotal = (TextView) findViewById(R.id.text_total);
		TextSeek = (TextView) findViewById(R.id.text_seek);
		TextInfo1 = (TextView) findViewById(R.id.text_info_1);

		LinearTop = (LinearLayout) findViewById(R.id.linear_top);
		LinearSeek = (LinearLayout) findViewById(R.id.linear_seek);
		LinearContent = (LinearLayout) findViewById(R.id.linear_content);
		LinearProgress1 = (ImageView) findViewById(R.id.image_progress_1);
		LinearProgress2 = (LinearLayout) findViewById(R.id.linear_progress_2);
		LinearProgress3 = (LinearLayout) findViewById(R.id.linear_progress_3);
		LinearContent = (LinearLayout) findViewById(R.id.linear_content);

		FrameBottom = (FrameLayout) findViewById(R.id.frame_bottom);
		FrameBottom2 = (FrameLayout) findViewById(R.id.frame_bottom2);
		ImageInfo = (ImageView) findViewById(R.id.image_info);
		webAnalyze = (WebView) findViewById(R.id.web_analyze);

		surfacePlayer = (SurfaceView) this.findViewById(R.id.surface_player);

		line2ViewDiversity = (LinearLayout) findViewById(R.id.movie_line2_diversity);
		line3ViewDiversityArea = (LinearLayout) findViewById(R.id.movie_line3_diversity_area);
		line1CurrentDiversityInfo = (TextView) findViewById(R.id.movie_line1_current_diversity_info);
	}

	/**
	 * Only ACTION_DOWN events are interpreted; other actions and unmapped keys go to the default
	 * dispatch, and while an animation runs, every event is consumed unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;

		if (!isAnimRun) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				// MENU toggles the episode panel, but not while a seek is pending.
				case KeyEvent.KEYCODE_MENU:
					if (!isSeeking) {
						if (FrameBottom2.getVisibility() == View.VISIBLE) {
							hideControlView2(false);
						} else {
							showControlView2(true);
						}

					}
					break;

				// BACK closes the episode panel first; otherwise it resumes a paused, prepared
				// video; otherwise it closes the player.
				case KeyEvent.KEYCODE_BACK:
					if (isCtrl2Show) {
						hideControlView2(false);
					} else if (isPause && mIsVideoReadyToBePlayed) {
						hideControlView(false);
						isPause = false;
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						mediaPlayer.start();
					} else {
						isActivityClose = true;
						finish();
					}
					break;

				// Up and down only move within the episode panel and do nothing while it is
				// hidden.
				case KeyEvent.KEYCODE_DPAD_UP:
					if (FrameBottom2.getVisibility() == View.VISIBLE) {
						dramaMoveUp();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (FrameBottom2.getVisibility() == View.VISIBLE) {
						dramaMoveDown();
					}
					break;

				// With the panel hidden, the first left press only reveals the bottom bar, and
				// later presses seek backward; the right key mirrors this.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (FrameBottom2.getVisibility() == View.VISIBLE) {
						dramaMoveLeft();
					} else{
						if (!isCtrl1Show) {
							playCount = -1;
							showControlView(false);
						} else {
							pressingSeek(false);
						}
					}
					break;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (FrameBottom2.getVisibility() == View.VISIBLE) {
						dramaMoveRight();
					} else  {
						if (!isCtrl1Show) {
							playCount = -1;
							showControlView(false);
						} else {
							pressingSeek(true);
						}
					}
					break;

				// In the panel, confirm switches episode only while the focus is on the episode
				// row (row 2); outside it, confirm toggles pause, and resuming also requires the
				// video to be prepared.
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (!isSeeking) {
						if (FrameBottom2.getVisibility() == View.VISIBLE) {
							if (dramaRow == 2) {
								clickInDiversity();
							}
						} else {
							if (!isPause && mediaPlayer.isPlaying()) {
								isPause = true;
								mediaPlayer.pause();

								showControlView(true);
								showPauseView();
							} else if (isPause && mIsVideoReadyToBePlayed) {
								hideControlView(false);
								isPause = false;
								mediaPlayer.start();
							}
						}
					}
					break;

				default:
					result = super.dispatchKeyEvent(event);
					break;
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
		}

		return result;
	}

	// 停止按键一段时间后自动跳转并播放
	@SuppressLint("UseValueOf")
	private void pressingSeek(boolean isRight) {

		// Seeking is refused until startVideoPlayback has written a real duration into TextTotal.
		if (TextTotal.getText().equals("00:00:00")) {
			return;
		}

		isSeeking = true;
		showControlView(false);
		hideInfoView();
		// The first press of a burst starts from the clamped current position; later presses build
		// on the pending target.
		if (seekTime == -1) {
			int current = mediaPlayer.getCurrentPosition();
			if (current > mediaPlayer.getDuration()) {
				current = mediaPlayer.getDuration();
			}

			seekTime = current;
		}

		int seekStep = 10;
		// Step grows with presses still pending: 0 to 5 gives 10 s, 6 to 9 gives 15 s, 10 to 19
		// gives 20 s, 20 to 24 gives 30 s, 25 to 29 gives 45 s, 30 to 34 gives 60 s, and 35 or
		// more gives 120 s.
		if (seekbarPress >= 35) {
			seekStep = 120;
		} else if (seekbarPress >= 30) {
			seekStep = 60;
		} else if (seekbarPress >= 25) {
			seekStep = 45;
		} else if (seekbarPress >= 20) {
			seekStep = 30;
		} else if (seekbarPress >= 10) {
			seekStep = 20;
		} else if (seekbarPress > 5) {
			seekStep = 15;
		}

		if (isRight) {
			showSeek(true);
			seekTime += seekStep * 1000;
			// 不超过最大值
			if (seekTime > mediaPlayer.getDuration()) {
				seekTime = mediaPlayer.getDuration();
			}
		} else {
			showSeek(false);
			seekTime -= seekStep * 1000;
			// 不低于0
			if (seekTime < 0) {
				seekTime = 0;
			}
		}
		int pWidth = LinearProgress1.getWidth();
		float width = (float) seekTime / mediaPlayer.getDuration() * pWidth;
		int intWidth = new Float(width).intValue();

		LinearProgress2.setVisibility(View.VISIBLE);
		LinearSeek.setVisibility(View.VISIBLE);
		TextSeek.setText(formatLongToTimeStr(seekTime));

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) LinearProgress2
				.getLayoutParams();
		params.width = intWidth;
		LinearProgress2.setLayoutParams(params);

		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) LinearSeek
				.getLayoutParams();

		// Places the time bubble over the preview end using integer arithmetic; with a 1000 px
		// track and a 500 px preview, 1196*28/1280 = 26, minus 1 is 25, plus 999*500/1000 = 499,
		// for a margin of 524.
		params1.leftMargin = (pWidth + 196) * 28 / 1280 - 1 + (pWidth - 1) * intWidth / pWidth;
		LinearSeek.setLayoutParams(params1);

		seekbarPress++;

		// Each press posts its own delayed runnable; only the one that brings seekbarPress to zero
		// applies the seek, so a burst of presses becomes one seek about 1.8 s after the last
		// press.
		FrameBottom.postDelayed(new Runnable() {
					public void run() {
						if (!isActivityClose) {
							seekbarPress--;
							if (seekbarPress < 0) {
								seekbarPress = 0;
							}
							// The final runnable hides the preview, shows the spinner, starts
							// playback and seeks. Resetting seekTime to -1 makes the next burst
							// start from the real position again.
							if (seekbarPress <= 0) {
								LinearProgress2.setVisibility(View.GONE);
								LinearSeek.setVisibility(View.GONE);
								hideInfoView();
								showBufferView();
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

	/**
	 * Shows the direction icon without the loading animation and hides the speed text, leaving
	 * only the icon in the overlay.
	 */
	private void showSeek(boolean isRight) {
		ImageInfo.setAnimation(null);
		if (isRight) {
			ImageInfo.setImageResource(R.drawable.vod_player_seek_right);
		} else {
			ImageInfo.setImageResource(R.drawable.vod_player_seek_left);
		}

		TextInfo1.setVisibility(View.GONE);
		LinearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears isBuffering, so later hide calls are allowed to remove the pause icon.
	 */
	private void showPauseView() {
		isBuffering = false;
		
		ImageInfo.setAnimation(null);

		ImageInfo.setImageResource(R.drawable.vod_player_pause);
		TextInfo1.setVisibility(View.GONE);
		LinearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting isBuffering keeps the overlay visible through hideControlView; only updateSeekBar,
	 * onBufferingUpdate or showPauseView clear it again.
	 */
	private void showBufferView() {
		isBuffering = true;
		ImageInfo.setImageResource(R.drawable.vod_player_loading);
		Animation animationLoad = AnimationUtils.loadAnimation(this,
				R.anim.vod_player_loading);
		ImageInfo.setAnimation(animationLoad);

		TextInfo1.setVisibility(View.VISIBLE);
		LinearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the icon and overlay but not isBuffering; callers that mean playback resumed reset
	 * that flag themselves.
	 */
	private void hideInfoView() {
		ImageInfo.setAnimation(null);
		ImageInfo.setImageDrawable(null);
		TextInfo1.setVisibility(View.GONE);
		LinearContent.setVisibility(View.GONE);
	}

	/**
	 * Does nothing if the bottom bar is already marked shown. It hides the top bar and shows only
	 * the bottom one, either at once or by a slide-in animation that blocks keys until it ends.
	 */
	private void showControlView(boolean now) {

		if (!isCtrl1Show) {
			isCtrl1Show = true;

			LinearTop.setVisibility(View.GONE);
			FrameBottom.setVisibility(View.VISIBLE);
			if (now) {
				isAnimRun = false;
				LinearContent.setVisibility(View.VISIBLE);
			} else {
				Animation animationBottomIn = AnimationUtils.loadAnimation(this,
						R.anim.vod_player_bottom_in);

				animationBottomIn
						.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								isAnimRun = false;
								LinearContent.setVisibility(View.VISIBLE);
							}
						});

				isAnimRun = true;
				FrameBottom.startAnimation(animationBottomIn);
			}
		}
	}

	/**
	 * Same pattern for the episode panel: it does nothing if already shown, and the animated path
	 * keeps isAnimRun true until the slide-in ends.
	 */
	private void showControlView2(boolean now) {
		if (!isCtrl2Show) {
			isCtrl2Show = true;

			FrameBottom2.setVisibility(View.VISIBLE);
			if (now) {
				isAnimRun = false;
			} else {
				Animation animationBottomIn = AnimationUtils.loadAnimation(this,
						R.anim.vod_player_bottom_in);

				animationBottomIn
						.setAnimationListener(new Animation.AnimationListener() {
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
				FrameBottom2.startAnimation(animationBottomIn);
			}
		}
	}

	/**
	 * Also clears isPause, so hiding the bars counts as leaving the paused state. In the animated
	 * path, the overlay is removed after 120 ms unless buffering, and the views become GONE only
	 * when the slide-out ends.
	 */
	private void hideControlView(boolean now) {
		if (isCtrl1Show) {
			isPause = false;
			isCtrl1Show = false;

			if (now) {
				isAnimRun = false;
				LinearTop.setVisibility(View.GONE);

				if (FrameBottom.getVisibility() == View.VISIBLE) {
					FrameBottom.setVisibility(View.GONE);
				}
				
				if (!isBuffering) {
					LinearContent.setVisibility(View.GONE);
				}
			} else {
				ImageInfo.postDelayed(new Runnable() {
					public void run() {
						if (!isBuffering) {
							hideInfoView();
							LinearContent.setVisibility(View.GONE);
						}
					}
				}, 120);

				Animation animationTopOut = AnimationUtils.loadAnimation(this,
						R.anim.vod_player_top_out);

				Animation animationBottomOut = AnimationUtils.loadAnimation(
						this, R.anim.common_bottom_out);
				animationBottomOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
						LinearTop.setVisibility(View.GONE);

						if (FrameBottom.getVisibility() == View.VISIBLE) {
							FrameBottom.setVisibility(View.GONE);
						}
					}
				});

				
				isAnimRun = true;
				if (FrameBottom.getVisibility() == View.VISIBLE) {
					FrameBottom.startAnimation(animationBottomOut);
				}
				

			}

		}
	}

	/**
	 * Hides the episode panel either at once or after a slide-out, during which isAnimRun blocks
	 * keys.
	 */
	private void hideControlView2(boolean now) {
		if (isCtrl2Show) {
			isCtrl2Show = false;

			if (now) {
				isAnimRun = false;
				FrameBottom2.setVisibility(View.GONE);
			} else {
				Animation animationBottomOut = AnimationUtils.loadAnimation(
						this, R.anim.common_bottom_out);
				animationBottomOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimRun = false;
						FrameBottom2.setVisibility(View.GONE);
					}
				});

				isAnimRun = true;
				FrameBottom2.startAnimation(animationBottomOut);
			}
		}
	}

	/**
	 * A null or empty page address ends the screen through HANDLER_URL_ERROR. Otherwise the hidden
	 * WebView gets scripting, the user agent, navigation limits and the "smit" interface, and then
	 * loads the analysis page.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
	@SuppressWarnings("deprecation")
	private void analyzeMovieUrl() {
		if (movieUrl == null || movieUrl.length() <= 0) {
			sendMessage(HANDLER_URL_ERROR);
		} else {
			m3u8Address = "";
			webAnalyze.getSettings().setJavaScriptEnabled(true);
			webAnalyze.getSettings().setPluginState(WebSettings.PluginState.ON);

			webAnalyze.getSettings().setUserAgentString(IPAD_USERAGENT);
			webAnalyze.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 仅在本页面内打开本地解析页面，脚本接口只对其开放
					if (isLocalAnalyzePage(url)) {
						view.loadUrl(url);
					}
					return true;
				}
			});

			webAnalyze.addJavascriptInterface(javascriptInterface, "smit");

			// Both downloaded files must exist and be non-empty before the copy in app storage is
			// used; otherwise the copy bundled in assets is loaded.
			File jsFile = new File("/data/data/com.vellatro.livevideo/padanalyse.js");
			File htmlFile = new File("/data/data/com.vellatro.livevideo/pad.html");
			if (jsFile.exists() && htmlFile.exists() && jsFile.length() > 0
					&& htmlFile.length() > 0) {
				LogCat.w("本地加载 file:///data/data/com.vellatro.livevideo/pad.html");
				webAnalyze
						.loadUrl("file:///data/data/com.vellatro.livevideo/pad.html");
			} else {
				LogCat.w("网络加载 file:///android_asset/pad.html");
				webAnalyze.loadUrl("file:///android_asset/pad.html");
			}
		}
	}

	private boolean isLocalAnalyzePage(String url) {
		return url != null
				&& (url.startsWith("file:///android_asset/")
						|| url.startsWith("file:///data/data/com.vellatro.livevideo/"))
				&& !url.contains("..");
	}

	/**
	 * Posts to the main thread, where the WebView must be driven. Backslashes are escaped before
	 * quotes so the added escapes are not doubled; a'b becomes a\'b. A null address becomes the
	 * text "null".
	 */
	public void initPage() {
		handler.post(new Runnable() {
			public void run() {
				try {
					// 转义引号和反斜杠，避免地址破坏脚本字符串
					String jsUrl = String.valueOf(movieUrl).replace("\\", "\\\\").replace("'", "\\'");
					webAnalyze.loadUrl("javascript:init_page('" + jsUrl
							+ "')");
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Only the url decides the outcome, and status is just logged; the result is passed through
	 * sendMessage, so this may be called from any thread.
	 */
	public void getUrl(boolean status, String url) {
		LogCat.e("getUrl: status = " + status + " & url = " + url);
		if (url != null && url.length() > 0) {
			m3u8Address = url;

			sendMessage(HANDLER_ANALYZE_SUCCESS);
		} else {
			sendMessage(HANDLER_ANALYZE_ERROR);
		}

	}

	/**
	 * Configures the player and then runs the blocking prepare() on playThread; any failure here
	 * or in prepare posts HANDLER_TIME_OUT, which reports the error and closes the screen.
	 */
	private void playMovie() {
		LogCat.out(TAG, "playMovie: m3u8MovieUrl = " + m3u8Address);
		try {

			mediaPlayer.setDataSource(m3u8Address);

			mediaPlayer.setDisplay(surfaceHolder);

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);

			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnCompletionListener(this);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			new playThread().start();
		} catch (Exception e) {
			e.printStackTrace();
			LogCat.e("error1 = " + e);
			sendMessage(HANDLER_TIME_OUT);
		}

	}

	// ======================
	// SurfaceHolder.Callback
	// ======================
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width, final int height) {
		// The surface callbacks only log; the holder was already obtained in onCreate and is
		// attached in playMovie.
		LogCat.out(TAG, "surfaceChanged");
	}

	public void surfaceCreated(final SurfaceHolder holder) {
		LogCat.out(TAG, "surfaceCreated");
	}

	public void surfaceDestroyed(final SurfaceHolder holder) {
		LogCat.out(TAG, "surfaceDestroyed");
	}

	// =========================
	// OnVideoSizeChangedListener
	// =========================
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		// Zero dimensions are ignored. Either this callback or onPrepared may come first, so each
		// checks both flags and whichever arrives second starts playback.
		LogCat.out(TAG, "onVideoSizeChanged");
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	// ===============
	// OnPreparedListener
	// ===============
	public void onPrepared(final MediaPlayer mediaplayer) {
		// Marks the player prepared; playback waits until a valid size has also been reported.
		LogCat.out(TAG, "onPrepared");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	// =================
	// OnSeekComplete
	// =================

	public void onSeekComplete(final MediaPlayer mp) {
		LogCat.out(TAG, "onSeekComplete");
	}

	// =================
	// OnCompletionListener
	// =================
	public void onCompletion(final MediaPlayer mp) {
		
		// A completion while isChangeVideo is set only clears the flag; any other completion
		// closes the player.
		LogCat.out(TAG, "onCompletion");
		if(isChangeVideo){
			isChangeVideo = false;
		}else{
			LogCat.w("播放完成");
			isActivityClose = true;
			
			finish();
		}
	}

	private int mVideoWidth;
	private int mVideoHeight;
	private boolean isChangeVideo;

	/**
	 * Fits the surface to 1280 wide or 720 high, for example 1920x1080 gives 1280x720. It then
	 * shows the duration, starts the player and begins the one-second progress loop.
	 */
	private void startVideoPlayback() {
		LogCat.e("startVideoPlayback");

		float s = 1;

		float realS = mVideoWidth / mVideoHeight;
		int w, h;
		if (realS > s) {
			w = 1280;
			h = mVideoHeight * w / mVideoWidth;
		} else {
			h = 720;
			w = mVideoWidth * h / mVideoHeight;
		}
		surfaceHolder.setFixedSize(w, h);

		// 总时间
		TextTotal.setText(formatLongToTimeStr(mediaPlayer.getDuration()));
		mediaPlayer.start();
		isChangeVideo = false;
		handler.post(updateSeekBar);
		hideInfoView();
	}

	private float oldProgressl = 0;

	private int progresslCount = 0;

	/**
	 * Ignores the percent argument and instead tracks position as a percentage of duration. Three
	 * identical readings in a row show the spinner (once, since only exactly 3 matches), and any
	 * change hides it; paused playback and position 0 are skipped.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp.getCurrentPosition() != 0) {
			float newProgressl = (float) mp.getCurrentPosition()
					/ mp.getDuration() * 100;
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
	 * Created on the main thread, so every code sent through sendMessage is handled there. The
	 * data codes build the episode menu; the error codes show a toast and finish, and the analysis
	 * and timeout failures are also reported with the sourceId extra.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// 线程调用
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_DATA_SUCCESS:
				createDiversityView(true);
				break;
			case HANDLER_DATA_ERROR:
				createDiversityView(false);
				break;
			case HANDLER_NET_ERROR:
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
						.show();

				finish();
				break;
			case HANDLER_URL_ERROR:
				Toast.makeText(getApplicationContext(), "播放地址无效",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HANDLER_ANALYZE_SUCCESS:
				playMovie();
				break;
			case HANDLER_ANALYZE_ERROR:
				Toast.makeText(getApplicationContext(), "播放地址解析失败",
						Toast.LENGTH_SHORT).show();
				new UserFeedback().sendParseErrorMessage(VodPlayerActivity.this, getIntent().getStringExtra("sourceId"), movieId, movieUrl);
				finish();
				break;
			case HANDLER_TIME_OUT:
				Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT)
						.show();
				new UserFeedback().sendParseErrorMessage(VodPlayerActivity.this, getIntent().getStringExtra("sourceId"), movieId, movieUrl);
				finish();
				break;
			}

		}
	};

	// 格式化输出时间
	private String formatLongToTimeStr(int l) {
		// Turns milliseconds into zero-padded HH:MM:SS; 3725000 ms is 3725 s, which becomes 62 min
		// 5 s and then 1 h 2 min 5 s, giving "01:02:05".
		int hour = 0;
		int minute = 0;
		int second = l / 1000;

		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}

		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		String strHour = "" + hour;
		if (strHour.length() == 1) {
			strHour = "0" + strHour;
		}
		String strMinute = "" + minute;
		if (strMinute.length() == 1) {
			strMinute = "0" + strMinute;
		}
		String strSecond = "" + second;
		if (strSecond.length() == 1) {
			strSecond = "0" + strSecond;
		}
		return strHour + ":" + strMinute + ":" + strSecond;
	}

	/**
	 * The null check makes repeated calls from onPause and onDestroy do nothing.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Clears the size and prepared flags so a later prepare must report both again before playback
	 * starts.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Waits 20 one-second sleeps, with interrupts only logged, and then posts a timeout unless
	 * playThread has finished or stopallthread has cleared isRunning.
	 */
	class TimeoutThread extends Thread {
		private boolean isRunning = false;

		public void run() {
			isRunning = true;
			for (int i = 0; i < 20; i++) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
			}

			if (!isPlaySucess) {
				if (isRunning) {
					LogCat.e("error3");
					sendMessage(HANDLER_TIME_OUT);
				}
			}
		}
	}

	/**
	 * prepare() blocks, which is why it runs here rather than on the main thread; isPlaySucess is
	 * cleared at the start so the timeout watcher sees a fresh attempt.
	 */
	class playThread extends Thread {
		@Override
		public void run() {
			super.run();
			isPlaySucess = false;

			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				LogCat.e("error2 = " + e);
				sendMessage(HANDLER_TIME_OUT);
			}
			isPlaySucess = true;
		}
	}
	
	/**
	 * Sends a heartbeat with the movie id every UserFeedback.hbTime seconds; the flag check after
	 * each sleep stops the beat once stopallthread has run, and the loop then exits.
	 */
	class HBThread extends Thread{
		
		private boolean isRunning = false;
		
		@Override
		public void run() {
			isRunning = true;
			
			while (isRunning) {
				for(int i = 0; i < UserFeedback.hbTime; i++){// 心跳
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(isRunning){// 发送心跳
					new UserFeedback().heartBeat(VodPlayerActivity.this, "0", VodPlayerActivity.this.movieId);
				}
			}
		}
		
	}
	
	/**
	 * Fetches the episode list for the sourceId extra and flattens each album's "vl" entries into
	 * one list, tagging each with the album's "ai". A missing extra, null list or parse failure is
	 * caught and sent as HANDLER_DATA_ERROR, which builds a one-item menu.
	 */
	class GetDataThread extends Thread{
		
		private boolean isRunning = false;
		
		@Override
		public void run() {
			super.run();
			try {
				isRunning = true;
				sleep(10);
				
				String sid = VodPlayerActivity.this.getIntent().getExtras().getString("sourceId");
				if(sid.equals("")){
					LogCat.e("没有可供播放的视频源");
				}else{
					HashMap<String, String> args = new HashMap<String, String>();
					String apik = Utils.getDeviceAuth(mContext);
					// Without a device key the thread returns without any message, so no episode
					// menu is built.
					if (apik==null||"".equals(apik)) {
						return;// 未取得apik则不加载剧集
					}
					args.put("apik", apik);
					args.put("mid", movieId);
					args.put("sid", sid);
					
					String result = WebServiceManage.get(args, 18);
					
					// specialList is the field that createDiversityView later flattens again on
					// the main thread, tagging the same item maps with vrsAlbumId a second time.
					diversityInfo = GetDiversityInfo.parse(result);
					specialList = (List<Map<String, Object>>) diversityInfo.get("al");
					
					diversityList = new ArrayList<Map<String,String>>();
					
					if(VodPlayerActivity.this.getIntent().getExtras().getString("type").equals("3")){//综艺
						for (int i = 0; i < specialList.size(); i++) {
							Map<String, Object> specialItem = specialList.get(i);
							
							String vrsAlbumId = (String) specialItem.get("ai");
							List<Map<String,String>> specialDiversityList = (List<Map<String,String>>) specialItem.get("vl");
							
							for (int j = 0; j < specialDiversityList.size(); j++) {
								Map<String,String> diversityItem = specialDiversityList.get(j);
								diversityItem.put("vrsAlbumId", vrsAlbumId);
								diversityList.add(diversityItem);
							}
						}
					}else{
						for (int i = 0; i < specialList.size(); i++) {
							Map<String, Object> specialItem = specialList.get(i);
							
							String vrsAlbumId = (String) specialItem.get("ai");
							List<Map<String,String>> specialDiversityList = (List<Map<String,String>>) specialItem.get("vl");
							
							for (int j = 0; j < specialDiversityList.size(); j++) {
								Map<String,String> diversityItem = specialDiversityList.get(j);
								diversityItem.put("vrsAlbumId", vrsAlbumId);
								diversityList.add(diversityItem);
							}
						}
					}
					
					// Success is posted only if stopallthread has not cleared the flag, so a fetch
					// started for an earlier episode does not rebuild the menu.
					if(isRunning){
						sendMessage(HANDLER_DATA_SUCCESS);
					}
				}
				
				} catch (Exception e) {
					sendMessage(HANDLER_DATA_ERROR);
				}
		}
	}
	
	/**
	 * Threads are not interrupted; each sees its cleared flag at its next check. A null reference
	 * throws inside its own try, and the catch ignores it, so calling this twice is harmless.
	 */
	private void stopallthread(){
		try {
			timeoutThread.isRunning = false;
			timeoutThread = null;
		} catch (Exception e) {
		}
		
		try {
			getdataThread.isRunning = false;
			getdataThread = null;
		} catch (Exception e) {
		}
		
		try {
			hbThread.isRunning = false;
			hbThread = null;
		} catch (Exception e) {
		}
	}

	// 上次统计的接收流量(KB)
	private long old_KB = 0;

	/**
	 * old_KB of 0 means no earlier sample, so the first tick reports 0. Later ticks double the
	 * half-second difference into KB/s; 1000 KB then 1300 KB gives 300, reported as 600.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			/*
			 * 每0.5秒统计一次，乘以2换算为KB/s
			 */
			long total_KB = getUidRxBytes();
			long setp_KB = 0;
			if (old_KB == 0) {
				setp_KB = 0;
			} else {
				setp_KB = total_KB - old_KB;
			}
			old_KB = total_KB;// 保存下来

			Message msg = new Message();
			msg.what = 0;
			msg.obj = setp_KB * 2;
			speedhandler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread. Rates below 1024 show as KB/s and others as MB/s with one decimal,
	 * so 1536 shows as "1.5MB/s)"; the closing parenthesis completes the fixed prefix.
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("rawtypes")
	private Handler speedhandler = new Handler() {
		/**
		 * 在主线程更新缓冲速度显示
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				long s_KB = (Long) msg.obj;
				String skbString;
				if (s_KB < 1024) {
					skbString = s_KB + "KB/s)";
				} else {
					float speed = (float) s_KB / 1024f;
					DecimalFormat df = new DecimalFormat("#.0");
					skbString = "" + df.format(speed) + "MB/s)";
				}
				TextInfo1.setText("缓冲中... (" + skbString);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up this package's uid only to test whether per-uid counting is supported, returning 0
	 * if not; otherwise it returns the device-wide received total in KB.
	 */
	public long getUidRxBytes() {
		PackageManager pm = this.getPackageManager(); // 打开一个包管理器
		ApplicationInfo ai = null;
		try {

			ai = pm.getApplicationInfo("com.vellatro.livevideo", 0x0001); // 获取本应用的包信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		long value = TrafficStats.getUidRxBytes(ai.uid);
		if (value == TrafficStats.UNSUPPORTED) {
			return 0L;
		} else {
			// 返回设备总接收流量(KB)
			value = TrafficStats.getTotalRxBytes() / 1024;
			return value;
		}

	}

	// 默认剧集菜单行高
	private int dramaRow = 2;// 当前行高2，3（3为选集行）

	/**
	 * dramaRow is 2 on the episode row and 3 on the range row. The three positions are 1-based,
	 * and the episode index is (page - 1) * 50 + (range column - 1) * 10 + episode column; page 2,
	 * range 3, column 4 is episode 74.
	 */
	private int dramaLine2Column = 1;// 剧集行焦点

	private int dramaLine3Column = 1;// 选集行焦点

	private int dramaLine3Page = 1;// 默认选集行当前页

	private static final int DRAMA_REGION_LINE = 3;

	private static final int EPISODE_POSITION = 2;// 当前视频剧集所在位置

	// 选集行显示个数为5，剧集行显示个数为10，50集为一页
	private List<Map<String, Object>> specialList = null;// 专辑列表
	/**
	 * specialList holds album maps whose "ai" is the album id and whose "vl" is its episode list;
	 * each episode map has "t" as title and "u" as page address.
	 */
	private Map<String, Object> diversityInfo = null;// 剧集信息
	/**
	 * One map per group of 10 episodes, holding the 1-based "start" and "end" episode numbers.
	 */
	List<Map<String, Integer>> line3 = null; // 选集列表

	private List<Map<String, String>> diversityList = null; // 剧集列表

	private static final int MAX_DRAMA_NUM_PER_PAGE = 10;// 每行最大剧集数

	private static final int DIVERSITY_NAME_WIDTH = 120;// 电影列表名称宽度
	private static final int DIVERSITY_NAME_HEIGHT = 80;// 电影列表名称高度

	private LinearLayout line2ViewDiversity = null;// 电影剧集列表布局
	private LinearLayout line3ViewDiversityArea = null;// 电影选集列表布局
	private TextView line1CurrentDiversityInfo = null;// 第一行当前剧集显示
	
	/**
	 * Set by createLine2 on its first run, so the five range buttons and ten episode buttons are
	 * added to their layouts only once and are relabelled afterwards.
	 */
	private boolean isDivBuild = false;

	/**
	 * Moves only from the range row back to the episode row, keeping every column.
	 */
	private void dramaMoveUp() {
		if (dramaRow == 3)// 当前为选集行,处理焦点切换
		{
			dramaRow-- ;
			flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
		}
	}

	/**
	 * The range row is reachable only from the episode row and only with at least two episodes.
	 */
	private void dramaMoveDown() {
		if (diversityList != null && diversityList.size() > 1 && (dramaRow == 2))// 剧集大于等于2集才能够向下，从剧集行到选集行
		{
			dramaRow++;
			flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
		}
	}

	private void dramaMoveLeft() {
		if (diversityList == null) {
			return;
		}
		if (dramaRow == 2) {
			// Moves back one episode, but not before episode 1. Column 1 wraps to 10 of the
			// previous range, and range 1 wraps to range 5 of the previous page; episode 51
			// becomes episode 50.
			int line2CurrentDrama = (dramaLine3Page - 1) * 50
					+ (dramaLine3Column - 1) * MAX_DRAMA_NUM_PER_PAGE + dramaLine2Column;
			if (line2CurrentDrama > 1) {
				// 剧集行向左减一，到达第一个时切换到前一个选集
				if (dramaLine2Column == 1) {
					dramaLine2Column = 10;

					if (dramaLine3Column == 1) {
						dramaLine3Column = 5;
						//向左翻页
						dramaLine3Page-- ;
					} else {
						dramaLine3Column-- ;
					}
				} else {
					dramaLine2Column-- ;
				}

			}
		} else if (dramaRow == 3) {
			// On the range row, moving left selects the previous range, crossing back a page from
			// range 1, and resets the episode column so that range's first episode is highlighted.
			if (dramaLine3Page > 1 || dramaLine3Column > 1) {
				dramaLine2Column = 1;
				if (dramaLine3Column == 1) {
					dramaLine3Column = 5;
					//返回到前一个页面
					dramaLine3Page-- ;
				} else {
					//向左移动一列
					dramaLine3Column-- ;
				}
			}
		}
		flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
	}

	// 方向键右，剧集列表移动
	// 1、判断当前行列是否可以向右移动；2、不可以移动，不作处理；可以移动，按下一格预览
	private void dramaMoveRight() {
		// Episode-row moves go forward while the current index is below the list size, wrapping
		// column 10 to 1 and range 5 to 1 on the next page; range-row moves go forward while the
		// range ordinal is below line3.size().
		if (dramaRow == 2) {
			int line2CurrentDrama = (dramaLine3Page - 1) * 50
					+ (dramaLine3Column - 1) * MAX_DRAMA_NUM_PER_PAGE + dramaLine2Column;
			if (line2CurrentDrama < diversityList.size()) {
				// 剧集行移动加载方向键事件
				if (dramaLine2Column == 10) {
					dramaLine2Column = 1;
					
					if (dramaLine3Column == 5) {
						dramaLine3Column = 1;
						//下次分页
						dramaLine3Page++ ;
					} else {
						dramaLine3Column++ ;
					}
				} else {
					dramaLine2Column++ ;
				}
			}
		} else if (dramaRow == 3) { // 选集行移动加载方向键事件
			if ((dramaLine3Page - 1) * 5 + dramaLine3Column < line3
					.size()) {
				dramaLine2Column = 1;
				if (dramaLine3Column == 5) {
					dramaLine3Column = 1;
					//进入下一个页面
					dramaLine3Page++ ;
				} else {
					//向右移动一列
					dramaLine3Column++ ;
				}

			}
		}
		flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
	}

	/**
	 * On failure, or when no episodes result, the list becomes a single item built from the
	 * current title and address, and the current-episode line is hidden. With a null specialList
	 * it returns after emptying the list, leaving the menu unbuilt.
	 */
	private void createDiversityView(boolean isGetDiversitySuccess) {
		if (!isGetDiversitySuccess) {
			diversityList = new ArrayList<Map<String, String>>();
			Map<String, String> map0 = new HashMap<String, String>();
			map0.put("t", movieName);
			map0.put("u", movieUrl);
			diversityList.add(map0);
			line1CurrentDiversityInfo.setVisibility(View.GONE);
		} else {
			diversityList = new ArrayList<Map<String, String>>();
			if(specialList == null){
				return;
			}
			if(getIntent().getExtras().getString("type").equals("3")){// 综艺
				for (int i = 0; i < specialList.size(); i++) {
					Map<String, Object> specialItem = specialList.get(i);
					if(specialItem == null){
						return;
					}
					String vrsAlbumId = (String) specialItem.get("ai");
					List<Map<String,String>> specialDiversityList = (List<Map<String,String>>) specialItem.get("vl");
					
					for (int j = 0; j < specialDiversityList.size(); j++) {
						Map<String,String> diversityItem = specialDiversityList.get(j);
						diversityItem.put("vrsAlbumId", vrsAlbumId);
						diversityList.add(diversityItem);
					}
				}
			}else{
				for (int i = 0; i < specialList.size(); i++) {
					Map<String, Object> specialItem = specialList.get(i);
					
					String vrsAlbumId = (String) specialItem.get("ai");
					List<Map<String,String>> specialDiversityList = (List<Map<String,String>>) specialItem.get("vl");
					
					for (int j = 0; j < specialDiversityList.size(); j++) {
						Map<String,String> diversityItem = specialDiversityList.get(j);
						diversityItem.put("vrsAlbumId", vrsAlbumId);
						diversityList.add(diversityItem);
					}
				}
			}
		}
		
		if(diversityList == null || diversityList.size() == 0){
			diversityList = new ArrayList<Map<String, String>>();
			Map<String, String> map0 = new HashMap<String, String>();
			map0.put("t", movieName);
			map0.put("u", movieUrl);
			diversityList.add(map0);
			line1CurrentDiversityInfo.setVisibility(View.GONE);
		}
		
		if (diversityList.size() == 1) {//如果总供选择地址只一个，就没有选集列表
			line3ViewDiversityArea.setVisibility(View.GONE);
		}
		
		int start = 0;
		int end = 0;
		line3 = new ArrayList<Map<String, Integer>>();
		
		// 计算选集范围表
		if (diversityList.size() > MAX_DRAMA_NUM_PER_PAGE) {
			int i = 0;
			// Ranges are built by rounding up; 23 episodes give 3 ranges, 1-10, 11-20 and 21-23,
			// with the last one cut at the list size. Ten or fewer episodes give a single range.
			if (diversityList.size() % MAX_DRAMA_NUM_PER_PAGE == 0) {
				i = diversityList.size() / MAX_DRAMA_NUM_PER_PAGE;
			} else {
				i = (int) (diversityList.size() / MAX_DRAMA_NUM_PER_PAGE) + 1;
			}
			
			for (int page = 0; page < i; page++) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				
				start = end + 1 ;
				end += MAX_DRAMA_NUM_PER_PAGE;
				
				if (page == i - 1) {
					end = diversityList.size();
				}
				
				map.put("start", start);
				map.put("end", end);
				line3.add(map);
			}
		} else {// 剧集小于10 直接添加到选集里
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("start", 1);
			map.put("end", diversityList.size());
			line3.add(map);
		}
		
		// 判断当前剧集所在位置，以便默认定位
		for (int i = 1; i <= diversityList.size(); i++) {// 搜寻剧集
			// The last entry whose address equals the playing one sets the focus; episode 74 gives
			// column 4, range (73 / 10) % 5 + 1 = 3 and page 2.
			if(this.movieUrl.equals(diversityList.get(i - 1).get("u"))){// 找到播放剧集地址
				this.dramaLine2Column = (i - 1) % MAX_DRAMA_NUM_PER_PAGE + 1 ;
				this.dramaLine3Column = ((i - 1) / 10) % 5 + 1;
				this.dramaLine3Page = (i - 1) / 50 + 1;
			}
		}
		
		dramaRow = 2;
		flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
	}

	/**
	 * The title comes from the focus fields, which every caller passes as the arguments.
	 * Relabelling the buttons resets their backgrounds, so the focus background is applied
	 * afterwards to the focused button.
	 */
	private void flushDramaView(int row, int line2Column, int line3Column, int line3Page) {
		//计算出当前剧集索引，由选集页、选集列和剧集列换算
		int line2CurrentDrama = (dramaLine3Page - 1) * 50
				+ (dramaLine3Column - 1) * MAX_DRAMA_NUM_PER_PAGE + dramaLine2Column;
		
		String desc = diversityList.get(line2CurrentDrama-1).get("t");// 获取描述
		line1CurrentDiversityInfo.setText(desc);
		
		if (row == 3){// 当前在选集行，第一行（当前播放集数）不显示
			line1CurrentDiversityInfo.setText("");
		}
		
		// Shows up to five ranges per page; with 3 ranges on page 1, start is 1 and end is min(5,
		// 3) = 3.
		int start = (line3Page - 1) * 5 + 1;
		
		int end = 0;
		if (start + 4 > line3.size()) {
			end = line3.size();
		} else {
			end = start + 4;
		}
		
		// 修改当前选择焦点
		createLine3(start, end);// 创建3行定位
		
		// 重置选框，修改当前选框选择
		if (row == 2) {
			MovieEpisodeButton line2ItemView = (MovieEpisodeButton) line2ViewDiversity.getChildAt(line2Column - 1);
			line2ItemView.setSmitDiversityBackgroundResource(R.drawable.movie_info_button_focus);
			
		} else if (row == 3) {
			MovieEpisodeButton line3itemView = (MovieEpisodeButton) line3ViewDiversityArea.getChildAt(line3Column - 1);
			line3itemView.setSmitDiversityBackgroundResource(R.drawable.movie_info_button_focus);
		}
	}

	@SuppressWarnings("deprecation")
	private void createLine3(int start, int end) {
		// On the first build, five range buttons are added; each range ordinal i then maps to
		// child (i - 1) % 5.
		if(!isDivBuild){
			for (int i = start; i <= start + 4; i++) {
				MovieEpisodeButton line3ItemView = new MovieEpisodeButton(this);
				
				LinearLayout.LayoutParams line3ItemViewLayoutParams = new LinearLayout.LayoutParams(
						VideoTools.px2dip(this, 3 * 80), VideoTools.px2dip(this, 80));
				line3ItemView.setSmitDiversityNameTextSize(24);
				line3ItemView.setSmitDiversityNameTextColor(Color.rgb(0x86, 0x95, 0x9f));
				line3ItemView.setSmitDiversityNameWidth(VideoTools.px2dip(this, 2 * DIVERSITY_NAME_WIDTH));
				line3ItemView.setSmitDiversityNameHeight(VideoTools.px2dip(this, DIVERSITY_NAME_HEIGHT));
				line3ItemView.setLayoutParams(line3ItemViewLayoutParams);
				line3ViewDiversityArea.addView(line3ItemView, line3ItemViewLayoutParams);
			}
		}
		
		for (int i = start; i <= start + 4; i++) {
			MovieEpisodeButton line3ItemView = (MovieEpisodeButton) line3ViewDiversityArea.getChildAt((i - 1) % 5);
             // Buttons past the last range are hidden. The others get a "start - end" label, and
             // the selected range also rebuilds the episode row.
             if (i > end){
                line3ItemView.setVisibility(View.GONE);// 隐藏多余的按钮
             }else{
				Map<String, Integer> map = line3.get(i - 1);
				int start1 = map.get("start");
				int end1 = map.get("end");
				
				String name = start1 + " - " + end1;
				
				line3ItemView.setVisibility(View.VISIBLE);
				line3ItemView.setSmitDiversityBackgroundResource(R.drawable.movie_info_episode_name_bg);
				line3ItemView.setSmitDiversityNameText(name);// 按钮显示描述
				line3ItemView.setSmitDiversityStart(start1 + "");
				line3ItemView.setSmitDiversityEnd(end1 + "");
				
				if (i == dramaLine3Column + (dramaLine3Page - 1) * 5) {// 创建剧集
					createLine2(start1, end1);
				}
             }
		}
	}

	@SuppressWarnings("deprecation")
	private void createLine2(int start, int end) {
		// Ten episode buttons are created once; episode i uses child (i - 1) % 10, is labelled
		// with its 1-based number and carries its "t" title.
		LinearLayout.LayoutParams line2ItemViewLayoutParams;

		MovieEpisodeButton line2ItemView;
		
		// 剧集按钮只创建一次，共10个
		if(!isDivBuild){
			for (int i = start; i <= start + 10 - 1; i++) {
				line2ItemViewLayoutParams = new LinearLayout.LayoutParams(
						VideoTools.px2dip(this, DIVERSITY_NAME_WIDTH),
						VideoTools.px2dip(this, DIVERSITY_NAME_HEIGHT));
				line2ItemView = new MovieEpisodeButton(this);
				
				line2ItemView.setSmitDiversityNameTextSize(24);
				line2ItemView.setSmitDiversityNameTextColor(Color.rgb(0x86, 0x95, 0x9f));
				line2ItemView.setSmitDiversityNameWidth(VideoTools.px2dip(this, DIVERSITY_NAME_WIDTH));
				line2ItemView.setSmitDiversityNameHeight(VideoTools.px2dip(this, DIVERSITY_NAME_HEIGHT));
				line2ItemView.setLayoutParams(line2ItemViewLayoutParams);
				line2ViewDiversity.addView(line2ItemView, line2ItemViewLayoutParams);
			}
			
			isDivBuild = true;
			
		}
		
		for (int i = start; i <= start + 10 - 1; i++) {
             line2ItemView = (MovieEpisodeButton) line2ViewDiversity.getChildAt((i - 1)% 10);
             
             // Episodes past the range end are hidden; for range 21-23, children 0 to 2 show "21",
             // "22" and "23", and the rest are hidden.
             if (i > end){
                line2ItemView.setVisibility(View.GONE);// 隐藏多余的按钮
             }else{
				String desc = this.diversityList.get(i - 1).get("t");
				line2ItemView.setVisibility(View.VISIBLE);
				line2ItemView.setSmitDiversityNameText((i) + "");
				line2ItemView.setSmitDiversityBackgroundResource(R.drawable.movie_diversity_name_background);
				line2ItemView.setSmitDiversityDesc(desc);// 按钮显示描述
             }
		}
	}

	// 点击切换剧集
	private void clickInDiversity() {
		// 取得被点击值
		int line2CurrentDrama = (dramaLine3Page - 1) * 50 
				+ (dramaLine3Column - 1) * MAX_DRAMA_NUM_PER_PAGE + dramaLine2Column;
		
		// Choosing the playing episode just closes the panel. Any other choice restarts
		// resolution, the timeout, the data fetch and the heartbeat for the new address; it also
		// resets the player so playMovie can set a new source. That reset runs on the main thread
		// before the handler can deliver the resolved address.
		Map<String, String> map = this.diversityList.get(line2CurrentDrama - 1);
		
		if (map.get("u").equals(this.movieUrl)) {
			hideControlView2(true);
		} else {
			stopallthread();
			this.movieUrl = map.get("u");
			
			/**
			 * 重新分析url
			 */
			analyzeMovieUrl();
			isPlaySucess = false;
			timeoutThread = new TimeoutThread();
			timeoutThread.start();
			
			// 加载数据
			getdataThread = new GetDataThread();
			getdataThread.start();
			
			if(UserFeedback.useFeedback){
				hbThread = new HBThread();
				hbThread.start();// 开启心跳
			}
			
			//加载loading画面
			showBufferView();
			
			//播放器重置
			mediaPlayer.reset();
			
			//标记为切换视频
			this.isChangeVideo = true;
			
			//停止updateSeekBar
			handler.removeCallbacks(updateSeekBar);
			
			// 初始化所有播放进度 计时器参数
			mIsVideoSizeKnown = false;
			mIsVideoReadyToBePlayed = false;
			
			TextTotal.setText("00:00:00");
			
			isPause = true;
			LinearTop.setVisibility(View.VISIBLE);
			isCtrl1Show = true;
			FrameBottom.setVisibility(View.VISIBLE);
			isCtrl2Show = false;
			FrameBottom2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any broadcast with the "live" action closes this player.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogCat.e("intent.getAction()="+intent.getAction());
			if("live".equals(intent.getAction())){
				VodPlayerActivity.this.isActivityClose = true;
				VodPlayerActivity.this.finish();
				
			}
		}
	}
	
	/**
	 * Routes the code to `handler`, which was created on the main thread, so worker threads and
	 * the main thread can call it alike.
	 */
	private void sendMessage(int what){
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

}
