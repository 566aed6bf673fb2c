/*
 * Slides in a panel of video recommendations for the channel last played, fetches them on a worker
 * thread, and hides the panel after 10 seconds without a key press or on BACK, MENU or RIGHT.
 * showRecommend starts the enter animation, whose start posts LOAD_RECOMMEND_DATA to the
 * main-thread handler. The handler creates an UpdateRecommendThread that calls fetchRecommendData
 * and posts LOAD_RECOMMEND_DATA_COMPLETE back; there the result is copied into lstRecommendData
 * and bound through RecommendListViewAdapter. Key events from the activity or the list reach
 * onKeyDown, which moves the selection, restarts the hide timer, closes the panel, or opens
 * MovieInfoActivity or VodPlayerActivity for the selected item. initData must supply the panel
 * view before showRecommend, flashRecommend or hideRecommend act on it.
 */
package com.vellatro.livevideo.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.activity.MovieInfoActivity;
import com.vellatro.livevideo.activity.VodPlayerActivity;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.GetRecommendList;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.PFUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.RecommendItem;
import com.vellatro.livevideo.view.SmoothScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment implements SmoothScrollListView.onKeyDownLisnter{

	/**
	 * Number of leading rows (positions 0 to 4) that getView animates and gives a tag image.
	 */
	private final static int RECOMMEND_ITEM_VISIBLE_NUM = 5;
	/**
	 * Milliseconds for each part of playLayoutAnimation, which first waits 100 ms, so a row is
	 * fully shown about 300 ms after it is bound.
	 */
	private final static int RECOMMEND_ANIM_DURATION = 200 ;
	/**
	 * Message codes handled in onAttach's handler; LOAD_RECOMMEND_DATA_COMPLETE carries the
	 * sending UpdateRecommendThread in msg.obj so the current load can be told from an older one.
	 */
	public static final int HIDE_RECOM_LIST = 0x1d;
	public static final int LOAD_RECOMMEND_DATA = 0x1e;
	public static final int NOTIFY_ADAPTER_CHANGED = 0x1f;
	public static final int LOAD_RECOMMEND_DATA_COMPLETE = 0x20;

	/**
	 * Latest fetched list; the worker's result replaces it, and hideRecommend sets it to null, so
	 * readers check for null first.
	 */
	private List<HashMap<String, String>> lstRecommendData = new ArrayList<HashMap<String, String>>();
	private SmoothScrollListView smoothListView;
	private TextView txtCurrentName;
	private TextView txtNoRecommend;
	RecommendListViewAdapter adapter;
	String curName = "";
	String curPro = "";

	/**
	 * Static, so every instance shares it: MENU sets it before hiding, and the end of the exit
	 * animation uses it to open the menu and then clears it.
	 */
	private static boolean showMenu = false;

	/**
	 * Read on the timer thread by the hide task; when true, the task posts nothing.
	 */
	private boolean isHide = true;
	/**
	 * Holds at most one pending hide task; onDestroy cancels it and sets it to null, and
	 * startHideRecommendTimer builds a new one when it is null.
	 */
	private Timer hideRecommendTimer = new Timer();
	private TimerTask hideRecommendTimerTask;
	private Handler handler;

	private View llytRecommendBg;
	UpdateRecommendThread updateRecommendThread = null;
	
	PFInfo pfInfoParam;
	
	private LiveVideoActivity liveVideoActivity = null;

	int[] imageTags = { R.drawable.hot_tag, R.drawable.new_tag };
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a LiveVideoActivity; any other activity makes this cast throw
		// ClassCastException.
		liveVideoActivity = (LiveVideoActivity) activity;
		// Built in onAttach on the main thread, so messages posted from the worker or timer
		// threads run their UI work on the main thread here.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_RECOM_LIST:
					hideRecommend();
					break;
				case LOAD_RECOMMEND_DATA_COMPLETE:
					// A result that arrives after the panel has been hidden, or from an older load,
					// is dropped, so a late load cannot bring the list back.
					if (msg.obj != null && msg.obj == updateRecommendThread
							&& llytRecommendBg != null && llytRecommendBg.getVisibility() == View.VISIBLE) {
						lstRecommendData = updateRecommendThread.result;
						loadCompleteHandler();
					}
					break;
				case LOAD_RECOMMEND_DATA:
					// Each load gets a new wrapper because a Java Thread starts only once;
					// replacing the field also makes a result from an earlier wrapper fail the
					// identity check above.
					updateRecommendThread = new UpdateRecommendThread();
					updateRecommendThread.start(curName, curPro);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new RecommendListViewAdapter();
		// Until started, this wrapper's running flag is false, so flashRecommend shows the
		// no-content text instead of the loading text.
		updateRecommendThread = new UpdateRecommendThread();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		smoothListView = (SmoothScrollListView)v.findViewById(R.id.smooth_recommend_list);
		txtCurrentName = (TextView)v.findViewById(R.id.txt_current_name);
		txtNoRecommend = (TextView)v.findViewById(R.id.txt_no_recommend);
		txtNoRecommend.setVisibility(View.GONE);
		smoothListView.setAdapter(adapter);
		smoothListView.setOnKeyDownLisnter(this);
		// showRecommend acts only when llytRecommendBg is already set; the initData call below
		// sets it, so on first creation this call does nothing unless initData ran earlier.
		showRecommend();
		
		/*
		 * Pass the last played channel and its current program to initData().
		 */
		int lastPlayProgram = DVBAdapter.getInstance().getLastPlayProNo();
		// A negative stored program number is treated as index 0; for example, -1 becomes 0 and
		// the first channel is used.
		if(lastPlayProgram < 0){
			lastPlayProgram = 0;
		}
		
		List<String> channelList = DVBAdapter.getInstance().updateChannelList();
		String channel = null;
		View frmRecBg = getActivity().findViewById(R.id.llyt_livevideo_recommend_container);
		// channel stays null when there is no channel list or the index is past its end;
		// fetchRecommendData then returns null and the panel shows no content.
		if(channelList != null && lastPlayProgram < channelList.size()){
			channel = channelList.get(lastPlayProgram);
		}
		initData(frmRecBg, channel, PFUtil.getNowPFInfo(channel));
		FragmentUtil.showContainer(getActivity().getWindow().getDecorView(), R.id.llyt_livevideo_recommend_container);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the 10-second auto-hide when the fragment comes back with the panel still
		// shown, for example after MovieInfoActivity, since startFilm stopped the timer.
		if (!isHide) {
			startHideRecommendTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Delegates to UpdateRecommendThread.stop, which interrupts the worker only while its running
	 * flag is true.
	 */
	public void stopBusyThread() {
		if (updateRecommendThread != null) {
			updateRecommendThread.stop();
		}
	}
	
	/**
	 * Messages posted through this handler are handled in onAttach's handleMessage on the main
	 * thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	public List<HashMap<String, String>> getLstRecommendData() {
		return lstRecommendData;
	}

	/**
	 * Only stores its arguments; nothing is shown or loaded until showRecommend runs, and curPro
	 * is filled from pfInfoParam at the end of the enter animation.
	 */
	public void initData(View llytRecommendBg, String channelName, PFInfo pfInfoParam) {
		this.llytRecommendBg = llytRecommendBg;
		this.pfInfoParam = pfInfoParam;
		curName = channelName;
	}
	
	/*
	 * 显示推荐列表
	 */
	public void showRecommend() {
		if (llytRecommendBg != null) {
			isHide = false;
			// Starts the 10-second countdown as the panel appears, so a panel nobody touches
			// closes itself.
			startHideRecommendTimer();
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.recommend_right_in);
			llytRecommendBg.startAnimation(anim);
			llytRecommendBg.setVisibility(View.VISIBLE);
			if (pfInfoParam != null) {
				txtCurrentName.setText(pfInfoParam.program);
			} else {
				txtCurrentName.setText(R.string.no_program_info);
			}
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The list stays hidden while the panel slides in, and the load is requested
					// at the animation's start so the fetch overlaps the slide.
					smoothListView.setVisibility(View.GONE);
					handler.sendEmptyMessage(LOAD_RECOMMEND_DATA);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// At the end of the slide, flashRecommend shows what is already loaded or a
					// status text; a result that arrives later fills the list through
					// LOAD_RECOMMEND_DATA_COMPLETE.
					txtNoRecommend.setVisibility(View.VISIBLE);
					txtNoRecommend.setText(R.string.loading_recommend_content);
					if (pfInfoParam != null) {
						// The worker reads curPro as the optional program parameter; it is empty
						// when there is no program info.
						curPro = pfInfoParam.program;
					} else {
						curPro = "";
					}
					flashRecommend(curName, curPro);
				}
			});
		}
	}

	/**
	 * Picks one of three states: no network shows the disconnect text; a non-empty list is bound
	 * to the adapter; otherwise the text reads loading while the worker's running flag is set and
	 * no content once it is cleared.
	 */
	public void flashRecommend(String channelName, String curProgmName) {
		LogUtil.Logd("RecommendFragment", "flashRecommend channelName = " + channelName);
		
		if (!NetUtil.isNetworkOk(liveVideoActivity)) {
			txtNoRecommend.setVisibility(View.VISIBLE);
			txtNoRecommend.setText(R.string.no_recommend_content_and_disconnect);
			smoothListView.setVisibility(View.GONE);
		} else if (lstRecommendData != null && lstRecommendData.size() > 0) {
			adapter.setLstRecommendData(lstRecommendData);
			adapter.notifyDataSetChanged();
			txtNoRecommend.setVisibility(View.GONE);
			smoothListView.setVisibility(View.VISIBLE);
		} else {
			if (updateRecommendThread != null && updateRecommendThread.udRecommedIsRunning) {
				txtNoRecommend.setText(R.string.loading_recommend_content);
			} else {
				txtNoRecommend.setText(R.string.no_recommend_content);
			}
			txtNoRecommend.setVisibility(View.VISIBLE);
			smoothListView.setVisibility(View.GONE);
		}
		// Makes the panel visible in every branch, which requires initData to have supplied the
		// panel view.
		llytRecommendBg.setVisibility(View.VISIBLE);
	}

	public void hideRecommend() {
		// isHide is set first, so a hide task already running on the timer thread posts nothing.
		isHide = true;
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.recommend_right_out);
		smoothListView.setSelection(0); // 将ListView定位到第0条
		adapter.setLstRecommendData(new ArrayList<HashMap<String, String>>());
		adapter.notifyDataSetChanged();
		llytRecommendBg.setVisibility(View.GONE);
		smoothListView.setVisibility(View.GONE);
		stopHideRecommendTimer();
		llytRecommendBg.startAnimation(anim);
		hide();
		// With both fields null, any later LOAD_RECOMMEND_DATA_COMPLETE fails the handler's
		// identity check, and DOWN keys return early.
		lstRecommendData = null;
		updateRecommendThread = null;
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only a MENU press sets showMenu, so BACK, RIGHT and the timeout close the panel
				// without opening the menu.
				if(showMenu) {
					Log.i("RecommendFragment", "hideRecommend start to show menu");
					FragmentUtil.showContainer(liveVideoActivity.getWindow().getDecorView(), R.id.fl_livevideo_menu_container);
					FragmentUtil.showMenuFragment(liveVideoActivity,true);
					showMenu = false;
				}
				
			}
		});
	}

	/**
	 * Returns a View visibility constant, and GONE before initData has run.
	 */
	public int isRecommendVisible() {
		return llytRecommendBg == null ? View.GONE : llytRecommendBg.getVisibility();
	}

	public void setCurrentName(String string) {
		txtCurrentName.setText(string);
	}

	/**
	 * Binds like flashRecommend's data branch, but once the load has finished, an empty or null
	 * result always shows the no-content text.
	 */
	private void loadCompleteHandler() {
		if (lstRecommendData != null && lstRecommendData.size() > 0) {
			adapter.setLstRecommendData(lstRecommendData);
			adapter.notifyDataSetChanged();
			txtNoRecommend.setVisibility(View.GONE);
			smoothListView.setVisibility(View.VISIBLE);
		} else {
			txtNoRecommend.setText(R.string.no_recommend_content);
			txtNoRecommend.setVisibility(View.VISIBLE);
			smoothListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * index is the selected row: rows 0 and 1 get their own enter transitions and every other row
	 * the common one. The hide timer stops so the panel is not auto-hidden while the new activity
	 * is in front.
	 */
	private void startFilm(final String movieName, final String movieId,final int type, int index) {
		Intent intentVod = new Intent(getActivity(), MovieInfoActivity.class);
		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentVod.putExtra("movieName", movieName);
		intentVod.putExtra("movieId", movieId);
		// The source and channel extras are added only when UserFeedback.useFeedback is on.
		if(UserFeedback.useFeedback) {
			intentVod.putExtra("from", "rec");
			intentVod.putExtra("scnb", UserFeedback.getCurrentChannelName());
		}
		startActivity(intentVod);
		stopHideRecommendTimer();
		switch (index) {
		case 0:
			getActivity().overridePendingTransition(R.anim.recommend_start_activity2, R.anim.common_exit_activity);
			break;
		case 1:
			getActivity().overridePendingTransition(R.anim.recommend_start_activity1, R.anim.common_exit_activity);
			break;
		default:
			getActivity().overridePendingTransition(R.anim.recommend_start_activity, R.anim.common_exit_activity);
			break;
		}
	}
	
	/**
	 * Opens the player directly with the item's URL; unlike startFilm, it neither stops the hide
	 * timer nor sets a transition.
	 */
	private void startPlay(final String movieName, final String movieId, final String movieUrl) {
		Intent intentVod = new Intent(getActivity(), VodPlayerActivity.class);
		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentVod.putExtra("movieName", movieName);
		intentVod.putExtra("movieId", movieId);
		intentVod.putExtra("movieUrl", movieUrl);
		startActivity(intentVod);
	}

	/**
	 * Loads the list into lstRecommendData. A missing key or null channel leaves it null and the
	 * load-complete step shows the "no content" text.
	 */
	public void getData(String channelName, String curProgmName) {
		lstRecommendData = fetchRecommendData(channelName, curProgmName);
	}

	/**
	 * Runs on the worker thread and touches no shared field. Returns null for a missing key or
	 * null channel.
	 */
	private List<HashMap<String, String>> fetchRecommendData(String channelName, String curProgmName) {
		HashMap<String, String> arg = new HashMap<String, String>();
		String apikStr = AuthUtil.getApik();
		LogUtil.Logd("RecommendFragment", "apikStr = " + (apikStr == null ? "null" : "***"));
		// An empty or missing key, or a null channel, returns before any request is made.
		if (apikStr == null || "".equals(apikStr) || channelName == null) {
			return null;
		}
		arg.put("apik", apikStr);
		arg.put("cn", channelName);
		// The program parameter is sent only for a non-empty program name; the key and channel are
		// always sent.
		if (!StrUtil.isNullOrEmpty(curProgmName)) {
			arg.put("p", curProgmName);
		}
		SyncHttpMannager syncHttp = new SyncHttpMannager();
		List<HashMap<String, String>> data = GetRecommendList.parse(syncHttp.doSyncGetJson(HttpUrl.getUrl(15), arg));
		// The first parsed entry is dropped here and the adapter drops one more when binding, so a
		// response that parses to 6 entries shows 4 rows.
		if(data != null && data.size() > 0) {
			data.remove(0);
		}
		return data;
	}


	/**
	 * Sends activity key events through the same logic as the list's; the int result of onKeyDown
	 * is discarded.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		onKeyDown(event.getKeyCode(), event);
	}
	
	/**
	 * Returns 1 when the key is consumed and 0 otherwise; only ACTION_DOWN is handled, so every
	 * key-up returns 0.
	 */
	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) { // 如果是BACK键
				// BACK, MENU and RIGHT all close the panel; MENU also sets showMenu, so the menu
				// opens when the exit animation ends.
				hideRecommend();
				return 1;
			} else if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
				showMenu = true;
				hideRecommend();
				return 1;
			} else {
				// Every other key restarts the 10-second countdown before it is handled, even keys
				// that end up returning 0.
				startHideRecommendTimer(); // 重新创建一个新的定时器
				if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) { // 如果是UP键
					int cur = smoothListView.getSelectedItemPosition();
					// At the top row, UP is consumed without moving the selection.
					if (cur == 0)
						return 1;
					cur--;
					smoothListView.setSelection(cur);
					
					return 1;
				} else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) { // 如果是DOWN键
					int cur = smoothListView.getSelectedItemPosition();
					// DOWN stops when the selection equals the last index of lstRecommendData;
					// with a null list, as after hideRecommend, the key is consumed without
					// moving.
					if (lstRecommendData == null)
						return 1;
					if (cur == lstRecommendData.size() - 1)
						return 1;
					cur++;
					smoothListView.setSelection(cur);
					return 1;
				} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) { // 如果是LEFT键
					return 1;
				} else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) { // 如果是RIGHT键
					hideRecommend();
					return 1;
				} else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() ||
							KeyEvent.KEYCODE_ENTER == event.getKeyCode()) { // 如果是OK键
					// Reads the adapter's list, which holds what the rows show; an empty list or
					// no selection (-1) consumes OK without opening anything.
					if (adapter.getLstRecommendData().size() > 0) {
						int recommendIndex = smoothListView.getSelectedItemPosition(); 
						if(recommendIndex == -1){
							return 1;
						}
						
						HashMap<String, String> recommendItemData = adapter.getLstRecommendData().get(recommendIndex);
						if(recommendItemData == null){
							return 1;
						}
						// Ids containing "S" are played directly with their "u" URL; every other
						// id opens the info screen, passing 2 and the row index for the
						// transition.
						if (recommendItemData.get("i").indexOf("S") == -1) {
							startFilm(recommendItemData.get("n"), recommendItemData.get("i"),2, recommendIndex);
						} else {
							startPlay(recommendItemData.get("n"), recommendItemData.get("i"), recommendItemData.get("u"));
						}
					}

					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Called from the timer thread; sendMessage hands the message to the main-thread handler.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer also discards any pending task; setting it to null makes a later
		// startHideRecommendTimer build a new Timer.
		stopHideRecommendTimer();
		if (hideRecommendTimer != null) {
			hideRecommendTimer.cancel();
			hideRecommendTimer = null;
		}
        if(updateRecommendThread != null){
            updateRecommendThread.stop();
        }
	}
	
	/**
	 * Wraps one Thread that runs fetchRecommendData once and reports back with
	 * LOAD_RECOMMEND_DATA_COMPLETE. udRecommedIsRunning stays true from start until the fetch
	 * returns or stop is called.
	 */
	class UpdateRecommendThread {
		public boolean udRecommedIsRunning = false;
		List<HashMap<String, String>> result;
		Thread reThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the fragment's curName and curPro when the thread runs, not values
				// captured at start.
				result = fetchRecommendData(curName, curPro);
				udRecommedIsRunning = false;
				// Posts this wrapper as msg.obj so the handler can check that it is still the
				// current load.
				handler.obtainMessage(LOAD_RECOMMEND_DATA_COMPLETE, UpdateRecommendThread.this).sendToTarget();
			}
		});

		/**
		 * Besides starting the thread, copies channelName into the fragment's curName, which the
		 * run method then reads.
		 */
		void start(String channelName, String curProgmName) {
			if (reThread != null && !reThread.isAlive()) {
				udRecommedIsRunning = true;
                curName = channelName;
				LogUtil.Logd("RecommendFragment", "UpdateRecommedThread start(String channelName, String curProgmName)");
				reThread.start();
			}
		}

		void start() {
			if (reThread != null && !reThread.isAlive()) {
				udRecommedIsRunning = true;
                LogUtil.Logd("RecommendFragment", "UpdateRecommedThread start()");
				reThread.start();
			}
		}
		
		/**
		 * Acts only while the running flag is set; once the fetch has returned, the flag is false
		 * and this does nothing.
		 */
		void stop() {
			if (reThread != null && udRecommedIsRunning) {
				udRecommedIsRunning = false;
				reThread.interrupt();
			}
		}
	}
	
	class RecommendListViewAdapter extends BaseAdapter {
		private List<HashMap<String, String>> lstRecData = new ArrayList<HashMap<String, String>>();

		public List<HashMap<String, String>> getLstRecommendData() {
			return lstRecData;
		}

		/**
		 * Works on a copy, so the caller's list is left unchanged, and drops its first entry: 5
		 * entries given become 4 rows. Callers check for null first, because addAll throws on
		 * null.
		 */
		public void setLstRecommendData(List<HashMap<String, String>> datas) {
			clearRecommendData();
			List<HashMap<String, String>> tmpList = new ArrayList<HashMap<String, String>>();
			tmpList.addAll(datas);
			if (tmpList.size() > 0) { // 去掉第一项
				tmpList.remove(0);
			}
			lstRecData.addAll(tmpList);
		}

		public void clearRecommendData() {
			lstRecData.clear();
		}
		
		@Override
		public int getCount() {
			return lstRecData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are RecommendItem views tagged with a holder. Recycled rows are reset to
			// the default thumbnail and empty texts, so a field the new data leaves unset does not
			// keep the old row's value.
			if (convertView == null) {
				convertView = new RecommendItem(getActivity());
				holder = new ViewHolder();
				holder.recommendItem = (RecommendItem) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.recommendItem.getLlytImg().setImageResource(R.drawable.recommend_thumb_default);
				holder.recommendItem.getTxtPicInfo().setText("");
				holder.recommendItem.getTxtPicName().setText("");
			}
			HashMap<String, String> recommendItemData = lstRecData.get(position);
			if (recommendItemData != null) {
				holder.recommendItem.setName(recommendItemData.get("n"));
				// When "t" is "1", a non-empty "c" gets the minutes suffix, so "45" shows as
				// "45分钟", and an empty "c" leaves the cleared text; other types show "c"
				// unchanged.
				if (recommendItemData.get("t").equals("1")) {
					if (!recommendItemData.get("c").equals("")) {
						holder.recommendItem.setInfo(recommendItemData.get("c") + "分钟");
					}
				} else {
					holder.recommendItem.setInfo(recommendItemData.get("c"));
				}
				holder.recommendItem.setPic(recommendItemData.get("i"), recommendItemData.get("p"));
			}
			if (position < RECOMMEND_ITEM_VISIBLE_NUM) { // 只对比较靠前面几个Recommend
															// item加载动画
				playLayoutAnimation(convertView); // 加载动画

				// Positions 0 and 1 take imageTags[0], and positions 2 to 4 take imageTags[1].
				if (position == 0) { // 第1个加“热门”标签
					holder.recommendItem.setImageTag(getResources().getDrawable(imageTags[0]));
				} else if (position == 1) { // 第2个加“热门”标签
					holder.recommendItem.setImageTag(getResources().getDrawable(imageTags[0]));
				} else if (position == 2) { // 第3个加“最新”标签
					holder.recommendItem.setImageTag(getResources().getDrawable(imageTags[1]));
				} else if (position == 3) { // 第4个加“最新”标签
					holder.recommendItem.setImageTag(getResources().getDrawable(imageTags[1]));
				} else {
					holder.recommendItem.setImageTag(getResources().getDrawable(imageTags[1]));
				}
				holder.recommendItem.getIvImageTag().setVisibility(View.GONE);
			} else {
				holder.recommendItem.getIvImageTag().setVisibility(View.GONE); // 其它标签隐藏
			}

			return convertView;
		}
		
		class ViewHolder {
			RecommendItem recommendItem;
		}
	}
	

	/**
	 * Hides the view with setAlpha(0), then after a 100 ms offset runs a bouncing scale from 0.3
	 * to 1 around the centre and a fade-in. View animations do not change the view's alpha
	 * property, so the ObjectAnimator raises that property from 0 to 1 over the same window;
	 * without it, the row would stay invisible once the animations end.
	 */
	public void playLayoutAnimation(View view) {
		view.setAlpha(0);// 设置view透明度
		view.setVisibility(View.VISIBLE);
		AnimationSet set1 = new AnimationSet(true);
		Animation anim1 = new ScaleAnimation(
			0.3f, 1.0f, 0.3f, 1.0f,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f
		);// 创建缩放动画，以自身中心缩放

		anim1.setStartOffset(100);
		anim1.setInterpolator(new BounceInterpolator());// 设置回弹效果
		anim1.setDuration(RECOMMEND_ANIM_DURATION);

		Animation anim2 = new AlphaAnimation(0.0f, 1.0f);//创建渐变动画，从完全透明到不透明
		anim2.setStartOffset(100);
		anim2.setDuration(RECOMMEND_ANIM_DURATION);

		set1.addAnimation(anim1);
		set1.addAnimation(anim2);
		view.startAnimation(set1);// 执行动画

		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "Alpha", 0f, 1f);// 使用ObjectAnimator动画设置透明动画
		oa.setDuration(RECOMMEND_ANIM_DURATION);
		oa.setStartDelay(100);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(oa);
		set.start();
	}

	/**
	 * Handles the list's own key events: key-ups are ignored and any key-down restarts the
	 * countdown. UP and DOWN are left to the list's own selection movement, and every other key
	 * goes to onKeyDown.
	 */
	@Override
	public void onListViewKeyDown(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return;
		} else {
			startHideRecommendTimer(); // 重新创建一个新的定时器
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				return;
			} else {
				dispatchKeyEvent(event);
			}
		}
	}

	/**
	 * Cancels the previous task and schedules a new one 10000 ms out, so each call pushes the hide
	 * back to 10 seconds after the latest key; keys at 0 s and 7 s hide the panel at 17 s.
	 */
	private void startHideRecommendTimer() {
		if (hideRecommendTimer != null && hideRecommendTimerTask != null) {
			hideRecommendTimerTask.cancel();
		}
		if (hideRecommendTimer == null) {
			hideRecommendTimer = new Timer();
		}
		hideRecommendTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isHide) {
					sendMsg(HIDE_RECOM_LIST);
				}
			}
		};
		hideRecommendTimer.schedule(hideRecommendTimerTask, 10000);
	}

	/**
	 * Cancels only the pending task and keeps the Timer for later reuse.
	 */
	private void stopHideRecommendTimer() {
		if (hideRecommendTimer != null && hideRecommendTimerTask != null) {
			hideRecommendTimerTask.cancel();
		}
	}
	
	public interface RecommendCallBacks{
        public int ServiceStop();
	} 
}
