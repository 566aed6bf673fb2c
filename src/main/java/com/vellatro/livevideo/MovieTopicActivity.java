/*
 * Shows the movies of one topic as a six-column poster grid driven by a remote's D-pad, loading
 * the list from a web service in pages of 60 and scrolling it one row at a time. onCreate binds
 * the views, reads the topic id and name from the Intent, starts the loading spinner and launches
 * a fetch thread together with a 10-second timeout thread. Results reach the main thread as
 * messages on handler, which builds the first three rows or appends a row when a later page
 * arrives. Each D-pad key updates two shared counters: a focus slot within the two reachable rows,
 * and an index into the list. It then starts worker threads that post five animation steps and a
 * finish message, and keys stay locked until that message arrives; Enter opens the detail activity
 * for the focused movie.
 */
package com.vellatro.livevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.net.GetSubmenuContent;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.SmitTools;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.view.MovieItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything runs on the main thread except the inner Thread subclasses. They change views only by
 * posting messages to handler, but the fetch thread writes topicMovieList and movieTotal directly
 * and calls stopAllThread.
 */
public class MovieTopicActivity extends Activity{
	/**
	 * 获取电视剧专题内容访问接口成功
	 */
	private static final int HANDLER_GET_SUBMENU_CONTENT_DATA_SUCCESS = 0;
	/**
	 * 获取电视剧专题内容访问接口失败
	 */
	private static final int HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED = 1;
	/**
	 * 移动电影视图
	 */
	private static final int HANDLER_MOVE_DATA_VIEW = 2;
	/**
	 * 移动焦点框
	 */
	private static final int HANDLER_MOVE_FOCUS_VIEW = 3;
	/**
	 * 焦点框与主数据视图同步移动动画完成
	 */
	private static final int HANDLER_ANIM_FINISH = 4;
	
	/**
	 * Shows tName, which is an empty string when the Intent lacked the id or the name.
	 */
	private TextView channelNameView = null;
	/**
	 * 主布局
	 */
	private FrameLayout movieMainView = null;
	/**
	 * 数据显示主布局
	 */
	private RelativeLayout movieDataView = null;
	/**
	 * 焦点框
	 */
	private LinearLayout movieFocusView = null;
	/**
	 * 无数据布局
	 */
	private LinearLayout errorNoDataView = null;
	/**
	 * 加载中布局
	 */
	private LinearLayout loadView = null;
	/**
	 * 加载中gif动画
	 */
	private ImageView loadingGif = null;
	/**
	 * 设备授权码
	 */
	private String apik = "";
	/**
	 * 专题ID
	 */
	private String tid = "";
	/**
	 * 专题名称
	 */
	private String tName = "";
	/**
	 * 请求新的电影信息的起始位置,默认为0
	 */
	private String sta = "0";
	/**
	 * 请求新的电影信息的数目,默认60
	 */
	private final String num = "60";
	/**
	 * 电视剧、电影专题等栏目下的内容总数目
	 */
	private int movieTotal = -1;
	/**
	 * 加载中gif动画
	 */
	private Animation loadAnimation = null;
	/**
	 * 电视剧专题电影数组
	 */
	private volatile List<Map<String,String>> topicMovieList = null;
	/**
	 * 获取电视剧专题内容访问网络的线程
	 */
	private GetSubmenuContentDataThread getSubmenuContentDataThread = null;
	/**
	 * 超时控制类
	 */
	private TimeoutThread timeoutThread = null;
	/**
	 * 移动视图框线程
	 */
	private MoveViewThread moveViewThread = null;
	/**
	 * 移动焦点框线程
	 */
	private MoveFocusViewThread moveFocusViewThread = null;
	/**
	 * 单元排播view宽度
	 */
	private final int movieHorizontalViewWidth = SmitTools.dip2px(180, Common.density);
	/**
	 * 单元排播view高度
	 */
	private final int movieHorizontalViewHeight = SmitTools.dip2px(249, Common.density);
	/**
	 * 单元排播view上边距
	 */
	private final int movieHorizontalViewPaddingTop = SmitTools.dip2px(69, Common.density);
	/**
	 * 单元排播view左边距
	 */
	private final int movieHorizontalViewPaddingLeft = SmitTools.dip2px(20, Common.density);
	/**
	 * 单元排播view列数
	 */
	private final int horizontalColumnCount = 6;
	/**
	 * 焦点移动统计位置
	 * */
	private int logicFocusCount = 0;
	/**
	 * 真实的焦点位置
	 * */
	private int actualFocusCount = 0;	
	
	/**
	 * 焦点左右padding
	 */
	private final int padding = SmitTools.dip2px(12, Common.density);
	
