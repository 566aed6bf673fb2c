/*
 * Shows the movies of one topic as a six-column poster grid, with two rows (twelve posters, one
 * page) moved through by a focus frame and the D-pad. GetSubmenuContentDataThread fetches the list
 * in pages of 60 while TimeoutThread posts a failure if no result arrives in time; both only post
 * messages, and the handler, created on the main thread, appends data, builds poster views and
 * applies each animation step. Every move method clears isMoviePressKey, and a MoveViewThread or
 * MoveFocusViewThread posts five position steps and then MSG_ANIM_FINISH, which lets keys through
 * again. Besides the two visible rows, one row above and one below are kept as buffers: a new row
 * is added off-screen before a scroll, and rows pushed out are removed after it. Centre or enter
 * opens MovieInfoActivity for the focused movie.
 */
package com.vellatro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.GetSubmenuContent;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.view.MovieItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MovieTopicActivity extends BaseActivity {
	static final String TAG = "MovieTopicActivity";
	//获取数据线程等待超时毫秒
	private final int loadTimeout = 10000;
	//网络正常
	@Override
	void onNetworkOk() {
	}
	//网络断网
	@Override
	void onNetworkFail() {
	}
	
	/**
	 * view
	 */
	private TextView channelNameView = null;
	/**
	 * Shows the current and total page, filled in by showPageInfo from pageInfoFormat.
	 */
	private TextView pageInfoView = null;
	/**
	 * Set to GONE only when the first load fails, so that errorNoDataView is shown in its place.
	 */
	private FrameLayout movieMainView = null;
	/**
	 * Holds the MovieItemView posters; each child's topMargin is its row offset, and a scroll
	 * shifts every child by one row pitch.
	 */
	private RelativeLayout movieDataView = null;
	/**
	 * Frame drawn over the focused poster, placed by leftMargin and topMargin during the focus
	 * animation.
	 */
	private LinearLayout movieFocusView = null;
	private LinearLayout errorNoDataView = null;
	private LinearLayout loadView = null;
	private ImageView loadingGif = null;
	/**
	 * Vars
	 */
	private String apik = "";
	/**
	 * Sent as the "tid" request parameter; a null value or "-1" makes getExtraData post a delayed
	 * failure.
	 */
	private String tid = "";//专题ID 
	private String tName = "";//专题名称
	/**
	 * Set to the list size before each fetch, so the request continues after the loaded items; the
	 * handler treats 0 as the first load.
	 */
	private int sta = 0;//开始，即跳过多少条数据
	private final int num = 60;//每次请求多少条
	/**
	 * -1 means not yet known, so the first getMovieData check (size 0 != -1) always starts a
	 * fetch; once the list size equals this value no further fetch starts.
	 */
	private int movieTotal = -1;//节目总数量
	private String pageInfoFormat = null;//分页信息的文字格式
	/**
	 * Computed by countTotalPage after each successful load and shown by showPageInfo.
	 */
	private int totalPage = 0;//总页数
	/**
	 * var
	 */
	private Animation loadAnimation = null;
	/**
	 * Appended by the message handler with pages from GetSubmenuContentDataThread and read by the
	 * key and message handlers.
	 */
	private List<Map<String, String>> topicMovieList = null;//当前所有数据
	/**
	 * 线程
	 */
	private GetSubmenuContentDataThread getSubmenuContentDataThread = null;
	/**
	 * Sleeps loadTimeout and posts a failure unless stopAllThread cleared its isRunning first.
	 */
	private TimeoutThread timeoutThread = null;
	/**
	 * Runs one row scroll of the posters; the field is overwritten for each new scroll.
	 */
	private MoveViewThread moveViewThread = null; 
	private MoveFocusViewThread moveFocusViewThread = null;
	/**
	 * 常量标识信息
	 */
	private final static int MSG_GET_SUBMENU_CONTENT_DATA_SUCCESS 	= 0;
	private final static int MSG_GET_SUBMENU_CONTENT_DATA_FAILED 	= 1;
	private final static int MSG_MOVE_DATA_VIEW 					= 2;
	/**
	 * Carries the start and end margins in a Bundle and the step index in arg1.
	 */
	private final static int MSG_MOVE_FOCUS_VIEW 					= 3;
	/**
	 * Re-enables key handling by setting isMoviePressKey back to true.
	 */
	private final static int MSG_ANIM_FINISH 						= 4;
	/**
	 * 常量UI信息
	 */
	//影视海报尺寸
	private int	movieViewWidth	= 	0;
	private int movieViewHeight = 	0;
	//影视海报INIT状态下的边距
	private int movieViewPaddingTop = 0;
	/**
	 * The row pitch is movieViewHeight + movieViewPaddingTop and the column pitch is
	 * movieViewWidth + movieViewPaddingLeft; every poster and frame position is a multiple of
	 * these.
	 */
	private int movieViewPaddingLeft = 0;
	//每行海报数
	private final int pageColumn = 6;
	
	//当前焦点（无差别，值域为0-11）
	private int logicFocusCount = 0;
	//焦点（有差别）（共从0开始到n结束）
	private int actualFocusCount = 0;
	//焦点尺寸
	private int focusWidth = 0;
	private int focusHeight = 0;
	//焦点INIT状态下的边距
	private int focusInitPaddingTop = 0;
	/**
	 * Added to the grid offsets in moveFocusView so that the frame lines up with the posters at
	 * any cell.
	 */
	private int focusInitPaddingLeft = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why both window calls come
		// first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_movie_topic);
		
		// The order matters: settingView creates topicMovieList, and getMovieData reads its size,
		// so getMovieData must come after settingView.
		initVars();
		initViews();
		getExtraData();
		settingView();
		getMovieData();
	}
	
	private void initVars() {
		// getDimension returns pixels as a float; the cast drops any fraction.
		movieViewWidth	= 	(int) getResources().getDimension(R.dimen.movie_topic_poster_width);
		movieViewHeight =   (int) getResources().getDimension(R.dimen.movie_topic_poster_height);
		movieViewPaddingTop = (int) getResources().getDimension(R.dimen.movie_topic_poster_padding_top);
		movieViewPaddingLeft = (int) getResources().getDimension(R.dimen.movie_topic_poster_padding_left);
		
		focusWidth = (int) getResources().getDimension(R.dimen.movie_topic_focus_width);
		focusHeight = (int) getResources().getDimension(R.dimen.movie_topic_focus_height);
		focusInitPaddingTop = (int) getResources().getDimension(R.dimen.movie_topic_focus_padding_top);
		focusInitPaddingLeft = (int) getResources().getDimension(R.dimen.movie_topic_focus_padding_left);
	}
	
	private void initViews() {
		channelNameView = (TextView) this.findViewById(R.id.topic_movie_channel_name_view);
		pageInfoView = (TextView) this.findViewById(R.id.topic_movie_page_info_view);
		movieMainView = (FrameLayout) this.findViewById(R.id.topic_movie_main_view);
		movieDataView = (RelativeLayout) this.findViewById(R.id.topic_movie_data_view);
		movieFocusView = (LinearLayout) this.findViewById(R.id.topic_movie_focus_view);
		//无数据时显示的view
		errorNoDataView = (LinearLayout) this.findViewById(R.id.topic_movie_error_no_data);
		//加载更多显示的view
		loadView = (LinearLayout) this.findViewById(R.id.topic_movie_load_view);
		loadingGif =(ImageView) this.findViewById(R.id.topic_movie_load_gif);
		
		// Formatted with two integers, the current page and then the total page count.
		pageInfoFormat = getResources().getString(R.string.movie_topic_page_info_format);
	}
	
	private void getExtraData() {
		// An empty apik makes the fetch thread post a failure without sending any request.
		apik = AuthUtil.getApik();
		tid = getIntent().getStringExtra("tid");
		tName = getIntent().getStringExtra("tName");
		
		LogUtil.Logv(TAG, "tid = "+ tid);
		LogUtil.Logv(TAG, "tName = "+ tName);
		
		// The failure is posted after 1500 ms. Because sta is still 0 at that point, the handler
		// shows the no-data view; getMovieData in onCreate still starts its threads.
		if(tid == null || tName == null || "-1".equals(tid)) {
			handler.sendEmptyMessageDelayed(MSG_GET_SUBMENU_CONTENT_DATA_FAILED, 1500);
		}
	}
	private void settingView() {
		channelNameView.setText(tName);
		// The rotation keeps running until the first successful load clears it.
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_icon_rotate_animation);
		loadingGif.startAnimation(loadAnimation);
		loadView.setVisibility(View.VISIBLE);
		
		topicMovieList = new ArrayList<Map<String, String>>();//当前所有数据
	}
	
	private void getMovieData() {
		// Fetches only while not all items are loaded. For example, with 60 items loaded and
		// movieTotal 130, sta becomes 60 and the request asks for items 60 to 119.
		if(topicMovieList.size() != movieTotal) {
			sta = topicMovieList.size();
			getSubmenuContentDataThread = new GetSubmenuContentDataThread();
			getSubmenuContentDataThread.start();
			// Started together with the fetch; a successful result stops it through stopAllThread.
			timeoutThread = new TimeoutThread(loadTimeout);
			timeoutThread.start();
		}
	}
	
	private void showPageInfo() {
		// Twelve posters make a page, so for example actualFocusCount 13 gives page 2.
		int currPage = actualFocusCount / 12 + 1;
		String pageInfoString = String.format(pageInfoFormat, currPage, totalPage);
		pageInfoView.setText(pageInfoString);
	}
	
	private void countTotalPage() {
		//每页12个，不足一页按一页计
		totalPage = (movieTotal + 11) / 12;
		// For example, movieTotal 25 gives 36 / 12 = 3 pages, and movieTotal 0 gives 0, which this
		// check raises to 1.
		if(totalPage == 0) {
			totalPage = 1;
		}
	}
	
	/**
	 * 停止请求HTTP和超时计时的线程
	 */
	private void stopAllThread() {
		// Each part is wrapped on its own because the field may already be null, for example when
		// the timeout thread has called this and the failure message then calls it again; the
		// resulting NullPointerException is caught.
		try {
			// With isRunning false the fetch thread drops its result at the end and the timeout
			// thread posts nothing.
			getSubmenuContentDataThread.isRunning = false;
			getSubmenuContentDataThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			timeoutThread.isRunning = false;
			timeoutThread = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建滚动视图组件
	 */
	private void createView() {
		// An empty list is reported as a failure, which shows the no-data view because sta is 0.
		if(topicMovieList != null && topicMovieList.size() > 0) {
			//焦点
			FrameLayout.LayoutParams movieFocusParams = (FrameLayout.LayoutParams) movieFocusView.getLayoutParams();
			movieFocusParams.width = focusWidth;
			movieFocusParams.height = focusHeight;
			movieFocusParams.leftMargin = focusInitPaddingLeft;
			movieFocusParams.topMargin = focusInitPaddingTop ;
			movieFocusView.setLayoutParams(movieFocusParams);
			movieFocusView.setVisibility(View.VISIBLE);
			//海报
			for(int i=0; i<18; i++) {
				if(topicMovieList != null && i < topicMovieList.size()) {
					Map<String, String> itemMap = topicMovieList.get(i);
					MovieItemView view = new MovieItemView(this);
					view.setItemMovieName(itemMap.get("n"));
					view.setItemMovieId(itemMap.get("i"));
					view.setItemMoviePoster(itemMap.get("p"));
					view.setItemFocus(i == 0 ? true : false);//第一个为焦点
					
					int top = (i / pageColumn) * (movieViewHeight + movieViewPaddingTop);
					int left = (i % pageColumn) * (movieViewWidth +movieViewPaddingLeft);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(movieViewWidth, movieViewHeight);
					params.topMargin = top;
					params.leftMargin = left;
					movieDataView.addView(view, params);
				}
			}
		} else {
			handler.sendEmptyMessage(MSG_GET_SUBMENU_CONTENT_DATA_FAILED);
		}
	}
	
	/**
	 * 上下移动时创建新的6个view
	 * @param pageViewCount
	 * @param keyCode
	 */
	private void createBufferViewList(int pageViewCount, int keyCode) {
		// Adds one row of up to six posters starting at list index pageViewCount. Negative indices
		// are skipped and the loop stops at the end of the list.
		for(int i = pageViewCount; i <= pageViewCount + 5 && i < topicMovieList.size(); i++) {
			if(i < 0) {
				continue;//第一屏上移时，<0的位置没有数据，不创建
			}
			Map<String, String> itemMap = topicMovieList.get(i);
			MovieItemView view = new MovieItemView(this);
			view.setItemMovieName(itemMap.get("n"));
			view.setItemMovieId(itemMap.get("i"));
			view.setItemMoviePoster(itemMap.get("p"));
			view.setItemFocus(false);// 默认都不选择
			int top = 0;
			// Up and left place the row at -2 rows, and the following scroll down by one row
			// brings it to -1, the buffer above. Down and right place it at +3 rows, and the
			// scroll brings it to row 2, the buffer below.
			if(KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				//-2页
				top = (movieViewHeight + movieViewPaddingTop) * (-2);
			} else if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				//+3页
				top = (movieViewHeight + movieViewPaddingTop) * 3;
			}
			int left = i % pageColumn * (movieViewWidth + movieViewPaddingLeft);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(movieViewWidth, movieViewHeight);
			params.topMargin = top;
			params.leftMargin = left;
			movieDataView.addView(view, params);
		}
	}
	
	/**
	 * 创建新的一行view
	 */
	private void createNewViewList() {
		// Adds the row that begins at sta as the buffer row under the two visible rows, after a
		// later page has arrived; it is limited by movieTotal and the list size.
		for (int i = sta; i < sta + pageColumn && i <= movieTotal && i < topicMovieList.size(); i++) {
			Map<String, String> itemMap = topicMovieList.get(i);
			MovieItemView view = new MovieItemView(this);
			view.setItemMovieName(itemMap.get("n"));
			view.setItemMovieId(itemMap.get("i"));
			view.setItemMoviePoster(itemMap.get("p"));
			view.setItemFocus(false);// 默认都不选择
			int top = (movieViewHeight + movieViewPaddingTop) * 2;//第三行起始top
			int left = i % pageColumn * (movieViewWidth + movieViewPaddingLeft);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(movieViewWidth, movieViewHeight);
			params.topMargin = top;
			params.leftMargin = left;
			movieDataView.addView(view, params);
		}
	}
	
	private void moveMovieView(int keyCode) {
		// The thread only posts step messages; the handler moves the views on the main thread.
		moveViewThread = new MoveViewThread(keyCode);
		moveViewThread.start();
	}
	
	private void moveFocusView(int oldLogicFocusCount, int newLogicFocusCount) {
		// Pixel positions come from the cell index. For example, logic index 7 is column 1, row 1,
		// so the frame's left is one column pitch plus focusInitPaddingLeft.
		int fromLeft = oldLogicFocusCount % pageColumn * (movieViewWidth + movieViewPaddingLeft) + focusInitPaddingLeft;
		int toLeft = newLogicFocusCount % pageColumn * (movieViewWidth + movieViewPaddingLeft) + focusInitPaddingLeft;
		int fromTop = oldLogicFocusCount / pageColumn * (movieViewHeight + movieViewPaddingTop) + focusInitPaddingTop;
		int toTop = newLogicFocusCount / pageColumn * (movieViewHeight + movieViewPaddingTop) + focusInitPaddingTop;
		
		moveFocusViewThread = new MoveFocusViewThread(fromLeft, toLeft, fromTop, toTop);
		moveFocusViewThread.start();
	}
	
	/**
	 * 完成上滑逻辑功能
	 */
	private void moveUp() {
		// Blocks further key handling until an MSG_ANIM_FINISH arrives.
		isMoviePressKey = false;
		// This is the start of the row two above the focused row. For example, actualFocusCount 14
		// gives 12 - 12 = 0, the row that becomes the new buffer above.
		int pageViewCount = (actualFocusCount / pageColumn) * pageColumn - 12;//顶点（上一页）
		// With focus in the top row, the content scrolls down while the frame stays where it is,
		// so logicFocusCount is unchanged.
		if(logicFocusCount >= 0 && logicFocusCount <= pageColumn -1) {
			if(actualFocusCount >= 0 && actualFocusCount <= pageColumn - 1) {
				//第一屏
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} else {
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_UP);
				actualFocusCount -= pageColumn;//对等换页
				moveMovieView(KeyEvent.KEYCODE_DPAD_UP);
			}
		} else {
			// With focus in the bottom row, only the frame moves up one row and the content stays.
			logicFocusCount -= pageColumn;
			actualFocusCount -= pageColumn;
			moveFocusView(logicFocusCount + pageColumn, logicFocusCount);
		}
	}
	
	/**
	 * 完成下滑逻辑功能
	 */
	private void moveDown() {
		isMoviePressKey = false;
		// This is the start of the row two below the focused row, for example 12 + 12 = 24 for
		// actualFocusCount 14.
		int pageViewCount = (actualFocusCount / pageColumn) * pageColumn + 12;//顶点（下一页）
		// Checks that an item exists directly below the focus.
		if(actualFocusCount + pageColumn <= topicMovieList.size() - 1) {
			if(logicFocusCount >= 0 && logicFocusCount <= pageColumn - 1) {
				//上方
				logicFocusCount += pageColumn;
				actualFocusCount += pageColumn;//对等换页
				moveFocusView(logicFocusCount - pageColumn, logicFocusCount);
			} else {
				//下方
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_DOWN);
				// From the bottom row the content scrolls up one row and the frame stays.
				actualFocusCount += pageColumn;//对等换页
				moveMovieView(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			//是否将要到最后一页
			if(actualFocusCount >= topicMovieList.size() - 18 && topicMovieList.size() != movieTotal && 
					(getSubmenuContentDataThread == null || !getSubmenuContentDataThread.isRunning)) {
				//加载更多视频
				getMovieData();
			}
		} else if(((actualFocusCount + pageColumn)/pageColumn)*pageColumn <= topicMovieList.size() - 1) {
		    //下一行不足时，直接移动到最后一个
		    if(logicFocusCount >= 0 && logicFocusCount <= pageColumn -1) {
                //上方
                int oldLogicFocusCount = logicFocusCount;
                // The item directly below is missing, but the next row starts inside the list, so
                // the focus jumps to the last item. For example, with size 16 and actualFocusCount
                // 10, the focus goes to 15 and logicFocusCount becomes 6 + 15 % 6 = 9.
                logicFocusCount = pageColumn + (topicMovieList.size() - 1) % pageColumn;
                actualFocusCount = topicMovieList.size() - 1;
                moveFocusView(oldLogicFocusCount, logicFocusCount);
            } else {
                //下方
                createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_DOWN);
                int oldLogicFocusCount = logicFocusCount;
                // Both the content and the frame move, and each thread posts its own
                // MSG_ANIM_FINISH.
                actualFocusCount = topicMovieList.size() - 1;
                logicFocusCount = pageColumn + actualFocusCount % pageColumn;
                moveMovieView(KeyEvent.KEYCODE_DPAD_DOWN);
                moveFocusView(oldLogicFocusCount, logicFocusCount);
            }
		} else {
			//最后一页
			handler.sendEmptyMessage(MSG_ANIM_FINISH);
			//是否将要到最后一页
			if(topicMovieList.size() != movieTotal && 
					(getSubmenuContentDataThread == null || !getSubmenuContentDataThread.isRunning)) {
				//加载更多视频
				getMovieData();
			}
		}
	}
	
	/**
	 * 完成左移逻辑功能
	 */
	private void moveLeft() {
		isMoviePressKey = false;
		// This is the same row start as in moveUp, used for the buffer row added above.
		int pageViewCount = (actualFocusCount / pageColumn) * pageColumn - 12;//顶点（上一页）
		if(logicFocusCount == 0) {//必须先判断是否移到开头
			if(actualFocusCount == 0) {//对本页第一个上移，进入空操作
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} else {//对本页第一个上移，其实逻辑就是到上一页中
				// From the first cell of the top row, the previous item is the last one in the row
				// above. The content scrolls down and the frame goes to cell 5 at the end of the
				// top row.
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_LEFT);
				int oldLogicFocusCount = logicFocusCount;
				actualFocusCount --;
				logicFocusCount = pageColumn - 1;
				moveMovieView(KeyEvent.KEYCODE_DPAD_LEFT);
				moveFocusView(oldLogicFocusCount, logicFocusCount);
			}
		} else {
			logicFocusCount --;
			actualFocusCount --;
			moveFocusView(logicFocusCount + 1, logicFocusCount);
		}
	}
	
	/**
	 * 完成右移逻辑功能
	 */
	private void moveRight() {
		isMoviePressKey = false;
		int pageViewCount = (actualFocusCount / pageColumn) * pageColumn + 12;//顶点（下一页）
		// Cell 11 is the last cell of the bottom row.
		if(logicFocusCount == pageColumn * 2 - 1) {//必须先判断是否移到尾部
			if(actualFocusCount == topicMovieList.size() - 1) {//对本页最后一个移动，进入空操作
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} else {//对本页最后一个移动，逻辑上是移动到下一页
				// The next item starts the row below. After the scroll up it sits at cell 6, the
				// first cell of the bottom row.
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_RIGHT);
				int oldLogicFocusCount = logicFocusCount;
				actualFocusCount ++;
				logicFocusCount = pageColumn;
				moveMovieView(KeyEvent.KEYCODE_DPAD_RIGHT);
				moveFocusView(oldLogicFocusCount, logicFocusCount);
			}
		} else {
			// There is no item to the right of the last loaded item.
			if(actualFocusCount >= topicMovieList.size() - 1) {//对最后一个移动，进入空操作
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} else {
				logicFocusCount ++;
				actualFocusCount ++;
				moveFocusView(logicFocusCount - 1, logicFocusCount);
			}
		}
	}
	
	/**
	 * UI动画状态切换安全控制开关
	 * 只允许完全静止状态的view发起新的动作指令
	 */
	private boolean isMoviePressKey = true;//默认允许接受
	/**
	 * 按键监听
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While an animation runs, isMoviePressKey is false, so every key, including BACK, is
		// consumed here without reaching super.
		boolean handled = true;
		if(isMoviePressKey) {
			/*按键按下的动作*/
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        	if(KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {//上
	        		moveUp();
	        		// The page is shown from actualFocusCount as already updated by the move,
	        		// before the animation finishes.
	        		showPageInfo();
	        	} else if(KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {//下
	        		moveDown();
	        		showPageInfo();
	        	} else if(KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {//左
	        		moveLeft();
	        		showPageInfo();
	        	} else if(KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {//右
	        		moveRight();
	        		showPageInfo();
	        	} else if(KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {//中
	        		//选择焦点下内容，进入影视详情
	        		if(topicMovieList == null || topicMovieList.size() <= actualFocusCount) {
	        			return handled;
	        		}
	        		
	        		Map<String, String> movieItem = topicMovieList.get(actualFocusCount);
	        		Intent intentVod = new Intent(MovieTopicActivity.this, MovieInfoActivity.class);
	        		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		intentVod.putExtra("movieId", movieItem.get("i"));
	        		intentVod.putExtra("movieName", movieItem.get("n"));
	        		// Adds "from" = "vod" only when UserFeedback.useFeedback is set.
	        		if(UserFeedback.useFeedback) {
	        		    intentVod.putExtra("from", "vod");
	        		}
					startActivity(intentVod);
	        	} else if(KeyEvent.KEYCODE_MENU == event.getKeyCode()) {//菜单

	        	} else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()) {//返回
	        		
				}
			/*按键抬起的动作*/
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
	        	if(KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode() ||
	        			KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_ENTER == event.getKeyCode() || 
	        			KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
	        		
	        	} else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
	        		
				}
			}
			// Only when keys are allowed does the event reach the default handling, so BACK closes
			// the screen then.
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	//=======================================线程=========================================
	
	/**
	 * view移动线程（View是直接移动的）
	 */
	private class MoveViewThread extends Thread {
		
		private int keyCode;
		
		public MoveViewThread(int keyCode) {
			this.keyCode = keyCode;
		}

		@Override
		public void run() {
			super.run();
			// Five steps posted 50 ms apart, then 200 ms more before MSG_ANIM_FINISH, keep keys
			// locked for about 450 ms.
			for(int i=1; i<=STEP; i++) {
				// arg1 carries the direction and arg2 the step number from 1 to 5; the handler
				// cleans up and refocuses when arg2 equals STEP.
				handler.obtainMessage(MSG_MOVE_DATA_VIEW, keyCode, i).sendToTarget();
				try {
					Thread.sleep(MOVE_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(ANIM_FINISH_SLEEP);
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private final static int MOVE_SLEEP_TIME = 50;
	private final static int ANIM_FINISH_SLEEP = 200;
	private final static int STEP = 5;//分成5个小步移动
	
	/**
	 * Focus移动线程（Focus是由位置计算得到的）
	 */
	private class MoveFocusViewThread extends Thread {
		
		int fromLeft = 0;
		int toLeft = 0;
		int fromTop = 0;
		int toTop = 0;
		
		public MoveFocusViewThread(int fromLeft, int toLeft, int fromTop, int toTop) {
			this.fromLeft = fromLeft;
			this.toLeft = toLeft;
			this.fromTop = fromTop;
			this.toTop = toTop;
		}

		@Override
		public void run() {
			super.run();
			
			// Every message carries the same start and end points along with its step number, and
			// the handler interpolates between them.
			for(int i = 1; i <= STEP; i++) {
				//左右移动时，会跨格子移动，比如从海报左边切换到右边
				Message msg = handler.obtainMessage(MSG_MOVE_FOCUS_VIEW);
				Bundle bundle = new Bundle();
				bundle.putInt("fromLeft", fromLeft);
				bundle.putInt("toLeft", toLeft);
				bundle.putInt("fromTop", fromTop);
				bundle.putInt("toTop", toTop);
				msg.arg1 = i;
				msg.setData(bundle);
				msg.sendToTarget();
				try {
					Thread.sleep(MOVE_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(ANIM_FINISH_SLEEP);
				handler.sendEmptyMessage(MSG_ANIM_FINISH);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取数据超时线程
	 */
	private class TimeoutThread extends Thread {
		private Message msg;
		private boolean isRunning = false;
		private int timeout = 0;
		
		public TimeoutThread(int timeout) {
			this.timeout = timeout;
		}
		
		@Override
		public void run() {
			try {
				isRunning = true;
				// Waits the full timeout, 10000 ms as started by getMovieData.
				sleep(timeout);
				// On a normal result the handler's stopAllThread has already cleared this flag, so
				// no failure is posted.
				if(isRunning) {
					stopAllThread();
					msg = handler.obtainMessage(MSG_GET_SUBMENU_CONTENT_DATA_FAILED);
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	class GetSubmenuContentDataThread extends Thread {
		
		private Message msg;
		private boolean isRunning = false;
		
		@Override
		public void run() {
			isRunning = true;
			// Tries up to three times and stops early on success or when apik is empty.
			for (int i = 0; i < 3; i++) {
				try {
					// With no apik, the thread posts a failure without requesting.
					if (apik == null || "".equals(apik)) {
						msg = handler.obtainMessage(MSG_GET_SUBMENU_CONTENT_DATA_FAILED);
						break;
					}
					String url = null;
					Map<String, String> arg = null;
					
					arg = new HashMap<String, String>();
					// Requests num items starting at sta for the topic tid.
					arg.put("apik", apik);
					arg.put("tid", tid);
					arg.put("sta", String.valueOf(sta));
					arg.put("num", String.valueOf(num));
					url = HttpUrl.getUrl(HttpUrl.SubmenuContent);
					SyncHttpMannager syncHttpMannager = new SyncHttpMannager();
					JSONObject jsonObject = syncHttpMannager.doSyncGetJson(url, arg);
					Map<String, Object> result = GetSubmenuContent.parse(jsonObject);
					
					// T 请求结果的返回标志：“T”表示成功
					String s = (String) result.get("s");
					
					if ("T".equals(s)) {
						// 影视列表
						List<Map<String, String>> dataList = (List<Map<String, String>>) result.get("l");
						// to 信息总条数; the page is applied by the handler on the UI thread.
						int total = dataList.size() == 0 ? 0 : Integer.parseInt((String) result.get("to"));
						msg = handler.obtainMessage(MSG_GET_SUBMENU_CONTENT_DATA_SUCCESS, total, 0, dataList);
						break;
					} else {
						msg = handler.obtainMessage(MSG_GET_SUBMENU_CONTENT_DATA_FAILED);
						// A non-"T" reply counts as one attempt; the failure message from the
						// third attempt is the one that gets sent.
						if (i == 2) {
							break;
						}
					}

				} catch (Exception e) {
					// A network or parsing exception also counts as one attempt.
					msg = handler.obtainMessage(MSG_GET_SUBMENU_CONTENT_DATA_FAILED);
					if (i == 2) {
						break;
					}
				}
			}
			
			// After a timeout, stopAllThread has cleared isRunning, so a late result is dropped.
			if(msg != null && isRunning){
				// The handler clears the field after applying the result, which lets moveDown
				// start the next fetch.
				handler.sendMessage(msg);
			}
		}
	}
	
    //=======================================线程处理逻辑=========================================
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_SUBMENU_CONTENT_DATA_SUCCESS:
				List<Map<String, String>> dataList = (List<Map<String, String>>) msg.obj;
				// An empty page means there is nothing more, so movieTotal is set to the loaded
				// count and getMovieData stops fetching.
				if (dataList.size() == 0) {
					//没有下一页
					movieTotal = topicMovieList.size();
				} else {
					movieTotal = msg.arg1;
					topicMovieList.addAll(dataList);
				}
				//有数据后就去计算总页数
				countTotalPage();
				// Stops the timeout before it can post a failure, and clears the fetch field that
				// moveDown checks before fetching again.
				stopAllThread();
				// On the first load the grid is built; on a later load a buffer row is added only
				// if the focus row is within one row of sta. For example, with sta 60 and the
				// focus at 54, 54 + 6 >= 60, so items 60 to 65 are added.
				if(sta == 0) {
					//第一次
					createView();
					loadView.setVisibility(View.INVISIBLE);
					loadingGif.clearAnimation();
				} else if(actualFocusCount + pageColumn >= sta) {
					//是在上次最后一页触发获取更多，只当将要停留在新一页时，才添加新的一行组件
					createNewViewList();
				}
				showPageInfo();
				break;
			case MSG_GET_SUBMENU_CONTENT_DATA_FAILED:
				stopAllThread();
			    // Only a failed first load shows the error view; later failures keep the grid that
			    // is already loaded.
			    if(sta == 0) {
			        //第一次失败
			        movieMainView.setVisibility(View.GONE);
	                errorNoDataView.setVisibility(View.VISIBLE);
	                loadView.setVisibility(View.GONE);
			    }
				break;
			case MSG_MOVE_DATA_VIEW:
				//循环处理
				int keyCode = msg.arg1;
				int count = msg.arg2;//计数第几步动作
				
				// The differences of rounded partial sums make the five steps add up to exactly
				// one row pitch. For example, with a pitch of 203 the steps are 40, 41, 40, 41 and
				// 41.
				int step = (movieViewHeight + movieViewPaddingTop) * count / STEP
						- (movieViewHeight + movieViewPaddingTop) * (count-1) / STEP;

				// Up and left move the content down by one row.
				if(KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
					for (int i = 0; i < movieDataView.getChildCount(); i++) {
						MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) makeSelViewItem.getLayoutParams();
						lp.topMargin += step;
						makeSelViewItem.setLayoutParams(lp);
					}
					//到终点时，删掉移出显示范围的海报
					if (count == STEP) {
						for (int i = 0; i < movieDataView.getChildCount(); i++) {
							MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) makeSelViewItem.getLayoutParams();
							// The former buffer row below, at row 2, is now at row 3, and that row
							// is dropped.
							if(lp.topMargin >= (movieViewHeight + movieViewPaddingTop) * 3) {
								// Removing a child shifts the later children down by one index, so
								// i is stepped back to visit the same index again.
								i --;
								makeSelViewItem.releaseItemView();
								movieDataView.removeView(makeSelViewItem);
							}
						}
					}
				} else if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					for (int i = 0; i < movieDataView.getChildCount(); i++) {
						MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) makeSelViewItem.getLayoutParams();
						lp.topMargin -= step;
						makeSelViewItem.setLayoutParams(lp);
					}
					//到终点时，删掉移出显示范围的海报
					if (count == STEP) {
						for (int i = 0; i < movieDataView.getChildCount(); i++) {
							MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) makeSelViewItem.getLayoutParams();
							// The former buffer row above, at -1, is now at -2, and that row is
							// dropped.
							if(lp.topMargin <= -(movieViewHeight + movieViewPaddingTop) * 2) {
								i --;
								makeSelViewItem.releaseItemView();
								movieDataView.removeView(makeSelViewItem);
							}
						}
					}
				}
				
				//每组动画都完成时才进行焦点的处理，减少负荷
				if(count == STEP) {
					//保证焦点不丢失
					String focusMovieViewId = topicMovieList.get(actualFocusCount).get("i");
					for (int i = 0; i < movieDataView.getChildCount(); i++) {
						MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
						boolean bFocus = focusMovieViewId.equals(makeSelViewItem.getItemMovieId()) ? true : false;
						makeSelViewItem.setItemFocus(bFocus);
					}
				}
				break;
			case MSG_MOVE_FOCUS_VIEW:
				Bundle bundle = msg.getData();
				int fromLeft = bundle.getInt("fromLeft");
				int toLeft = bundle.getInt("toLeft");
				int fromTop = bundle.getInt("fromTop");
				int toTop = bundle.getInt("toTop");
				
				int focusCount = msg.arg1;
				// Linear steps that reach the end point exactly at step 5. For example, going from
				// 0 to 100, step 3 gives 60.
				int focusStepLeft = fromLeft + (toLeft - fromLeft) * focusCount/STEP;
				int focusStepTop = fromTop + (toTop - fromTop) * focusCount/STEP;
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) movieFocusView.getLayoutParams();
				lp.width = focusWidth;
				lp.height = focusHeight;
				lp.leftMargin = focusStepLeft;
				lp.topMargin = focusStepTop;
				
				movieFocusView.setLayoutParams(lp);
				
				//focus动画结束时，进行焦点控制
				if(focusCount == STEP && topicMovieList != null && actualFocusCount < topicMovieList.size()) {
					//保证焦点不丢失
					String focusMovieViewId = topicMovieList.get(actualFocusCount).get("i");
					for (int i = 0; i < movieDataView.getChildCount(); i++) {
						MovieItemView makeSelViewItem = (MovieItemView) movieDataView.getChildAt(i);
						boolean bFocus = focusMovieViewId.equals(makeSelViewItem.getItemMovieId()) ? true : false;
						makeSelViewItem.setItemFocus(bFocus);
					}
				}
				break;
			case MSG_ANIM_FINISH:
				//开启按键监听
				isMoviePressKey = true;
				break;
			}
			return true;
		}
	});
}
