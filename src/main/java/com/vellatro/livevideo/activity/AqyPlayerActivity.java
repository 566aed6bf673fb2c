/*
 * Plays one video of a series through QiyiVideoPlayer on a key-driven screen, with overlays for
 * seeking, volume and buffering, and a four-row menu: skip setting, definitions, episodes, and
 * ranges of ten episodes. onCreate starts GetDataThread to fetch the episode list, and onResume
 * creates the player. The player callbacks then start playback, supply definitions and intro/outro
 * times, and drive the once-a-second MSG_PLAY_TIME and updateSeekBar loops. Background threads
 * reach the views only by posting message codes to mHandler on the main looper. Resume positions,
 * keyed by title, and the skip flag persist in the spFlag preferences, and atLastToDo saves, stops
 * fetching, releases the player and finishes.
 */
package com.vellatro.livevideo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.video.player.IVideoStateListener;
import com.velreren.video.player.QiyiVideoPlayer;
import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.IPlaybackInfo;
import com.velreren.video.player.error.ErrorType;
import com.velreren.video.player.error.ISdkError;
import com.velreren.video.player.project.ui.ICountDownTimeProvider;
import com.velreren.video.utils.LogUtils;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.rhaiqiyi.AnimationImageView;
import com.vellatro.tools.rhaiqiyi.GetDiversityInfo;
import com.vellatro.tools.rhaiqiyi.MovieEpisodeButton;
import com.vellatro.tools.rhaiqiyi.MyIPlaybackInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Much of the state below is plain fields shared between main-thread callbacks and the worker
 * threads defined near the end; the workers write specialList and diversityInfo, then hand control
 * back through mHandler messages.
 */
@SuppressLint("DefaultLocale")
public class AqyPlayerActivity extends BaseActivity {
	
	private static final String TAG = 
			AqyPlayerActivity.class.getName();
	
	/**
	 * Posted by GetDataThread after a fetch; the error case drives up to three delayed retries
	 * before falling back to a one-entry episode list.
	 */
	private static final int MSG_GET_DATA_ERROR = 0x0001;
	private static final int MSG_GET_DATA_SUCCESS = 0x0002;
	
	/**
	 * Posted from onPlaybackBitStreamSelected once the player has picked a definition; its handler
	 * rebuilds the setting and definition rows from mBitStreamList.
	 */
	private static final int MSG_RHQIYI_ISOK = 0x0005;
	/**
	 * Posted by the delayed runnable in showVoiceView when no newer volume press is pending.
	 */
	private static final int MSG_HIDE_VOICE = 0x0006;
	/**
	 * Posted by BeginThread about a second after preparation, when a saved resume position exists
	 * for the title.
	 */
	private static final int MSG_RHQIYI_BEGIN = 0x0007;
	
	/**
	 * Self-rescheduling ticks: the ad countdown refreshes its label every second until
	 * stopAdCountDown removes it, and the play-time tick repeats every second while a player
	 * exists.
	 */
	private static final int MSG_AD_COUNTDOWN = 100;
	private static final int MSG_PLAY_TIME = 101;
	
	/**
	 * Menu rows numbered from the top of the panel; focusMoveUp lowers the value one row at a time
	 * down to FOCUS_LINE_SETTING and focusMoveDown raises it up to FOCUS_LINE_REGION.
	 */
	private static final int FOCUS_LINE_SETTING = 0;
	private static final int FOCUS_LINE_STREAM = 1;
	private static final int FOCUS_LINE_EPISODE = 2;
	private static final int FOCUS_LINE_REGION = 3;
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Milliseconds of quiet after the last seek or volume key before the pending seek is applied
	 * or the volume bar is hidden.
	 */
	private static int START_SEEK_DELAY = 1800;
	
	/**
	 * Labels for the definitions the menu can show. onBitStreamListReady drops any definition
	 * without an entry here, so mBitStreamList and the definition row hold only these four kinds,
	 * and createLine1 uses the value as button text.
	 */
	private static final HashMap<Definition, String> DEFINITION_NAMES = new HashMap<Definition, String>() {
		private static final long serialVersionUID = 1L;
		{
            put(Definition.DEFINITON_HIGH, "\u9ad8\u6e05");
            put(Definition.DEFINITON_720P, "720P");
            put(Definition.DEFINITON_1080P, "1080P");
            put(Definition.DEFINITON_4K, "4K");
        }
    };
	
	// Loading
	private FrameLayout viewAll; 
	private AnimationImageView loadingImage;
	private LinearLayout loadingImageLinear;
	private TextView loadingName;
	private TextView loadingSpeed;
	private LinearLayout linearTop;
	private LinearLayout linearSeekNameTime;
	private FrameLayout processFrameLayout;
	private TextView textName;
	private TextView textNameTop;
	private TextView textName_jmmc;
	private LinearLayout textNameLinear;
	private ImageView text_name_image;
	private TextView textInfo1;
	private TextView textTotal;
	/**
	 * linearProgress1 is the full track; its measured width is the scale for the filled bar
	 * linearProgress3, whose width is set to the played fraction.
	 */
	private ImageView linearProgress1;
	private LinearLayout linearContent;
	private ImageView imageInfo;
	private LinearLayout linearProgress3;
	private FrameLayout progressLine;
	private FrameLayout frameBottom2;
	
	// 音量
	private FrameLayout voiceFrameLayout;
	/**
	 * voiceFrameLayout_greay is the full volume track whose layout height is the scale for
	 * voiceFrameLayout_blue, the filled part sized by showVoiceView.
	 */
	private FrameLayout voiceFrameLayout_blue;
	private FrameLayout voiceFrameLayout_greay;
	private FrameLayout voiceFrameLayout_sound;

	private AudioManager mAudioManager;
	
	/**
	 * Replaced on every refetch: the old thread gets isRunning false and an interrupt, then a new
	 * one starts. atLastToDo sets it to null, which also stops later refetches by RestartThread,
	 * onNewIntent and clickInDiversity, since they check for null.
	 */
	private GetDataThread getDataThread = null;
	
	/**
	 * While true, onKeyDown consumes the back, arrow, enter and menu keys without acting on them.
	 */
	private boolean isAd = false; //是否是广告
	/**
	 * Set by onMovieStart and cleared when another episode is chosen; arrow, enter and menu keys
	 * do nothing until the main content has started.
	 */
	private boolean isAllRight = false;
	
	/**
	 * Request parameters for the episode-list fetch (mid, type, source) and the three ids handed
	 * to MyIPlaybackInfo.getIPlaybackInfo for the player, all read from the intent in onCreate and
	 * onNewIntent.
	 */
	private String mid = "";
	private String type = "";
	private String intentVrsAlbumId = "";
	private String intentVrsVrsTvId = "";
	private String intentVrsVTvId = "";
	private String moveName = "";
	private String source = "";
	
	private int buttonWidth = 0;
	private int buttonHeight = 0;
	
	/**
	 * Created lazily in onResume and set to null by releaseMediaPlayer, so the next onResume after
	 * a release builds a new player for the current intent ids.
	 */
	private QiyiVideoPlayer mPlayer = null;
	
	/**
	 * SharedPreferences file holding the skip_titles_credits flag and, keyed by moveName, the
	 * resume position in milliseconds; videos with the same title share one entry.
	 */
	private String spFlag = "com.vellatro.rhqiyi_list";

	/**
	 * True while the definition row has been emptied for a new video; createLine1 clears it once a
	 * button exists, and flushStream(-1) leaves the row untouched while it is set.
	 */
	private boolean clearAllVrsAlbumFlag = false;
	
	/**
	 * Intro end and outro start in seconds from onHeaderTailerInfoReady; users multiply them by
	 * 1000 for the player's millisecond positions. A zero tailerTime turns off the early jump to
	 * the next episode.
	 */
	private int headerTime = 0;
	private int tailerTime = 0;
	
	private TextView mTxtAdTimer;
    private ICountDownTimeProvider mAdTimeProvider;

    private ViewGroup mVideoViewContainer;
    
	/**
	 * Bound to the main looper, so messages sent by GetDataThread and BeginThread are handled on
	 * the thread that may change views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_GET_DATA_ERROR:
				// netRestartCount is only incremented, so at most three retries happen over the
				// activity's life; each waits one second in RestartThread before a fresh
				// GetDataThread starts.
				if(netRestartCount < 3) {
					restartThread = new RestartThread(1);
					restartThread.start();
					netRestartCount ++;
				} else {
					// Fallback after the retries: the episode list holds just the current title
					// and id, and the definition row is repainted without focus.
					createDiversityView(false);
					flushStream(-1);
				}
				
				break;
			case MSG_GET_DATA_SUCCESS:
				// With the albums parsed by GetDataThread, flatten them into videoList and
				// regionList, then move menu focus to the episode now playing.
				createDiversityView(true);
				flashMenuFocus();
				
				break;
			case MSG_RHQIYI_ISOK:
				// After atLastToDo the lists are null and the activity is finishing, so a late
				// selection is only logged. Otherwise both rows are emptied first because
				// createLine0 and createLine1 add views without removing old ones.
				if(!isDoLastToDo) {
					line0Setting.removeAllViews();
					createLine0();
					line1Stream.removeAllViews();
					if(mButtonBitStreamList != null)
						mButtonBitStreamList.clear();
					createLine1();
					flushStream(-1);
					
					LogUtil.debug(TAG, "MSG_RHQIYI_ISOK : AqyPlayerActivity--" + isDoLastToDo);
				}
				else
					LogUtil.debug(TAG, "MSG_RHQIYI_ISOK : AqyPlayerActivity--" + "no-" + isDoLastToDo);
				
				break;
			case MSG_HIDE_VOICE:
				hideVoiceView();
				
				break;
			case MSG_RHQIYI_BEGIN:
				LogUtil.debug(TAG, "iqiyi_callback: MSG_RHQIYI_BEGIN: sp.getInt(moveName, 0) = " + sp.getInt(moveName, 0));
				LogUtil.debug(TAG, "iqiyi_callback: MSG_RHQIYI_BEGIN: headerTime = " + headerTime);
				// A saved resume position wins over the intro end; e.g. a stored 754000 starts at
				// 12:34, while no entry and headerTime 90 starts at 90000 ms.
				if (sp.getInt(moveName, 0) != 0)
					mPlayer.start(sp.getInt(moveName, 0));
				else
					mPlayer.start(headerTime * 1000);
				
				break;
			case MSG_AD_COUNTDOWN:
				mTxtAdTimer.setText(String.valueOf(mAdTimeProvider.getCountDownTime()));
                sendEmptyMessageDelayed(MSG_AD_COUNTDOWN, 1000);
                break;
                
			case MSG_PLAY_TIME:
                if (mPlayer != null) {
                    // While a seek is pending the label is left alone, so the seek target written
                    // by pressingSeek stays visible; the tick still re-posts itself.
                    if (!isSeeking) {
                        int curPos = mPlayer.getCurrentPosition();
                        int duration = mPlayer.getDuration();
                    
                        String strTime = getPlaybackTimeString(curPos);
                        strTime += " / ";
                        strTime += getPlaybackTimeString(duration);
                    
                        textTotal.setText(strTime);
                        LogUtil.debug(TAG, "MSG_PLAY_TIME ~ curPos = " + curPos + " ~ duration = " + duration + " ~ tailerTime = " + tailerTime);
                    
                        // List播放将要完成
                        if ((getSkipTitlesCredits()) && (tailerTime != 0) && (curPos >= tailerTime * 1000)) {
                            // With skipping on and the outro reached (e.g. tailerTime 2580
                            // triggers at position 2580000 ms), this does what onMovieComplete
                            // does: drop the saved position, clear the definition row and start
                            // the next episode.
                            try {
                                // 停止画面更新
                                LogUtil.debug(TAG, "onMovieComplete updateSeekBar");
    	            
                                mHandler.removeMessages(MSG_PLAY_TIME);
                            
                                if(sp == null)
                                    sp = context.getSharedPreferences(spFlag, 0);
                                if(sp.contains(moveName)) {
                                    sp.edit().remove(moveName).commit();
                                }
    	            
                                // Play Buffer View (Loading...)
                                showBufferView();
    	            
                                // 播放同一vrsAlbum下一集视频
                                mBitStreamList.clear();
                                mButtonBitStreamList.clear();
                                line1Stream.removeAllViews();
                                clearAllVrsAlbumFlag = true;
    	            
                                nextVideoStart();
                                // Leaves the switch without re-posting the tick; onMovieStart of
                                // the next video starts it again.
                                break;
                            }
                            catch (Exception e) {
                                LogUtil.debug(TAG, "------------" + "回调onMovieComplete--" + "错误-------" + e);
                                break;
                            }
                        }
                    }
                
                    // Re-posted unless the outro branch above broke out; the chain ends once
                    // mPlayer is null.
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY_TIME, 1000);
                }
				
				break;
			}
		}
	};
	
	/**
	 * -1 means no seek target. pressingSeek starts from the current position when it sees -1, the
	 * pause path fixes it at the paused position, and ThreadRunnable resets it after seeking.
	 */
	private int seekTime = -1;
	/**
	 * isCtrl1Show tracks the bottom progress panel and isCtrl2Show the menu panel; the show and
	 * hide methods act only when the flag differs from the requested state, so the flags must
	 * match what is on screen.
	 */
	private boolean isCtrl1Show = true;
	private boolean isCtrl2Show = false;
	/**
	 * Seek key presses not yet settled: pressingSeek adds one per press, each delayed
	 * ThreadRunnable run subtracts one, and the seek is applied when it reaches zero. Higher
	 * counts pick larger steps.
	 */
	private int seekbarPress = 0;
	private boolean isPause = false;
	private boolean isSeeking = false;
	private boolean isBuffering = false;
	/**
	 * Stall detector state for updateSeekBar: the last sampled position, consecutive advancing
	 * ticks and ticks without progress.
	 */
	private int oldCurrent = 0;
	private int playCount = 0;
	private int playStopCount = 0;
	/**
	 * Repeats once a second on mHandler while playing. When finishing, seeking or paused it stops
	 * without re-posting, and the seek and resume paths post it again; onMovieStart posts it only
	 * the first time.
	 */
	private Runnable updateSeekBar = new Runnable() {
		public void run() {
			LogUtil.debug(TAG, "updateSeekBar ~ start");

			if(isFinishing() || isSeeking || isPause) {
				playCount = 0;
			} else {
				int curPos = mPlayer.getCurrentPosition();
				int duration = mPlayer.getDuration();
				if (LogUtils.mIsDebug) {
				LogUtils.d(TAG, 
						"MSG_PLAY_TIME: " + 
						"curPos=" + curPos + 
						", duration=" + duration);
				}

				int current = getMoveNowTime(mPlayer);
				if(current > getMoveAllTime(mPlayer)) {
					current = getMoveAllTime(mPlayer);
				}
				
				// 更新进度条
				int pWidth = linearProgress1.getWidth();
				// Filled width is the played fraction of the track; e.g. 600000 of 2400000 ms on a
				// 1600 px track gives 400 px.
				float width = (float)current / (float)getMoveAllTime(mPlayer) * (float)pWidth;
				int intWidth = (int)(width);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearProgress3.getLayoutParams();
				params.width = intWidth;
				linearProgress3.setLayoutParams(params);
				linearProgress3.setVisibility(View.VISIBLE);
				
				// An unchanged position since the last tick counts as a stalled tick and resets
				// the advance count; a position moving forward counts as an advancing tick.
				if(current == oldCurrent) {
		        	playCount = 0;
		        	if(playCount == 0) {
		        		playStopCount ++;
		        	}
		        }else if(current > oldCurrent) {
			        playCount ++;
		        }
		        
		        // Two advancing ticks mean playback is flowing, so buffering is cleared and the
		        // bottom panel and center icon are hidden. Two stalled ticks show the buffering
		        // icon unless it is already up.
		        if(playCount >= 2) {
		        	playStopCount = 0;
		        	hideControlView(false);
		        	isBuffering = false;
		        	hideInfoView();
		        }
		        if(playStopCount >= 2 && !isBuffering) {
		        	showBufferView();
		        }
		        
		        oldCurrent = current;
				
		        mHandler.postDelayed(updateSeekBar, 1000);

		        LogUtil.debug(TAG, "updateSeekBar ~ end");
			}
		}
	};
	