	/**
	 * 焦点宽
	 */
	private final int horizontalFocusWidth = movieHorizontalViewWidth + padding * 2;
	/**
	 * 焦点高
	 */
	private final int horizontalFocusHeight = movieHorizontalViewHeight + padding * 2;
	/**
	 * 焦点初始化顶边距
	 */
	private final int focusInitPaddingTop = SmitTools.dip2px(46, Common.density) - padding;
	/**
	 * 焦点初始化左边距
	 */
	private final int focusInitPaddingLeft = SmitTools.dip2px(50, Common.density) - padding;
	
	/**
	 * 控制焦点移动速度时间   单位毫秒
	 */
	private static final int MOVE_SLEEP_TIME = 50;
	/**
	 * 控制处理完最后一个焦点移动时间  单位毫秒
	 */
	private static final int ANIM_FINISH_SLEEP = 200;
	/**
	 * 处理按键事件token
	 */
	private static final int TOKEN = 5;
	/**
	 * 当前页面是否可以按键操作
	 */
	private boolean isMoviePressKey = true;
	
	/**
	 * 缓存图片Map集合
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = null;
	
	/**
	 * Every view change happens here on the main thread, and worker threads only post the codes
	 * above. The animation step, which runs from 1 to 5, arrives in arg1 or arg2, and the focus
	 * coordinates arrive in the bundle.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch ( msg.what ) {
			// sta still holds the start offset of the request that just finished, so "0" means the
			// first page arrived.
			case HANDLER_GET_SUBMENU_CONTENT_DATA_SUCCESS:
				if(sta.equals("0")){
					//加载主界面
					createView();
					//关闭加载动画
					loadView.setVisibility(View.INVISIBLE);
					loadingGif.clearAnimation();
				}else{
					//为新获取的数据补充一行视图
					if((actualFocusCount+6) >= Integer.parseInt(sta)){
						// A later page is drawn here only when its first index is at most one row
						// past the focus. For example, with sta 60 the row 60 to 65 is added once
						// actualFocusCount is 54 or more; otherwise a later Down builds that row
						// as a buffer row from the list.
						createNewViewList();
					}
				}
				break;
			case HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED:
				// Only a failed first page shows the no-data screen. A failed later page leaves
				// the grid as it is, and a later Down retries through getData because
				// stopAllThread has cleared the thread reference.
				if(sta.equals("0")){
					//显示无数据界面
					movieMainView.setVisibility(View.GONE);
					errorNoDataView.setVisibility(View.VISIBLE);
					loadView.setVisibility(View.GONE);
				}else{
					//加载更多数据获取失败，忽略提示
				}
				break;
			case HANDLER_MOVE_DATA_VIEW:
				int keyCode = msg.arg1;
				int count = msg.arg2;
				// A full row pitch is split into five integer slices that add up exactly to the
				// pitch. For a pitch of 318 px the cumulative values are 63, 127, 190, 254 and
				// 318, giving steps of 63, 64, 63, 64 and 64.
				int step = (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) * count / 5 - 
						(movieHorizontalViewHeight + movieHorizontalViewPaddingTop) * (count-1) / 5;
				// Up and Left scroll the content down by one row: every cell gets the slice added
				// to its top margin.
				if ( KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode ) {
					for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
						MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
						RelativeLayout.LayoutParams movieItemLayoutParams = (RelativeLayout.LayoutParams)movieItemView.getLayoutParams();
						movieItemLayoutParams.topMargin += step;
						movieItemView.setLayoutParams(movieItemLayoutParams);
					}
					// After the fifth step the content has moved a full row, so cells now at three
					// row pitches or lower have left the lower buffer and are released. The index
					// is decremented after each removal because the following children shift down
					// one slot.
					if ( 5 == count ) {
						//移除操作
						for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
							MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
							RelativeLayout.LayoutParams movieItemLayoutParams = (RelativeLayout.LayoutParams)movieItemView.getLayoutParams();
							if ( movieItemLayoutParams.topMargin >= (movieHorizontalViewHeight + movieHorizontalViewPaddingTop)*3 ) {
								i --;
								movieItemView.releaseItemView();
								movieDataView.removeView(movieItemView);
							}
						}
					}
				} else if ( KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode ) {
					for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
						MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
						RelativeLayout.LayoutParams movieItemLayoutParams = (RelativeLayout.LayoutParams)movieItemView.getLayoutParams();
						movieItemLayoutParams.topMargin -= step;
						movieItemView.setLayoutParams(movieItemLayoutParams);
					}
					// Down and Right mirror this: cells pushed up to two row pitches above the
					// top, beyond the upper buffer row, are released.
					if ( 5 == count ) {
						//移除操作
						for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
							MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
							RelativeLayout.LayoutParams movieItemLayoutParams = (RelativeLayout.LayoutParams)movieItemView.getLayoutParams();
							if ( movieItemLayoutParams.topMargin <= -(movieHorizontalViewHeight + movieHorizontalViewPaddingTop)*2 ) {
								i --;
								movieItemView.releaseItemView();
								movieDataView.removeView(movieItemView);
							}
						}
					}
				}
				// Cells are created and removed while scrolling, so the highlight is reapplied by
				// movie id rather than by position. Any cell whose id matches the focused entry is
				// highlighted.
				if ( 5 == count ) {
					String focusMovieId = topicMovieList.get(actualFocusCount).get("i");
					//刷新数据
					for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
						MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
						if ( focusMovieId.equals(movieItemView.getItemMovieId()) ) {
							movieItemView.setItemFocus(true);
						} else {
							movieItemView.setItemFocus(false);
						}
					}
				}
				break;
			case HANDLER_MOVE_FOCUS_VIEW:
				Bundle bundle = msg.getData();
				int fromLeft = bundle.getInt("fromLeft");
				int toLeft = bundle.getInt("toLeft");
				int fromTop = bundle.getInt("fromTop");
				int toTop = bundle.getInt("toTop");
				count = msg.arg1;
				// Linear interpolation over five steps. Going from 38 to 238 gives 78, 118, 158,
				// 198 and 238, so step 5 lands exactly on the target.
				int focusStepLeft = fromLeft + (toLeft - fromLeft)*count/5;
				int focusStepTop = fromTop + (toTop - fromTop)*count/5;
				//设定刷新焦点View
				FrameLayout.LayoutParams focusLayoutParams = (FrameLayout.LayoutParams)movieFocusView.getLayoutParams();
				// The size is set on every step so the frame is always the poster size plus
				// padding on each side.
				focusLayoutParams.width = horizontalFocusWidth;
				focusLayoutParams.height = horizontalFocusHeight;
				focusLayoutParams.leftMargin = focusStepLeft;
				focusLayoutParams.topMargin = focusStepTop;
				movieFocusView.setLayoutParams(focusLayoutParams);
				// At the last step the highlight follows the focus; the guard skips this while the
				// list is empty or shorter than the focus index.
				if ( 5 == count ) {
					//刷新数据, 找到当前焦点数据并设置颜色
					if ( null != topicMovieList && actualFocusCount < topicMovieList.size() ) {
						String focusMovieId = topicMovieList.get(actualFocusCount).get("i");
						for ( int i=0; i<movieDataView.getChildCount(); i++ ) {
							MovieItemView movieItemView = (MovieItemView)movieDataView.getChildAt(i);
							if ( focusMovieId.equals(movieItemView.getItemMovieId()) ) {
								movieItemView.setItemFocus(true);
							} else {
								movieItemView.setItemFocus(false);
							}
						}
					}
				}
				break;
			case HANDLER_ANIM_FINISH:
				// Ends the key lock set by moveUp, moveDown, moveLeft and moveRight. Those methods
				// also send this code directly, as the literal 4, when a key cannot move the
				// focus.
				isMoviePressKey = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen and no title are set before setContentView, since window features must be
		// requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_movie_topic);
		// The order matters: settingView needs the views from initViews and the name from
		// getExtraData, and getData needs the empty list that settingView creates.
		initViews();
		getExtraData();
		settingView();
		getData();
	}

	/**
	 * 初始化View布局
	 */
	private void initViews(){
		channelNameView = (TextView)findViewById(R.id.topic_movie_channel_name_view);
		movieMainView = (FrameLayout)findViewById(R.id.topic_movie_main_view);
		movieDataView = (RelativeLayout)findViewById(R.id.topic_movie_data_view);
		movieFocusView = (LinearLayout)findViewById(R.id.topic_movie_focus_view);
		errorNoDataView = (LinearLayout)findViewById(R.id.topic_movie_error_no_data);
		loadView = (LinearLayout)findViewById(R.id.topic_movie_load_view);
		loadingGif = (ImageView)findViewById(R.id.topic_movie_load_gif);
	}
	
