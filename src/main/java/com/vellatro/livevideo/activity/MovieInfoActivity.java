/*
 * Shows one movie's details, its favourite state and a paged episode picker, and starts playback
 * of the chosen episode. When onNetworkOk is called, a background thread fetches the movie info,
 * then a playable source, then the episode list, with up to three tries per stage. It reports each
 * stage to the main-thread handler, and a watchdog thread reports a failure if the chain has not
 * finished after ten seconds. The handler fills the views and, once episodes arrive, unlocks key
 * navigation. Keys move a cursor over three rows (favourites button, episodes of one segment,
 * segments of ten), and each move is posted as a message whose snapshot redraws the picker.
 */
package com.vellatro.livevideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.db.service.FavMovieService;
import com.vellatro.livevideo.db.service.HistoryMovieService;
import com.vellatro.livevideo.net.GetDiversityInfo;
import com.vellatro.livevideo.net.GetMovieInfo;
import com.vellatro.livevideo.net.GetSourceInfo;
import com.vellatro.livevideo.net.HeartBeatService;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.DispUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.view.MovieEpisodeButton;
import com.vellatro.livevideo.view.MovieInfoButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MovieInfoActivity extends BaseActivity {

 //获取电影信息
 private static final int MSG_GET_MOVIE_INFO_DATA_SUCCESS = 1;
 /**
  * Codes 1 to 10 are the what values sent to handler; each SUCCESS/FAILED pair belongs to one
  * loader stage or to one favourite action.
  */
 private static final int MSG_GET_MOVIE_INFO_DATA_FAILED = 2;

 //获取电影源播放信息
 private static final int MSG_GET_SOURCE_INFO_DATA_SUCCESS = 3;
 private static final int MSG_GET_SOURCE_INFO_DATA_FAILED = 4;

 //获取多样性信息
 private static final int MSG_GET_DIVERSITY_INFO_DATA_SUCCESS = 5;
 private static final int MSG_GET_DIVERSITY_INFO_DATA_FAILED = 6;

 //添加收藏
 private static final int MSG_ADD_FAVORITES_SUCCESS = 7;
 private static final int MSG_ADD_FAVORITES_FAILED = 8;

 //删除收藏
 private static final int MSG_DEL_FAVORITES_SUCCESS = 9;
 private static final int MSG_DEL_FAVORITES_FAILED = 10;

 //加载超时时间
 private static final int LOADING_TIMEOUT = 10 * 1000;
 //每次请求前的延迟
 private static final int LOADING_DELAY = 500;

 //分页页面大小
 private static final int PAGE_SIZE = 10;

 //尝试请求次数
 private static final int TRY_LOAD_MOVIE_COUNT = 3;

 private static final String TAG = "MovieInfoActivity";

 //多样性行号
 private static final int FAVORITES_POSITION = 1;
 /**
  * Values of dramaRow from top to bottom: 1 is the favourites button, 2 the row of episode
  * buttons, and DRAMA_REGION_LINE (3) the row of ten-episode segments.
  */
 private static final int EPISODE_POSITION = 2;

 //--------------电影信息相关-----------------------
 //按钮
 private static final int AREA_BUTTON = 1;
 //多样性区域
 private static final int AREA_DEVERSITY = 2;
 //线路3区域
 private static final int DRAMA_REGION_LINE = 3;
 /**
  * Decides which area receives d-pad keys: the favourites button or the episode picker.
  * reflushButtonView draws the button as focused only for AREA_BUTTON.
  */
 private int focusArea = AREA_BUTTON;
 /**
  * Passed to DispUtil.rotateMatrixY for every poster bitmap, both the default one and the
  * downloaded one, so the two look alike.
  */
 private static final int MOVIE_ROTATE_Y = 6;
 private ImageView moviePosterView = null;
 private TextView movieNameView = null;
 private TextView movieCountView = null;
 private TextView movieFractionView = null;
 private TextView movieDirectorView = null;
 private TextView movieActorView = null;
 private TextView movieIntroView = null;
 private MovieInfoButton buttonFavorites = null;
 private FrameLayout diversityView = null;
 private TextView line1CurrentDiversityInfo = null;
 private FrameLayout line2ViewDiversity = null;
 private FrameLayout line3ViewDiversityArea = null;
 private TextView diversityErrorView = null;
 private LinearLayout movieErrorView = null;
 private LinearLayout networkErrorView = null;
 private Drawable defaultPosterdw;
 //请求参数
 private String apik = "";
 private String mid = "";
 private String movieName = "";
 //影片信息
 private HashMap<String, String> movieInfo = null;
 //多样性列表
 private List<Map<String, Object>> specialList = null;
 /**
  * Flat list of all episodes in order, where entry n-1 is episode n. Each map also carries the
  * album id copied in by createDiversityView.
  */
 private List<Map<String, String>> diversityList = null;
 //源ID
 private String sourceId = "";
 /**
  * Stays false until the episode data has been shown. While false, dispatchKeyEvent drops every
  * key except Back and the favourites toggle.
  */
 private boolean isMove = false;
 //后台线程
 private GetMovieInfoThread getMovieInfoThread = null;
 private TimeoutThread timeoutThread = null;
 private AddFavoritesThread addFavoritesThread = null;
 private DelFavoritesThread delFavoritesThread = null;
 //按钮焦点编号
 private int buttonFocusNumber = 1;
 //按钮个数计数
 private int buttonFocusCount = 1;
 //是否已添加收藏
 private boolean isFavorite = false;
 //service对象
 private FavMovieService favMovieService = FavMovieService.getInstance();
 private HistoryMovieService historyMovieService = HistoryMovieService.getInstance();
 //同步请求工具类
 private SyncHttpMannager syncHttpMgr = new SyncHttpMannager();
 //是否已加载电影信息
 private boolean isLoadMovieInfoFinish = false;
 //是否已加载电影源播放信息
 private boolean isLoadSourceInfoFinish = false;
 //是否已加载多样性信息
 private boolean isLoadDiversityInfoFinish = false;

 //--------------多样性对应的值-----------------------
 //多样性行
 private int dramaRow = EPISODE_POSITION;
 //多样性第2行列
 private int dramaLine2Column = 1;
 //多样性第3行列
 private int dramaLine3Column = 1;
 //多样性第3行所在页
 private int dramaLine3Page = 1;

 //广播接收者
 private MyBroadcastReceiver receiver;


 //多样性异步处理器
 private Handler diversityHandler = new Handler(new Handler.Callback() {
  @Override
  public boolean handleMessage(Message msg) {
   // Redraws from the values packed into the message rather than from the fields, so the view
   // shows the cursor as it was when the key was handled.
   Bundle bundle = msg.getData();
   int dramaRow = bundle.getInt("dramaRow");
   int dramaLine2Column = bundle.getInt("dramaLine2Column");
   int dramaLine3Column = bundle.getInt("dramaLine3Column");
   int dramaLine3Page = bundle.getInt("dramaLine3Page");
   flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
   return true;
  }
 });
 //线路3数据
 List<Map<String, Integer>> line3 = null;

 //创建多样性视图标志的
 private boolean isDivBuild = false;

 /**
  * 全局异步处理Handler
  */
 private Handler handler = new Handler(new Handler.Callback(){

  @Override
  public boolean handleMessage(Message msg) {
   // Runs on the thread that built the activity's fields, so all view updates for loader and
   // favourite results happen here and not on the worker threads.
   switch (msg.what) {
    //--------------获取电影成功-----------------------
    case MSG_GET_MOVIE_INFO_DATA_SUCCESS:
     isLoadMovieInfoFinish = true;
     movieErrorView.setVisibility(View.INVISIBLE);
     // createMovieInfoView reads movieInfo, which the loader thread wrote before it sent this
     // message.
     createMovieInfoView();
     break;

    //--------------获取电影失败-----------------------
    case MSG_GET_MOVIE_INFO_DATA_FAILED:
     movieErrorView.setVisibility(View.VISIBLE);
     break;

    // No view change here; the loader thread goes straight on to request the episode list with the
    // chosen source id.
    case MSG_GET_SOURCE_INFO_DATA_SUCCESS:

     break;

    case MSG_GET_SOURCE_INFO_DATA_FAILED:
     // Without a source or episodes, the picker area shows only its error text and focus returns
     // to the favourites button.
     diversityView.setVisibility(View.VISIBLE);
     diversityErrorView.setVisibility(View.VISIBLE);
     line1CurrentDiversityInfo.setVisibility(View.INVISIBLE);
     focusArea = AREA_BUTTON;
     reflushButtonView();
     break;

    case MSG_GET_DIVERSITY_INFO_DATA_SUCCESS:
     System.out.println("MSG_GET_DIVERSITY_INFO_DATA_SUCCESS");
     isLoadDiversityInfoFinish = true;
     createDiversityView();
     // Navigation keys are accepted from this point on; before it, dispatchKeyEvent drops them.
     isMove = true;
     break;

    case MSG_GET_DIVERSITY_INFO_DATA_FAILED:
     diversityView.setVisibility(View.VISIBLE);
     diversityErrorView.setVisibility(View.VISIBLE);
     line1CurrentDiversityInfo.setVisibility(View.INVISIBLE);
     focusArea = AREA_BUTTON;
     reflushButtonView();
     break;

    case MSG_ADD_FAVORITES_SUCCESS:
     // The flag and button flip only after the worker has confirmed through favIsExist that the
     // row exists. Other screens learn of the change through the broadcast.
     isFavorite = true;
     buttonFavorites.setButtonName(R.string.movie_info_del_fav);
     buttonFavorites.setButtonIcon(R.drawable.movie_info_icon_is_fav);
     sendFavoriteDone();

     break;

    case MSG_ADD_FAVORITES_FAILED:

     break;

    case MSG_DEL_FAVORITES_SUCCESS:
     sendFavoriteDone();

     isFavorite = false;
     buttonFavorites.setButtonName(R.string.movie_info_add_fav);
     buttonFavorites.setButtonIcon(R.drawable.movie_info_icon_not_fav);
     break;

    case MSG_DEL_FAVORITES_FAILED:

     break;

   }
   return true;
  }
 });

 private boolean firstTimeEnter = true;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                       WindowManager.LayoutParams.FLAG_FULLSCREEN);

  this.setContentView(R.layout.activity_movie_info);

  // Extras must be read before initViews, because initViews puts movieName into the title view.
  getExtraData(savedInstanceState);
  initViews();
 }

 @Override
 public void onSaveInstanceState(Bundle savedInstanceState) {
  LogUtil.Logv(TAG, "onSaveInstanceState : save state to savedInstanceState");
  // These three values are what getExtraData reads back when the activity is recreated.
  savedInstanceState.putString("apik", apik);
  savedInstanceState.putString("mid", mid);
  savedInstanceState.putString("movieName", movieName);
  super.onSaveInstanceState(savedInstanceState);
 }

 /**
  * 初始化视图
  */
 private void initViews() {
  moviePosterView = (ImageView)findViewById(R.id.movie_poster);
  movieNameView = (TextView)findViewById(R.id.movie_name);
  movieCountView = (TextView)findViewById(R.id.movie_count);
  movieFractionView = (TextView)findViewById(R.id.movie_fraction);
  movieDirectorView = (TextView)findViewById(R.id.movie_director);
  movieActorView = (TextView)findViewById(R.id.movie_actor);
  movieIntroView = (TextView)findViewById(R.id.movie_intro);
  buttonFavorites = (MovieInfoButton)findViewById(R.id.movie_button_favorites);
  diversityView = (FrameLayout)findViewById(R.id.movie_diversity_view);
  line1CurrentDiversityInfo = (TextView)findViewById(R.id.movie_line1_current_diversity_info);
  line2ViewDiversity = (FrameLayout)findViewById(R.id.movie_line2_diversity);
  line3ViewDiversityArea = (FrameLayout)findViewById(R.id.movie_line3_diversity_area);
  diversityErrorView = (TextView)findViewById(R.id.movie_diversity_error);
  movieErrorView = (LinearLayout)findViewById(R.id.movie_info_error_prompt);
  networkErrorView = (LinearLayout)findViewById(R.id.movie_info_network_error_prompt);

  // The button stays hidden until createMovieInfoView has movie data and knows the favourite
  // state.
  buttonFavorites.setVisibility(View.INVISIBLE);
  buttonFavorites.setButtonName(R.string.movie_info_add_fav);
  reflushButtonView();
  movieNameView.setText(movieName);
  defaultPosterdw = getResources().getDrawable(R.drawable.movie_info_poster_default);
  // The poster view starts with a reflected, rotated copy of the default poster, so the layout
  // looks the same before the real image loads.
  Bitmap rotateBM = DispUtil.rotateMatrixY(DispUtil.createReflectedImage(((BitmapDrawable)defaultPosterdw).getBitmap()),
                                           MOVIE_ROTATE_Y);
  moviePosterView.setImageBitmap(rotateBM);
  // 注册广播接收者
  receiver = new MyBroadcastReceiver();
  // Any broadcast with action live closes this screen; onDestroy unregisters the receiver.
  IntentFilter filter = new IntentFilter();
  filter.addAction("live");
  registerReceiver(receiver, filter);
 }

 private void getExtraData(Bundle savedInstanceState) {
  // A saved state wins over the intent, so recreation restores the same movie and the same apik
  // without asking AuthUtil again.
  if (savedInstanceState != null) {
   LogUtil.Logv(TAG, "restore state from savedInstanceState");
   apik = savedInstanceState.getString("apik");
   mid = savedInstanceState.getString("mid");
   movieName = savedInstanceState.getString("movieName");
  } else {
   apik = AuthUtil.getApik();
   mid = this.getIntent().getStringExtra("movieId");
   movieName = this.getIntent().getStringExtra("movieName");
  }

  // If any value is missing, mid and movieName fall back to empty strings while apik is left as
  // read. Requests are then sent with an empty mid.
  if (apik == null || "".equals(apik) || mid == null || movieName == null) {
   mid = "";
   movieName = "";
  }

  LogUtil.Logd(TAG, "mid = " + mid);
  LogUtil.Logd(TAG, "movieName = " + movieName);
 }

 /**
  * 获取电影信息、电影源和多样性数据
  */
 private void getMovieInfoData() {
  // Each call starts a fresh loader and a fresh watchdog. The fields point to the newest pair, so
  // stopAllThread reaches only those two.
  getMovieInfoThread = new GetMovieInfoThread();
  getMovieInfoThread.start();
  timeoutThread = new TimeoutThread(LOADING_TIMEOUT);
  timeoutThread.start();
 }

 /**
  * 加载电影信息视图
  */
 private void createMovieInfoView() {
  // movieInfo is null until the loader succeeds, so calls from onResume before that do nothing.
  if (movieInfo != null) {
   String director = movieInfo.get("director");
   String mainActor = movieInfo.get("mainActor");
   String actor = movieInfo.get("actor");
   String score = movieInfo.get("ms");
   if (director == null) {
    director = "";
   }

   if (mainActor == null) {
    mainActor = "";
   }

   if (actor == null) {
    actor = "";
   }
   // A missing or empty score is shown as 0.00, and a missing director or actor hides its line.
   if (score == null || "".equals(score)) {
    score = "0.00";
   }

   //判断是否已收藏
   isFavorite = favMovieService.favIsExist(mid);
   if (isFavorite) {
    buttonFavorites.setButtonName(R.string.movie_info_del_fav);
    buttonFavorites.setButtonIcon(R.drawable.movie_info_icon_is_fav);
   } else {
    buttonFavorites.setButtonName(R.string.movie_info_add_fav);
    buttonFavorites.setButtonIcon(R.drawable.movie_info_icon_not_fav);
   }
   buttonFavorites.setVisibility(View.VISIBLE);

   movieNameView.setText(movieInfo.get("n"));
   movieFractionView.setText(score);
   if (director.length() > 0) {
    movieDirectorView.setText("导演：" + director);
    movieDirectorView.setVisibility(View.VISIBLE);
   } else {
    movieDirectorView.setText("");
    movieDirectorView.setVisibility(View.GONE);
   }
   // Example: mainActor A with an empty actor gives 演员：A followed by a space; when both are empty
   // the view is hidden.
   if ((actor + mainActor).length() > 0) {
    movieActorView.setText("演员：" + mainActor + " " + actor);
    movieActorView.setVisibility(View.VISIBLE);
   } else {
    movieActorView.setText("");
    movieActorView.setVisibility(View.GONE);
   }
   movieIntroView.setText(movieInfo.get("c"));
   // The stub, empty-URI and failure images all use the default poster, with RGB_565 bitmaps
   // cached in memory and on disc.
   DisplayImageOptions options =
    new DisplayImageOptions.Builder().showStubImage(R.drawable.movie_info_poster_default)
    .showImageForEmptyUri(R.drawable.movie_info_poster_default)
    .showImageOnFail(R.drawable.movie_info_poster_default).bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory().cacheOnDisc().build();
   String imageUrl = movieInfo.get("p");
   LogUtil.Logv(TAG, "imageUrl = " + imageUrl);
   // loadImage only hands the bitmap to the listener. Only onLoadingComplete acts: it draws a
   // reflected, rotated copy so the poster matches the default one.
   ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener(){

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
     
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
     
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
     if (loadedImage != null) {
      Bitmap rotateBM = DispUtil.rotateMatrixY(DispUtil.createReflectedImage(loadedImage), MOVIE_ROTATE_Y);
      moviePosterView.setImageBitmap(rotateBM);
     } else {
      LogUtil.Loge(TAG, "ImageLoader load " + imageUri + ", bitmap is null !");
     }
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
     
    }
    
   });
  }
 }

 /**
  * 创建多样性视图
  */
 private void createDiversityView() {
  // Flattens the albums in specialList into diversityList and builds the ten-episode segments in
  // line3. It then resets the cursor to the first episode and hands focus to the picker. A new
  // list is made on each call.
  diversityList = new ArrayList<Map<String,String>>();
  String movieType="";
  if (specialList != null) {
   if(movieInfo != null)
   {
    movieType=movieInfo.get("t");
   }
   // For movie type 3, a null album stops the method before anything is shown; for other types
   // every album is read.
   if("3".equals(movieType))
   {
    for (int i = 0; i < specialList.size(); i++) {
     Map<String, Object> specialItem = specialList.get(i);
     if (specialItem == null) {
      return;
     }
     
     String vrsAlbumId =(String) specialItem.get("ai");

     List<Map<String, String>> specialDiversityList =
      (List<Map<String, String>>)specialItem.get("vl");
     for (int j = 0; j < specialDiversityList.size(); j++) {
      Map<String, String> diversityItem = specialDiversityList.get(j);
      // Each episode map is changed in place to carry its album id under vrsAlbumId, which the
      // play broadcast in dispatchKeyEvent sends.
      diversityItem.put("vrsAlbumId", vrsAlbumId);
      diversityList.add(diversityItem);
     }
    }
   }else{
    for (int i = 0; i < specialList.size(); i++) {
     Map<String, Object> specialItem = specialList.get(i);
     String vrsAlbumId =(String) specialItem.get("ai");

     List<Map<String, String>> specialDiversityList = (List<Map<String, String>>)specialItem.get("vl");
     for (int j = 0; j < specialDiversityList.size(); j++) {
      Map<String, String> diversityItem = specialDiversityList.get(j);
      diversityItem.put("vrsAlbumId", vrsAlbumId);
      diversityList.add(diversityItem);
     }
    }
   }
  
  
   if (diversityList != null && diversityList.size() > 0) {
   
    // With a single episode there is no segment row to move to, and dramaMoveDown also refuses to
    // leave row 2 in that case.
    if(diversityList.size() == 1) {
     //隐藏线路3
     line3ViewDiversityArea.setVisibility(View.GONE);
    }
   
    int index = 0;
    line3 = new ArrayList<Map<String, Integer>>();
    // Segments are 1-based inclusive ranges of PAGE_SIZE episodes, and the last one may be
    // shorter. Example: 23 episodes give lineCount 3 and ranges 1-10, 11-20 and 21-23; 20 episodes
    // give exactly 1-10 and 11-20; 7 episodes take the else branch with the single range 1-7.
    if (diversityList.size() > PAGE_SIZE) {
     int lineCount = 0;
     if (diversityList.size() % PAGE_SIZE == 0) {
      lineCount = diversityList.size() / PAGE_SIZE;
     } else {
      lineCount = diversityList.size() / PAGE_SIZE + 1;
     }
     for (int i = 0; i < lineCount; i++) {
      Map<String, Integer> map = new HashMap<String, Integer>();
      int start = index + 1;
      int end = 0;
      end = start + PAGE_SIZE - 1;
      // The last segment ends at the list size rather than at start + 9.
      if (i == lineCount - 1) {
       end = diversityList.size();
      }
      index = end;
      map.put("start", start);
      map.put("end", end);
      line3.add(map);
     }
    } else {
     Map<String, Integer> map = new HashMap<String, Integer>();
     map.put("start", 1);
     map.put("end", diversityList.size());
     line3.add(map);
    }

    // Resets the cursor to row 2, the first segment of the first page and the first column, which
    // is episode 1.
    dramaRow = EPISODE_POSITION;
    dramaLine2Column = 1;
    dramaLine3Column = 1;
    dramaLine3Page = 1;

    flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
    diversityView.setVisibility(View.VISIBLE);

    showMovieCount(diversityList.size());
    // Focus moves to the picker at once, so the favourites button loses its focused look.
    focusArea = AREA_DEVERSITY;
    reflushButtonView();
   }
  }
 }

 /**
  * 更新电影数
  * @param count 多样性列表长度
  */
 private void showMovieCount(int count) {
  // The format resource receives the episode count as its only argument.
  String totalFormat = getResources().getString(R.string.movie_info_total_format);
  String totalString = String.format(totalFormat, count);
  movieCountView.setText(totalString);
  movieCountView.setVisibility(View.VISIBLE);
 }

 /**
  * 发送电影收藏状态更改广播
  */
 private void sendFavoriteDone() {
  // The broadcast carries no extras, so receivers only learn that the favourites changed.
  Intent intent = new Intent("collectionFilmChange");
  sendBroadcast(intent);
 }

 /**
  * Only clears each thread's runnable flag. Running threads keep going but skip the messages
  * guarded by that flag. Each step is wrapped so that one exception does not stop the others.
  */
 private void stopAllThread() {
  try {
   if (getMovieInfoThread != null) {
    getMovieInfoThread.runnable = false;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }

  try {
   if (timeoutThread != null) {
    timeoutThread.runnable = false;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }

  try {
   if (addFavoritesThread != null) {
    addFavoritesThread.runnable = false;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }

  try {
   if (delFavoritesThread != null) {
    delFavoritesThread.runnable = false;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * buttonFocusCount is 1 and buttonFocusNumber stays 1, so left and right only redraw the button.
  */
 private void buttonMoveLeft() {
  if (buttonFocusNumber > 1) {
   buttonFocusNumber--;
  }
  reflushButtonView();
 }

 private void buttonMoveRight() {
  if (buttonFocusNumber < buttonFocusCount) {
   buttonFocusNumber++;
  }
  reflushButtonView();
 }

 /**
  * 更新电影按钮焦点
  */
 private void reflushButtonView() {
  // Only the focus area decides the focused look; buttonFocusNumber is not read here.
  buttonFavorites.setButtonFocus(focusArea == AREA_BUTTON);
 }

 private void releaseResource() {
  // Views and data are cleared one second later on the main handler, and any exception inside is
  // ignored.
  handler.postDelayed(new Runnable() {

   @Override
   public void run() {
    try {
     movieNameView.setText("");
     movieFractionView.setText("");
     movieDirectorView.setText("");
     movieActorView.setText("");
     movieIntroView.setText("");
     moviePosterView.setImageDrawable(null);
     if (movieInfo != null) {
      movieInfo.clear();
      movieInfo = null;
     }
     line1CurrentDiversityInfo.setText("");
     line2ViewDiversity.removeAllViews();
     line3ViewDiversityArea.removeAllViews();
     if (line3 != null) {
      line3.clear();
      line3 = null;
     }

    } catch (Exception e) {
    }
   }
  }, 1 * 1000);

 }

 @Override
 public boolean dispatchKeyEvent(KeyEvent event) {
  // Only ACTION_DOWN is handled here; UP events go straight to the default dispatch.
  if (event.getAction() == KeyEvent.ACTION_DOWN) // 屏蔽UP事件
  {
   // Enter or center on the button toggles the favourite on a worker thread and consumes the key.
   // This check comes before the isMove gate, so it also works while episodes are still loading.
   if ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event
        .getKeyCode()) && focusArea == AREA_BUTTON) {
    if (NetUtil.isNetworkOk(this)) {
     if (isFavorite) {
      delFavoritesThread = new DelFavoritesThread();
      delFavoritesThread.start();
     } else {
      addFavoritesThread = new AddFavoritesThread();
      addFavoritesThread.start();
     }
    } else
     Toast.makeText(this, R.string.player_network_error, Toast.LENGTH_SHORT).show();
    return true;
   }

   //多样性未加载完成时只处理返回键
   if (!isMove) {
    if (KeyEvent.KEYCODE_BACK != event.getKeyCode()) {
     return true;
    }
    // Back before the episodes arrive stops the loaders, schedules the clearing and finishes the
    // activity. The key then carries on to the Back branch below and to the default dispatch.
    stopAllThread();
    releaseResource();
    finish();
   }
   if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
    if (focusArea == AREA_BUTTON) {
     //1.按钮向上按无效，保留
    } else if (focusArea == AREA_DEVERSITY) {
     //2.多样性按上按钮，向上移动焦点
     dramaMoveUp();
    }

   } else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
    if (focusArea == AREA_BUTTON) {
     // Down from the button enters the picker only after episodes are loaded. When focus came up
     // from row 1, dramaMoveDown moves it back to row 2.
     if (isLoadDiversityInfoFinish) {
      focusArea = AREA_DEVERSITY;
      reflushButtonView();
      //4.向下到多样性视图
      dramaMoveDown();
     }
    } else if (focusArea == AREA_DEVERSITY) {
     //3.多样性视图按下，向下移动焦点
     dramaMoveDown();
    }
   } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
    if (focusArea == AREA_BUTTON) {
     //5.按钮焦点向左，焦点向左移
     buttonMoveLeft();
    } else if (focusArea == AREA_DEVERSITY) {
     //6.多样性视图，焦点向左移
     dramaMoveLeft();
    }
   } else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
    if (focusArea == AREA_BUTTON) {
     //7.按钮焦点向右，焦点向右移
     buttonMoveRight();
    } else if (focusArea == AREA_DEVERSITY) {
     //8.多样性视图，焦点向右移
     dramaMoveRight();
    }
   } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
              || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
    if (focusArea == AREA_DEVERSITY) { // 焦点在多样性
     if (dramaRow == EPISODE_POSITION) { // 焦点在线路2
      if (NetUtil.isNetworkOk(this)) {
       //计算多样性当前剧集
       int line2CurrentDrama = (dramaLine3Page - 1) * 50 + (dramaLine3Column - 1) * 10 + dramaLine2Column;
       // Gets the episode number from the cursor, where each page holds five segments of ten
       // episodes. Example: page 2, segment column 3 and episode column 4 give 50 + 20 + 4 = 74,
       // read from index 73.
       Map<String, String> map = diversityList.get(line2CurrentDrama - 1);

       // History stores the movie, not the episode, together with the poster URL p from movieInfo.
       addPlayHistory(mid, movieName, movieInfo.get("p"));

       String diverName = map.get("t");
       String diverUrl = map.get("u");
       String movieType= movieInfo.get("t");
				// When feedback reporting is on, the from extra picks which enterPlayer call is
				// made. re is 0 for ids starting with O and the chosen source id otherwise.
				if(UserFeedback.useFeedback){
					String from=getIntent().getStringExtra("from");
					String scnb=this.getIntent().getStringExtra("scnb");
					String scna=this.getIntent().getStringExtra("scna");
					String scil=""+line2CurrentDrama;	    			                     
					String re="";		
		            if(mid.substring(0,1).equals("O"))
		            	re="0";
		            else
		            	re=sourceId;
					if(from.equals("epg"))
						UserFeedback.enterPlayer1(scnb,scna,mid,scil,re,movieType);
					if(from.equals("rec"))
						UserFeedback.enterPlayer2(scnb,mid,scil,re,movieType);
					if(from.equals("vod"))
						UserFeedback.enterPlayer3(mid,scil,re,movieType);
					if(from.equals("fav"))
						UserFeedback.enterPlayer4(mid,scil,re,movieType);
					if(from.equals("his"))
						UserFeedback.enterPlayer5(mid,scil,re,movieType);
				
					HeartBeatService.setHeatBeatArg("ott", "0","n",re,mid,movieType);		
				}
       // Ids starting with O are handed off through a broadcast whose hand-built, JSON-like
       // playInfo carries the album and episode ids. All other ids start VodPlayerActivity with
       // the episode URL, the source id and the movie type.
       if(mid.substring(0,1).equals("O"))
       {
        Intent intent = new Intent("com.velreren.video.player.action.ACTION_PLAYVIDEO");
        intent.setFlags(0x20);
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("version:\"1.0\",");
        sb.append("playType:\"history\",");
        sb.append("vrsAlbumId:\"").append(map.get("vrsAlbumId")).append("\",");
        sb.append("vrsTvId:\"").append(map.get("v")).append("\",");
        sb.append("history:\"0\",");
        sb.append("customer:\"ronghetv\",");
        sb.append("device:\"tv\"");
        sb.append("}");
        intent.putExtra("playInfo", sb.toString());
        sendBroadcast(intent);
       }
       else
       {
        Intent intent = new Intent(this, VodPlayerActivity.class);
        intent.putExtra("userId", apik);
        intent.putExtra("movieName", diverName);
        intent.putExtra("movieId", mid);
        intent.putExtra("movieUrl", diverUrl);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("type",movieType);
        startActivity(intent);
       }

      } else
       Toast.makeText(this, R.string.player_network_error, Toast.LENGTH_SHORT).show();
     }
    }
   } else if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) return true;
   else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
    // Both focus areas do the same cleanup; finishing is left to the default Back handling in
    // super.dispatchKeyEvent.
    if (focusArea == AREA_BUTTON) {
     stopAllThread();
     releaseResource();
    } else if (focusArea == AREA_DEVERSITY) {
     stopAllThread();
     releaseResource();
    }

   }
  }

  return super.dispatchKeyEvent(event);
 }

 /**
  * 多样性往上移
  */
 private void dramaMoveUp() {
  // Row 3 goes to row 2 and row 2 goes to row 1, while row 1 stays put. flushDramaView then gives
  // focus to the favourites button.
  if (dramaRow == DRAMA_REGION_LINE) {
   dramaRow = EPISODE_POSITION;
  } else if (dramaRow == EPISODE_POSITION) {
   dramaRow = FAVORITES_POSITION;
  }
  //发送异步消息
  Message message = diversityHandler.obtainMessage();
  // The cursor is copied into a Bundle and posted, so flushDramaView runs later on the handler's
  // thread with exactly these values; the other move methods do the same.
  Bundle diversityBundle = new Bundle();
  diversityBundle.putInt("dramaRow", dramaRow);
  diversityBundle.putInt("dramaLine2Column", dramaLine2Column);
  diversityBundle.putInt("dramaLine3Column", dramaLine3Column);
  diversityBundle.putInt("dramaLine3Page", dramaLine3Page);
  message.setData(diversityBundle);
  message.sendToTarget();
 }

 /**
  * 多样性往下移
  */
 private void dramaMoveDown() {
  // Row 1 goes to row 2, and row 2 goes to row 3 only when there is more than one episode; row 3
  // stays put.
  if (dramaRow == EPISODE_POSITION) {
   if (diversityList.size() <= 1) {
    return;
   }
   dramaRow = DRAMA_REGION_LINE;
  } else if (dramaRow == FAVORITES_POSITION) {
   dramaRow = EPISODE_POSITION;
  }
  //发送异步消息
  Message message = diversityHandler.obtainMessage();
  Bundle diversityBundle = new Bundle();
  diversityBundle.putInt("dramaRow", dramaRow);
  diversityBundle.putInt("dramaLine2Column", dramaLine2Column);
  diversityBundle.putInt("dramaLine3Column", dramaLine3Column);
  diversityBundle.putInt("dramaLine3Page", dramaLine3Page);
  message.setData(diversityBundle);
  message.sendToTarget();
 }

 /**
  * 多样性往左移
  */
 private void dramaMoveLeft() {
  //线路2
  if (dramaRow == EPISODE_POSITION) {
   //计算多样性当前剧集
   int line2CurrentDrama = (dramaLine3Page - 1) * 50 + (dramaLine3Column - 1) * 10 + dramaLine2Column;
   //1.如果当前剧集大于1
   if (line2CurrentDrama > 1) {
    //2.线路2在最左侧时切换到线路3的前一段
    if (dramaLine2Column == 1) {
     //3.线路2拉到右侧
     dramaLine2Column = 10;
     // Stepping left from the first episode of a segment jumps to the last episode of the previous
     // segment. Example: page 2, segment 1, column 1 is episode 51; after the move, page 1,
     // segment 5, column 10 is episode 50. Episode 1 does not move.
     if (dramaLine3Column == 1) {
      //4.线路3拉到右侧
      dramaLine3Column = 5;
      //5.线路3前翻一页
      dramaLine3Page--;
     } else {
      //4.否则线路3前移一段
      dramaLine3Column--;
     }
    } else {
     //3.否则线路2前翻一个
     dramaLine2Column--;
    }
   }
  } else if (dramaRow == DRAMA_REGION_LINE) {
   // On the segment row, left is allowed unless the cursor is on the first segment of the first
   // page. The episode column resets to 1, so row 2 starts at the first episode of the new
   // segment.
   if (dramaLine3Page > 1 || dramaLine3Column > 1) {
    dramaLine2Column = 1;
    if (dramaLine3Column == 1) {
     //线路3拉到右侧
     dramaLine3Column = 5;
     //线路3前翻一页
     dramaLine3Page--;
    } else {
     //否则线路3前移一段
     dramaLine3Column--;
    }
   }
  }
  //发送异步消息
  Message message = diversityHandler.obtainMessage();
  Bundle diversityBundle = new Bundle();
  diversityBundle.putInt("dramaRow", dramaRow);
  diversityBundle.putInt("dramaLine2Column", dramaLine2Column);
  diversityBundle.putInt("dramaLine3Column", dramaLine3Column);
  diversityBundle.putInt("dramaLine3Page", dramaLine3Page);
  message.setData(diversityBundle);
  message.sendToTarget();
 }

 /**
  * 多样性往右移
  */
 private void dramaMoveRight() {
  //线路2
  if (dramaRow == EPISODE_POSITION) {
   //计算多样性当前剧集
   int line2CurrentDrama = (dramaLine3Page - 1) * 50 + (dramaLine3Column - 1) * 10 + dramaLine2Column;
   //1.当前剧集小于列表长度
   if (line2CurrentDrama < diversityList.size()) {
    //2.线路2在最右侧时切换到线路3的后一段
    if (dramaLine2Column == 10) {
     //3.线路2拉到左侧
     dramaLine2Column = 1;
     // Mirrors the left move, and the line2CurrentDrama < size guard stops at the last episode.
     // Example: episode 50 (page 1, segment 5, column 10) becomes page 2, segment 1, column 1,
     // episode 51, but only if there are at least 51 episodes.
     if (dramaLine3Column == 5) {
      //4.线路3拉到左侧
      dramaLine3Column = 1;
      //5.线路3后翻一页
      dramaLine3Page++;
     } else {
      //4.否则线路3后移一段
      dramaLine3Column++;
     }
    } else {
     //3.否则线路2后翻一个
     dramaLine2Column++;
    }
   }
  } else if (dramaRow == DRAMA_REGION_LINE) {
   // (page - 1) * 5 + column is the 1-based number of the focused segment, so right is allowed
   // while a later segment exists in line3.
   if ((dramaLine3Page - 1) * 5 + dramaLine3Column < line3.size()) {
    dramaLine2Column = 1;
    if (dramaLine3Column == 5) {
     //线路3拉到左侧
     dramaLine3Column = 1;
     //线路3后翻一页
     dramaLine3Page++;
    } else {
     //否则线路3后移一段
     dramaLine3Column++;
    }
   }
  }
  //发送异步消息
  Message message = diversityHandler.obtainMessage();
  Bundle diversityBundle = new Bundle();
  diversityBundle.putInt("dramaRow", dramaRow);
  diversityBundle.putInt("dramaLine2Column", dramaLine2Column);
  diversityBundle.putInt("dramaLine3Column", dramaLine3Column);
  diversityBundle.putInt("dramaLine3Page", dramaLine3Page);
  message.setData(diversityBundle);
  message.sendToTarget();
 }

 private void flushDramaView(int row, int line2Column, int line3Column, int line3Page) {
  //计算多样性当前剧集
  int line2CurrentDrama = (line3Page - 1) * 50 + (line3Column - 1) * 10 + line2Column;
  //线路1显示多样性当前剧集名称
  String desc = diversityList.get(line2CurrentDrama - 1).get("t");
  line1CurrentDiversityInfo.setText(desc);

  //刷新线路1
  if (row == DRAMA_REGION_LINE || row == FAVORITES_POSITION) {
   line1CurrentDiversityInfo.setText("");
  }

  // A page shows up to five segments. Example: 7 segments on page 2 give start 6 and end 7, so
  // three segment buttons are hidden.
  int start = (line3Page - 1) * 5 + 1;
  int end = 0;
  //当前页是最后一页
  if (start + 4 > line3.size()) {
   end = line3.size();
  } else {
   end = start + 4;
  }
  //刷新线路3
  createLine3(start, end);

  // Row 1 has no picker button, so focus is handed to the favourites button instead.
  if (row == FAVORITES_POSITION) {
   //收藏获得焦点
   focusArea = AREA_BUTTON;
   reflushButtonView();
  } else if (row == EPISODE_POSITION) {
   //刷新线路2
   MovieEpisodeButton line2Button = (MovieEpisodeButton)line2ViewDiversity.getChildAt(line2Column - 1);
   line2Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_focus);
  } else if (row == DRAMA_REGION_LINE) {
   MovieEpisodeButton line3Button = (MovieEpisodeButton)line3ViewDiversityArea.getChildAt(line3Column - 1);
   line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_focus);
   line3Button.setSmitDiversityNameTextColor(Color.rgb(241, 241, 241));
  }

  // Outside row 3, the selected segment keeps a selected background and a different text colour,
  // which shows the range that row 2 lists.
  if (row != DRAMA_REGION_LINE) {
   //刷新当前线路3背景
   MovieEpisodeButton line3Button = (MovieEpisodeButton)line3ViewDiversityArea.getChildAt(line3Column - 1);
   if (line3Button != null) {
    line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_selected);
    line3Button.setSmitDiversityNameTextColor(Color.rgb(0, 213, 255));
   }
  }
 }

 /**
  * 创建多样性线路3
  * @param start 开始id
  * @param end 结束id
  */
 private void createLine3(int start, int end) {
  // Creates five segment buttons once and then reuses them: child (i - 1) % 5 shows segment i, so
  // segment 6 reuses child 0. Slots past end are hidden, and the selected segment's range is
  // passed to createLine2.
  if (!isDivBuild) {
   // Segment buttons are twice as wide as episode buttons, and leftMargin places them side by side
   // starting from the slot of segment start.
   int width = (int)(Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_width)) * 2L);
   int height = (int)Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_height));
   for (int i = start; i <= start + 4; i++) {
    MovieEpisodeButton line3Button = new MovieEpisodeButton(this);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
    lp.leftMargin = (i - 1) * width;
    line3Button.setSmitDiversityNameTextColor(Color.rgb(241, 241, 241));
    line3Button.setSmitDiversityNameWidth(width);
    line3Button.setSmitDiversityNameHeight(height);
    line3Button.setLayoutParams(lp);
    line3ViewDiversityArea.addView(line3Button, lp);
   }
  }

  for (int i = start; i <= start + 4; i++) {
   MovieEpisodeButton line3Button =
    (MovieEpisodeButton)line3ViewDiversityArea.getChildAt((i - 1) % 5);
   if (i > end) {
    line3Button.setVisibility(View.GONE);
   } else {
    Map<String, Integer> map = line3.get(i - 1);
    int start1 = map.get("start");
    int end1 = map.get("end");
    String diversityName = start1 + " - " + end1;
    line3Button.setVisibility(View.VISIBLE);
    line3Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_normal);
    line3Button.setSmitDiversityNameTextColor(Color.rgb(241, 241, 241));
    line3Button.setSmitDiversityNameText(diversityName);
    line3Button.setSmitDiversityStart(start1 + "");
    line3Button.setSmitDiversityEnd(end1 + "");

    // Only the segment at the cursor fills row 2.
    if (i == dramaLine3Column + (dramaLine3Page - 1) * 5) {
     createLine2(start1, end1);
    }
   }
  }
 }

 /**
  * 创建多样性线路2
  * @param start 开始id
  * @param end 结束id
  */
 private void createLine2(int start, int end) {
  // isDivBuild is set only here, once both rows have their buttons, so later calls to both methods
  // reuse the existing children.
  if (!isDivBuild) {
   int width = (int)Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_width));
   int height = (int)Math.ceil(getResources().getDimension(R.dimen.movie_info_episode_button_height));
   for (int i = start; i <= start + 9; i++) {
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
    lp.leftMargin = (i - 1) * width;
    MovieEpisodeButton line2Button = new MovieEpisodeButton(this);
    line2Button.setSmitDiversityNameTextColor(Color.rgb(241, 241, 241));
    line2Button.setSmitDiversityNameWidth(width);
    line2Button.setSmitDiversityNameHeight(height);
    line2Button.setLayoutParams(lp);
    line2ViewDiversity.addView(line2Button, lp);
   }
   isDivBuild = true;
  }

  for (int i = start; i <= start + 9; i++) {
   // Child (i - 1) % 10 shows episode i. Example: segment 21-23 fills children 0 to 2 with the
   // labels 21, 22 and 23 and hides children 3 to 9.
   MovieEpisodeButton line2Button = (MovieEpisodeButton)line2ViewDiversity.getChildAt((i - 1) % PAGE_SIZE);
   if (i > end) {
    line2Button.setVisibility(View.GONE);
   } else {
    String desc = diversityList.get(i - 1).get("t");
    line2Button.setVisibility(View.VISIBLE);
    line2Button.setSmitDiversityNameText(String.valueOf(i));
    line2Button.setSmitDiversityBackgroundResource(R.drawable.movie_info_btn_normal);
    line2Button.setSmitDiversityDesc(desc);
   }
  }
 }

 /**
  * Runs the three loader stages in order on one thread: movie info, then a source, then the
  * episode list. Each stage waits LOADING_DELAY before every try and makes up to
  * TRY_LOAD_MOVIE_COUNT tries. A later stage runs only if the one before it succeeded.
  */
 private class GetMovieInfoThread extends Thread {

  /**
   * Set to true when run starts. stopAllThread and the watchdog clear it, after which results are
   * no longer sent to the handler.
   */
  private boolean runnable = false;
  private Message msg;

  @Override
  public void run() {
   super.run();
   runnable = true;

   for (int i = 0; i < TRY_LOAD_MOVIE_COUNT; i++) {
    try {
     sleep(LOADING_DELAY);
     HashMap<String, String> params = new HashMap<String, String>();
     params.put("apik", apik);
     params.put("mid", mid);
     String url = HttpUrl.getUrl(HttpUrl.MovieInfo);
     JSONObject jsonObj = syncHttpMgr.doSyncPostJson(url, params);
     LogUtil.Logd(TAG, jsonObj.toString());
     movieInfo = GetMovieInfo.parse(jsonObj);
     String resultState = movieInfo.get("s");
     // Success requires the status s to equal T; a non-T reply or an exception counts as a failed
     // try.
     if (resultState.equals("T")) {
      isLoadMovieInfoFinish = true;
      msg = handler.obtainMessage(MSG_GET_MOVIE_INFO_DATA_SUCCESS);
      break;
     }
    } catch (Exception e) {
     msg = handler.obtainMessage(MSG_GET_MOVIE_INFO_DATA_FAILED);
     if (i == TRY_LOAD_MOVIE_COUNT - 1) {
      timeoutThread.runnable = false;
      break;
     }
    }
    // Reached after every try that did not succeed. On the last try the watchdog is cancelled,
    // because the failure is reported from here.
    msg = handler.obtainMessage(MSG_GET_MOVIE_INFO_DATA_FAILED);
    if (i == TRY_LOAD_MOVIE_COUNT - 1) {
     timeoutThread.runnable = false;
     break;
    }
   }
   // Sends one message for this stage, either the success or the failure of the last try, and
   // drops it if the thread was stopped.
   if (msg != null && runnable) {
    handler.sendMessage(msg);
   }

   // The flag is set on this thread before the message is sent, so it is already true here without
   // waiting for the handler.
   if (isLoadMovieInfoFinish) {
    for (int i = 0; i < TRY_LOAD_MOVIE_COUNT; i++) {
     try {
      sleep(LOADING_DELAY);
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("apik", apik);
      params.put("mid", mid);
      JSONObject jsonObj =
       syncHttpMgr.doSyncPostJson(HttpUrl.getUrl(HttpUrl.SourceInfo), params);
      Map<String, Object> sourceInfo = GetSourceInfo.parse(jsonObj);
      if (sourceInfo.get("s").equals("T")) {
       String sourceId = "";
       //多样性源数据
       List<String> sourceids = Arrays.asList("1", "2", "3", "4", "6", "7", "9", "10", "11");
       // Uses the first source whose id i is in the accepted list. If none matches, sourceId ends
       // as an empty string and the source stage fails without further tries.
       List<Map<String, String>> sourceList = (ArrayList<Map<String, String>>)sourceInfo.get("l");
       for (Map<String, String> map : sourceList) {
        sourceId = map.get("i");
        if (sourceids.contains(sourceId)) {
         break;
        } else {
         sourceId = "";
         continue;
        }
       }
       // The field is written before the check, so it holds the empty string when no source
       // matched.
       MovieInfoActivity.this.sourceId = sourceId;
       if (sourceId.equals("")) {
        msg = handler.obtainMessage(MSG_GET_SOURCE_INFO_DATA_FAILED);
        if (runnable) {
         handler.sendMessage(msg);
        }
        break;
       }
       isLoadSourceInfoFinish = true;
       MovieInfoActivity.this.sourceId = sourceId;

       msg = handler.obtainMessage(MSG_GET_SOURCE_INFO_DATA_SUCCESS);
       if (runnable) {
        handler.sendMessage(msg);
       }
       break;
      } else if (i == TRY_LOAD_MOVIE_COUNT - 1) {
       msg = handler.obtainMessage(MSG_GET_SOURCE_INFO_DATA_FAILED);
       if (runnable) {
        handler.sendMessage(msg);
       }
       break;
      }
     } catch (Exception e) {
      if (i == TRY_LOAD_MOVIE_COUNT - 1) {
       msg = handler.obtainMessage(MSG_GET_SOURCE_INFO_DATA_FAILED);
       if (runnable) {
        handler.sendMessage(msg);
       }
       break;
      }
     }

    }

    if (isLoadSourceInfoFinish) {
     for (int i = 0; i < TRY_LOAD_MOVIE_COUNT; i++) {
      try {
       sleep(LOADING_DELAY);

       HashMap<String, String> params = new HashMap<String, String>();
       params.put("apik", apik);
       params.put("mid", mid);
       // The episode request uses the source id chosen in the stage above.
       params.put("sid", sourceId);
       JSONObject jsonObj =
        syncHttpMgr.doSyncPostJson(HttpUrl.getUrl(HttpUrl.DiversityInfo), params);
       Map<String, Object> diversityInfo = GetDiversityInfo.parse(jsonObj);
       if (diversityInfo.get("s").equals("T")) {

        isLoadDiversityInfoFinish = true;

        // createDiversityView reads specialList once the success message is handled; the thread
        // returns after any final result.
        specialList = (List<Map<String, Object>>)diversityInfo.get("al");
        msg = handler.obtainMessage(MSG_GET_DIVERSITY_INFO_DATA_SUCCESS);
        if (runnable) {
         handler.sendMessage(msg);
        }
        return;
       } else if (i == TRY_LOAD_MOVIE_COUNT - 1) {
        msg = handler.obtainMessage(MSG_GET_DIVERSITY_INFO_DATA_FAILED);
        if (runnable) {
         handler.sendMessage(msg);
        }
        return;
       }
      } catch (Exception e) {
       if (i == TRY_LOAD_MOVIE_COUNT - 1) {
        msg = handler.obtainMessage(MSG_GET_DIVERSITY_INFO_DATA_FAILED);
        if (runnable) {
         handler.sendMessage(msg);
        }
        return;
       }
      }
     }
    }
   }
  }
 }

 /**
  * Watchdog for the load chain. After timeout ms, unless it was cancelled, it stops the loader
  * and reports the first unfinished stage: movie info first, then episodes. If both have finished,
  * it sends nothing.
  */
 private class TimeoutThread extends Thread {
  private boolean runnable = false;
  private int timeout = 0;
  private Message msg;

  public TimeoutThread(int timeout) {
   this.timeout = timeout;
  }

  @Override
  public void run() {
   try {
    runnable = true;
    // The runnable flag cannot cut this sleep short; a cancelled watchdog just wakes up and does
    // nothing.
    sleep(timeout);
    if (runnable) {
     if (getMovieInfoThread != null) {
      // The loader is muted first, so none of its late messages can follow this failure.
      getMovieInfoThread.runnable = false;
     }
     if (!isLoadMovieInfoFinish) {
      msg = handler.obtainMessage(MSG_GET_MOVIE_INFO_DATA_FAILED);

     } else if (!isLoadDiversityInfoFinish) {
      msg = handler.obtainMessage(MSG_GET_DIVERSITY_INFO_DATA_FAILED);
     } else {
      return;
     }
     handler.sendMessage(msg);
    }
   } catch (InterruptedException e) {
    e.printStackTrace();
   }
  }
 }

 /**
  * Adds the current movie to the local favourites after a short delay, then rereads the database
  * to choose between the success and failure messages.
  */
 private class AddFavoritesThread extends Thread {
  private boolean runnable = false;

  @Override
  public void run() {
   try {
    runnable = true;
    sleep(LOADING_DELAY);
    // Reads the poster URL from movieInfo; if the movie info has not loaded yet, the exception
    // path reports a failure.
    String movieImage = movieInfo.get("p");
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("movie_id", mid);
    map.put("movie_name", movieName);
    map.put("movie_image_url", movieImage);
    favMovieService.insertFav(map);
    if (runnable) {
     if (favMovieService.favIsExist(mid)) {
      handler.obtainMessage(MSG_ADD_FAVORITES_SUCCESS).sendToTarget();
     } else {
      handler.obtainMessage(MSG_ADD_FAVORITES_FAILED).sendToTarget();
     }
    }
   } catch (Exception e) {
    e.printStackTrace();
    // This failure message is sent even when runnable was cleared.
    handler.obtainMessage(MSG_ADD_FAVORITES_FAILED).sendToTarget();
   }
   super.run();
  }
 }

 /**
  * Deletes by mid and reports success only when favIsExist returns false afterwards.
  */
 private class DelFavoritesThread extends Thread {
  private boolean runnable = false;

  @Override
  public void run() {
   try {
    runnable = true;
    sleep(LOADING_DELAY);
    favMovieService.deleteFav(mid);
    if (runnable) {
     if (favMovieService.favIsExist(mid)) {
      handler.obtainMessage(MSG_DEL_FAVORITES_FAILED).sendToTarget();
     } else {
      handler.obtainMessage(MSG_DEL_FAVORITES_SUCCESS).sendToTarget();
     }
    }
   } catch (Exception e) {
    e.printStackTrace();
    handler.obtainMessage(MSG_DEL_FAVORITES_FAILED).sendToTarget();
   }
   super.run();
  }
 }

 /**
  * Each resume resets the poster to the reflected default and rebuilds the details from movieInfo,
  * which also rereads the favourite state.
  */
 @Override
 protected void onResume() {
  moviePosterView.setImageResource(R.drawable.movie_info_poster_default);
  Bitmap rotateBitmap = DispUtil.rotateMatrixY(DispUtil.createReflectedImage(((BitmapDrawable)defaultPosterdw).getBitmap()),
                                         MOVIE_ROTATE_Y);
  moviePosterView.setImageBitmap(rotateBitmap);
  createMovieInfoView();
  LogUtil.Logd(TAG,"-------onResume--------");
  super.onResume();
 }

 @Override
 protected void onStart() {
  LogUtil.Logd(TAG,"-------onStart--------");
  // Reset on every start, so the next onCamUsbAttach or onCamUsbDetach callback after it shows no
  // toast.
  firstTimeEnter = true;
  super.onStart();
 }

 @Override
 protected void onDestroy() {
  LogUtil.Logv(TAG, "onDestroy");
  // Matches the registration in initViews.
  if (receiver != null)
   unregisterReceiver(receiver);
  super.onDestroy();
 }

 // 添加播放历史
 private void addPlayHistory(final String id, final String name, final String image) {
  // Runs on its own thread. An existing entry for the id is deleted first, so the movie is stored
  // only once.
  new Thread() {

   @Override
   public void run() {
    if (historyMovieService.historyIsExist(id)) {
     historyMovieService.deleteHistory(id);
    }

    HashMap<String, String> map = new HashMap<String, String>();
    map.put("movie_id", id);
    map.put("movie_name", name);
    map.put("movie_image_url", image);
    historyMovieService.insertHistrory(map);
   }
  }.start();
 }

 @Override
 public void onCamUsbDetach() {
  LogUtil.Logd(TAG,"-------onCamUsbDetach--------");
  // The first callback after onStart only clears the flag; later callbacks show a toast.
  // onCamUsbAttach follows the same rule.
  if(firstTimeEnter)
	  firstTimeEnter = false;
  else
	  Toast.makeText(this, R.string.toast_dongle_detached, Toast.LENGTH_LONG).show();
 }

 @Override
 public void onCamUsbAttach() {
  LogUtil.Logd(TAG,"-------onCamUsbAttach--------");
  if(firstTimeEnter)
	  firstTimeEnter = false;
  else
	  Toast.makeText(this, R.string.toast_dongle_attached, Toast.LENGTH_LONG).show();
  super.onCamUsbAttach();
 }

 @Override
 void onNetworkOk() {
  networkErrorView.setVisibility(View.INVISIBLE);
  // If any stage is unfinished, the whole chain restarts from the movie info with a new watchdog.
  if (!isLoadMovieInfoFinish || !isLoadSourceInfoFinish || !isLoadDiversityInfoFinish) {
   getMovieInfoData();
  }
 }
 
 @Override
 void onNetworkFail() {
  // The loaders are muted, and the network error replaces the movie error only when nothing has
  // loaded yet.
  stopAllThread();
  if (!isLoadMovieInfoFinish && !isLoadSourceInfoFinish && !isLoadDiversityInfoFinish) {
   movieErrorView.setVisibility(View.INVISIBLE);
   networkErrorView.setVisibility(View.VISIBLE);
  }
 }
 
 private class MyBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
   String action = intent.getAction();
   //收到live广播时关闭当前界面
   if ("live".equals(action)) {
    // Finishes without calling stopAllThread or releaseResource, unlike the Back key.
    MovieInfoActivity.this.finish();
   }
  }
 }
}