	/**
	 * Previous total in KB. While it is zero the next sample reports 0, having no baseline; a
	 * failed read gives a total of 0 (-1 / 1024 truncates to 0), which becomes that baseline.
	 */
	private long old_KB = 0;
	/**
	 * Runs on the main looper through speedhandler, reading /proc/net/dev once a second and
	 * sending the KB received since the previous sample; it stops re-posting once the activity is
	 * finishing.
	 */
	Runnable task = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				long total_KB = getTotalReceivedBytes() / 1024;
				long setp_KB = 0;
				setp_KB =  total_KB - old_KB;
				if (old_KB == 0) {
					setp_KB = 0;
				}
				old_KB = total_KB;
				Message msg = new Message();
				msg.what = 0;
				msg.obj = setp_KB;
				speedhandler.sendMessage(msg);
				speedhandler.postDelayed(task, 1000);
			}
		}
	};

	/**
	 * Created during field initialization, so it is bound to the main looper like mHandler.
	 * Message 0 carries KB per second: under 1024 it shows whole KB, otherwise MB with one
	 * decimal, e.g. 1536 gives 1.5MB/s. The text closes the parenthesis opened in the prefix.
	 */
	@SuppressLint("HandlerLeak")
	private Handler speedhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					long s_KB = (Long)msg.obj;
					String skbString = "";
					if(s_KB < 1024) {
						skbString = s_KB + "KB/s)";
					} else {
						float speed = s_KB / 1024.0f;
						DecimalFormat df = new DecimalFormat("#.0");
						skbString = df.format(speed) + "MB/s)";
					}
	
					textInfo1.setText("缓冲中... (" + skbString);
					loadingSpeed.setText("缓冲中... (" + skbString);
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Fetch results: diversityInfo is the parsed response, specialList its al albums (each with ai
	 * id, an name and vl episodes), and videoList the flattened episodes with t title, v and vrs
	 * ids, plus the album id copied in.
	 */
	private Map<String, Object> diversityInfo = null;
	private List<Map<String, String>> videoList = null;
	private List<Map<String, Object>> specialList = null;
	
	private RestartThread restartThread;
	
	// 设置
	private TextView line0Name = null;
	private ImageView line0Image = null;
	private FrameLayout line0Setting = null;
	
	// 分辨率
	private FrameLayout line1Stream = null;
	
	// 选集
	private FrameLayout line2Episode = null;
	
	// 地区
	private FrameLayout line3Region = null;
	
	/**
	 * Menu focus: focusArea picks the row and the 1-based columns locate the cursor. line2Column
	 * is the episode within the shown range of ten, line3Column the range within a page of ten
	 * ranges, and line3CurrPage the page, so one page spans 100 episodes.
	 */
	private int focusArea = FOCUS_LINE_EPISODE;
	private int line0Column = 1;
	private int line1Column = 1;
	private int line2Column = 1;
	private int line3Column = 1;
	private int line3CurrPage = 1;
	
	private static final int PAGE_SIZE = 10;
	/**
	 * Ranges of up to ten episodes as 1-based start and end, built by createDiversityView and
	 * shown as the bottom row.
	 */
	List<Map<String, Integer>> regionList = null;
	
	/**
	 * Set once createLine2 has created the episode buttons; after that, createLine3 and
	 * createLine2 relabel and show or hide the existing buttons instead of adding new ones.
	 */
	private boolean isDivBuild = false;
	/**
	 * Keeps onMovieStart from posting updateSeekBar more than once; later restarts come from the
	 * seek and resume paths.
	 */
	private boolean isNextOne = false;
	
	/**
	 * Back on a dialog closes it and then the whole activity, saving the position; returning false
	 * leaves other keys to the dialog.
	 */
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {  
	    @Override  
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && dlg != null) {  
	            dlg.cancel();
	            atLastToDo(true);
	        }  
	        return false;  
	    }
	};
    
	/**
	 * Shared by showError and showRhBitStream; a new dialog replaces the reference, so listeners
	 * cancel whichever dialog was created last.
	 */
	private AlertDialog dlg;
	
	/**
	 * Buffer prompt state: onBufferCount counts onBufferStart calls, the prompt opens once it
	 * passes 40 while no prompt is open, and isLowBit, set when the user accepts, stops the
	 * counting for the rest of the activity.
	 */
	private int onBufferCount = 0;
	private boolean isRhBitStreamDialogShow = false;
	private boolean isLowBit = false;
	/**
	 * tempTvIdNext is the id last handed to the player and is matched against videoList entries to
	 * find the current episode. tempTvIdThis stays null until onPrepared has checked for a resume
	 * position, which limits that check to once per video.
	 */
	private String tempTvIdThis = null;
	/**
	 * Kept parallel: button i of the definition row shows mBitStreamList entry i, and line1Column
	 * - 1 indexes both. Both are cleared whenever a new video starts.
	 */
	private List<Definition> mBitStreamList = new ArrayList<Definition>();
	private List<MovieEpisodeButton> mButtonBitStreamList = new ArrayList<MovieEpisodeButton>();
	private String tempTvIdNext = null;
	
	private boolean isLoadingImage = false;
	private int netRestartCount = 0;
	boolean isok = true;
	/**
	 * Set at the end of atLastToDo; stops onDestroy from running it again and MSG_RHQIYI_ISOK from
	 * rebuilding rows out of nulled lists.
	 */
	boolean isDoLastToDo = false;
	
	private Context context;
	/**
	 * Opened lazily by the first caller that needs it; until then storeSP saves nothing, because
	 * it checks for null instead of opening the file.
	 */
	private SharedPreferences sp;

	private BeginThread beginThread;
	
	/**
	 * Pending volume-hide timers; the bar hides when the last one fires.
	 */
	private int voicePress = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and the views from initView must
		// exist before the intent values are shown. The player itself is created later, in
		// onResume.
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate");

		LogUtil.debug(TAG, "onCreate ~ start");
		

		// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_aiqiyi_player);
		
		context = this;
		
		mAudioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		initView();
		
		mid = getIntent().getStringExtra("mid");
		type = getIntent().getStringExtra("type");
		intentVrsAlbumId = getIntent().getStringExtra("vrsAlbumId");
		intentVrsVTvId = getIntent().getStringExtra("vrsVTvId");
		intentVrsVrsTvId = getIntent().getStringExtra("vrsVrsTvId");
		moveName = getIntent().getStringExtra("moveName");
		source = getIntent().getStringExtra("source");
		
		// The requested episode id serves as the current one until the user or nextVideoStart
		// picks another; tempTvIdThis stays null so onPrepared checks for a saved position.
		tempTvIdNext = intentVrsVTvId;
		tempTvIdThis = null;

		// Speed sampling starts one second from now and continues for the activity's life; the
		// episode fetch runs alongside player creation.
		speedhandler.postDelayed(task, 1000);
		// 获取剧集数据的线程
		getDataThread = new GetDataThread();
		getDataThread.start();
		
		mVideoViewContainer.setVisibility(View.INVISIBLE);
		textName.setText(moveName);
		textNameTop.setText(moveName);
		
		isCtrl1Show = true;
		processFrameLayout.setVisibility(View.INVISIBLE);
		
		isCtrl2Show = false;
		frameBottom2.setVisibility(View.GONE);
		linearTop.setVisibility(View.GONE);
		viewAll.setVisibility(View.INVISIBLE);
		
		// moveName must be present in the intent, since its length is read here; titles over 18
		// characters show the first 18 plus an ellipsis.
		if(moveName.length() > 18)
			loadingName.setText(moveName.substring(0, 18) + "...");
		else
			loadingName.setText(moveName);
		LogUtil.debug(TAG, "onCreate ~ end");
	}
	
	/**
	 * onPause keeps the player across a plain pause and releases it only when the activity is
	 * finishing.
	 */
	@Override
	protected void onPause() {
		LogUtil.debug(TAG, "onPause ~ start");
		super.onPause();

		if (isFinishing()) {
			if (mPlayer != null) {
				mPlayer.releasePlayer();
			}
		}
	}
	
	/**
	 * Runs atLastToDo if no earlier exit already did, saving the position first.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "onDestroy ~ start");
		super.onDestroy();
		
		if(!isDoLastToDo)
			atLastToDo(true);
		
		LogUtil.debug(TAG, "onDestroy ~ end");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.debug(TAG, "onNewIntent~~~~start~");
		closeLoading();
		// The old title's position must be saved before moveName is replaced by the new intent's
		// value.
		storeSP();
		
		tempTvIdThis = null;
		
		mHandler.removeMessages(MSG_PLAY_TIME);
		mHandler.removeMessages(MSG_GET_DATA_SUCCESS);
		mHandler.removeMessages(MSG_GET_DATA_ERROR);
		mHandler.removeMessages(MSG_AD_COUNTDOWN);
		mHandler.removeMessages(MSG_HIDE_VOICE);
		mHandler.removeMessages(MSG_RHQIYI_BEGIN);
		mHandler.removeMessages(MSG_RHQIYI_ISOK);
		isAllRight = false;
		isAd = false;
		
		oldCurrent = 0;
		playCount = 0;
		playStopCount = 0;
		line1Column = 1;
		seekbarPress = 0;
		
		hideControlView2(false);
		hideControlView(false);
		
		if(mBitStreamList != null)
			mBitStreamList.clear();
		if(mButtonBitStreamList != null)
			mButtonBitStreamList.clear();
		line1Stream.removeAllViews();
		clearAllVrsAlbumFlag = true;
		
		onBufferCount = 0;

		// With mPlayer null, the onResume that follows onNewIntent builds a new player and gives
		// it the new ids.
		releaseMediaPlayer();
		
		super.onNewIntent(intent);
		setIntent(intent);
		tempTvIdNext = intent.getStringExtra("vrsVTvId");
		
		mid = getIntent().getStringExtra("mid");
		type = getIntent().getStringExtra("type");
		intentVrsAlbumId = getIntent().getStringExtra("vrsAlbumId");
		intentVrsVTvId = getIntent().getStringExtra("vrsVTvId");
		intentVrsVrsTvId = getIntent().getStringExtra("vrsVrsTvId");
		moveName = getIntent().getStringExtra("moveName");
		source = getIntent().getStringExtra("source");
		
		// The new series is fetched only while a fetch thread reference exists; after atLastToDo
		// it is null and no fetch starts.
		if (getDataThread != null) {
			getDataThread.isRunning = false;
			getDataThread.interrupt();
			getDataThread = new GetDataThread();
			getDataThread.start();
		}
		
		mVideoViewContainer.setVisibility(View.INVISIBLE);
		textName.setText(moveName);
		textNameTop.setText(moveName);
		
		isCtrl1Show = true;
		processFrameLayout.setVisibility(View.INVISIBLE);
		
		isCtrl2Show = false;
		frameBottom2.setVisibility(View.GONE);
		linearTop.setVisibility(View.GONE);
		viewAll.setVisibility(View.INVISIBLE);
		
		if(moveName.length() > 18)
			loadingName.setText(moveName.substring(0, 18) + "...");
		else
			loadingName.setText(moveName);
		
		loadingImageLinear.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		
		LogUtil.debug(TAG, "onNewIntent~~~~end~");
	}
	
	@Override
	protected void onResume() {
		LogUtil.debug(TAG, "onResume ~ start");

		super.onResume();

		// Only a missing player is rebuilt, so returning from a pause keeps the current playback
		// object and its position.
		if (mPlayer == null) {
            initQiyiVideoPlayer();
            mPlayer.setVideo(MyIPlaybackInfo.getIPlaybackInfo(intentVrsAlbumId, intentVrsVTvId, intentVrsVrsTvId));
        }

		LogUtil.debug(TAG, "onResume ~ end");
	}

	/**
	 * The player draws into fl_videoview_container with full-size centred parameters; the ad
	 * countdown provider read by MSG_AD_COUNTDOWN is taken from each newly created player.
	 */
	private void initQiyiVideoPlayer() {
		LogUtil.debug(TAG, "initQiyiVideoPlayer ~ start");

        LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpll.gravity = Gravity.CENTER_VERTICAL;

        RelativeLayout.LayoutParams lprl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lprl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        FrameLayout.LayoutParams lpfl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        /* 将父View容器的控件，传入到SDK中 */
        FrameLayout frameContainer = (FrameLayout) findViewById(R.id.fl_videoview_container);
        mPlayer = QiyiVideoPlayer.createVideoPlayer(this, mVideoStateListener, frameContainer, lpfl, null);
        mAdTimeProvider = mPlayer.getAdCountDownTimeProvider();

		LogUtil.debug(TAG, "initQiyiVideoPlayer ~ end");
    }

	/**
	 * Removing first keeps a single countdown chain even if ads start twice.
	 */
	private void startAdCountDown() {
        mHandler.removeMessages(MSG_AD_COUNTDOWN);
        mHandler.sendEmptyMessage(MSG_AD_COUNTDOWN);
    }

    private void stopAdCountDown() {
        mHandler.removeMessages(MSG_AD_COUNTDOWN);
    }
	
	/**
	 * Formats milliseconds as HH:MM:SS; e.g. 3725000 ms is 3725 s, which becomes 62 min 5 s and
	 * then 1 h 2 min 5 s, giving 01:02:05. Hours are not capped.
	 */
	@SuppressLint("DefaultLocale")
	private static String getPlaybackTimeString(int timeInMs) {
        int second = timeInMs / 1000;
        int minute = second / 60;
        if (minute > 0) {
            second = second % 60;
        }

        int hour = minute / 60;
        if (hour > 0) {
            minute = minute % 60;
        }

        String hourStr = String.format("%02d", hour);
        String minStr = String.format("%02d", minute);
        String secStr = String.format("%02d", second);
        String ret = hourStr + ":" + minStr + ":" + secStr;

        if (LogUtils.mIsDebug) {
            LogUtils.d(TAG, "getPlaybackTimeString(" + timeInMs + ")" + ": "
                    + "hour=" + hour
                    + ", minute=" + minute
                    + ", second=" + second
                    + ", result=" + ret);
        }

        return ret;
    }
	
	/**
	 * Player callbacks; those that change state wrap their bodies in try/catch and only log
	 * failures, so a failing step leaves the rest of that callback undone.
	 */
	private IVideoStateListener mVideoStateListener = new IVideoStateListener() {

        // An ad has begun: reveal the video area, drop the loading screen, set isAd so keys are
        // ignored, hide the overlays and start the countdown label.
        @Override
        public void onAdStart() {
        	try {
        		LogUtil.debug(TAG, "onAdStart");
        		
        		// 广告计时
        		mTxtAdTimer.setVisibility(View.VISIBLE);
        		mVideoViewContainer.setVisibility(View.VISIBLE);

        		closeLoading();
        		isAd = true;

        		hideInfoView();
        		hideControlView(false);

        		startAdCountDown();
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onAdStart--" + "错误-------" + e);
			}
        }

        @Override
        public void onAdEnd() {
        	try {
        		LogUtil.debug(TAG, "onAdEnd");
        		
        		mTxtAdTimer.setVisibility(View.GONE);
        		isAd = false;

        		stopAdCountDown();
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onAdEnd--" + "错误-------" + e);
			}
        }

        // Main content started: enable keys through isAllRight, show the video and overlay, and
        // restart the play-time tick from now.
        @Override
        public void onMovieStart() {
        	try {
	        	LogUtil.debug(TAG, 
	        			"onMovieStart: " + 
	        			"current position=" + mPlayer.getCurrentPosition() + 
	        			", duration=" + mPlayer.getDuration());
	
				isAllRight = true;
				
				if (isBuffering) {
					hideInfoView();
				}
				
				closeLoading();
				
				viewAll.setVisibility(View.VISIBLE);
				mVideoViewContainer.setVisibility(View.VISIBLE);
				
				mHandler.removeMessages(MSG_PLAY_TIME);
				mHandler.sendEmptyMessage(MSG_PLAY_TIME);
				
				// 进度条刷新只启动一次
				if(!isNextOne) {
					mHandler.post(updateSeekBar);
					isNextOne = true;
				}
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onMovieStart--" + "错误-------" + e);
			}
        }

        // Episode finished: the saved position is removed so the title does not resume near its
        // end, the definition row is reset for the next video, and nextVideoStart either plays the
        // following episode or closes the activity.
        @Override
        public void onMovieComplete() {
        	try {
	        	LogUtil.debug(TAG, "onMovieComplete");
	        	
	        	mHandler.removeMessages(MSG_PLAY_TIME);
	        	
	        	if(sp == null)
    				sp = context.getSharedPreferences(spFlag, 0);
	        	if(sp.contains(moveName)) {
    				sp.edit().remove(moveName).commit();
    			}
	        	
	        	// Play Buffer View (Loading...)
	        	showBufferView();
	        	
	        	// 播放同一vrsAlbum下一集视频
	        	mBitStreamList.clear();
	            mButtonBitStreamList.clear();
	            line1Stream.removeAllViews();
	            
	            clearAllVrsAlbumFlag = true;
	            
	            nextVideoStart();
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onMovieComplete--" + "错误-------" + e);
			}
        }

        @Override
        public void onMoviePause() {
        	LogUtil.debug(TAG, "onMoviePause");
        }

        @Override
        public void onMovieStop() {
        	LogUtil.debug(TAG, "onMovieStop");
        }

        // Counts stalls for the lower-definition prompt; e.g. the 41st buffer start opens it,
        // unless the user has already accepted once.
        @Override
        public void onBufferStart() {
        	try {
	            LogUtil.debug(TAG, "onBufferStart");
	        	
	            if(!isLowBit) {
		        	onBufferCount ++;
		        	if(onBufferCount > 40 && !isRhBitStreamDialogShow)
		        		showRhBitStream();
	            }
	            LogUtil.debug(TAG, "----onBufferStart----"+onBufferCount);
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onBufferStart--" + "错误-------" + e);
			}
        }

        @Override
        public void onBufferEnd() {
        	LogUtil.debug(TAG, "onBufferEnd");

        }

        // On the first prepare of a video with a saved position, BeginThread is scheduled to jump
        // there about a second later. Playback starts at once, from the intro end if skipping is
        // on or from the start otherwise.
        @Override
        public void onPrepared() {
        	try {
	        	LogUtil.debug(TAG, "onPrepared headerTime = " + headerTime);
	
				if(tempTvIdThis == null) {
					if(sp == null)
		    			sp = context.getSharedPreferences(spFlag, 0);
		    		if(sp.contains(moveName)) {
		    			beginThread = new BeginThread(1);
		    			beginThread.start();
		    		}
	    			
	    			tempTvIdThis = tempTvIdNext;
				}

				if(getSkipTitlesCredits()) {
					mPlayer.start(headerTime * 1000);
				} else {
					mPlayer.start();
				}
				
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onPrepared--" + "错误-------" + e);
			}
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            LogUtil.debug(TAG, "onVideoSizeChange(" + width + ", " + height + ")");
        }

        @Override
        public void onSeekComplete() {
        	LogUtil.debug(TAG, "onSeekComplete");
        }

        // Appends to mBitStreamList; callers that switch videos clear it first, so it holds the
        // current video's listed definitions in the player's order.
        @Override
        public void onBitStreamListReady(List<Definition> definitionList) {
        	try {
	            LogUtil.debug(TAG, "onBitStreamListReady(" + definitionList + ")");
	
	            for (Definition definition : definitionList) {
                    String name = DEFINITION_NAMES.get(definition);
                    if (name != null) {
                    	if(mBitStreamList == null)
                    		mBitStreamList = new ArrayList<Definition>();
                    	mBitStreamList.add(definition);
                    }
                }
			} catch (Exception e) {
				LogUtil.debug(TAG, "------------" + "回调onBitStreamListReady--" + "错误-------" + e);
			}
        }

		// Times arrive in seconds; onPrepared and MSG_RHQIYI_BEGIN use headerTime, and the
		// play-time tick uses tailerTime.
		@Override
		public void onHeaderTailerInfoReady(int hTime, int tTime) {
			LogUtil.debug(TAG, "iqiyi_callback: " + "onHeaderTailerInfoReady ~~~ " + "headerTime = " + hTime +  " ~ tailerTime = " + tTime);
			headerTime = hTime;
			tailerTime = tTime;
		}

		// Records the chosen definition in MyIPlaybackInfo, where flushStream reads it back for
		// highlighting, then rebuilds the rows through MSG_RHQIYI_ISOK on the main looper.
		@Override
		public void onPlaybackBitStreamSelected(Definition definition) {
			try {
	            LogUtil.debug(TAG, "onPlaybackBitStreamSelected");

	            MyIPlaybackInfo.setNomal(definition);
	            sendMessage(MSG_RHQIYI_ISOK);
            } catch (Exception e) {
	            LogUtil.debug(TAG, "------------" + "回调onPlaybackBitStreamSelected--" + "错误-------" + e);
            }
			
		}

		@Override
		public void onPreviewInfoReady(boolean arg0, int arg1) {
		}

		@Override
		public void onPreviewCompleted() {
		}

		// Shows a message chosen by error type on the main looper, skipped if the activity is
		// finishing; the dialog's button or back key closes the activity. Returns false to the
		// player.
		@Override
		public boolean onError(final IPlaybackInfo video, final ISdkError error) {
			try {
				final String text = "onError: video=" + video + ", error=" + error;
				LogUtil.debug(TAG, text);
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(error.getType() == ErrorType.AUTH_ERROR){
							 if (!isFinishing()) {
						        	showError("鉴权错误,请重启播放器或者稍后再试");
							 }
						}else if(error.getType() == ErrorType.DATA_ERROR){
							if (!isFinishing()) {
								showError("数据错误,请重启播放器或者稍后再试");
							}
						}else if(error.getType() == ErrorType.NATIVE_PLAYER_ERROR){
							if (!isFinishing()) {
								showError("NATIVE_PLAYER_ERROR,请重启播放器或者稍后再试");
							}
						}else if(error.getType() == ErrorType.SPECIAL_PLAYER_EVENT){
							if (!isFinishing()) {
								showError("SPECIAL_PLAYER_EVENT,请重启播放器或者稍后再试");
							}
						}else if(error.getType() == ErrorType.SYSTEM_PLAYER_ERROR){
							if (!isFinishing()) {
								showError("SYSTEM_PLAYER_ERROR,请重启播放器或者稍后再试");
							}
						}else{
							if (!isFinishing()) {
								showError("网络错误,请重启播放器或者稍后再试");
							}
						}
						
					}
				});
	        } catch (Exception e) {
	            LogUtil.debug(TAG, "------------" + "回调onError--" + "错误-------" + e);
	        }

			return false;
		}
    };
	
	/**
	 * Although it extends Thread, it is not started here: pressingSeek posts it to a view's
	 * handler, so run executes on the main thread after START_SEEK_DELAY. One is posted per press,
	 * and the run that brings seekbarPress to zero performs the seek.
	 */
	class ThreadRunnable extends Thread {
        
        public ThreadRunnable() {
        }
        
        /**
         * Clears the shared reference and interrupts the old object; runs already posted stay
         * queued, so they still decrement seekbarPress when they fire.
         */
        public void stopMyThread() {
            ThreadRunnable tmpThread = myThreadRunnable;
            myThreadRunnable = null;

            if (null != tmpThread) {
                tmpThread.interrupt();
            }
        }
        
        /**
         * Example: three presses 0.5 s apart raise the count to 3; runs at 1.8, 2.3 and 2.8 s
         * bring it to 2, 1 and 0, so the seek happens 1.8 s after the last press.
         */
        @Override
        public void run() {
        	if(null != myThreadRunnable) {
        		try {
                    if (!isFinishing()) {
	                    Thread.yield();
	                    if (Thread.currentThread().isInterrupted()) {
	                        throw new InterruptedException("Stopped by ifInterruptedStop()");
	                    }
	                    
	                    seekbarPress --;
	                    if(seekbarPress < 0)
	                    	seekbarPress = 0;
	                    
	                    if(seekbarPress <= 0) {
	                    	hideControlView(false);
	                    	hideInfoView();
	                    	showBufferView();
	                        playCount = 0;
	                        isSeeking = false;
	                        isPause = false;
	                        
	                        // 跳转到选定位置并继续播放
	                        mPlayer.seekTo(seekTime);
	                        // Resumes playback at the target, clears the target and restarts the
	                        // progress loop, which stopped while isSeeking was true.
	                        mPlayer.start();
	                        seekTime = -1;
	                        
	                        mHandler.removeCallbacks(updateSeekBar);
	                        mHandler.postDelayed(updateSeekBar, 1000);
	                    } 
	                }
	            } catch(Throwable e) {
	            }
        	}
        }
    }
	
	private volatile ThreadRunnable myThreadRunnable;
	
	/**
	 * Moves a pending seek target instead of seeking at once; the actual seek waits until the
	 * presses stop, in ThreadRunnable. Ignored while the duration is 0.
	 */
	private void pressingSeek(boolean isRight) {
		LogUtil.debug(TAG, "pressingSeek ~ start");
		
		// 时长为0时不能快进快退
		if (getMoveAllTime(mPlayer) != 0) {
			processFrameLayout.setVisibility(View.VISIBLE);

			isSeeking = true;
			showControlView(true);

			hideInfoView();

			// The first press of a burst starts from the current position, capped at the duration.
			if (seekTime == -1) {
				int current = getMoveNowTime(mPlayer);
				if (current > getMoveAllTime(mPlayer)) {
					current = getMoveAllTime(mPlayer);
				}
				seekTime = current;
			}

			// The step grows with presses still pending: 10 s up to 5, 15 s for 6-9, 20 s for
			// 10-19, 30 s for 20-24, 45 s for 25-29, 60 s for 30-34 and 120 s from 35. For
			// example, the eleventh quick press moves 20 s.
			int seekStep = 10;// 步进
			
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
			
			// The target stays within 0 and the duration; e.g. 20 s before the end, a 30 s step
			// lands exactly at the end.
			if (isRight) {
				showSeek(true);
				seekTime += (seekStep * 1000);
				if (seekTime > getMoveAllTime(mPlayer)) {
					seekTime = getMoveAllTime(mPlayer);
				}
			} else {
				showSeek(false);
				seekTime -= (seekStep * 1000);
				if (seekTime < 0) {
					seekTime = 0;
				}
			}

			// 更新进度条
			int pWidth = linearProgress1.getWidth();
			float width = (float) seekTime / (float) getMoveAllTime(mPlayer) * (float) pWidth;
			int intWidth = (int) (width);
			linearProgress3.setVisibility(View.VISIBLE);
			String strTime = getPlaybackTimeString(seekTime);
	        strTime += " / ";
	        strTime += getPlaybackTimeString(getMoveAllTime(mPlayer));
			textTotal.setText(strTime);

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearProgress3.getLayoutParams();
			params.width = intWidth;
			linearProgress3.setLayoutParams(params);

			seekbarPress++;

			// Each press replaces the shared reference and posts a fresh runnable, so the number
			// of pending runs matches seekbarPress.
			if (myThreadRunnable != null) {
				myThreadRunnable.stopMyThread();
			}
			myThreadRunnable = new ThreadRunnable();
			processFrameLayout.postDelayed(myThreadRunnable, START_SEEK_DELAY);
			LogUtil.debug(TAG, "pressingSeek ~ end");
		}
	}
	
	/**
	 * The center icon shows the seek direction with the speed text hidden; clearing the animation
	 * stops a buffering spin left on the same view.
	 */
	private void showSeek(boolean isRight) {
		LogUtil.debug(TAG, "showSeek ~ start");

		imageInfo.setAnimation(null);
		if (isRight) {
			imageInfo.setImageResource(R.drawable.rhqiyi_player_seek_right);
		} else {
			imageInfo.setImageResource(R.drawable.rhqiyi_player_seek_left);
		}

		textInfo1.setVisibility(View.GONE);
		imageInfo.setVisibility(View.VISIBLE);
		linearContent.setVisibility(View.VISIBLE);

		LogUtil.debug(TAG, "showSeek ~ end");
	}
	
	/**
	 * Pausing clears isBuffering, so the stall detector and hideControlView no longer treat the
	 * center area as a buffering display.
	 */
	private void showPauseView() {
		LogUtil.debug(TAG, "showPauseView ~ start");

		isBuffering = false;

		imageInfo.setAnimation(null);
		imageInfo.setImageResource(R.drawable.rhqiyi_player_pause);

		textInfo1.setVisibility(View.GONE);
		imageInfo.setVisibility(View.VISIBLE);
		linearContent.setVisibility(View.VISIBLE);

		LogUtil.debug(TAG, "showPauseView ~ end");
	}
	
	/**
	 * Sets isBuffering, which keeps hideControlView from removing the center area and keeps
	 * updateSeekBar from showing this again, until two advancing ticks or a pause clear it.
	 */
	private void showBufferView() {
		LogUtil.debug(TAG, "showBufferView ~ start");
		isBuffering = true;

		imageInfo.setImageResource(R.drawable.rhqiyi_player_loading);
		final Animation animationLoad = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_player_loading);
		imageInfo.setAnimation(animationLoad);

		textInfo1.setVisibility(View.VISIBLE);
		imageInfo.setVisibility(View.VISIBLE);
		linearContent.setVisibility(View.VISIBLE);
		LogUtil.debug(TAG, "showBufferView ~ end");
	}
	
	/**
	 * Empties and hides the center icon and text but leaves isBuffering unchanged.
	 */
	private void hideInfoView() {
		LogUtil.debug(TAG, "hideInfoView ~ start");

		imageInfo.setAnimation(null);
		imageInfo.setImageDrawable(null);

		imageInfo.setVisibility(View.GONE);
		textInfo1.setVisibility(View.GONE);
		linearContent.setVisibility(View.GONE);

		LogUtil.debug(TAG, "hideInfoView ~ end");
	}
	
	/**
	 * Does nothing when the flag already says shown. With now, the info area appears at once;
	 * otherwise it appears after the slide-in ends.
	 */
	private void showControlView(boolean now) {
		LogUtil.debug(TAG, "showControlView ~ start");

		if (!isCtrl1Show) {
			isCtrl1Show = true;
			processFrameLayout.setVisibility(View.VISIBLE);

			if (now) {
				linearContent.setVisibility(View.VISIBLE);
			} else {
				final Animation animationBottomIn = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_player_bottom_in);
				animationBottomIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						linearContent.setVisibility(View.VISIBLE);
					}
				});
				processFrameLayout.startAnimation(animationBottomIn);
			}

			LogUtil.debug(TAG, "showControlView ~ end");
		}
	}
	
	/**
	 * Opens the menu panel and top bar and hides the progress panel at once; the animations only
	 * affect how the panels enter.
	 */
	private void showControlView2(boolean now) {
		LogUtil.debug(TAG, "showControlView2 ~ start");

		if (!isCtrl2Show) {
			isCtrl2Show = true;
			LogUtil.debug(TAG, "-----1191----------+++++++++++++++-----");
			
			processFrameLayout.setVisibility(View.GONE);
			frameBottom2.setVisibility(View.VISIBLE);
			linearTop.setVisibility(View.VISIBLE);

			if (!now) {
				final Animation animationBottomIn = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_player_bottom_in);
				final Animation animationTopIn = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_player_top_in);

				animationBottomIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});

				frameBottom2.startAnimation(animationBottomIn);
				linearTop.startAnimation(animationTopIn);
			}

			LogUtil.debug(TAG, "showControlView2 ~ end");
		}
	}
	
	/**
	 * Immediate mode hides at once, keeping the center area while buffering. Otherwise the center
	 * area hides after 120 ms unless buffering by then, and the panel slides out and is set GONE
	 * when the animation ends.
	 */
	private void hideControlView(boolean now) {
		LogUtil.debug(TAG, "hideControlView ~ start");

		if (isCtrl1Show) {
			isCtrl1Show = false;

			if (now) {
				if (processFrameLayout.getVisibility() == View.VISIBLE) {
					processFrameLayout.setVisibility(View.GONE);
				}
				if (!isBuffering) {
					linearContent.setVisibility(View.GONE);
				}
			} else {
				imageInfo.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && !isBuffering) {
							hideInfoView();
							linearContent.setVisibility(View.GONE);
						}
					}
				}, 120);

				final Animation animationBottomOut = AnimationUtils.loadAnimation(this, R.anim.common_bottom_out);
				animationBottomOut.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						if (processFrameLayout.getVisibility() == View.VISIBLE) {
							processFrameLayout.setVisibility(View.GONE);
						}
					}
				});
				if (processFrameLayout.getVisibility() == View.VISIBLE) {
					processFrameLayout.startAnimation(animationBottomOut);
				}
			}

			LogUtil.debug(TAG, "hideControlView ~ end");
		}
	}
	
	/**
	 * Closes the menu panel; the animated path also hides the progress panel when the slide-out
	 * ends.
	 */
	private void hideControlView2(boolean now) {
		LogUtil.debug(TAG, "hideControlView2 ~ start");

		if (isCtrl2Show) {
			isCtrl2Show = false;

			if (now) {
				frameBottom2.setVisibility(View.GONE);
				linearTop.setVisibility(View.GONE);
			} else {
				final Animation animationBottomOut = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_common_bottom_out);
				final Animation animationTopOut = AnimationUtils.loadAnimation(this, R.anim.rhqiyi_player_top_out);

				animationBottomOut.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						frameBottom2.setVisibility(View.GONE);
						linearTop.setVisibility(View.GONE);
						if (processFrameLayout.getVisibility() == View.VISIBLE) {
							processFrameLayout.setVisibility(View.GONE);
						}

					}
				});

				frameBottom2.startAnimation(animationBottomOut);
				linearTop.startAnimation(animationTopOut);
			}

			LogUtil.debug(TAG, "hideControlView2 ~ end");
		}
	}
	
	/**
	 * Stops and releases the player and drops the reference, so later code has to recreate it
	 * through onResume or initQiyiVideoPlayer.
	 */
	private void releaseMediaPlayer() {
		LogUtil.debug(TAG, "releaseMediaPlayer ~ start");
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.releasePlayer();
			mPlayer = null;
		}
		LogUtil.debug(TAG, "releaseMediaPlayer ~ end");
	}
	
	/**
     * 获取设备接收到的总流量（KB），不支持统计时返回0
     */
    public long getUidRxBytes() {
    	// The uid lookup only decides whether per-app counting is supported: unsupported gives 0,
    	// otherwise the result is the device-wide received total divided by 1024.
    	PackageManager pm = getPackageManager();
    	ApplicationInfo ai = null;
    	try {
    	    ai = pm.getApplicationInfo("com.vellatro.livevideo", android.content.pm.PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e1) {
			
			e1.printStackTrace();
		}
        return (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024));// 转为KB
    }
	
	/**
	 * 焦点上移
	 */
	private void focusMoveUp() {
		// Moves one row up, with SETTING at the top; the row being left loses its highlight
		// through a -1 flush, and the new row is highlighted at its remembered column.
		LogUtil.debug(TAG, "focusMoveUp ~ start");
		
		if(focusArea == FOCUS_LINE_REGION) {
			focusArea = FOCUS_LINE_EPISODE;
			
			flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
			flushStream(-1);
			flushSetting(-1);
		}
		else if(focusArea == FOCUS_LINE_EPISODE) {
			focusArea = FOCUS_LINE_STREAM;
			
			flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
			flushStream(line1Column);
			flushSetting(-1);
		}
		else if(focusArea == FOCUS_LINE_STREAM) {
			focusArea = FOCUS_LINE_SETTING;
			
			flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
			flushStream(-1);
			flushSetting(line0Column);
		}
		
		LogUtil.debug(TAG, "focusMoveUp ~ end");
	}
	
	/**
	 * 焦点下移
	 */
	private void focusMoveDown() {
		LogUtil.debug(TAG, "focusMoveDown ~ start");
		
		// Moving down stops at EPISODE when the list has one entry, since the range row is hidden
		// then.
		if(videoList.size() >= 1) {
			if(focusArea == FOCUS_LINE_SETTING) {
				focusArea = FOCUS_LINE_STREAM;
				
				flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
				flushStream(line1Column);
				flushSetting(-1);
			}
			else if(focusArea == FOCUS_LINE_STREAM) {
				focusArea = FOCUS_LINE_EPISODE;
				
				flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
				flushStream(-1);
				flushSetting(-1);
			}
			else if(focusArea == FOCUS_LINE_EPISODE) {
				if(videoList.size() == 1)
					return;
				
				focusArea = FOCUS_LINE_REGION;
				
				flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
				flushStream(-1);
				flushSetting(-1);
			}
			
			LogUtil.debug(TAG, "focusMoveDown ~ end");
		}
	}
	
	private void focusMoveLeft() {
		LogUtil.debug(TAG, "focusMoveLeft ~ start");
		
		// Steps back one episode, wrapping from column 1 to column 10 of the previous range and
		// from a page's first range to the previous page's last; the first episode does not move.
		// For example, column 1 of range 3 moves to column 10 of range 2.
		if(focusArea == FOCUS_LINE_EPISODE) {
			int line2CurrentDrama = ((line3CurrPage - 1) * 50) + ((line3Column - 1) * 10) + line2Column;

			if(line2CurrentDrama > 1) {
				if(line2Column == 1) {
					line2Column = 10;
					if(line3Column == 1) {
						line3Column = 10;
						line3CurrPage--;
					}
					else
						line3Column--;
				}
				else
					line2Column--;
			}
		}
		else if(focusArea == FOCUS_LINE_REGION) {
			// Moving to another range puts the cursor on that range's first episode.
			if(line3CurrPage > 1 || line3Column > 1) {
				line2Column = 1;
				if(line3Column == 1) {
					line3Column = 10;
					line3CurrPage--;
				}
				else
					line3Column--;
			}
		}
		else if(focusArea == FOCUS_LINE_STREAM) {
			// The definition column stays between 1 and the number of definitions.
			if(line1Column > 1 && mBitStreamList.size() > 1)
				line1Column--;
			
			flushStream(line1Column);
		}
		else if(focusArea == FOCUS_LINE_SETTING) {
			if(line0Column > 1 && line0Setting.getChildCount() > 1) {
				line0Column--;
			}
			flushSetting(line0Column);
		}
		
		// Repaints the episode and range rows whichever row moved, so highlights follow the new
		// focus and columns.
		flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
		
		LogUtil.debug(TAG, "focusMoveLeft ~ end");
	}
	
	private void focusMoveRight() {
		LogUtil.debug(TAG, "focusMoveRight ~ start");
		
		if(focusArea == FOCUS_LINE_EPISODE) {
			// Moves on only while the focused episode is before the last; e.g. with 25 episodes,
			// column 10 of range 2 (episode 20) goes to column 1 of range 3.
			int index = (line3CurrPage - 1) * 100 + (line3Column - 1) * 10 + line2Column;
			
			if(index < videoList.size()) {
				if(line2Column == 10) {
					line2Column = 1;
					if(line3Column == 10) {
						line3Column = 1;
						line3CurrPage++;
					} else
						line3Column++;
				} else
					line2Column++;
			}
		}
		else if(focusArea == FOCUS_LINE_REGION) {
			// The range number is (page - 1) * 10 + column, and moving is allowed while it is
			// below the number of ranges.
			if(((line3CurrPage - 1) * 10 + line3Column) < regionList.size()) {
				line2Column = 1;
				if(line3Column == 10) {
					line3Column = 1;
					line3CurrPage++;
				}
				else
					line3Column++;
			}
		}
		else if(focusArea == FOCUS_LINE_STREAM) {
			if(line1Column < mBitStreamList.size())
				line1Column++;
			
			flushStream(line1Column);
		}
		else if(focusArea == FOCUS_LINE_SETTING) {
			if(line0Column < line0Setting.getChildCount()) {
				line0Column++;
			}
			flushSetting(line0Column);
		}
		
		flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
		
		LogUtil.debug(TAG, "focusMoveRight ~ end");
	}
	
	/**
	 * 生成剧集列表和地区列表
	 * @param isGetDiversitySuccess 是否成功获取剧集数据
	 */
	@SuppressWarnings("unchecked")
	private void createDiversityView(boolean isGetDiversitySuccess) {
		// Builds videoList and regionList on the main thread from specialList, then puts focus on
		// the episode row.
		LogUtil.debug(TAG, "createDiversityView ~ start");
		
		// Without server data, the list holds only the current title and id.
		if(!isGetDiversitySuccess) {
			videoList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("t", moveName);
			map.put("v", intentVrsVTvId);
			videoList.add(map);
		} else {
			videoList = new ArrayList<Map<String, String>>();
			// With no albums, it returns with videoList empty and regionList left as it was.
			if(specialList == null)
				return;
			
			List<Map<String, String>> specialDiversityList = null;
			for(int i = 0; specialList != null && i < specialList.size(); i++) {
				Map<String, Object> item = specialList.get(i);
				String vrsAlbumId = (String) item.get("ai");
				String an = (String) item.get("an");
				
				if(specialDiversityList != null)
					specialDiversityList.clear();
				specialDiversityList = (List<Map<String, String>>) item.get("vl");
				
				for(int j = 0; specialDiversityList != null && j < specialDiversityList.size(); j++) {
					Map<String, String> diversityItem = specialDiversityList.get(j);
					// Each episode is tagged with its album id and name so nextVideoStart and
					// clickInDiversity can pass the album id to the player; episodes of all albums
					// join one list in album order.
					diversityItem.put("vrsAlbumId", vrsAlbumId);
					diversityItem.put("an", an);
					videoList.add(diversityItem);
				}
			}
		}
		
		LogUtil.trace(TAG, "videoList.size() = " + videoList.size());
		
		// 没有剧集数据时，只显示当前视频
		if(videoList == null || videoList.size() == 0) {
			videoList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("t", moveName);
			map.put("v", intentVrsVTvId);
			videoList.add(map);
		}
		
		// A single episode hides the range row, and focusMoveDown keeps focus from entering it.
		if(videoList.size() == 1)
			line3Region.setVisibility(View.GONE);
		
		// 每10集为一个地区
		regionList = new ArrayList<Map<String, Integer>>();
		// Ten episodes per range, with the last one partial; e.g. 25 episodes give 1-10, 11-20 and
		// 21-25, while 10 or fewer give the single range 1-n.
		if(videoList.size() > 10) {
			int region_count;
			if(videoList.size() % 10 == 0)
				region_count = videoList.size() / 10;
			else
				region_count = videoList.size() / 10 + 1;
			
			int end = 0;
			for(int i = 0; i < region_count; i++) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				int start = end + 1;
				if(i == region_count - 1)
					end = videoList.size();
				else
					end += 10;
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
		
		focusArea = FOCUS_LINE_EPISODE;
		
		LogUtil.debug(TAG, "createDiversityView ~ end");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		LogUtil.debug(TAG, "initView ~ start");
		loadingImage = (AnimationImageView) findViewById(R.id.animationImageView1);
		loadingImageLinear = (LinearLayout) findViewById(R.id.LinearLayout_loading_all);
		linearTop = (LinearLayout) findViewById(R.id.linear_top_aiqiyi);
		linearSeekNameTime = (LinearLayout) findViewById(R.id.text_current_aiqiyi_name);
		loadingName = (TextView) findViewById(R.id.textView_loading_name);
		loadingSpeed = (TextView) findViewById(R.id.textView_loading_speed);

		// 广告计时
		mTxtAdTimer = (TextView) findViewById(R.id.txt_ad_timer_aiqiyi);
		//下方进度条
		processFrameLayout = (FrameLayout) findViewById(R.id.frame_bottom_aiqiyi);
		textName = (TextView) findViewById(R.id.text_current_aiqiyi);
		textNameTop = (TextView) findViewById(R.id.text_name_aiqiyi);
		textName_jmmc = (TextView) findViewById(R.id.text_current_aiqiyi_jmmc);
		textTotal = (TextView) findViewById(R.id.text_total_aiqiyi);
		textNameLinear = (LinearLayout) findViewById(R.id.linear_progress_2_aiqiyi);
		textInfo1 = (TextView) findViewById(R.id.text_info_1_aiqiyi);
		text_name_image = (ImageView) findViewById(R.id.text_current_aiqiyi_name_image);
		linearProgress1 = (ImageView) findViewById(R.id.image_progress_1_aiqiyi);
		linearProgress3 = (LinearLayout) findViewById(R.id.linear_progress_3_aiqiyi);

		linearContent = (LinearLayout) findViewById(R.id.linear_content_aiqiyi);
		frameBottom2 = (FrameLayout) findViewById(R.id.frame_bottom2_aiqiyi);

		viewAll = (FrameLayout) findViewById(R.id.frame_control_aiqiyi);
		imageInfo = (ImageView) findViewById(R.id.image_info_aiqiyi);
		progressLine = (FrameLayout) findViewById(R.id.frame_progress_aiqiyi);

		line0Image = (ImageView) findViewById(R.id.line0_img);
		line0Name = (TextView) findViewById(R.id.line0_name);
		line0Setting = (FrameLayout) findViewById(R.id.line0_setting_skip);

		line1Stream = (FrameLayout) findViewById(R.id.movie_line1_current_diversity_info_aiqiyi);
		line2Episode = (FrameLayout) findViewById(R.id.movie_line2_diversity_aiqiyi);
		line3Region = (FrameLayout) findViewById(R.id.movie_line3_diversity_area_aiqiyi);

		// 视频播放
		mVideoViewContainer = (ViewGroup) findViewById(R.id.ll_videoview_container_aiqiyi);
		
		// 音量
		voiceFrameLayout = (FrameLayout) findViewById(R.id.rhqiyi_Voice_framelayout);
		voiceFrameLayout_blue = (FrameLayout) findViewById(R.id.rhqiyi_Voice_blue);
		voiceFrameLayout_greay = (FrameLayout) findViewById(R.id.rhqiyi_Voice_greay);
		voiceFrameLayout_sound = (FrameLayout) findViewById(R.id.rhqiyi_Voice_sound);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Menu buttons are 165 x 77 on a 1920 x 1080 design, scaled to the screen; e.g. 1280 x 720
		// gives 110 x 51.
		buttonWidth = (screenWidth * 165) / 1920;
		buttonHeight = (screenHeight * 77) / 1080;

		setParams();

		LogUtil.debug(TAG, "initView ~ end");
	}
	
	/**
	 * 根据分辨率设置控件的尺寸、大小
	 */
	private void setParams() {
		// Scales positions and text sizes from 1280 x 720 and 1920 x 1080 designs to the real
		// screen; e.g. the 24 px progress line of the 720 design becomes 36 px at 1080.
		LogUtil.debug(TAG, "setParams ~ start");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int hh = dm.heightPixels;
		int ww = dm.widthPixels;
		
		int progressLineHeight = ((screenHeight * 24) / 720);
		FrameLayout.LayoutParams params_progressLine = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, progressLineHeight);
		params_progressLine.gravity = Gravity.BOTTOM;
		progressLine.setLayoutParams(params_progressLine);

		ImageView progressBack1 = (ImageView) findViewById(R.id.image_progress_2_aiqiyi);
		ImageView progressBack2 = (ImageView) findViewById(R.id.image_progress_3_aiqiyi);

		LinearLayout.LayoutParams params_progressLineBack = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, progressLineHeight);
		progressBack1.setLayoutParams(params_progressLineBack);
		progressBack2.setLayoutParams(params_progressLineBack);

		//下方进度条布局
		FrameLayout.LayoutParams params_progressLine_fram = (FrameLayout.LayoutParams) processFrameLayout.getLayoutParams();
		// Several blocks multiply the layout's existing values, so a second run of this method
		// would scale them again; initView calls it once.
		params_progressLine_fram.height = params_progressLine_fram.height * hh / 720;
		processFrameLayout.setLayoutParams(params_progressLine_fram);

		//显示片名时间的位置
		FrameLayout.LayoutParams nameAndTime_name = (FrameLayout.LayoutParams) textNameLinear.getLayoutParams();
		nameAndTime_name.bottomMargin = nameAndTime_name.bottomMargin * hh / 720;
		nameAndTime_name.leftMargin = nameAndTime_name.leftMargin * hh / 720;
		textNameLinear.setLayoutParams(nameAndTime_name);

		textName_jmmc.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 30 / 720);
		textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 30 / 720);
		textNameTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 30 / 720);

		FrameLayout.LayoutParams nameAndTime_time = (FrameLayout.LayoutParams) textTotal.getLayoutParams();
		nameAndTime_time.bottomMargin = nameAndTime_time.bottomMargin * hh / 720;
		nameAndTime_time.rightMargin = nameAndTime_time.rightMargin * ww / 1280;
		textTotal.setLayoutParams(nameAndTime_time);

		textTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 28 / 720);

		text_name_image.setPadding(text_name_image.getPaddingLeft() * ww / 1280,
				text_name_image.getPaddingTop() * hh / 720,
				text_name_image.getPaddingRight() * ww / 1280,
				text_name_image.getPaddingBottom() * hh / 720);

		FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, hh * 400 / 1080);
		linearTop.setLayoutParams(paramss);

		FrameLayout.LayoutParams nameLinear = (FrameLayout.LayoutParams) linearSeekNameTime.getLayoutParams();
		nameLinear.bottomMargin = nameLinear.bottomMargin * hh / 720;
		nameLinear.leftMargin = nameLinear.leftMargin * ww / 1280;
		linearSeekNameTime.setLayoutParams(nameLinear);

		// w2 works out to the full screen width.
		int w2 = (ww * 1920 / 1920);
		int h2 = (hh * 500 / 1080);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(w2, h2);
		params2.gravity = Gravity.BOTTOM;
		frameBottom2.setLayoutParams(params2);

		int hight0 = hh * 77 / 1080;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, hight0);
		// The second assignment replaces the first, so only LEFT applies, here and in the blocks
		// below.
		params.gravity = Gravity.TOP;
		params.topMargin = hh * 310 / 1080;
		params.gravity = Gravity.LEFT;
		params.leftMargin = hh * 250 / 1080;
		line2Episode.setLayoutParams(params);

		int hight = hh * 77 / 1080;
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, hight);
		params1.gravity = Gravity.TOP;
		params1.topMargin = hh * 311 / 1080 + hight;

		params1.gravity = Gravity.LEFT;
		params1.leftMargin = hh * 250 / 1080;
		line3Region.setLayoutParams(params1);

		TextView t1 = (TextView) findViewById(R.id._aiqiyi);
		FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hight0);
		params5.gravity = Gravity.TOP;
		params5.topMargin = hh * 290 / 1080;
		params5.gravity = Gravity.LEFT;
		params5.leftMargin = hh * 40 / 1080;
		t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 34 / 1080);
		t1.setLayoutParams(params5);

		int h6 = hh * 30 / 1080;
		int w6 = ww * 8 / 1920;
		ImageView list = (ImageView) findViewById(R.id.movie_list_aiqiyi);
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(w6, h6);
		params6.gravity = Gravity.TOP;
		params6.topMargin = hh * 316 / 1080;
		params6.gravity = Gravity.LEFT;
		params6.leftMargin = hh * 25 / 1080;
		list.setLayoutParams(params6);

		TextView t2 = (TextView) findViewById(R.id.line1_1_aiqiyi);
		FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hight0);
		params8.gravity = Gravity.TOP;
		params8.topMargin = hh * 216 / 1080;
		params8.gravity = Gravity.LEFT;
		params8.leftMargin = hh * 40 / 1080;

		t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 34 / 1080);
		t2.setLayoutParams(params8);

		int h7 = hh * 30 / 1080;
		int w7 = ww * 8 / 1920;
		ImageView name = (ImageView) findViewById(R.id.movie_name_aiqiyi);
		FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(
				w7, h7);
		params9.gravity = Gravity.TOP;
		params9.topMargin = hh * 240 / 1080;
		params9.gravity = Gravity.LEFT;
		params9.leftMargin = hh * 25 / 1080;
		name.setLayoutParams(params9);

		FrameLayout t3 = (FrameLayout) findViewById(R.id.movie_line1_current_diversity_info_aiqiyi);
		FrameLayout.LayoutParams params10 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hight0);
		params10.gravity = Gravity.BOTTOM;
		params10.topMargin = hh * 230 / 1080;
		params10.gravity = Gravity.LEFT;
		params10.leftMargin = hh * 250 / 1080;
		t3.setLayoutParams(params10);

		TextView t0 = (TextView) findViewById(R.id.line0_name);
		FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hight0);
		params0.gravity = Gravity.TOP;
		params0.topMargin = hh * 142 / 1080;
		params0.gravity = Gravity.LEFT;
		params0.leftMargin = hh * 40 / 1080;
		t0.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 34 / 1080);
		t0.setLayoutParams(params0);

		ImageView name0 = (ImageView) findViewById(R.id.line0_img);
		FrameLayout.LayoutParams paramsName0 = new FrameLayout.LayoutParams(
				w7, h7);
		paramsName0.gravity = Gravity.TOP;
		paramsName0.topMargin = hh * 164 / 1080;
		paramsName0.gravity = Gravity.LEFT;
		paramsName0.leftMargin = hh * 25 / 1080;
		name0.setLayoutParams(paramsName0);

		FrameLayout ts0 = (FrameLayout) findViewById(R.id.line0_setting_skip);
		FrameLayout.LayoutParams paramsT0 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, hight0);
		paramsT0.gravity = Gravity.BOTTOM;
		paramsT0.topMargin = hh * 150 / 1080;
		paramsT0.gravity = Gravity.LEFT;
		paramsT0.leftMargin = hh * 250 / 1080;
		ts0.setLayoutParams(paramsT0);


		// 播放信息
		FrameLayout load = (FrameLayout) findViewById(R.id.frame_info_aiqiyi);
		LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) load.getLayoutParams();
		params11.height = params11.height * hh / 720;
		params11.width = params11.width * ww / 1280;
		load.setLayoutParams(params11);

		LinearLayout.LayoutParams loading = (LinearLayout.LayoutParams) loadingImage.getLayoutParams();
		loading.height = hh * 50 / 1080;
		loading.width = ww * 1500 / 1920;
		loadingImage.setLayoutParams(loading);
		loadingImage.setVisibility(View.VISIBLE);

		loadingName.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 58 / 1080);
		loadingSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 58 / 1080);
		TextView t4 = (TextView) findViewById(R.id.text_info_1_aiqiyi);
		LinearLayout.LayoutParams params12 = (LinearLayout.LayoutParams) t4.getLayoutParams();
		t4.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 40 / 1080);
		t4.setLayoutParams(params12);

		FrameLayout.LayoutParams params13 = (FrameLayout.LayoutParams) voiceFrameLayout.getLayoutParams();
		params13.height = params13.height * hh / 720;
		params13.width = params13.width * ww / 1280;
		params13.leftMargin = params13.leftMargin * ww / 1280;
		voiceFrameLayout.setLayoutParams(params13);

		FrameLayout.LayoutParams params14 = (FrameLayout.LayoutParams) voiceFrameLayout_greay.getLayoutParams();
		params14.height = params14.height * hh / 720;
		params14.width = params14.width * ww / 1280;
		params14.bottomMargin = params14.bottomMargin * ww / 1280;
		voiceFrameLayout_greay.setLayoutParams(params14);

		FrameLayout.LayoutParams params15 = (FrameLayout.LayoutParams) voiceFrameLayout_blue.getLayoutParams();
		params15.height = params15.height * hh / 720;
		params15.width = params15.width * ww / 1280;
		params15.bottomMargin = params15.bottomMargin * ww / 1280;
		voiceFrameLayout_blue.setLayoutParams(params15);

		FrameLayout.LayoutParams params16 = (FrameLayout.LayoutParams) voiceFrameLayout_sound.getLayoutParams();
		params16.height = params16.height * hh / 720;
		params16.width = params16.width * ww / 1280;
		params16.bottomMargin = params16.bottomMargin * ww / 1280;
		voiceFrameLayout_sound.setLayoutParams(params16);

		LogUtil.debug(TAG, "setParams ~ end");
	}
	
	/**
	 * 按键监听
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys listed here are consumed even when the isAd or isAllRight checks stop them from
		// acting; other keys go to the default handling.
		LogUtil.debug(TAG, "dispatchKeyEvent ~ start");
		
		boolean onKey_flag = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_BACK ~ start");
			
			// Back closes the menu first, then ends a pause or pending seek by resuming playback,
			// and otherwise leaves the activity.
			if(!isAd) {
				if(isCtrl2Show) {
					hideControlView2(false);
				} else {
					if (isPause || isSeeking) {
						hideControlView(false);
						
						isPause = false;
						if (mPlayer == null) {
							initQiyiVideoPlayer();
						}
						mPlayer.start();
						mHandler.removeCallbacks(updateSeekBar);
						mHandler.postDelayed(updateSeekBar, 1000);
					} else {
						atLastToDo(true);
					}
				}
			}
	        
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_DPAD_UP ~ start");
			
			// Up and down move menu focus while the menu panel is visible and change the volume
			// otherwise.
			if(!isAd && isAllRight) {
				if (frameBottom2.getVisibility() == View.VISIBLE) {
					focusMoveUp();
				} else {
					// 音量
					showVoiceView(true);
				}
	        }
			
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_DPAD_DOWN ~ start");

			if(!isAd && isAllRight) {
				if (frameBottom2.getVisibility() == View.VISIBLE) {
		        	focusMoveDown();
		    	} else {
		    		// 音量
		    		showVoiceView(false);
		    	}
	        }
			
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_DPAD_LEFT ~ start");
			
			if(!isAd && isAllRight) {
				if (frameBottom2.getVisibility() == View.VISIBLE) {
		        	focusMoveLeft();
		        } else {
		        	// With the progress panel hidden, the first press only shows it, and further
		        	// presses seek. Setting playCount to -1 makes the stall detector need one
		        	// extra advancing tick before it hides the panel again.
		        	if (!isCtrl1Show) {
		                playCount = -1;
		                showControlView(false);
		            } else {
		                isPause = false;
		                pressingSeek(false);
		            }
		        }
	        }
			
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_DPAD_RIGHT ~ start");
			
			if(!isAd && isAllRight) {
				if(frameBottom2.getVisibility() == View.VISIBLE) {
		        	focusMoveRight();
		        } else {
	                if (!isCtrl1Show) {
	                    playCount = -1;
	                    showControlView(false);
	                } else {
	                    isPause = false;
	                    pressingSeek(true);
	                }
		        }
	        }

			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(!isAd && isAllRight) {
				LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_ENTER ~ start focusArea = " + focusArea + " ~ line0Column = " + line0Column);
				
				// Enter does nothing while a seek is pending. With the menu open it acts on the
				// focused row; otherwise it pauses a playing video or resumes a paused one.
				if(!isSeeking) {
					if (frameBottom2.getVisibility() == View.VISIBLE) {
						
						if(focusArea == FOCUS_LINE_EPISODE) {
							clickInDiversity();
							
						} else if(focusArea == FOCUS_LINE_STREAM) {
							setVideoBitStream();
							
						} else if(focusArea == FOCUS_LINE_SETTING) {
							setSkipTitlesCredits();
						}
			        } else {
			        	if(!isPause && getMoveIsPlaying(mPlayer)) {
			        		isPause = true;
			        		mPlayer.pause();
			        		
			        		showControlView(true);
		                    showPauseView();
		                    
		                    // Pausing fixes seekTime at the current position, so a following seek
		                    // starts from there and the bar shows the paused position.
		                    int current = getMoveNowTime(mPlayer);
		        			if(current > getMoveAllTime(mPlayer)) {
		        				current = getMoveAllTime(mPlayer);
		        			}
		                    
		        			seekTime = current;
		        			
		        			// 更新进度条
		        			int pWidth = linearProgress1.getWidth();
		        			float width = (float)seekTime / (float)getMoveAllTime(mPlayer) * (float)pWidth;
		        			int intWidth = (int)(width);
		        			linearProgress3.setVisibility(View.VISIBLE);
		        			String strTime = getPlaybackTimeString(seekTime);
		                    strTime += " / ";
		                    strTime += getPlaybackTimeString(getMoveAllTime(mPlayer));
		        			textTotal.setText(strTime);
		        		    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearProgress3.getLayoutParams();
		        		    params.width = intWidth;
		        		    linearProgress3.setLayoutParams(params);
			        	} else if(isPause) {
			        		if(frameBottom2.getVisibility() == View.VISIBLE) {
			        			clickInDiversity();
			        		} else {
			        			hideControlView(false);
								isPause = false;
								mPlayer.start();
								mHandler.removeCallbacks(updateSeekBar);
								mHandler.postDelayed(updateSeekBar, 1000);
			        		}
			        	}
			        }
		        }
	        }
			
			break;
		case KeyEvent.KEYCODE_MENU:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ KEYCODE_MENU ~ start");

			// Menu toggles the menu panel, but not during a pending seek.
			if((!isAd) && isAllRight) {
				if(isSeeking)
					break;
				
	            if (frameBottom2.getVisibility() == View.VISIBLE) {
	                hideControlView2(false);
	            } else {
	    			showControlView2(false);
	            }
	        }
			
			break;
		default:
			LogUtil.debug(TAG, "dispatchKeyEvent ~ end");
			
			onKey_flag = super.onKeyDown(keyCode, event);
			
		}

		return onKey_flag;
    }

	/**
	 * 刷新选集
	 * @param focusLine
	 * @param line2Column
	 * @param line3Column
	 * @param line3CurrPage
	 */
	private void flushDramaView(int focusLine, int line2Column, int line3Column, int line3CurrPage) {
		// Recomputes the ranges shown on the current page and repaints both rows, highlighting the
		// cursor in the focused row and dimming it in the other.
		LogUtil.debug(TAG, "flushDramaView ~ start");
		int index = (line3CurrPage - 1) * 100 + (line3Column - 1) * 10 + line2Column;
		if((index - 1) < 0 && index > videoList.size()) {
			LogUtil.error(TAG, "index:" + index + " is not correct!");
			return;
		}
		
		// Ranges on a page run from (page - 1) * 10 + 1 to nine past that, capped at the number of
		// ranges; e.g. page 3 with 25 ranges shows 21-25.
		int start = (line3CurrPage - 1) * 10 + 1; // 范围从1开始
        int end = 0; // 范围
        if ((start + 9) > regionList.size()) {
            end = regionList.size();
        } else {
            end = start + 9;
        }

		//刷新画面
		createLine3(start, end);

		// Buttons are found by column - 1; a missing child, as when the row has not been built, is
		// skipped.
		if (focusLine == FOCUS_LINE_EPISODE) {
			MovieEpisodeButton line2Button = (MovieEpisodeButton) line2Episode.getChildAt(line2Column - 1);
			if (line2Button != null) {
				line2Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_1_bg);
			}
		} else if (focusLine == FOCUS_LINE_REGION) {
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt(line3Column - 1);
			if (line3Button != null) {
				line3Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_1_bg);
				line3Button.setSmitDiversityNameTextColor(Color.WHITE);
			}
		}

		// The cursor button of the unfocused row gets the plain background, so only the focused
		// row shows a highlight.
		if (focusLine != FOCUS_LINE_REGION) {
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt(line3Column - 1);
			if (line3Button != null) {
				line3Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line3Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
			}
		}

		if (focusLine != FOCUS_LINE_EPISODE) {
			MovieEpisodeButton line2Button = (MovieEpisodeButton) line2Episode.getChildAt(line2Column - 1);
			if (line2Button != null) {
				line2Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line2Button.setSmitDiversityNameTextColor(Color.WHITE);
			}
		}
		
		LogUtil.debug(TAG, "flushDramaView ~ end");
	}
	
	/**
	 * 刷新分辨率
	 * @param line1Column 第一行第几个
	 */
	private void flushStream(int line1Column) {
		// With -1 no button is focused: the definition in use, from MyIPlaybackInfo, gets white
		// text and the others grey, and a lone button counts as in use. The repaint is skipped
		// while the row is flagged as cleared.
		if(line1Column == -1) {
			for(int i = 0; i < line1Stream.getChildCount(); i++) {
				Definition definition = MyIPlaybackInfo.getNomal();
				if(mBitStreamList == null)
					return;
				
				int currentColumn = mBitStreamList.indexOf(definition) + 1;
				MovieEpisodeButton line1Button = (MovieEpisodeButton) line1Stream.getChildAt(i);
				
	            if (line1Button != null) {
	            	
	            	if(1 == line1Stream.getChildCount() || i == currentColumn - 1) {
	            		if(clearAllVrsAlbumFlag) {
	            			LogUtil.debug(TAG, "clearAllVrsAlbumFlag，已经清除数据");
	            			return;
	            		}
	            		
	            		line1Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
	            		line1Button.setSmitDiversityNameTextColor(Color.WHITE);
	            	}
	            	else {
	            		if(clearAllVrsAlbumFlag) {
	            			LogUtil.debug(TAG, "clearAllVrsAlbumFlag，已经清除数据");
	            			return;
	            		}
	            		
	            		line1Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
		            	line1Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
	            	}
	            	
	            }
			}
		} else if(line1Column > 0) {
			// A positive column highlights that button with the focused background and dims the
			// rest.
			for(int i = 0; i < line1Stream.getChildCount(); i++) {
				MovieEpisodeButton line1Button = (MovieEpisodeButton) line1Stream.getChildAt(i);
				
	            if (line1Button != null) {
	            	if (i == line1Column - 1) {
	            		line1Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_1_bg);
	            		line1Button.setSmitDiversityNameTextColor(Color.WHITE);
	            	} else {
	            		line1Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
	            		line1Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
	            	}
	            }
			}
		}
	}
	
	/**
	 * 刷新设置
	 * @param line0Column 第几个列
	 */
	private void flushSetting(int line0Column) {
		// With -1 neither button is focused; the active choice is white, which is the first button
		// when skipping is on and the second when it is off.
		if(line0Column == -1) {
			for(int i = 0; i < line0Setting.getChildCount(); i++) {
				MovieEpisodeButton line0Button = (MovieEpisodeButton) line0Setting.getChildAt(i);
				
	            if (line0Button != null) {
	            	line0Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
	            	line0Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));

	            	if(i == 0) {
	            		if(getSkipTitlesCredits())
	            			line0Button.setSmitDiversityNameTextColor(Color.WHITE);
	            		else
	            			line0Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
	            	} else {
	            		if(getSkipTitlesCredits())
	            			line0Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
	            		else
	            			line0Button.setSmitDiversityNameTextColor(Color.WHITE);
	            	}
	            }
			}
		} else if(line0Column > 0) {
			for(int i = 0; i < line0Setting.getChildCount(); i++) {
				MovieEpisodeButton line0Button = (MovieEpisodeButton) line0Setting.getChildAt(i);
				
	            if (line0Button != null) {
	            	if (i == line0Column - 1) {
	            		line0Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_1_bg);
	            		line0Button.setSmitDiversityNameTextColor(Color.WHITE);
	            	} else {
	            		line0Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
	            		line0Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
	            	}
	            }
			}
		}
	}
	
	/**
     * 产生地区按钮（10个）控件
     */
	private void createLine3(int start, int end) {
		// Ten range buttons are created on the first call and reused. Slot (i - 1) % 10 holds
		// range i, slots past end are hidden, and the range under the cursor also rebuilds the
		// episode row from its start and end.
		LogUtil.debug(TAG, "createLine3 ~ start");
		if (!isDivBuild) {
			int width = buttonWidth;
			int height = buttonHeight;

			for (int i = start; i <= start + 9; i++) {

				MovieEpisodeButton line3Button = new MovieEpisodeButton(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = width * (i - start);

				line3Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line3Button.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
				line3Button.setSmitDiversityNameWidth(width);
				line3Button.setSmitDiversityNameHeight(height);
				line3Button.setLayoutParams(params);

				line3Region.addView(line3Button, params);
			}
		}

		for (int i = start; i <= start + 9; i++) {
			// For example, range 23 goes to slot 2, the third button; the cast expects the ten
			// buttons to exist.
			MovieEpisodeButton line3Button = (MovieEpisodeButton) line3Region.getChildAt((i - 1) % 10);
			if (i > end) {
				line3Button.setVisibility(View.GONE);
			} else {
				if (regionList == null) {
					return;
				}
				Map<String, Integer> map = regionList.get(i - 1);

				int start1 = map.get("start");
				int end1 = map.get("end");
				String str = start1 + "-" + end1;

				line3Button.setVisibility(View.VISIBLE);
				line3Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line3Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
				line3Button.setSmitDiversityNameText(str);
				line3Button.setSmitDiversityStart("" + start1);
				line3Button.setSmitDiversityEnd("" + end1);
				
				line3Button.setSmitDiversityNameTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 34 / 1080);

				// Only the range under the cursor fills the episode row.
				if (i == line3Column
						+ (line3CurrPage - 1)
						* 10) {
					createLine2(start1, end1);
				}
			}
		}
		LogUtil.debug(TAG, "createLine3 ~ end");
	}
	
	/**
     * 产生选集
     */
	private void createLine2(int start, int end) {
		// Ten episode buttons at fixed slots, labelled with absolute episode numbers and carrying
		// the title as description; e.g. range 21-25 shows 21 to 25 in the first five slots and
		// hides the other five.
		LogUtil.debug(TAG, "createLine2 ~ start");
		if (!isDivBuild) {
			int width = buttonWidth;
			int height = buttonHeight;

			for (int i = start; i <= start + 9; i++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = width * (i - start);

				MovieEpisodeButton line2Button = new MovieEpisodeButton(this);
				line2Button.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
				line2Button.setSmitDiversityNameWidth(width);
				line2Button.setSmitDiversityNameHeight(height);
				line2Button.setLayoutParams(params);

				line2Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line2Button.setSmitDiversityNameTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
				line2Episode.addView(line2Button, params);
			}

			isDivBuild = true;
		}

		for (int i = start; i <= start + 9; i++) {
			MovieEpisodeButton line2Button = (MovieEpisodeButton) line2Episode.getChildAt((i - 1) % 10);
			if (i > end) {
				line2Button.setVisibility(View.GONE);
			} else {
				if (videoList == null) {
					return;
				}
				String desc = videoList.get(i - 1).get("t");
				line2Button.setVisibility(View.VISIBLE);
				line2Button.setSmitDiversityNameText("" + i);
				line2Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
				line2Button.setSmitDiversityDesc(desc);
			}
		}
		LogUtil.debug(TAG, "createLine2 ~ end");
	}
	
	/**
     * 产生分辨率
     */
	private void createLine1() {
		// One button per definition, in mBitStreamList order and placed side by side; callers
		// remove the old buttons first because this method only adds.
		int width = buttonWidth;
		int height = buttonHeight;

		for (int i = 0; (mBitStreamList != null) && (i < mBitStreamList.size()); i++) {

			String name = DEFINITION_NAMES.get(mBitStreamList.get(i));

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.leftMargin = width * i;

			MovieEpisodeButton line1Button = new MovieEpisodeButton(this);
			line1Button.setSmitDiversityNameText(name);
			line1Button.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
			line1Button.setSmitDiversityNameWidth(width);
			line1Button.setSmitDiversityNameHeight(height);
			line1Button.setLayoutParams(params);

			line1Button.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
			line1Button.setSmitDiversityNameTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
			line1Button.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
			line1Stream.addView(line1Button, params);
			
			// A non-empty row lets flushStream(-1) repaint again.
			clearAllVrsAlbumFlag = false;
			
			if(mButtonBitStreamList == null)
				mButtonBitStreamList = new ArrayList<MovieEpisodeButton>();
			mButtonBitStreamList.add(line1Button);
		}
	}
	
	/**
     * 产生第一排按钮（开启，关闭）控件
     */
	private void createLine0() {
		// 开启
		int width = buttonWidth;
		// The first button turns skipping on (line0Column 1) and the second turns it off; the
		// inactive choice gets grey text.
		int height = buttonHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = width * 0;

		MovieEpisodeButton line0OpenButton = new MovieEpisodeButton(this);
		line0OpenButton.setSmitDiversityNameText("开启");
		line0OpenButton.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
		line0OpenButton.setSmitDiversityNameWidth(width);
		line0OpenButton.setSmitDiversityNameHeight(height);
		line0OpenButton.setLayoutParams(params);

		line0OpenButton.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
		line0OpenButton.setSmitDiversityNameTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		if(!getSkipTitlesCredits())
			line0OpenButton.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
		line0Setting.addView(line0OpenButton, params);

		// 关闭
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
		params1.leftMargin = width * 1;

		MovieEpisodeButton line0CloseButton = new MovieEpisodeButton(this);
		line0CloseButton.setSmitDiversityNameText("关闭");
		line0CloseButton.setSmitDiversityNameTextColor(Color.rgb(255, 255, 255));
		line0CloseButton.setSmitDiversityNameWidth(width);
		line0CloseButton.setSmitDiversityNameHeight(height);
		line0CloseButton.setLayoutParams(params1);

		line0CloseButton.setSmitDiversityBackgroundResource(R.drawable.rhqiyiplayer_div_0_bg);
		line0CloseButton.setSmitDiversityNameTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 40 / 1080);
		if(getSkipTitlesCredits())
			line0CloseButton.setSmitDiversityNameTextColor(Color.parseColor("#626a71"));
		line0Setting.addView(line0CloseButton, params1);
	}

	/**
	 * Enter on an episode: if it is the one playing, the menu just closes. Otherwise the list is
	 * refetched, the player is switched to the chosen ids and playback state is reset as for a new
	 * video. The old position is saved in both cases.
	 */
	private void clickInDiversity() {
		LogUtil.debug(TAG, "clickInDiversity ~ start");
        if (videoList != null) {

			storeSP();
            /**
             * 获取当前集数
             */
            int num = (line3CurrPage - 1) * 100 + (line3Column - 1) * 10 + line2Column;
            // num is the 1-based episode under the cursor, computed from page, range and column.
            Map<String, String> map = videoList.get(num - 1);

            // 判断下集是不是当前集
            if (map.get("v").equals(tempTvIdNext)) {
                hideControlView2(true);
            } else {
                //更新标题文字
                moveName = map.get("t");
                if (moveName != null) {
                	textName.setText(moveName);
                	textNameTop.setText(moveName);
                }
	
				// 重新获取剧集数据
                if (getDataThread != null) {
                    getDataThread.isRunning = false;
                    getDataThread.interrupt();
                    getDataThread = new GetDataThread();
                    getDataThread.start();
                }

                showBufferView();
                // Stopping, setting the video and starting, in this order, switch the same player
                // object to the new episode without recreating it.
                mPlayer.stop();
                mPlayer.setVideo(MyIPlaybackInfo.getIPlaybackInfo(map.get("vrsAlbumId"), map.get("v"), map.get("vrs")));
        		mPlayer.start();
        		
                tempTvIdNext = map.get("v");
                tempTvIdThis = null;
                
            	isAllRight = false;
            	isAd = false;
            	
            	oldCurrent = 0;
            	playCount = 0;
            	playStopCount = 0;
            	line1Column = 1;
            	
                hideControlView2(false);
                hideControlView(false);
                
                mBitStreamList.clear();
                mButtonBitStreamList.clear();
    			line1Stream.removeAllViews();
    			clearAllVrsAlbumFlag = true;
    			
    			onBufferCount = 0;

    			LogUtil.debug(TAG, "clickInDiversity ~ end");
            }
        }
	}
	
	/**
	 * obtainMessage targets mHandler, so worker threads can call this and the work runs on the
	 * main looper.
	 */
	private void sendMessage(int what) {
		mHandler.obtainMessage(what).sendToTarget();
	}
	
	/**
	 * Thin wrappers over the player; callers must make sure mPlayer is not null.
	 */
	private boolean getMoveIsPlaying(QiyiVideoPlayer mPlayer) {
		return mPlayer.isPlaying();
	}

	private int getMoveAllTime(QiyiVideoPlayer mPlayer) {
		return mPlayer.getDuration();
	}

	private int getMoveNowTime(QiyiVideoPlayer mPlayer) {
		return mPlayer.getCurrentPosition();
	}
	
	/**
	 * The custom layout is set on the dialog window after show. The button width scales from a
	 * 1280-wide design, and the button or back key closes the activity after saving the position.
	 */
	protected void showError(String name) {
		dlg = new AlertDialog.Builder(this).create();
    	dlg.show();
		Window window = dlg.getWindow();
		dlg.setOnKeyListener(keylistener);
        window.setContentView(R.layout.showrherror);
        TextView name_2 = (TextView) window.findViewById(R.id.rhqiyierror_textview1);
        name_2.setText(name);
        
        Button cancel = (Button) window.findViewById(R.id.rhqiyierror_button_yes);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dlg.cancel();
            	atLastToDo(true);
            }
        });
        
        LinearLayout.LayoutParams buttonL = (LinearLayout.LayoutParams) cancel.getLayoutParams();
		buttonL.width = (buttonL.width * screenWidth) / 1280;
		cancel.setLayoutParams(buttonL);
    }
	
	/**
	 * 提示切换至流畅模式
	 */
	private void showRhBitStream() {
		// Accepting switches to the first definition available among HIGH, 720P and 1080P, in that
		// order, and sets isLowBit so no further prompts appear. Declining resets the count, so 41
		// more buffer starts are needed for another prompt.
		dlg = new AlertDialog.Builder(this).create();
    	dlg.show();
    	isRhBitStreamDialogShow = true;
		Window window = dlg.getWindow();
        window.setContentView(R.layout.showrhdialog);
        TextView name = (TextView) window.findViewById(R.id.rhdialog_textview1);
        String string = "您当前网络状态不稳定，是否切换至流畅模式观看？";
        name.setText(string);
        
        Button ok = (Button) window.findViewById(R.id.rhdialog_button_yes);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dlg.cancel();
            	
            	if (mBitStreamList.contains(Definition.DEFINITON_HIGH)) {
        			mPlayer.switchBitStream(Definition.DEFINITON_HIGH);
        			MyIPlaybackInfo.setNomal(Definition.DEFINITON_HIGH);
        		} else if(mBitStreamList.contains(Definition.DEFINITON_720P)) {
        			mPlayer.switchBitStream(Definition.DEFINITON_720P);
        			MyIPlaybackInfo.setNomal(Definition.DEFINITON_720P);
        		} else if(mBitStreamList.contains(Definition.DEFINITON_1080P)) {
        			mPlayer.switchBitStream(Definition.DEFINITON_1080P);
        			MyIPlaybackInfo.setNomal(Definition.DEFINITON_1080P);
        		}
            	
            	onBufferCount = 0;
            	isRhBitStreamDialogShow = false;
            	
            	isLowBit = true;
            }
        });
        
        Button cancel = (Button) window.findViewById(R.id.rhdialog_button_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onBufferCount = 0;
            	isRhBitStreamDialogShow = false;
            	
            	dlg.cancel();
            }
        });
        
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 36 / 1080);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 36 / 1080);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 36 / 1080);
	}
	
	/**
	 * Applies the definition under the cursor, records it for highlighting, and closes both panels
	 * with the buffering icon shown while the stream switches.
	 */
	private void setVideoBitStream() {
		if(mBitStreamList != null && !mBitStreamList.isEmpty()) {
			mPlayer.switchBitStream(mBitStreamList.get(line1Column - 1));
			MyIPlaybackInfo.setNomal(mBitStreamList.get(line1Column - 1));
			
			hideControlView2(false);
			hideControlView(false);
			showBufferView();
		}
	}
	
	/**
	 * Column 1 stores true and any other column stores false; commit writes synchronously.
	 */
	private void setSkipTitlesCredits() {
		if(sp == null)
			sp = context.getSharedPreferences(spFlag, 0);
		if(line0Column == 1)
    		sp.edit().putBoolean("skip_titles_credits", true).commit();
		else
			sp.edit().putBoolean("skip_titles_credits", false).commit();
	}
	
	/**
	 * Defaults to true, so skipping is on until the user turns it off.
	 */
	private boolean getSkipTitlesCredits() {
		if(sp == null)
			sp = context.getSharedPreferences(spFlag, 0);
		return sp.getBoolean("skip_titles_credits", true);
	}
	
	/**
	 * Finds the playing episode by tempTvIdNext and plays the next entry in videoList. With a
	 * single entry, on the last episode or with no match, it closes the activity without saving,
	 * since its callers have already removed the saved position.
	 */
	protected void nextVideoStart() {
		LogUtil.debug(TAG, "---------播放下集视频----");
		LogUtil.debug(TAG, "----videoList.size()---------"+videoList.size());
		if (videoList.size() > 1) {
			for (int i = 0; videoList != null && i < videoList.size(); i++) {
				if (videoList.get(i).get("v").equals(tempTvIdNext)) {
					if (i + 1 < videoList.size()) {
						Map<String, String> map = videoList.get(i + 1);
						
						mPlayer.stop();
						mPlayer.setVideo(MyIPlaybackInfo.getIPlaybackInfo(
								map.get("vrsAlbumId"), map.get("v"), map.get("vrs")));
				        mPlayer.start();
				        
	                    moveName = map.get("t");
	                    textName.setText(moveName);
	                    textNameTop.setText(moveName);
	                    tempTvIdNext = map.get("v");
	                    tempTvIdThis = null;
	                    onBufferCount = 0;
	                    
	                    line1Column = 1;
	                    hideControlView2(false);
	                    // Moves menu focus to the new episode before returning.
	                    flashMenuFocus();
	                    
						return;
					}
				}
			}
			atLastToDo(false);
		} else {
			atLastToDo(false);
		}
	}
	
	private void loadingImage() {
		LogUtil.debug(TAG, "loadingImage ~ start");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					loadingImage.setVisibility(View.INVISIBLE);
					if (loadingImage != null && !isLoadingImage) {
						isLoadingImage = true;

						final Animation animationLoad = AnimationUtils.loadAnimation(context, R.anim.rhqiyi_player_loading);
						imageInfo.setAnimation(animationLoad);
					}
				}
			}
		});
		LogUtil.debug(TAG, "loadingImage ~ end");
	}
	
	/**
	 * Hides the full-screen loading layer and drops the center icon's animation.
	 */
	protected void closeLoading() {
		if(loadingImage != null) {
			loadingImageLinear.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			imageInfo.setAnimation(null);
			isLoadingImage = false;
		}
	}
	
	/**
	 * One fetch attempt: after a 10 ms pause it requests the series data with apik, mid, type and
	 * source. No response or an s value of F posts an error; otherwise it stores the parsed albums
	 * and posts success.
	 */
	class GetDataThread extends Thread {
		public boolean isRunning = false;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			
			LogUtil.debug(TAG, "GetDataThread ~ start");
			isRunning = true;
			while (isRunning) {
				try {
					sleep(10);
					if (!isFinishing()) {
						LiveAppInfo appInfo = new LiveAppInfo(context);
						HashMap<String, String> arg = new HashMap<String, String>();
						arg.put("apik", appInfo.getApik());
						arg.put("mid", mid);
						arg.put("type", type);
						arg.put("source", source);
						
						SyncHttpMannager syncHttp = new SyncHttpMannager();
						String diversityInfoMutiSourceUrl = HttpUrl.getUrl(HttpUrl.DiversityInfoMutiSource);
						JSONObject jsonObject = syncHttp.doSyncGetJson(diversityInfoMutiSourceUrl, arg);
						LogUtil.debug(TAG, "---------jsonObject-----------" + jsonObject);
						if (jsonObject == null) {
							sendMessage(MSG_GET_DATA_ERROR);
						} else {
							// A response without s makes getString throw, and the catch below
							// reports that as an error.
							String s = jsonObject.getString("s");
							if (s != null && s.equals("F")) {
								sendMessage(MSG_GET_DATA_ERROR);
							} else {
								diversityInfo = GetDiversityInfo.parse(jsonObject);
								specialList = (List<Map<String, Object>>) diversityInfo.get("al");
								// continue re-tests isRunning, which is false once a newer thread
								// has replaced this one, so a superseded fetch ends without
								// posting success.
								if (!isRunning) {
									continue;
								}
								LogUtil.debug(TAG, "----获取级数列表-----------------" + videoList);
								sendMessage(MSG_GET_DATA_SUCCESS);
							}
						}
					}
				} catch (Exception e) {
					// An interrupt ends the thread silently. Other exceptions report an error and
					// end the thread, leaving any retry to the error handler.
					if ((e.getClass() == null) || !e.getClass().toString().contains("InterruptedException")) {
						sendMessage(MSG_GET_DATA_ERROR);
						return;
					}
				}
				// Ends the thread after one attempt. The loop only repeats through the continue
				// statement above.
				return;
			}
			LogUtil.debug(TAG, "GetDataThread ~ end");
		}
	}
	
	/**
	 * Waits delay seconds, then replaces the fetch thread unless the activity is finishing or
	 * atLastToDo has dropped the reference.
	 */
	private class RestartThread extends Thread {
		private int delay = 0;

		public RestartThread(int delay) {
			this.delay = delay;
		}

		public void run() {
			try {
				for (int i = 0; i < delay; i++)
					sleep(1000);
				if (!isFinishing()) {
					if (getDataThread != null) {
						getDataThread.isRunning = false;
						getDataThread.interrupt();
						getDataThread = new GetDataThread();
						getDataThread.start();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Waits delay seconds, then asks the main looper to jump to the saved position, but only once
	 * the player reports a duration; with no duration yet, the saved position is not applied.
	 */
	private class BeginThread extends Thread {

		private int delay = 0;

		public BeginThread(int delay) {
			this.delay = delay;
		}

		public void run() {
			for (int i = 0; i < delay; i++)
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			if (!isFinishing() && mPlayer != null && (getMoveAllTime(mPlayer) > 0)) {
				sendMessage(MSG_RHQIYI_BEGIN);
				isok = false;
			}
		}
	}
	
	/**
	 * Hook from BaseActivity: it only informs the user with a toast, and playback continues.
	 */
	@Override
	public void onCamUsbDetach() {
		LogUtil.trace(TAG, "onCamUsbDetach~~~");
		Toast.makeText(getApplicationContext(), R.string.toast_dongle_detached, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Network hooks from BaseActivity, left empty here.
	 */
	@Override
	void onNetworkOk() {}

	@Override
	void onNetworkFail() {}
	
	/**
	 * Order matters: the position is saved while the player still exists, then the fetch and
	 * pending messages are stopped. The release is posted so it runs after the current callback or
	 * key handler returns, then the lists are emptied and the activity finishes. Pass false to
	 * leave the saved position untouched.
	 */
	public void atLastToDo(Boolean isStore) {
		if(isStore)
			storeSP();
		
		if (getDataThread != null) {
			getDataThread.isRunning = false;
			getDataThread.interrupt();
			getDataThread = null;
		}
		
		mHandler.removeMessages(MSG_PLAY_TIME);
		mHandler.removeMessages(MSG_GET_DATA_SUCCESS);
		mHandler.removeMessages(MSG_GET_DATA_ERROR);
		mHandler.removeMessages(MSG_AD_COUNTDOWN);
		mHandler.removeMessages(MSG_HIDE_VOICE);
		mHandler.removeMessages(MSG_RHQIYI_BEGIN);
		mHandler.removeMessages(MSG_RHQIYI_ISOK);
		
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				releaseMediaPlayer();
			}
		});

		// Lists are nulled, not just emptied, so later null checks skip them; definition buttons
		// clear their contents first.
		if(mBitStreamList != null) {
			mBitStreamList.clear();
			mBitStreamList = null;
		}
		if(mButtonBitStreamList != null) {
			for(int i = 0; i < mButtonBitStreamList.size(); i++) {
				mButtonBitStreamList.get(i).clearItem();
			}
			mButtonBitStreamList.clear();
			mButtonBitStreamList = null;
		}
		if (videoList != null) {
			for(int i = 0; i < videoList.size(); i++) {
				videoList.get(i).clear();
			}
			videoList.clear();
			videoList=null;
		}
		if (diversityInfo != null) {
			diversityInfo.clear();
			diversityInfo = null;
		}
		if (specialList != null) {
			for(int i = 0; i < specialList.size(); i++) {
				specialList.get(i).clear();
			}
			specialList.clear();
			specialList = null;
		}
		if (regionList != null) {
			for(int i = 0; i < regionList.size(); i++) {
				regionList.get(i).clear();
			}
			regionList.clear();
			regionList = null;
		}

		finish();

		isDoLastToDo = true;
	}
	
	/**
	 * Keeps a resume point only in the middle of a title, with more than 5 minutes played and more
	 * than 5 minutes left. For a 2400000 ms film, 600000 is saved, while 2200000 removes the
	 * entry. Errors are swallowed.
	 */
	private void storeSP() {
		LogUtil.debug(TAG, "saveRecorder ~~~ begin " + "mPlayer.getCurrentPosition() = " + mPlayer.getCurrentPosition() + " ~ mPlayer.getDuration() = " + mPlayer.getDuration());
		try {
        	if (sp != null && mPlayer != null) {
        		if ((mPlayer.getCurrentPosition() > 300000) && (mPlayer.getDuration() - mPlayer.getCurrentPosition() > 300000))
        			sp.edit().putInt(moveName, mPlayer.getCurrentPosition()).commit();
				else if(sp.contains(moveName)){
					sp.edit().remove(moveName).commit();
				}
        	}
        } catch (Exception e) {
        }
	}
	
	/**
     * 取总接受数
     */
    private int getTotalReceivedBytes() {
        // Sums the received-bytes column of /proc/net/dev over interfaces whose names start with
        // rmnet, eth or wlan; returns -1 if the file cannot be read.
        int tmp = 0;
        int received = 0;
        FileReader fr = null;
        BufferedReader in = null;

        try {
            fr = new FileReader("/proc/net/dev");
            in = new BufferedReader(fr, 500);

            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("rmnet") || line.startsWith("eth") || line.startsWith("wlan")) {
                    // After the colon, the first field that parses as an integer is the
                    // received-byte count; e.g. a wlan0 line with 123456 as its first number
                    // yields 123456, while the empty pieces from repeated spaces fail to parse.
                    String[] segs = line.split(":")[1].split(" ");

                    for(int i = 0; (segs != null) && (i < segs.length); i++) {
                        boolean isNum = true;
                        try {
                            tmp = Integer.parseInt(segs[i]);
                        } catch (Exception ex) {
                            isNum = false;
                        }
                        if (isNum) {
                            received += tmp;
                            break;
                        }
                    }
                }
            }
            in.close();
            fr.close();
        } catch (IOException e) {
        	if (in != null) {
        		try {
        			in.close();
                	fr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
            }
        	received = -1;
        }
        return received;
    }
    
    private void showVoiceView(boolean isUp) {
    	voiceFrameLayout.setVisibility(View.VISIBLE);
    	
    	int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	FrameLayout.LayoutParams params16 = (FrameLayout.LayoutParams) voiceFrameLayout_greay.getLayoutParams();
    	int allHeight = params16.height;
    	// The bar height is the volume times a step one pixel larger than track height over
    	// maximum volume. For example, a 300 px track with maximum 15 gives a 21 px step, so
    	// volume 7 draws 147 px and pressing up draws 168 px, capped at the track.
    	int step_sound = (allHeight / maxVolume) + 1;
    	int nowHeight = step_sound * currentVolume;
    	
    	if(isUp) {
    		voiceFrameLayout_sound.setBackgroundResource(R.drawable.rhqiyiplayer_sound_yes);
    		
    		nowHeight += step_sound;
    		if(nowHeight >= allHeight)
    			nowHeight = allHeight;
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1,  0);
    	} else {
    		nowHeight -= step_sound;
    		if(nowHeight <= 0) {
    			nowHeight = 0;
    			voiceFrameLayout_sound.setBackgroundResource(R.drawable.rhqiyiplayer_sound_no);
    		}
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1,  0);
    	}
    	
    	FrameLayout.LayoutParams params15 = (FrameLayout.LayoutParams) voiceFrameLayout_blue.getLayoutParams();
    	params15.height = nowHeight;
    	voiceFrameLayout_blue.setLayoutParams(params15);
    	
    	// 延时隐藏计时
    	voicePress ++;
    	// Each press schedules one decrement START_SEEK_DELAY later, so the bar hides 1.8 s after
    	// the last press.
    	voiceFrameLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isFinishing()) {
					voicePress --;
	    			if(voicePress < 0)
	    				voicePress = 0;
	    			
	    			if(voicePress <= 0) {
	    				mHandler.sendEmptyMessage(MSG_HIDE_VOICE);
	    			}
				}
			}
		}, START_SEEK_DELAY);
		LogUtil.debug(TAG, "pressingSeek ~ end");
    }
    
    private void hideVoiceView() {
    	voiceFrameLayout.setVisibility(View.GONE);
    }
    
    /**
     * Turns the 1-based episode number into column, range and page. Episode 237 gives column 7,
     * range (246 / 10) % 10 = 4 and page (24 + 9) / 10 = 3; episode 10 gives column 10, range 1,
     * page 1.
     */
    private void flashMenuFocus() {
    	int moveCount = getNowMovePlayingNum();
    	
    	focusArea = FOCUS_LINE_EPISODE;
		
    	line2Column = moveCount % 10;
    	if(line2Column == 0)
    		line2Column = 10;
		line3Column = (moveCount + 9) / 10 % 10;
		if(line3Column == 0)
			line3Column = 10;
		line3CurrPage = ((moveCount + 9) / 10 + 9) / 10;
		
		flushDramaView(focusArea, line2Column, line3Column, line3CurrPage);
    }
    
    /**
     * Returns the 1-based position of tempTvIdNext in videoList, or 1 when the list has one entry
     * or nothing matches.
     */
    private int getNowMovePlayingNum() {
    	int thisMoveCount = 1;
    	
    	if (videoList.size() == 1)
			return thisMoveCount;
    	
    	for (int i = 0; videoList != null && i < videoList.size(); i++) {
			if (videoList.get(i).get("v").equals(tempTvIdNext)) {
				thisMoveCount = i + 1;
				return thisMoveCount;
			}
		}
    	
    	return thisMoveCount;
    }
}