	/**
	 * 收到传递的Intent数据
	 */
	private void getExtraData(){
		// When this auth code is empty, each fetch attempt posts a failure without sending a
		// request.
		apik = Utils.getDeviceAuth(this);
		sta = "0";
		
		tid = getIntent().getStringExtra("tid");
		tName = getIntent().getStringExtra("tName");
		// A missing id or name is blanked and a failure is posted after 1.5 s, and the id "-1"
		// does the same; onCreate still calls getData afterwards.
		if(tid==null || tName==null){
			tid = "";
			tName = "";
			handler.sendEmptyMessageDelayed(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED, 1500);
		}else if(tid.equals("-1")){
			//tid为-1，无数据
			handler.sendEmptyMessageDelayed(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED, 1500);
		}
	}
	
	/**
	 * 设置页面初始显示情况
	 */
	private void settingView(){
		channelNameView.setText(tName);
		
		// The rotation runs until the first page succeeds, and the success branch of handler
		// clears it.
		loadAnimation =  AnimationUtils.loadAnimation(MovieTopicActivity.this, R.anim.loading_icon_rotate_animation); 
		loadingGif.startAnimation(loadAnimation); 		//开始旋转动画
		
		loadView.setVisibility(View.VISIBLE);
		// Starts empty here. The fetch thread later replaces the list with a larger copy instead
		// of adding to this object.
		topicMovieList = new ArrayList<Map<String,String>>();
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}
	
