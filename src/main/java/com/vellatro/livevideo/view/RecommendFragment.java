/*
 * Shows a focusable, scrollable list of recommendation items over the live view and lets
 * remote-control keys pick one. showRecommend slides the panel in and, after its animation, queues
 * LOAD_RECOM_DATA; that spawns a thread running getData, whose result is applied on the handler's
 * thread before FLASH_RECOM_DATA builds one RecommendItem per entry after the first. Each item is
 * posted back as RECOM_ITEM_ANIM, attached and animated in, and then its picture is loaded. All
 * view changes go through the one Handler, so the timer and worker threads only send it messages.
 * A 10 second timer, restarted on every key-down, hides the panel.
 */
package com.vellatro.livevideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.LiveApplication;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.MovieInfoActivity;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.VodPlayerActivity;
import com.vellatro.livevideo.net.GetRecommendList;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.PFInfo;
import com.vellatro.livevideo.tools.RunnerStorage;
import com.vellatro.livevideo.tools.StrUtil;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends Fragment {

	/**
	 * Set in onAttach by casting the host activity, so the host must implement RecommendCallBacks
	 * or attaching throws ClassCastException.
	 */
	RecommendCallBacks recommendCallBacks;
	
	private FrameLayout flRecommend;
	private View llytRecommendBg;
	
	/**
	 * Items in display order; a position here matches entry position+1 in lstRecommendData,
	 * because entry 0 of the data is never turned into an item.
	 */
	private List<RecommendItem> lstRecommendView = new ArrayList<RecommendItem>();
	
	private LiveApplication liveApplication = null;
	
	private TextView txtCurrentName;
	private TextView txtNoRecommend;
	
	private Handler handler;
	
	private static final int RECOMMEND_ANIM_DURATION = 200;
	
	private static final int RECOMMEND_ITEM_VISIBLE_NUM = 6;
	private static final int RECOMMEND_ITEM_WIDTH_DPI = 370;
	private static final int RECOMMEND_ITEM_HEIGHT_DPI = 121;
	
	/**
	 * Message codes handled in onCreate's handler; sending them is the only way the worker, timer
	 * and scroll threads change views.
	 */
	private static final int SCROLL_TO_RECOM = 13;
	private static final int SCROLL_RECOM_TO_UP_DONE = 27;
	private static final int RECOM_ITEM_ANIM = 28;
	private static final int HIDE_RECOM_LIST = 29;
	private static final int LOAD_RECOM_DATA = 30;
	private static final int FLASH_RECOM_DATA = 31;
	private ScrollThread scrollThread;
	/**
	 * Replaced or cleared only on the handler's thread (see getData), so readers on that thread
	 * never see it change mid-use.
	 */
	private List<HashMap<String, String>> lstRecommendData = new ArrayList<HashMap<String,String>>();
	RunnerStorage storage;
	/**
	 * Last scroll offset sent through SCROLL_TO_RECOM, kept unconverted so key handling can
	 * compare it with multiples of the item height.
	 */
	private int scrollMargin_recommend = 0;
	private int recommendIndex = 0;
	private boolean hasRecommendData = true;
	
	/**
	 * False while the panel is shown; delayed item animations, picture loads and timer tasks check
	 * it so work queued before a hide does nothing.
	 */
	private boolean isHide = true;
	private Timer hideRecommendTimer = new Timer();
	private TimerTask hideRecommendTimerTask;
	
	PFInfo pfInfoParam;
	private String userID;
	public String curName = "";
	public String curPro = "";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		recommendCallBacks = (RecommendCallBacks) activity;
		liveApplication = (LiveApplication)activity.getApplication();
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Handler is bound to the looper of the thread calling onCreate, which is the main
		// thread for a Fragment.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case SCROLL_TO_RECOM: {
					scrollMargin_recommend = msg.arg1;
					// Only the scroll position is converted with px2dip; the stored margin keeps
					// the raw value.
					flRecommend.scrollTo(0, VideoTools.px2dip(getActivity(), msg.arg1));
				}break;
				
				case SCROLL_RECOM_TO_UP_DONE: {
					// Selects the current item once a scroll finishes or the cursor moves without
					// scrolling; the size check skips indexes with no item.
					if (lstRecommendView.size() > recommendIndex) {
						lstRecommendView.get(recommendIndex).select();
					}
				}break;
				
				case RECOM_ITEM_ANIM: {
					
					// Items queued before the panel was hidden are dropped here and never
					// attached.
					if(isHide){
						
					}
					else {
						Object obj=msg.obj;
						final int index=msg.arg1;
						RecommendItem item=null;
						if(obj!=null){
							item=(RecommendItem)obj;
						}
						if(null!=item)
						{
							if(index==0)
							{
								txtNoRecommend.setVisibility(View.GONE);
							}
							item.setAlpha(0);
							item.setVisibility(View.VISIBLE);
							lstRecommendView.add(item);
							flRecommend.addView(item);
							AnimationSet animationSet = new AnimationSet(true);
							// Each item starts one row height per index above its place, so item 3
							// starts 363 units higher and bounces down.
							Animation animation = new TranslateAnimation(0, 0,-RECOMMEND_ITEM_HEIGHT_DPI * msg.arg1,0);
							animation.setStartOffset(50);
							animation.setInterpolator(new BounceInterpolator());
							animation.setDuration(RECOMMEND_ANIM_DURATION);
							
							Animation animation2 = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);								
							animation2.setStartOffset(100);
							animation2.setInterpolator(new BounceInterpolator());
							animation2.setDuration(RECOMMEND_ANIM_DURATION);
							Animation animation3 = new AlphaAnimation(0,1);
							animation3.setStartOffset(100);
							animation3.setDuration(RECOMMEND_ANIM_DURATION);
							animationSet.addAnimation(animation);
							animationSet.addAnimation(animation2);
							animationSet.addAnimation(animation3);
							item.startAnimation(animationSet);
							// Alpha is animated separately because setAlpha(0) above would
							// otherwise leave the view invisible after the AnimationSet ends.
							ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(item, "Alpha", 0,1); 
							animatorFadeIn.setDuration(500);
							animatorFadeIn.setStartDelay(100);
							AnimatorSet set = new AnimatorSet();
							set.playTogether(animatorFadeIn);
							set.start();						
							set.addListener(new Animator.AnimatorListener() {								
								@SuppressLint("NewApi")
								public void onAnimationStart(Animator animation) {

								}								
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animator animation) {
								}								
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animator animation) {
									// Runs when this item's fade-in ends; the picture comes from
									// data entry index+1 and needs storage, which hideRecommend
									// sets to null.
									if(!isHide){
										Common.Logd("recommend_dev", "RECOM_ITEM_ANIM index = "+index);
										if(index!=6)
										{
											HashMap<String, String> pic = lstRecommendData .get(index+1);
											if (null != pic && lstRecommendView.size() > index) {
												lstRecommendView.get(index).setPic(pic.get("i"),pic.get("p"), storage);//加载图片
											}
											// The first item to finish takes selection and focus,
											// so keys act on the list as soon as it appears.
											if(0==index&&lstRecommendView.size() > index)
											{
												sendMsg(SCROLL_RECOM_TO_UP_DONE);
												lstRecommendView.get(recommendIndex).requestFocus();
											}
										}
									}									
								}								
								@SuppressLint("NewApi")
								public void onAnimationCancel(Animator animation) {
									
								}
							});
						
						}
					}					
				}break;
				
				case HIDE_RECOM_LIST: {
					hideRecommend();
				}break;
				
				case LOAD_RECOM_DATA:
				{
					// Network work runs off the main thread; getData posts its result to this
					// handler before FLASH_RECOM_DATA is sent from the same thread, so the new
					// data is in place when the list is rebuilt.
					new Thread(new Runnable() {		
						@Override
						public void run() {
							getData(curName,curPro);
							handler.sendEmptyMessage(FLASH_RECOM_DATA);
						}
					}).start();
					
				}break;
				case FLASH_RECOM_DATA:
				{
					flashRecommend(curName,curPro);
				}break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		
		flRecommend = (FrameLayout)v.findViewById(R.id.fl_recommend);
		txtCurrentName= (TextView)v.findViewById(R.id.txt_current_name);
		txtNoRecommend= (TextView)v.findViewById(R.id.txt_no_recommend);
		
		// The empty-state text stays hidden until loading starts or an empty result is known.
		txtNoRecommend.setVisibility(View.GONE);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Restarts the auto-hide countdown when the fragment returns while the panel is still
		// shown.
		if (!isHide) {
			startHideRecommendTimer();
		}
	}

	//给主线程提供handler接口
	public Handler getHandler()
	{
		return handler;
	}
	
	/**
	 * Must be called before showRecommend or hideRecommend, which use llytRecommendBg without a
	 * null check.
	 */
	public void initData(View llytRecommendBg, PFInfo pfInfo){
		this.llytRecommendBg = llytRecommendBg;
		pfInfoParam = pfInfo;
	}
	
	private void sendMsg(int msgWhat) {
		Message msg = new Message();
		msg.what = msgWhat;
		handler.sendMessage(msg);
	}
	private void sendMsg(int msgWhat,Object obj)
	{
		Message msg = new Message();
		msg.obj=obj;
		msg.what = msgWhat;
		handler.sendMessage(msg);
	}
	private void sendMsg(int msgWhat,int int1)
	{
		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1=int1;
		handler.sendMessage(msg);
	}
	
	//显示锁台界面
	public void showRecommend(String channelName) {
		
		// Cleared first so items posted by the load triggered below are not discarded.
		isHide = false;
		startHideRecommendTimer();
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.recommend_right_in);
		llytRecommendBg.startAnimation(animation);
		
		llytRecommendBg.setVisibility(View.VISIBLE);
		
		llytRecommendBg.requestFocus();
		if (pfInfoParam != null) {
			txtCurrentName.setText(pfInfoParam.program);
		}
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				txtNoRecommend.setVisibility(View.VISIBLE);
				txtNoRecommend.setText(R.string.loading_recommend_content);
				handler.removeMessages(LOAD_RECOM_DATA);
				// Removing any pending load first means repeated calls within 100 ms start only
				// one fetch.
				handler.sendEmptyMessageDelayed(LOAD_RECOM_DATA,100);
			}
		});
	}

	
	
 //锁台界面接口刷新数据
 //channelName 频道名
 //curProgmName 节目名
	public void flashRecommend(final String channelName ,final String curProgmName ) {
		
		// Rebuilds the list from scratch: selection, item list and child views are reset before
		// new items are queued.
		recommendIndex = 0;
		
		if (lstRecommendView != null) {
			lstRecommendView.clear();
		}
		
		if(null!=flRecommend&&flRecommend.getChildCount()!=0)
		{
			flRecommend.removeAllViews();
		}
		
		Common.Logd("recommend_dev", "flashRecommend channelName = "+channelName);
		
		int size = 0;
		if (lstRecommendData != null) {
			// The first data entry is excluded, so four entries give three items; one or zero
			// entries go to the empty branch.
			size = lstRecommendData.size() - 1;
		}
		
		txtNoRecommend.setVisibility(View.GONE);
		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				
				// Stops queuing items if the panel was hidden during the rebuild.
				if (isHide) {
					break;
				}
				
				RecommendItem item = new RecommendItem(getActivity());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(VideoTools.px2dip(getActivity(), RECOMMEND_ITEM_WIDTH_DPI), VideoTools.px2dip(getActivity(), RECOMMEND_ITEM_HEIGHT_DPI));
				// Items are stacked by top margin, one item height apart, inside the FrameLayout;
				// scrolling the FrameLayout moves them all.
				lp.topMargin = VideoTools.px2dip(getActivity(), RECOMMEND_ITEM_HEIGHT_DPI * i);
				item.setLayoutParams(lp);
				item.setColor(i);
				
				if(null==lstRecommendData || lstRecommendData.size()<=i+1)
				{
					break;
				}
				HashMap<String, String> pic = lstRecommendData .get(i+1);
				if(null != pic)
				{
					item.setName(pic.get("n"));
					// When "t" is "1", "c" is shown with a minutes suffix and an empty "c" leaves
					// the info unset; any other "t" shows "c" as is.
					if(pic.get("t").equals("1"))
					{
						if(!pic.get("c").equals(""))
						{
							item.setInfo(pic.get("c")+"分钟");
						}
					}
					else{
						item.setInfo(pic.get("c"));
					}
				}
				Message msg=new Message();
				msg.obj=item;
				msg.what=RECOM_ITEM_ANIM;
				msg.arg1=i;
				// Every item is delayed the same 500 ms, so they arrive together and the staggered
				// offsets come from each item's own animation.
				handler.sendMessageDelayed(msg, 500);
			}
		} else {
			// With no data, a fetch is retried in the background only when the network flag is
			// set; that retry does not rebuild the list itself.
			if (flRecommend.getChildCount() == 0) {
				if(Common.gNetworkOk)
				{					
					txtNoRecommend.setText(R.string.no_recommend_content);
					new Thread() {
						@Override
						public void run() {
							getData(channelName,curProgmName);
						}
					}.start();
				}
				else
				{
					txtNoRecommend.setText(R.string.no_recommend_content_and_disconnect);
				}				
				txtNoRecommend.setVisibility(View.VISIBLE);
			}
		}
		
		flRecommend.setVisibility(View.VISIBLE);
	}
	
	//隐藏锁台界面
	public void hideRecommend() {
		isHide = true;
		// Every child of flRecommend is cast to RecommendItem, which relies on RECOM_ITEM_ANIM
		// being the only place that adds views to it.
		if (hasRecommendData) {
			for (int i = 0; i < flRecommend.getChildCount(); i++) {
				flRecommend.getChildAt(i).setVisibility(View.GONE);
				((RecommendItem) flRecommend.getChildAt(i)).setBackNull();
			}
			if (lstRecommendView != null && lstRecommendView.size() > 0) {
				lstRecommendView.get(recommendIndex).disSelect();
				recommendIndex = 0;
				
				// Leaves the first item selected, so the next show starts from the top.
				lstRecommendView.get(recommendIndex).select();
			}
		}
		flRecommend.scrollTo(0, 0);
		scrollMargin_recommend = 0;
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.recommend_right_out);
		llytRecommendBg.startAnimation(animation);
		
		llytRecommendBg.setVisibility(View.GONE);
		
		// Stopping and dropping storage makes later picture loads in animation callbacks receive
		// null until a new storage is set.
		if (storage != null) {
			storage.stop();
			storage =null;
		}
		
		stopHideRecommendTimer();
	}
	
	//锁台界面的可见状态
	public int isRecommendVisible() {
		// Reports GONE before initData has supplied the background view.
		if (null == llytRecommendBg) {
			return View.GONE;
		}
		else {
			return llytRecommendBg.getVisibility();
		}
	}
	
	public void setCurrentName(String name) {
		txtCurrentName.setText(name);
	}
	
	//跳转到电影详情页面
	private void startFilm(String movieName, String movieId,int type,int index) {
		
		// The host is told to stop its service before the details screen opens.
		recommendCallBacks.ServiceStop();
		
		Intent intentVod = new Intent(getActivity(), MovieInfoActivity.class);
		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentVod.putExtra("movieName", movieName);
		intentVod.putExtra("movieId", movieId);
		if (UserFeedback.useFeedback) {
			intentVod.putExtra("from", "rec");
			intentVod.putExtra("scnb", ((LiveVideoActivity)(getActivity())).getNowName());
			intentVod.putExtra("scpna", movieId);
		}
		startActivity(intentVod);
		stopHideRecommendTimer();
		// The enter animation depends on the chosen row: rows 0 and 1 each have their own, and all
		// lower rows share a third.
		switch(index)
		{
		case 0:
		{
			getActivity().overridePendingTransition(R.anim.recommend_start_activity2,R.anim.common_exit_activity);
		}break;
		
		case 1:
		{
			getActivity().overridePendingTransition(R.anim.recommend_start_activity1,R.anim.common_exit_activity);
		}break;
		default:getActivity().overridePendingTransition(R.anim.recommend_start_activity,R.anim.common_exit_activity);break;
		
		}		
	}
	/**
	 * Opens the player directly with the entry's name, id and "u" value; userID is passed as it
	 * stands.
	 */
	private void startPlay(String name, String id,String url)
	{
		
		Intent intentVod = new Intent(getActivity(), VodPlayerActivity.class);
		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentVod.putExtra("userId", userID);
		intentVod.putExtra("movieName", name);
		intentVod.putExtra("movieId", id);
		intentVod.putExtra("movieUrl", url);
		startActivity(intentVod);
	}
	
	//获取锁台数据
	public void getData(String channelName ,String curProgmName) {
		
		List<HashMap<String, String>> parsed = null;
		boolean requested = false;
		HashMap<String, String> arg = new HashMap<String, String>();
		String apikStr = Utils.getDeviceAuth(getActivity());
		// A request is made only with a non-empty device auth string and a channel name; the
		// program name is added only when non-empty.
		if (apikStr != null && !"".equals(apikStr) && channelName != null) {
			arg.put("apik", apikStr);
			arg.put("cn", channelName);
			if(!StrUtil.isNullOrEmpty(curProgmName))
			{
				arg.put("p", curProgmName);
			}
			parsed = GetRecommendList.parse(WebServiceManage.get(arg, 15)); 
			requested = true;
		}
		final List<HashMap<String, String>> result = parsed;
		final boolean hasResult = requested;
		// Applied on the handler's thread: the old list is always cleared, and replaced only when
		// a request was made, so a skipped request leaves an empty list.
		Runnable apply = new Runnable() {
			@Override
			public void run() {
				if (lstRecommendData != null) {
					lstRecommendData.clear();
				}
				if (hasResult) {
					lstRecommendData = result;
				}
			}
		};
		// Runs inline when already on the handler's looper, such as a call from flashRecommend's
		// path, otherwise posts to keep list changes on one thread.
		if (Looper.myLooper() == handler.getLooper()) {
			apply.run();
		} else {
			handler.post(apply);
		}
	}			
	
	public void dispatchKeyEvent(KeyEvent event) {
		onKeyDown(event.getKeyCode(), event);

	}
	
	/**
	 * Returns 1 when the key was consumed and 0 otherwise; only ACTION_DOWN events are handled.
	 */
	public int onKeyDown(int keyCode, KeyEvent event) {
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			//长时间没有按键的处理
			startHideRecommendTimer();
			
			if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
				if (lstRecommendView != null && lstRecommendView.size() > 0) {
					 if (recommendIndex > 0) {
						lstRecommendView.get(recommendIndex).disSelect();
						recommendIndex--;
						// Moving up scrolls so the selected row sits two rows below the top; from
						// row 3 to 2 with scroll 121 this gives 0, so the list scrolls back to 0.
						int currentMargin = (recommendIndex-2) * RECOMMEND_ITEM_HEIGHT_DPI;
						if ((currentMargin - scrollMargin_recommend < 0
								&& recommendIndex > 1)){
							try {
								// Stops the previous scroll from sending further steps; the try
								// absorbs the null scrollThread before the first scroll.
								scrollThread.runnable = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
							scrollThread = new ScrollThread(currentMargin);
							scrollThread.start();
						}
						else {
							lstRecommendView.get(recommendIndex).select();
						}
					 }
				}
				return 1;
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
				if (lstRecommendView != null && lstRecommendView.size() > 0) {

					if (recommendIndex < lstRecommendView.size() - 1) {
						lstRecommendView.get(recommendIndex).disSelect();
						recommendIndex++;
						int currentMargin = recommendIndex * RECOMMEND_ITEM_HEIGHT_DPI;
						// 242 is two item heights: moving from row 2 to 3 with scroll 0 gives 363
						// - 0 > 242, so the list scrolls to 121 and the selection stays on the
						// third visible row.
						if ((currentMargin - scrollMargin_recommend > 242)) {
							try {
								scrollThread.runnable = false;
							} catch (Exception e) {
								Common.Loge("recommend_dev", "scrollThread:"+e.getMessage());
							}
							scrollThread = new ScrollThread(currentMargin - 242);
							scrollThread.start();
						} else {
							sendMsg(SCROLL_RECOM_TO_UP_DONE);
						}
						
						//预加载下方第三项的图片
						if ((recommendIndex + 3)>= 6 && (recommendIndex + 3) <= lstRecommendView.size() - 1) {
							int picIndex = recommendIndex + 3;
							RecommendItem item=lstRecommendView.get(picIndex);
							if(null!=item&&!item.getIsLoad()&&picIndex<lstRecommendView.size()&&null!=lstRecommendData&&picIndex+1<lstRecommendData.size())
							{
								lstRecommendView.get(picIndex).setPic(lstRecommendData.get(picIndex+1).get("i"),
										lstRecommendData.get(picIndex+1).get("p"), storage);
							}
						}
					}
				}
				return 1;
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
				return 1;
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
				
				// Right and Back both close the panel; Left is consumed with no effect.
				hideRecommend();
				return 1;
			} else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
				
				if (lstRecommendView != null && lstRecommendView.size() > 0) {
					if(null==lstRecommendData ||lstRecommendData.size()<=recommendIndex+1)
					{
						return 1;
					}					
					HashMap<String, String> pic = lstRecommendData .get(recommendIndex+1);
					if(null!=pic)
					{
						String id = pic.get("i");
						// Ids containing "S" open the player; all others store the item's drawable
						// as the poster and open the details screen.
						if(id.indexOf("S")!=-1)
						{
							startPlay(pic.get("n"),id,pic.get("u"));
							//需要播放
						}
						else {
							liveApplication.setPoster(lstRecommendView.get(recommendIndex).getDrawable());
							String name = pic.get("n");
							startFilm(name, id,2, recommendIndex);					
						}
					}					
				}
				return 1;
			} else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				hideRecommend();
				return 1;
			} 
		}
		return 0;
	}

	/**
	 * Animates a scroll in five steps 20 ms apart, then selects the current item; from 0 to 121 it
	 * sends 24, 48, 72, 96 and 121.
	 */
	private class ScrollThread extends Thread {
		/**
		 * Volatile so the key handler's write on the main thread is seen by this thread; after it
		 * is cleared no more steps are sent, but the final select still is.
		 */
		private volatile boolean runnable = true;
		private int to;

		public ScrollThread(int to) {
			this.to = to;
		}

		@Override
		public void run() {
			// The start point is read once, so steps interpolate from where the previous scroll
			// had reached.
			int oldMargin = scrollMargin_recommend;
			try {
				for (int i = 1; i <= 5; i++) {
					sleep(20);
					if (runnable) {							
						int scroll = oldMargin + (to - oldMargin) * i / 5;
						sendMsg(SCROLL_TO_RECOM, scroll);
					}
				}
				sendMsg(SCROLL_RECOM_TO_UP_DONE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopHideRecommendTimer();
		// The Timer's thread ends here and the Timer cannot schedule again, so this fragment
		// instance cannot show the auto-hide again.
		hideRecommendTimer.cancel();
	}
	
	//10秒无按键，退出锁台
	private void startHideRecommendTimer() {
		// Cancelling the previous task before scheduling a new one makes each key press push the
		// hide back a full 10 seconds.
		if (hideRecommendTimer != null && hideRecommendTimerTask != null) {
			hideRecommendTimerTask.cancel();
		}
		hideRecommendTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only sends a message; the hide itself runs on the handler's
				// thread.
				if (!isHide) {
					sendMsg(HIDE_RECOM_LIST);
				}
			}
		};
		hideRecommendTimer.schedule(hideRecommendTimerTask, 10000);
		
	}
	
	private void stopHideRecommendTimer() {
		if (hideRecommendTimer != null && hideRecommendTimerTask != null) {
			hideRecommendTimerTask.cancel();
		}
	}
	
	public interface RecommendCallBacks {
		public int ServiceStop();
	}
	
}