	/**
	 * 开始获取数据
	 */
	private void getData(){
		// movieTotal starts at -1, so the first call always fetches. After that, the call does
		// nothing once the loaded count equals the server's total.
		if(topicMovieList.size() == movieTotal){
			//无需请求更多内容，忽略
		}else{
			// The next page starts right after the loaded items: with 60 loaded, sta becomes "60"
			// and the request asks for 60 items from there.
			sta = topicMovieList.size()+"";
			getSubmenuContentDataThread = new GetSubmenuContentDataThread();
			getSubmenuContentDataThread.start();
			// The timeout races the fetch. Whichever finishes first calls stopAllThread, which
			// clears the other thread's isRunning flag so that only one result message is posted.
			timeoutThread = new TimeoutThread(10000);
			timeoutThread.start();
		}
	}
	
	/**
	 * Clears the running flags of the current fetch and timeout threads and drops both references;
	 * each thread checks its own flag before posting. The try blocks absorb the
	 * NullPointerException thrown when a field is already null, as when the second thread of the
	 * pair calls this.
	 */
	private void stopAllThread(){
		try{
			getSubmenuContentDataThread.isRunning = false;
			getSubmenuContentDataThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			timeoutThread.isRunning = false;
			timeoutThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载主界面
	 */
	private void createView(){
		// Builds rows 0 to 2 from the first 18 entries, or fewer if the list is shorter. The focus
		// frame can reach rows 0 and 1, and row 2 is the one that Down scrolls into reach.
		if ( null!=topicMovieList && topicMovieList.size() > 0 ) {
			//设定刷新焦点View
			FrameLayout.LayoutParams focusLayoutParams = (FrameLayout.LayoutParams)movieFocusView.getLayoutParams();
			focusLayoutParams.width = horizontalFocusWidth;
			focusLayoutParams.height = horizontalFocusHeight;
			focusLayoutParams.leftMargin = focusInitPaddingLeft;
			focusLayoutParams.topMargin = focusInitPaddingTop;
			movieFocusView.setLayoutParams(focusLayoutParams);
			//刷新焦点框视图
			movieFocusView.setVisibility(View.VISIBLE);
			for ( int i=0; i< horizontalColumnCount*3; i++ ) {
				if ( null!=topicMovieList && i < topicMovieList.size()) {
					Map<String,String> movieItemData = topicMovieList.get(i);
					MovieItemView movieItemView = new MovieItemView(MovieTopicActivity.this);
					movieItemView.setItemMovieName(movieItemData.get("n"));
					movieItemView.setItemMovieId(movieItemData.get("i"));
					movieItemView.setItemMoviePoster(movieItemData.get("p"));
					if ( 0 == i ) {
						movieItemView.setItemFocus(true);
					} else {
						movieItemView.setItemFocus(false);
					}
					// Cell i goes to row i/6 and column i%6. For example, i=8 is row 1, column 2,
					// so its top margin is one row pitch and its left margin two column pitches.
					int verticalMargin = i / horizontalColumnCount * (movieHorizontalViewHeight + movieHorizontalViewPaddingTop);
					int horizontalMargin = i % horizontalColumnCount * (movieHorizontalViewWidth + movieHorizontalViewPaddingLeft);
					RelativeLayout.LayoutParams movieItemLayoutParams = new RelativeLayout.LayoutParams(movieHorizontalViewWidth, movieHorizontalViewHeight);
					movieItemLayoutParams.topMargin = verticalMargin;
					movieItemLayoutParams.leftMargin = horizontalMargin;
					movieDataView.addView(movieItemView, movieItemLayoutParams);
				}
			}
		} else {
			// An empty first page is treated as a failure and shows the no-data screen.
			handler.sendEmptyMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED);
		}
	}
	
	/**
	 * 创建上下左右缓冲区域
	 * @param pageViewCount 缓冲行第一个对象位置
	 * @param keyCode 上下左右键
	 */
	private void createBufferViewList(int pageViewCount,int keyCode){
		// Adds up to six cells starting at pageViewCount. A negative start ends the loop at once,
		// and a start past the list adds nothing. Up and Left place the row at -2 pitches so the
		// one-row scroll leaves it at -1, just above reach; Down and Right place it at 3 pitches
		// so it ends at row 2.
		for ( int i=pageViewCount; i<=(pageViewCount + 5) && i< topicMovieList.size() && i >= 0; i++ ) {
			Map<String,String> movieItemData = topicMovieList.get(i);
			MovieItemView movieItemView = new MovieItemView(MovieTopicActivity.this);
			movieItemView.setItemMovieName(movieItemData.get("n"));
			movieItemView.setItemMovieId(movieItemData.get("i"));
			movieItemView.setItemMoviePoster(movieItemData.get("p"));
			movieItemView.setItemFocus(false);
			int verticalMargin = 0;
			if(keyCode ==  KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				//上左缓冲区域
				verticalMargin = (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) * (-2);
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				//下右缓冲区域
				verticalMargin = (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) * (3);
			}
			// The column comes from the list index, so buffer cells line up with the grid columns.
			int horizontalMargin = i % horizontalColumnCount * (movieHorizontalViewWidth + movieHorizontalViewPaddingLeft);
			RelativeLayout.LayoutParams movieItemLayoutParams = new RelativeLayout.LayoutParams(movieHorizontalViewWidth, movieHorizontalViewHeight);
			movieItemLayoutParams.topMargin = verticalMargin;
			movieItemLayoutParams.leftMargin = horizontalMargin;
			movieDataView.addView(movieItemView, movieItemLayoutParams);
		}
	}
	
	/**
	 * 创建新增数据集合
	 */
	private void createNewViewList() {
		// 创建新View
		int addNum = Integer.parseInt(sta);
		// Adds the first row of a freshly appended page at two row pitches, the lower buffer
		// position. The loop is bounded by six cells, by movieTotal and by the list size.
		for ( int i=addNum; i<(addNum+horizontalColumnCount) && i<=movieTotal && i<topicMovieList.size(); i++ ) {
			Map<String,String> movieItemData = topicMovieList.get(i);
			MovieItemView movieItemView = new MovieItemView(MovieTopicActivity.this);
			movieItemView.setItemMovieName(movieItemData.get("n"));
			movieItemView.setItemMovieId(movieItemData.get("i"));
			movieItemView.setItemMoviePoster(movieItemData.get("p"));
			movieItemView.setItemFocus(false);
			int verticalMargin = (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) * 2;
			int horizontalMargin = i % horizontalColumnCount * (movieHorizontalViewWidth + movieHorizontalViewPaddingLeft);
			RelativeLayout.LayoutParams movieItemLayoutParams = new RelativeLayout.LayoutParams(movieHorizontalViewWidth, movieHorizontalViewHeight);
			movieItemLayoutParams.topMargin = verticalMargin;
			movieItemLayoutParams.leftMargin = horizontalMargin;
			movieDataView.addView(movieItemView, movieItemLayoutParams);
		}
	}
	
	/**
	 * 移动界面
	 */
	private void moveMovieView(final int keyCode) {
		// Starts one scroll animation: the thread posts five steps and then the finish message
		// that unlocks keys.
		moveViewThread = new MoveViewThread(keyCode);
		moveViewThread.start();
	}
	
	/**
	 * 启动移动焦点线程
	 * @param oldLogicFocusCount 焦点移动前统计位置
	 * @param newLogicFocusCount 焦点移动后统计位置
	 * */
	private void moveFocusView(int oldLogicFocusCount,int newLogicFocusCount){
		// Slots 0 to 5 are the first reachable row and slots 6 to 11 the second. Slot 7, for
		// example, maps to column 1 and row 1, so left is one column pitch plus
		// focusInitPaddingLeft and top is one row pitch plus focusInitPaddingTop.
		int fromLeft = oldLogicFocusCount % horizontalColumnCount * (movieHorizontalViewWidth + movieHorizontalViewPaddingLeft) + focusInitPaddingLeft;
		int toLeft = newLogicFocusCount % horizontalColumnCount * (movieHorizontalViewWidth + movieHorizontalViewPaddingLeft) + focusInitPaddingLeft;
		int fromTop = oldLogicFocusCount / horizontalColumnCount * (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) + focusInitPaddingTop;
		int toTop = newLogicFocusCount / horizontalColumnCount * (movieHorizontalViewHeight + movieHorizontalViewPaddingTop) + focusInitPaddingTop;
		
		moveFocusViewThread = new MoveFocusViewThread(fromLeft,toLeft,fromTop,toTop);
		moveFocusViewThread.start();
	}
	
	/**
	 * 焦点框上移操作
	 */
	private void moveUp(){
		// Locks keys until HANDLER_ANIM_FINISH arrives. Every branch below either starts an
		// animation thread or sends that code at once.
		isMoviePressKey = false;
		// The start of the row two above the focus row. Focus 20 gives 18-12=6, the row that
		// scrolling up places in the buffer position above reach.
		int pageViewCount = actualFocusCount / horizontalColumnCount * horizontalColumnCount - 12;	//上一页焦点消息行第一个位置
		// When the focus is in the top slot row, nothing moves at the list's first row. Otherwise
		// the content scrolls down a row while the frame stays still, and the index drops by six.
		if ( logicFocusCount >= 0 && logicFocusCount <= 5 ) {
			if ( actualFocusCount >= 0 && actualFocusCount <= 5 ) {
				handler.sendEmptyMessage(4);
			} else {
				createBufferViewList(pageViewCount,KeyEvent.KEYCODE_DPAD_UP);//创建上边缓冲区域
				actualFocusCount -= 6;
				moveMovieView(KeyEvent.KEYCODE_DPAD_UP);
			}
		} else {
			//当焦点不位于第一行时，仅移动焦点
			logicFocusCount -= 6;
			actualFocusCount -= 6;
			moveFocusView(logicFocusCount+6, logicFocusCount);
		}
	}
	
	/**
	 * 焦点框下移操作
	 */
	private void moveDown(){
		isMoviePressKey = false;
		// Adding 12 gives the start of the row two below the focus row, which the scroll brings to
		// row 2.
		int pageViewCount = actualFocusCount / horizontalColumnCount * horizontalColumnCount + 12;	//下一页焦点消息行第一个位置
		// True when an item sits directly below the focus. With 60 items, focus 53 moves down
		// because 59 ≤ 59, but focus 54 does not.
		if ( actualFocusCount+horizontalColumnCount <= topicMovieList.size()-1 ) {
			if ( logicFocusCount >= 0 && logicFocusCount <= 5 ) {
				//当位于第一行时，仅移动焦点框
				logicFocusCount += 6;
				actualFocusCount += 6;
				moveFocusView(logicFocusCount-6,logicFocusCount);
			} else {
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_DOWN);
				actualFocusCount += 6;	//实际焦点+6
				moveMovieView(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			// Prefetches once the focus is within 18 items of the loaded end, provided the server
			// has more and no fetch is running. With 60 loaded, this starts when actualFocusCount
			// reaches 42.
			if (actualFocusCount >= (topicMovieList.size() -18 )
					&& topicMovieList.size() != movieTotal && (getSubmenuContentDataThread==null || !getSubmenuContentDataThread.isRunning)) {
				getData();
			}
		} else if((actualFocusCount+horizontalColumnCount)/6*6 <= topicMovieList.size()-1){//最后一行有数据
			if ( logicFocusCount >= 0 && logicFocusCount <= 5 ) {
				//移动到最后一个元素
				int oldLogicFocusCount = logicFocusCount;
				logicFocusCount = ((topicMovieList.size()-1) % horizontalColumnCount + 6);
				actualFocusCount = topicMovieList.size() - 1;
				moveFocusView(oldLogicFocusCount,logicFocusCount);
			}else{
				// From the second slot row, this both scrolls the content and slides the frame
				// sideways to the last item's column.
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_DOWN);
				int oldLogicFocusCount = logicFocusCount;
				actualFocusCount = topicMovieList.size() - 1;
				logicFocusCount = ((topicMovieList.size()-1) % horizontalColumnCount + 6);
				moveMovieView(KeyEvent.KEYCODE_DPAD_DOWN);
				moveFocusView(oldLogicFocusCount,logicFocusCount);
			}
		} else {
			// There is no row below at all, so this only unlocks keys and asks for the next page
			// if the list is incomplete.
			handler.sendEmptyMessage(4);
			if (topicMovieList.size() != movieTotal && (getSubmenuContentDataThread==null || !getSubmenuContentDataThread.isRunning)) {
				getData();
			}
		}
	}
	
	/**
	 * 焦点框左移操作
	 */
	private void moveLeft(){
		isMoviePressKey = false;
		int pageViewCount = actualFocusCount / horizontalColumnCount * horizontalColumnCount - 12;	//上一页焦点消息行第一个位置
		// Slot 0 is the top-left corner. Leaving it scrolls the content down a row and puts the
		// frame on slot 5, the end of the same slot row, which now shows the previous item.
		if (logicFocusCount == 0) {	//出左边界情况处置
			if (actualFocusCount == 0) {
				handler.sendEmptyMessage(4);
			} else {
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_LEFT);
				int oldLogicFocusCount = logicFocusCount;
				actualFocusCount--;
				logicFocusCount = horizontalColumnCount - 1;//设置为上一行的最后一个
				moveMovieView(KeyEvent.KEYCODE_DPAD_LEFT);
				moveFocusView(oldLogicFocusCount,logicFocusCount);
			}
		} else{
			// From slot 6 this goes to slot 5, so the frame climbs to the end of the first row
			// while the index drops by one.
			logicFocusCount--;
			actualFocusCount--;
			moveFocusView(logicFocusCount+1,logicFocusCount); 
		}
	}
	
	/**
	 * 焦点框右移操作
	 */
	private void moveRight(){
		isMoviePressKey = false;
		int pageViewCount = actualFocusCount / horizontalColumnCount * horizontalColumnCount + 12;	//下一页焦点消息行第一个位置
		// Slot 11 is the bottom-right corner. Moving right from it scrolls the content up and
		// lands on slot 6, the start of the same slot row, which now shows the next item.
		if (logicFocusCount == 11) {	//出右边界情况处置
			if (actualFocusCount == topicMovieList.size()-1) {
				handler.sendEmptyMessage(4);
			} else {
				createBufferViewList(pageViewCount, KeyEvent.KEYCODE_DPAD_RIGHT);
				int oldLogicFocusCount = logicFocusCount;
				actualFocusCount++;
				logicFocusCount = horizontalColumnCount;//设置为下一行的第一个
				moveMovieView(KeyEvent.KEYCODE_DPAD_RIGHT);
				moveFocusView(oldLogicFocusCount,logicFocusCount);
			}
		} else{
			// Stops at the last loaded item. From slot 5, the frame wraps to slot 6 on the second
			// row.
			if (actualFocusCount >= topicMovieList.size()-1) {
				handler.sendEmptyMessage(4);
			} else {
				logicFocusCount++;
				actualFocusCount++;
				moveFocusView(logicFocusCount-1,logicFocusCount);
			}
		}
	}
	
	/**
	 * 事件分发
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// While a move is in progress, every key event, Back included, is consumed by returning
		// true without reaching the default dispatch.
		boolean isHandle = true;
		//主按键事件处理
		if(isMoviePressKey){
			// Only ACTION_DOWN drives moves. Repeated downs that arrive during the lock are
			// dropped, so a held key moves only as fast as each animation unlocks.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()){
					moveUp();
				}else if(KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()){
					moveDown();
				}else if(KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()){
					moveLeft();
				}else if(KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()){
					moveRight();
				}else if(KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()){
					//获取焦点电影点播数据
					if ( null==topicMovieList || topicMovieList.size() <= actualFocusCount ) {
						// Enter with no data, or with the index past the list, is consumed and
						// does nothing.
						return isHandle;
					}
					Map<String,String> movieItem = topicMovieList.get(actualFocusCount);
					//界面跳转
					Intent intentVod = new Intent(MovieTopicActivity.this,MovieInfoActivity.class);
					intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentVod.putExtra("movieId", movieItem.get("i"));
					intentVod.putExtra("movieName", movieItem.get("n"));
					// With feedback on, the topic name and movie id are also passed as extra
					// fields.
					if(UserFeedback.useFeedback){
						intentVod.putExtra("from", "vod");
						intentVod.putExtra("cvta",tName);
						intentVod.putExtra("scpna",movieItem.get("i"));
					}
					MovieTopicActivity.this.startActivity(intentVod);
				}else if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
					
				}
			}else if(event.getAction() == KeyEvent.ACTION_UP){
				if(KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() ){
					
				}else if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
					
				}else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
					
				}
			}
			// Every key that gets this far is also given to the default Activity dispatch, which
			// is where Back gets its standard handling.
			isHandle = super.dispatchKeyEvent(event);
		}
		return isHandle;
	}
	

	/**
	 * 线程控制自行超时类
	 */
	private class TimeoutThread extends Thread{
		/**
		 * Set when the timer starts and cleared by stopAllThread. If it is still set after the
		 * sleep, the fetch counts as timed out.
		 */
		private boolean isRunning = false;
		private int timeout = 0;
		private Message msg;
		
		public TimeoutThread(int timeout){
			this.timeout = timeout;
		}
		
		public void run(){
			try {
				isRunning = true;
				sleep(timeout);
				// Posts the failure only if the fetch has not already finished and cleared this
				// flag.
				if(isRunning){
					stopAllThread();
					msg = handler.obtainMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED);
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取电视剧专题内容
	 */
	class GetSubmenuContentDataThread extends Thread{
		private Message msg;
		/**
		 * Cleared by stopAllThread, whichever thread calls it, or at the end of a successful run.
		 * A cleared flag stops this thread from posting.
		 */
		private boolean isRunning = false;
		public void run(){
			isRunning = true;
			int threadTime = 3;
			// Makes up to three attempts, each after a 500 ms pause. A status other than "T", or
			// an exception, moves on to the next attempt, and the third failure posts the failure
			// and stops.
			for(int i=0;i<threadTime;i++){
				try{
					sleep(500);
					// Without a device auth code no request is sent and a failure is posted.
					if (apik == null || "".equals(apik)) {
						msg = handler.obtainMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED);
						break;
					}
					Map<String, String> arg = new HashMap<String, String>();
					arg.put("apik", apik);
					arg.put("tid", tid);
					arg.put("sta", sta);
					arg.put("num", num);
					//12为获取栏目内容的接口类型
					Map<String, Object> data = GetSubmenuContent.parse(WebServiceManage.get(arg, 12));
					if(((String)data.get("s")).equals("T")){
						List<Map<String, String>> movieList = (List<Map<String, String>>)data.get("l");
						// An empty page sets movieTotal to the loaded count, which makes later
						// getData calls do nothing.
						if (movieList.size() == 0) {
							movieTotal = topicMovieList.size();
						} else {
							movieTotal = Integer.parseInt((String)data.get("to"));
							// The list is copied and extended, then stored into the volatile field
							// in one write. The main thread therefore reads either the old list or
							// the new one as a whole.
							List<Map<String, String>> newList = new ArrayList<Map<String, String>>(topicMovieList);
							newList.addAll(movieList);
							topicMovieList = newList;
						}
						msg = handler.obtainMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_SUCCESS);
						break;
					}else{
						msg = handler.obtainMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED);
						// On the last attempt the failure is posted unless a timeout already
						// fired. stopAllThread then clears this thread's flag, so the block after
						// the loop does not post again.
						if(i == 2){
							if(isRunning){
								handler.sendMessage(msg);
							}
							stopAllThread();
						}else{
							continue;
						}
					}
				}catch(Exception e){
					msg = handler.obtainMessage(HANDLER_GET_SUBMENU_CONTENT_DATA_FAILED);
					if(i == 2){
						if(isRunning){
							handler.sendMessage(msg);
						}
						stopAllThread();
					}else{
						continue;
					}
				}
			}
			// Reached after a success or after the empty-auth break. It disables the timeout
			// through stopAllThread and posts the result once.
			if(msg != null && isRunning){
				isRunning = false;
				stopAllThread();
				getSubmenuContentDataThread = null;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 
	 * 控制焦点移动动画线程
	 *
	 */
	private class MoveFocusViewThread extends Thread{
		int fromLeft = 0;
		int toLeft = 0;
		int fromTop = 0;
		int toTop = 0;
		
		public MoveFocusViewThread(int fromLeft,int toLeft,int fromTop,int toTop){
			this.fromLeft = fromLeft;
			this.toLeft = toLeft;
			this.fromTop = fromTop;
			this.toTop  = toTop;
		}
		
		@Override
		public void run() {
			super.run();
			// Sends five steps 50 ms apart, then waits 200 ms before unlocking keys, about 450 ms
			// per move. The count of 5 matches the 5 the handler uses to interpolate and to detect
			// the last step.
			for ( int i=1; i<=5; i++ ) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("fromLeft", fromLeft);
				bundle.putInt("toLeft", toLeft);
				bundle.putInt("fromTop", fromTop);
				bundle.putInt("toTop", toTop);
				msg.what = HANDLER_MOVE_FOCUS_VIEW;
				msg.arg1 = i;
				msg.setData(bundle);
				handler.sendMessage(msg);
				try {
					sleep(MOVE_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try{
				sleep(ANIM_FINISH_SLEEP);
				handler.sendEmptyMessage(HANDLER_ANIM_FINISH);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * 控制单元排播界面移动动画线程
	 *
	 */
	private class MoveViewThread extends Thread{
		
		private int keyCode;
		
		public MoveViewThread(int keyCode){
			this.keyCode = keyCode;
		}
		
		@Override
		public void run() {
			super.run();
			// Sends TOKEN steps, which is 5, matching the handler's split of a row pitch into
			// fifths.
			for ( int i=1; i<=TOKEN; i++ ) {
				Message msg = handler.obtainMessage(HANDLER_MOVE_DATA_VIEW, keyCode, i);
				handler.sendMessage(msg);
				try {
					sleep(MOVE_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try{
				sleep(ANIM_FINISH_SLEEP);
				// When a key starts both this thread and a focus thread, each posts a finish
				// message, and the first one to arrive re-enables keys.
				handler.sendEmptyMessage(HANDLER_ANIM_FINISH);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
}
