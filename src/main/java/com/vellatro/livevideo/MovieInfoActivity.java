/*
 * Shows one movie's details and an episode picker on a remote-driven screen, and starts playback
 * of the chosen episode. One background thread fetches the movie info, then a source id, then the
 * episode lists, trying each step up to three times. It posts each outcome as a message to the
 * main-thread handler, which fills the views. A separate timer thread reports a failure if those
 * steps haven't finished after ten seconds. Key handling moves focus between the favorites button
 * and a grid of ten episode buttons plus five range buttons per page, posting the new position to
 * a second handler that redraws the grid. Favorites and play history are written through the
 * application's database helper on short-lived threads.
 */
package com.vellatro.livevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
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

import com.vellatro.livevideo.db.DatabaseUtil;
import com.vellatro.livevideo.net.GetDiversityInfo;
import com.vellatro.livevideo.net.GetMovieInfo;
import com.vellatro.livevideo.net.GetSourceInfo;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.LogCat;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;
import com.vellatro.livevideo.view.MovieEpisodeButton;
import com.vellatro.livevideo.view.MovieInfoButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MovieInfoActivity extends Activity {
	/**
	 * Message codes sent from the worker threads to handler; each success/failure pair gets its
	 * own case in handleMessage.
	 */
	private final static int HANDLER_GET_MOVIE_INFO_DATA_SUCCESS = 1;
	private final static int HANDLER_GET_MOVIE_INFO_DATA_FAILED = 2;
	private final static int HANDLER_GET_SOURCE_INFO_DATA_SUCCESS = 3;
	private final static int HANDLER_GET_SOURCE_INFO_DATA_FAILED = 4;
	private final static int HANDLER_GET_DIVERSITY_INFO_DATA_SUCCESS = 5;
	private final static int HANDLER_GET_DIVERSITY_INFO_DATA_FAILED = 6;
	private final static int HANDLER_ADD_FAVORITES_SUCCESS = 7;
	private final static int HANDLER_ADD_FAVORITES_FAILED = 8;
	private final static int HANDLER_DEL_FAVORITES_SUCCESS = 9;
	private final static int HANDLER_DEL_FAVORITES_FAILED = 10;
	/**
	 * Attempts per loading step; each attempt waits 500 ms before its request.
	 */
	private final static int TRY_LOAD_MOVIE_COUNT = 3;
    public final static int ROTATE_Y_ANGEL = 30;

    /**
     * Row indexes for grid focus: 1 is the favorites button, 2 the row of episode buttons, 3 the
     * row of range buttons.
     */
    private final static int DRAMA_REGION_LINE = 3;
    /**
     * Episodes per range; ranges are shown five per page, so a page spans 50 episodes, which gives
     * the 50 and 10 in the episode index formula.
     */
    private final static int MAX_DRAMA_NUM_PER_PAGE = 10;
    private final static int EPISODE_POSITION = 2;
    private final static int FAVORITES_POSITION = 1;
    /**
     * Size of each episode button, converted through VideoTools.px2dip when the buttons are built.
     */
    private final static int DIVERSITY_NAME_WIDTH = 120;
    private final static int DIVERSITY_NAME_HEIGHT = 80;
    /**
     * Values of focusArea; AREA_BUTTON has the same value 1 as FAVORITES_POSITION, which the
     * failure cases in handler rely on.
     */
    private final static int AREA_BUTTON = 1;
    private final static int AREA_DEVERSITY = 2;

    private Drawable defaultPosterdw;
	/**
	 * Starts on the grid even before episodes exist; the failure cases in handler move it to the
	 * button.
	 */
	private int focusArea = AREA_DEVERSITY;

	private MyBroadcastReceiver receiver;

	private ImageView moviePosterView = null;
	private TextView movieNameView = null;
	private TextView movieFractionView = null;
	private TextView movieDirectorView = null;
	private TextView movieActorView = null;
	private TextView movieIntroView = null;
	private MovieInfoButton buttonFavorites = null;		//1 favorites
	private FrameLayout diversityView = null;
	private TextView line1CurrentDiversityInfo = null;
	private LinearLayout line2ViewDiversity = null;	//10 episode
	private LinearLayout line3ViewDiversityArea = null;		//episode region
	private TextView diversityErrorView = null;			//"no extional movie"
	private LinearLayout movieErrorView = null;
	/**
	 * Device auth token and movie id, both sent with every web request.
	 */
	private String apik = "";
	private String mid = "";
	private String movieName = "";
	private HashMap<String, String> movieInfo = null;
	/**
	 * Album list from the episode request; each entry holds an album id under "ai" and that
	 * album's episode maps under "vl".
	 */
	private List<Map<String, Object>> specialList = null;
	/**
	 * Flat list of every episode across albums, each map tagged with "vrsAlbumId"; index i holds
	 * episode number i + 1.
	 */
	private List<Map<String, String>> diversityList = null;
	//源id
	private String sourceId = "";

	/**
	 * Set only when episodes load successfully; until then dispatchKeyEvent swallows every key
	 * except back.
	 */
	private boolean isMove = false;

	/**
	 * Each thread has a runnable flag; stopAllThread clears those flags so the threads skip
	 * sending their results, but it doesn't interrupt them.
	 */
	private GetMovieInfoThread getMovieInfoThread = null;
	private TimeoutThread timeoutThread = null;
	private AddFavoritesThread addFavoritesThread = null;
	private DelFavoritesThread delFavoritesThread = null;
	/**
	 * buttonFocusCount is never changed here, so the left and right button moves keep
	 * buttonFocusNumber at 1.
	 */
	private int buttonFocusNumber = FAVORITES_POSITION;
	private int buttonFocusCount = 1;
	private boolean isFavorite = false;

	private LiveApplication liveApplication = null;
	private DatabaseUtil databaseUtil = null;
	/**
	 * Written by the loader thread and read by the timer thread and the key handling.
	 */
	private boolean isLoadMovieInfoFinish = false;
	private boolean isLoadSourceInfoFinish = false;
	private boolean isLoadDiversityInfoFinish = false;

	/**
	 * Grid focus: row (1–3), episode column inside the range (1–10), range column on the page
	 * (1–5) and page (from 1); the focused episode is (page-1)*50 + (rangeColumn-1)*10 + column.
	 */
	private int dramaRow = EPISODE_POSITION;
	private int dramaLine2Column = 1;			//10
	private int dramaLine3Column = 1;
	private int dramaLine3Page = 1;

	private DiversityHandler diversityHandler = new DiversityHandler();

	/**
	 * One map per range of up to ten episodes, holding 1-based "start" and "end" episode numbers.
	 */
	List<Map<String, Integer>> line3 = null;

	/**
	 * Becomes true once the grid buttons exist, so later redraws reuse them instead of adding
	 * more.
	 */
	private boolean isDivBuild = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_movie_info);
		// getExtraData must run before initViews, which shows movieName. Loading starts last so
		// the handler finds every view already looked up.
		getExtraData();
		initViews();
		getMovieInfoData();
	}



	@SuppressWarnings("deprecation")
	private void initViews() {
		moviePosterView = (ImageView) findViewById(R.id.movie_poster);
		movieNameView = (TextView) findViewById(R.id.movie_name);
		movieFractionView = (TextView) findViewById(R.id.movie_fraction);
		movieDirectorView = (TextView) findViewById(R.id.movie_director);
		movieActorView = (TextView) findViewById(R.id.movie_actor);
		movieIntroView = (TextView) findViewById(R.id.movie_intro);
		buttonFavorites = (MovieInfoButton) findViewById(R.id.movie_button_favorites);

		diversityView = (FrameLayout) findViewById(R.id.movie_diversity_view);
		line1CurrentDiversityInfo = (TextView) findViewById(R.id.movie_line1_current_diversity_info);
		line2ViewDiversity = (LinearLayout) findViewById(R.id.movie_line2_diversity);
		line3ViewDiversityArea = (LinearLayout) findViewById(R.id.movie_line3_diversity_area);
		diversityErrorView = (TextView) findViewById(R.id.movie_diversity_error);
		movieErrorView = (LinearLayout) findViewById(R.id.movie_info_error_prompt);

		// The button stays hidden until movie info arrives and createMovieInfoView sets its label
		// from the database.
		buttonFavorites.setVisibility(View.INVISIBLE);
		buttonFavorites.setButtonFocus(false, R.drawable.movie_info_favorites_normal, 1);
		buttonFavorites.setButtonName("收藏");
		movieNameView.setText(movieName);

		liveApplication = (LiveApplication) getApplication();
		databaseUtil = liveApplication.getDatabaseUtil();

        defaultPosterdw = this.getResources().getDrawable(R.drawable.movie_info_poster_default);

        // The default poster is shown reflected and turned by 10 about the Y axis until a real
        // poster loads.
        Bitmap rotateBM = VideoTools.rotateMatrixY(VideoTools.createReflectedImage(
                ((BitmapDrawable) defaultPosterdw).getBitmap()), 10);

		moviePosterView.setImageBitmap(rotateBM);

		// A "live" broadcast closes this screen; onDestroy unregisters the receiver.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("live");
		registerReceiver(receiver, filter);
	}

	private void getExtraData() {
		apik = Utils.getDeviceAuth(this);
		mid = getIntent().getStringExtra("movieId");
		movieName = getIntent().getStringExtra("movieName");

		// If the auth token is missing or empty, or either extra is absent, mid and movieName both
		// become "" instead of staying null.
		if (apik == null || "".equals(apik) || mid == null || movieName == null) {
			mid = "";
			movieName = "";
		}

		LogCat.out("MovieInfoActivity", "mid = " + mid);
		LogCat.out("MovieInfoActivity", "movieName = " + movieName);
	}

	private void getMovieInfoData() {
		getMovieInfoThread = new GetMovieInfoThread();
		getMovieInfoThread.start();
		// One ten-second limit covers the whole chain; it is not restarted for each step.
		timeoutThread = new TimeoutThread(10000);
		timeoutThread.start();
	}

	private void createMovieInfoView() {
		if (movieInfo != null) {
			String director = movieInfo.get("director");
			String mainActor = movieInfo.get("mainActor");
			String actor = movieInfo.get("actor");
			String score = movieInfo.get("ms");

			// An empty score is shown as "0.00".
			if ("".equals(score)) {
				score = "0.00";
			}

			// Kind 1 is what the favorites threads write and kind 2 is what addPlayHistory writes,
			// so this asks whether the movie is already a favorite. It runs again on every
			// onResume.
			isFavorite = databaseUtil.movieIsExist(mid, 1);

			if (isFavorite) {
				buttonFavorites.setButtonName("取消收藏");
			} else {
				buttonFavorites.setButtonName("收藏");
			}
			buttonFavorites.setVisibility(View.VISIBLE);

			movieNameView.setText(movieInfo.get("n"));
			movieFractionView.setText(score);

			if (director.length() > 0) {
				movieDirectorView.setText("导演："+director);
			} else {
				movieDirectorView.setText("");
			}

			// The actor line appears when either part is non-empty; for example, mainActor "A" and
			// actor "" give length 1, shown as "演员：A ".
			if ((actor + mainActor).length() > 0) {
				movieActorView.setText("演员：" + mainActor + " " + actor);
			} else {
				movieActorView.setText("");
			}

			movieIntroView.setText(movieInfo.get("c"));
			VideoTools.setMoviePoster("", movieInfo.get("p"), moviePosterView, R.drawable.movie_info_poster_default, this);
		}
	}

	@SuppressWarnings("unchecked")
	private void createDiversityView() {
		Map<String, Object> specialItem = null;
		// Rebuilt from scratch on each call; a null or empty album list leaves the grid hidden.
		diversityList = new ArrayList<Map<String, String>>();
		String vrsAlbumId = "";

		if (specialList != null) {
			String movieType = "";

			if (movieInfo != null) {
				movieType = movieInfo.get("t");
			}

			// For type "3", a null album entry ends the build before anything is shown. Both
			// branches otherwise flatten the albums the same way, stamping each episode map in
			// place with its album id so playback can send it.
			if ("3".equals(movieType)) {
				for (int i = 0; i < specialList.size(); i++) {
					specialItem = specialList.get(i);
					if (specialItem == null) {
						return;
					}
					vrsAlbumId = (String) specialItem.get("ai");
					List<Map<String, String>> specialDiversityList = (List<Map<String, String>>) specialItem.get("vl");

					for (int j = 0; j < specialDiversityList.size(); j++) {
						Map<String, String> diversityItem = specialDiversityList.get(j);
						diversityItem.put("vrsAlbumId", vrsAlbumId);
						diversityList.add(diversityItem);
					}
				}
			} else {
				for (int i = 0; i < specialList.size(); i++) {
					specialItem = specialList.get(i);
					vrsAlbumId = (String) specialItem.get("ai");
					List<Map<String, String>> specialDiversityList = (List<Map<String, String>>) specialItem.get("vl");

					for (int j = 0; j < specialDiversityList.size(); j++) {
						Map<String, String> diversityItem = specialDiversityList.get(j);
						diversityItem.put("vrsAlbumId", vrsAlbumId);
						diversityList.add(diversityItem);
					}
				}
			}

			if (diversityList != null && diversityList.size() > 0) {
				// With a single episode the range row is hidden, and dramaMoveDown also refuses to
				// enter it.
				if (diversityList.size() == 1) {
					line3ViewDiversityArea.setVisibility(View.GONE);
				}

				int step = 10;
				int start = 1;
				int end = 0;
				line3 = new ArrayList<Map<String, Integer>>();

				// Example: 23 episodes give a count of 3, so the ranges are 1–10, 11–20 and 21–23;
				// 20 episodes give exactly 2, and the last end is clamped to the list size.
				if (diversityList.size() > 10) {
					int line3ItemCount = 0;

					if (diversityList.size() % 10 == 0) {
						line3ItemCount = diversityList.size() / 10;
					} else {
						line3ItemCount = diversityList.size() / 10 + 1;
					}

					for (int i = 0; i < line3ItemCount; i++) {
						Map<String, Integer> map = new HashMap<String, Integer>();
						start = end + 1;
						end = end + step;

						if (i == line3ItemCount - 1) {
							end = diversityList.size();
						}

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
				// Each rebuild puts focus on episode 1 in the episode row.
				dramaRow = EPISODE_POSITION;
				dramaLine2Column = 1;
				dramaLine3Column = 1;
				dramaLine3Page = 1;
				flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);

				diversityView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendFavoriteDone() {
		// Tells other screens that the favorites changed.
		Intent intent = new Intent("collectionFilmChange");
		sendBroadcast(intent);
	}

	private void stopAllThread() {
		// Each flag is cleared in its own try block, so a failure on one thread's flag doesn't
		// skip the rest; a thread already past its last check still finishes.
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
	 * Only the favorites button has focus art; it is highlighted whenever focusArea is
	 * AREA_BUTTON, whatever buttonFocusNumber holds.
	 */
	private void reflushButtonView() {
		if (focusArea == AREA_BUTTON) {
			buttonFavorites.setButtonFocus(true, R.drawable.movie_info_favorites_focus, 1);
		} else {
			buttonFavorites.setButtonFocus(false, R.drawable.movie_info_favorites_normal, 1);
		}
	}

	private void releaseResource() {
		// The cleanup runs on the main handler one second later, after finish(). It empties the
		// texts, poster, grid rows and cached data, and ignores any exception.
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
		}, 1000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Before episodes load, back stops the threads, schedules cleanup and finishes, then
		// continues into the handling below; every other key is consumed here.
		if (!isMove) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				stopAllThread();
				releaseResource();
				finish();
			} else {
				return true;
			}
		}

		// Only key-down events act here; key-up events go straight to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
				if (focusArea == AREA_DEVERSITY) {
					dramaMoveUp();
				}
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
				// Down from the button enters the grid only after episodes loaded; dramaMoveDown
				// then moves dramaRow from 1 to 2.
				if (focusArea == AREA_BUTTON) {
					if (isLoadDiversityInfoFinish) {
						focusArea = AREA_DEVERSITY;
						reflushButtonView();
						dramaMoveDown();
					}
				} else if (focusArea == AREA_DEVERSITY) {
					dramaMoveDown();
				}
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
				if (focusArea == AREA_BUTTON) {
					buttonMoveLeft();
				} else if (focusArea == AREA_DEVERSITY) {
					dramaMoveLeft();
				}
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
				if (focusArea == AREA_BUTTON) {
					buttonMoveRight();
				} else if (focusArea == AREA_DEVERSITY) {
					dramaMoveRight();
				}
			} else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
				if (focusArea == AREA_BUTTON) {
					// Enter on the button toggles: isFavorite, from the database or from the last
					// result, picks removal or insertion.
					if (isFavorite) {
						delFavoritesThread = new DelFavoritesThread();
						delFavoritesThread.start();
					} else {
						addFavoritesThread = new AddFavoritesThread();
						addFavoritesThread.start();
					}
				} else if (focusArea == AREA_DEVERSITY) {
					if (dramaRow == EPISODE_POSITION) {
						// Example: page 2, range column 3 and episode column 4 give 50 + 20 + 4 =
						// episode 74, stored at diversityList index 73.
						int line2CurrentDrama = (dramaLine3Page-1)*50 + (dramaLine3Column-1)*10 + dramaLine2Column;
						Map<String, String> map = diversityList.get(line2CurrentDrama-1);
						// History uses the movieName field; the local movieName declared just
						// below holds the episode's "n" and is what the player receives.
						addPlayHistory(mid, movieName, movieInfo.get("p"));
						LogCat.d(getClass().getCanonicalName(), "mid.substring(0, 1) = " + mid.substring(0, 1));
						String movieName = map.get("n");
						String movieUrl = map.get("u");

						String type = movieInfo.get("t");


						//用户反馈接入 start
						if(UserFeedback.useFeedback)
						{
							String from = getIntent().getStringExtra("from");
							String scnb = getIntent().getStringExtra("scnb");
							String scpnb = getIntent().getStringExtra("scpnb");
							String scna = getIntent().getStringExtra("scna");
							String scpna = getIntent().getStringExtra("scpna");
							String cvta = getIntent().getStringExtra("cvta");
							// When scpna starts with "O", type "2" sends an empty scil, type "4"
							// the episode name, and any other type the episode number, with re
							// "0". Otherwise types "1" and "3" play those roles and re is the
							// source id. For example, type "5", episode 7 and no "O" give scil "7"
							// and re = sourceId.
							String scil = "";
							String re = "";
							if(scpna.substring(0, 1).equals("O"))
							{
								if(type.equals("2")) scil = "";
								else if(type.equals("4")) scil = movieName;
								else scil = line2CurrentDrama+"";
								re = "0";
							}else
							{
								if(type.equals("1")) scil = "";
								else if(type.equals("3")) scil = movieName;
								else scil = line2CurrentDrama+"";
								re = sourceId;
							}
							// from selects which enterPlayer variant records the event; a value
							// matching none of these records nothing.
							if(from.equals("epg")) new UserFeedback().enterPlayer1(this, scnb, scpnb , scna, scpna, scil, re);
							if(from.equals("rec")) new UserFeedback().enterPlayer2(this, scnb, scpna, scil, re);
							if(from.equals("vod")) new UserFeedback().enterPlayer3(this, cvta, scpna, scil, re);
							if(from.equals("fav")) new UserFeedback().enterPlayer4(this, scpna, scil, re);
							if(from.equals("his")) new UserFeedback().enterPlayer5(this, scpna, scil, re);
						}
						//用户反馈接入 end

						if (mid.substring(0, 1).equals("O")) {
							// Ids starting with "O" go out as a broadcast whose playInfo string
							// carries the episode's album id and its "v" id. Other ids open
							// VodPlayerActivity with the episode URL, the type and the chosen
							// source id.
							Intent intent = new Intent("com.velreren.video.player.action.ACTION_PLAYVIDEO");
							intent.setFlags(0x20);
							Bundle bundle = new Bundle();
							bundle.putString("playInfo", "{version:\"1.0\",playType:\"history\",vrsAlbumId:\"" + (String) map.get("vrsAlbumId") + "\",vrsTvId:\"" + (String) map.get("v") + "\",    history:\"0\",customer:\"ronghetv\",device:\"tv\"}");
							intent.putExtras(bundle);
							sendBroadcast(intent);
						} else {
							Intent intent = new Intent(this, VodPlayerActivity.class);
							intent.putExtra("userId", apik);
							intent.putExtra("movieName", movieName);
							intent.putExtra("movieId", mid);
							intent.putExtra("movieUrl", movieUrl);
							intent.putExtra("sourceId", sourceId);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					}
				}
			} else if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
				return true;
			} else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				// Once episodes have loaded, back in either focus area stops the threads and
				// schedules cleanup; the default dispatch below then handles the key.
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

	private void dramaMoveUp() {
		// Rows move 3 → 2 → 1; on row 1 the redraw hands focus to the favorites button. Each move
		// method posts a snapshot of the focus fields to diversityHandler instead of redrawing
		// directly.
		if (dramaRow == DRAMA_REGION_LINE) {
			dramaRow = EPISODE_POSITION;
		} else if (dramaRow == EPISODE_POSITION) {
			dramaRow = FAVORITES_POSITION;
		}

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("dramaRow", dramaRow);
		bundle.putInt("dramaLine2Column", dramaLine2Column);
		bundle.putInt("dramaLine3Column", dramaLine3Column);
		bundle.putInt("dramaLine3Page", dramaLine3Page);

		message.setData(bundle);
		diversityHandler.sendMessage(message);
	}

	private void dramaMoveDown() {
		// Rows move 1 → 2 → 3, but row 3 is skipped when there is at most one episode; down on row
		// 3 only redraws.
		if (dramaRow == EPISODE_POSITION) {
			if (diversityList.size() <= 1) {
				return;
			}

			dramaRow = DRAMA_REGION_LINE;
		} else if (dramaRow == FAVORITES_POSITION) {
			dramaRow = EPISODE_POSITION;
		}

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("dramaRow", dramaRow);
		bundle.putInt("dramaLine2Column", dramaLine2Column);
		bundle.putInt("dramaLine3Column", dramaLine3Column);
		bundle.putInt("dramaLine3Page", dramaLine3Page);

		message.setData(bundle);
		diversityHandler.sendMessage(message);
	}

	private void dramaMoveLeft() {
		if (dramaRow == EPISODE_POSITION) {
			// Left past a range's first episode jumps to column 10 of the previous range, and past
			// range column 1 to range 5 of the previous page. Example: episode 51 (page 2, range
			// 1, column 1) becomes page 1, range 5, column 10, which is episode 50. Episode 1
			// stays put.
			int line2CurrentDrama = (dramaLine3Page-1)*50 + (dramaLine3Column-1)*10 + dramaLine2Column;

			if (line2CurrentDrama > 1) {
				if (dramaLine2Column == 1) {
					dramaLine2Column = MAX_DRAMA_NUM_PER_PAGE ;

					if (dramaLine3Column == 1) {
						dramaLine3Column = 5;
						dramaLine3Page--;
					} else {
						dramaLine3Column--;
					}
				} else {
					dramaLine2Column--;
				}
			}
		} else if (dramaRow == DRAMA_REGION_LINE) {
			// On the range row, left selects the previous range and its first episode; on range 1
			// of page 1 nothing changes.
			if (dramaLine3Page > 1 || dramaLine3Column > 1) {
				dramaLine2Column = 1;

				if (dramaLine3Column == 1) {
					dramaLine3Column = 5;
					dramaLine3Page--;
				} else {
					dramaLine3Column--;
				}
			}
		}

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("dramaRow", dramaRow);
		bundle.putInt("dramaLine2Column", dramaLine2Column);
		bundle.putInt("dramaLine3Column", dramaLine3Column);
		bundle.putInt("dramaLine3Page", dramaLine3Page);

		message.setData(bundle);
		diversityHandler.sendMessage(message);
	}

	private void dramaMoveRight() {
		if (dramaRow == EPISODE_POSITION) {
			int line2CurrentDrama = (dramaLine3Page-1)*50 + (dramaLine3Column-1)*10 + dramaLine2Column;

			// Right stops at the last episode. Leaving column 10 moves to the next range, and
			// leaving range 5 moves to the next page; for example, episode 50 becomes page 2,
			// range 1, column 1 (episode 51) when more than 50 exist.
			if (line2CurrentDrama < diversityList.size()) {
				if (dramaLine2Column == MAX_DRAMA_NUM_PER_PAGE) {
					dramaLine2Column = 1;

					if (dramaLine3Column == 5) {
						dramaLine3Column = 1;
						dramaLine3Page++;
					} else {
						dramaLine3Column++;
					}
				} else {
					dramaLine2Column++;
				}
			}
		} else if (dramaRow == DRAMA_REGION_LINE) {
			// The focused range number is (page-1)*5 + column; with 12 ranges, page 3 column 2
			// gives 12, so right does nothing.
			if ((dramaLine3Page-1)*5 + dramaLine3Column < line3.size()){
				dramaLine2Column = 1;

				if (dramaLine3Column == 5) {
					dramaLine3Column = 1;
					dramaLine3Page++;
				} else {
					dramaLine3Column++;
				}
			}
		}

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("dramaRow", dramaRow);
		bundle.putInt("dramaLine2Column", dramaLine2Column);
		bundle.putInt("dramaLine3Column", dramaLine3Column);
		bundle.putInt("dramaLine3Page", dramaLine3Page);

		message.setData(bundle);
		diversityHandler.sendMessage(message);
	}


	/**
	 * Runs on the main thread and redraws from the bundled values rather than the live fields.
	 */
	@SuppressLint("HandlerLeak")
	class DiversityHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int dramaRow = -1;
			int dramaLine2Column = -1;
			int dramaLine3Column = -1;
			int dramaLine3Page = -1;

			Bundle bundle = msg.getData();
			dramaRow = bundle.getInt("dramaRow");
			dramaLine2Column = bundle.getInt("dramaLine2Column");
			dramaLine3Column = bundle.getInt("dramaLine3Column");
			dramaLine3Page = bundle.getInt("dramaLine3Page");

			flushDramaView(dramaRow, dramaLine2Column, dramaLine3Column, dramaLine3Page);
		}
	}

	private void flushDramaView(int row, int line2Column, int line3Column, int line3Page) {
		// This reads the parameters, the same snapshot as the buttons. The caption is the "t" value
		// of the current episode, found with the same 50/10 formula the key handling uses.
		int line2CurrentDrama = (line3Page-1)*50 + (line3Column-1)*10 + line2Column;

		String desc = diversityList.get(line2CurrentDrama-1).get("t");

		line1CurrentDiversityInfo.setText(desc);

		// The caption stays only while an episode has focus.
		if (row == DRAMA_REGION_LINE || row == FAVORITES_POSITION) {
			line1CurrentDiversityInfo.setText("");
		}

		// Ranges on this page run from (page-1)*5+1 to the smaller of start+4 and the range count;
		// for example, 12 ranges on page 3 give 11 to 12.
		int start = (line3Page - 1) * 5 + 1;
		int end;

		if (start + 4 > line3.size()) {
			end = line3.size();
		} else {
			end = start + 4;
		}

		createLine3(start, end);

		// Focus art is set after createLine3 resets the backgrounds, so the redraw doesn't erase
		// it; row 1 instead moves focusArea to the button.
		if (row == FAVORITES_POSITION) {
			focusArea = AREA_BUTTON;
			reflushButtonView();
		} else if (row == EPISODE_POSITION) {
			((MovieEpisodeButton)line2ViewDiversity.getChildAt(line2Column-1)).setSmitDiversityBackgroundResource(R.drawable.movie_info_button_focus);
		} else if (row == DRAMA_REGION_LINE) {
			((MovieEpisodeButton)line3ViewDiversityArea.getChildAt(line3Column-1)).setSmitDiversityBackgroundResource(R.drawable.movie_info_button_focus);
		}
	}

	private void createLine3(int start, int end) {
		MovieEpisodeButton line3ItemView = null;
		LinearLayout.LayoutParams line3ItemViewLayoutParams = null;

		// Five range buttons are added on the first draw. isDivBuild is set inside createLine2,
		// which the fill loop below reaches for the focused range.
		if (!isDivBuild) {
			for (int i = start; i <= start + 4; i++) {
				line3ItemView = new MovieEpisodeButton(this);
				line3ItemViewLayoutParams = new LinearLayout.LayoutParams(
						VideoTools.px2dip(this, 240), VideoTools.px2dip(this, 80));

				line3ItemView.setSmitDiversityNameTextSize(24f);
				line3ItemView.setSmitDiversityNameTextColor(Color.rgb(134, 149, 159));
				line3ItemView.setSmitDiversityNameWidth(VideoTools.px2dip(this, 240));
				line3ItemView.setSmitDiversityNameHeight(VideoTools.px2dip(this, 80));

				line3ItemView.setLayoutParams(line3ItemViewLayoutParams);

				line3ViewDiversityArea.addView(line3ItemView, line3ItemViewLayoutParams);
			}
		}

		for (int i = start; i <= start + 4; i++) {
			// Range i uses button (i-1)%5, so range 11 uses the first button on page 3; ranges
			// past end hide their buttons.
			line3ItemView = (MovieEpisodeButton) line3ViewDiversityArea.getChildAt((i - 1) % 5);
			if (i > end) {
				line3ItemView.setVisibility(View.GONE);
			} else {
				Map<String, Integer> map = line3.get(i-1);

				int start1 = map.get("start");
				int end1 = map.get("end");
				String str = start1 + " - " + end1;

				line3ItemView.setVisibility(View.VISIBLE);
				line3ItemView.setSmitDiversityBackgroundResource(R.drawable.movie_info_episode_name_bg);
				line3ItemView.setSmitDiversityNameText(str);

				line3ItemView.setSmitDiversityStart("" + start1);
				line3ItemView.setSmitDiversityEnd(""+end1);

				// Chooses the range that fills the episode row from the focus fields, not from the
				// parameters.
				if (i == dramaLine3Column + (dramaLine3Page-1)*5) {
					createLine2(start1, end1);
				}
			}
		}
	}

	private void createLine2(int start, int end) {
		MovieEpisodeButton line2ItemView = null;
		LinearLayout.LayoutParams line2ItemViewLayoutParams = null;

		// Ten episode buttons are built on the first draw and reused afterwards.
		if (!isDivBuild) {
			for (int i = start; i <= start + 9; i++) {
				line2ItemViewLayoutParams = new LinearLayout.LayoutParams(
						VideoTools.px2dip(this, DIVERSITY_NAME_WIDTH), VideoTools.px2dip(this, DIVERSITY_NAME_HEIGHT));

				line2ItemView = new MovieEpisodeButton(this);
				line2ItemView.setSmitDiversityNameTextSize(24f);
				line2ItemView.setSmitDiversityNameTextColor(Color.rgb(134, 149, 159));
				line2ItemView.setSmitDiversityNameWidth(VideoTools.px2dip(this, DIVERSITY_NAME_WIDTH));
				line2ItemView.setSmitDiversityNameHeight(VideoTools.px2dip(this, DIVERSITY_NAME_HEIGHT));

				line2ItemView.setLayoutParams(line2ItemViewLayoutParams);

				line2ViewDiversity.addView(line2ItemView, line2ItemViewLayoutParams);
			}

			isDivBuild = true;
		}

		for (int i = start; i <= start + 9; i++) {
			// Episode i uses button (i-1)%10; for range 21–23, buttons 0–2 show 21, 22 and 23 with
			// their "t" descriptions, and the other seven are hidden.
			line2ItemView = (MovieEpisodeButton) line2ViewDiversity.getChildAt((i - 1) % 10);
			if (i > end) {
				line2ItemView.setVisibility(View.GONE);
			} else {
				String desc = diversityList.get(i-1).get("t");

				line2ItemView.setVisibility(View.VISIBLE);
				line2ItemView.setSmitDiversityNameText(i+"");
				line2ItemView.setSmitDiversityBackgroundResource(R.drawable.movie_diversity_name_background);
				line2ItemView.setSmitDiversityDesc(desc);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the screen resets the poster to the reflected default.
		// createMovieInfoView then reloads the real poster and rereads the favorite state from the
		// database; before movie info loads it does nothing.
		moviePosterView.setImageResource(R.drawable.movie_info_poster_default);

		Bitmap rotateBitmap = VideoTools.rotateMatrixY(VideoTools.createReflectedImage(
							((BitmapDrawable) defaultPosterdw).getBitmap()), 10);

		moviePosterView.setImageBitmap(rotateBitmap);

		createMovieInfoView();
	}

	@Override
	protected void onDestroy() {
		liveApplication.setPoster(null);

		// Unregisters the receiver that initViews registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	private void addPlayHistory(final String id, final String name, final String img) {
		// Runs off the main thread; an existing kind-2 row for the id is deleted before the
		// insert, so the movie is listed once.
		new Thread() {
			@Override
			public void run() {

				if (databaseUtil.movieIsExist(id, 2)) {
					databaseUtil.delete(id, 2);
				}

				ContentValues cv = new ContentValues();
				cv.put("movie_id", id);
				cv.put("movie_name", name);
				cv.put("movie_image_url", img);
				databaseUtil.insert(cv, 2);
			}
		}.start();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("live".equals(action)) {
				finish();
			}
		}
	}

	private class AddFavoritesThread extends Thread {
		private android.os.Message msg;
		private boolean runnable = false;

		@Override
		public void run() {
			try {
				runnable = true;

				// After a 500 ms pause it inserts the row, then queries it again to decide
				// success. The result is sent only while runnable is still set, but an exception
				// always reports failure.
				sleep(500);

				String movieImage = movieInfo.get("p");

				ContentValues cv = new ContentValues();
				cv.put("movie_id", mid);
				cv.put("movie_name", movieName);
				cv.put("movie_image_url", movieImage);
				databaseUtil.insert(cv, 1);

				if (runnable) {
					if (databaseUtil.movieIsExist(mid, 1)) {
						msg = handler.obtainMessage(HANDLER_ADD_FAVORITES_SUCCESS);
					} else {
						msg = handler.obtainMessage(HANDLER_ADD_FAVORITES_FAILED);
					}

					handler.sendMessage(msg);
				}
			} catch ( Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage(HANDLER_ADD_FAVORITES_FAILED);
				handler.sendMessage(msg);
			}
			super.run();
		}
	}

	private class DelFavoritesThread extends Thread {
		private android.os.Message msg;
		private boolean runnable = false;

		@Override
		public void run() {
			try {
				runnable = true;

				sleep(500);

				// Success means the id is absent after the delete.
				databaseUtil.delete(mid, 1);

				if (runnable) {
					if (databaseUtil.movieIsExist(mid, 1)) {
						msg = handler.obtainMessage(HANDLER_DEL_FAVORITES_FAILED);
					} else {
						msg = handler.obtainMessage(HANDLER_DEL_FAVORITES_SUCCESS);
					}

					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage(HANDLER_DEL_FAVORITES_FAILED);
				handler.sendMessage(msg);
			}
			super.run();
		}

	}

	private class TimeoutThread extends Thread {
		private android.os.Message msg;
		private boolean runnable = false;
		/**
		 * Delay in milliseconds; getMovieInfoData passes 10000.
		 */
		private int timeout = 0;

		public TimeoutThread(int timeout) {
			this.timeout = timeout;
		}

		@Override
		public void run() {
			try {
				runnable = true;
				sleep(timeout);

				// This fires once after the delay unless stopAllThread cleared the flag first. It
				// stops the loader, not the favorites threads, and reports the first step still
				// missing, movie info before episodes. If both loaded, it sends nothing.
				if (runnable) {
					if (getMovieInfoThread != null) {
						getMovieInfoThread.runnable = false;
					}

					if (!isLoadMovieInfoFinish) {
						msg = handler.obtainMessage(HANDLER_GET_MOVIE_INFO_DATA_FAILED);
					} else {
						if (!isLoadDiversityInfoFinish) {
							msg = handler.obtainMessage(HANDLER_GET_DIVERSITY_INFO_DATA_FAILED);
						} else {
							return;
						}
					}

					handler.sendMessage(msg);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private class GetMovieInfoThread extends Thread {
		private android.os.Message msg;
		private boolean runnable = false;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();

			runnable = true;

			// Step one: request 16, parsed by GetMovieInfo, where an "s" of "T" means success. msg
			// keeps the outcome of the last attempt.
			for (int i = 0; i < TRY_LOAD_MOVIE_COUNT; i++) {
				try {
					sleep(500);
					HashMap<String, String> arg = new HashMap<String, String>();
					arg.put("apik", apik);
					arg.put("mid", mid);

					movieInfo = GetMovieInfo.parse(WebServiceManage.get(arg, 16));

					if (movieInfo.get("s").equals("T")) {
						isLoadMovieInfoFinish = true;
						msg = handler.obtainMessage(HANDLER_GET_MOVIE_INFO_DATA_SUCCESS);
						break;
					} else {
						msg = handler.obtainMessage(HANDLER_GET_MOVIE_INFO_DATA_FAILED);
						// On the final failure, stopAllThread also clears this thread's own flag.
						// It is restored so the failure message below is still sent, while the
						// timer's flag stays cleared and it stays silent if it hasn't fired yet.
						if (i == TRY_LOAD_MOVIE_COUNT - 1) {
							boolean wasRunnable = runnable;
							stopAllThread();
							runnable = wasRunnable;
							break;
						}
					}
				} catch (Exception e) {
					msg = handler.obtainMessage(HANDLER_GET_MOVIE_INFO_DATA_FAILED);
					if (i == TRY_LOAD_MOVIE_COUNT - 1) {
						boolean wasRunnable = runnable;
						stopAllThread();
						runnable = wasRunnable;
						break;
					}
				}
			}

			if (msg != null && runnable) {
				handler.sendMessage(msg);
			}

			// Steps two and three run only after movie info succeeded, and each sends its own
			// message when it ends.
			if (isLoadMovieInfoFinish) {
				for (int i = 0; i < TRY_LOAD_MOVIE_COUNT; i++) {
					try {
						sleep(500);
						HashMap<String, String> arg = new HashMap<String, String>();
						arg.put("apik", apik);
						arg.put("mid", mid);

						Map<String, Object> sourceInfo = GetSourceInfo
								.parse(WebServiceManage.get(arg, 17));

						if (sourceInfo.get("s").equals("T")) {
							String sourceId = "";
							// Takes the first source id found in this allow list; if none matches,
							// sourceId ends as "" and the chain stops without requesting episodes.
							List<String> sourceids = Arrays.asList(new String[]{"1","2","3","4","6","7","9","10","11"});
							List<Map<String, String>> list1 = (ArrayList<Map<String, String>>) sourceInfo.get("l");

							for (Map<String, String> map : list1) {
								sourceId = map.get("i");
								if(!sourceids.contains(sourceId)) sourceId = "";//重置sourceid，过滤
								else break;
							}

							MovieInfoActivity.this.sourceId = sourceId;

							if (sourceId.equals("")) {
								msg = handler.obtainMessage(HANDLER_GET_SOURCE_INFO_DATA_FAILED);

								if (runnable) {
									handler.sendMessage(msg);
								}

								break;
							}

							isLoadSourceInfoFinish = true;
							MovieInfoActivity.this.sourceId = sourceId;
							msg = handler.obtainMessage(HANDLER_GET_SOURCE_INFO_DATA_SUCCESS);

							if (runnable) {
								handler.sendMessage(msg);
							}

							break;
						} else {
							if (i == TRY_LOAD_MOVIE_COUNT - 1) {
								msg = handler.obtainMessage(HANDLER_GET_SOURCE_INFO_DATA_FAILED);

								if (runnable) {
									handler.sendMessage(msg);
								}

								break;
							}
						}
					} catch (Exception e) {
						if (i == TRY_LOAD_MOVIE_COUNT - 1) {
							msg = handler.obtainMessage(HANDLER_GET_SOURCE_INFO_DATA_FAILED);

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
							sleep(500);
							HashMap<String, String> arg = new HashMap<String, String>();
							arg.put("apik", apik);
							arg.put("mid", mid);
							// Episodes are requested for the chosen source.
							arg.put("sid", sourceId);

							Map<String, Object> divesityInfo = GetDiversityInfo
									.parse(WebServiceManage.get(arg, 18));

							if (divesityInfo.get("s").equals("T")) {
								isLoadDiversityInfoFinish = true;

								// The album list is stored before the success message is sent, so
								// createDiversityView can read it on the main thread.
								specialList = (List<Map<String, Object>>) divesityInfo.get("al");

								msg = handler.obtainMessage(HANDLER_GET_DIVERSITY_INFO_DATA_SUCCESS);

								if (runnable) {
									handler.sendMessage(msg);
								}

								break;
							} else {
								if (i == TRY_LOAD_MOVIE_COUNT - 1) {
									msg = handler.obtainMessage(HANDLER_GET_DIVERSITY_INFO_DATA_FAILED);

									if (runnable) {
										handler.sendMessage(msg);
									}

									break;
								}
							}
						} catch (Exception e) {
							if (i == TRY_LOAD_MOVIE_COUNT - 1) {
								msg = handler.obtainMessage(HANDLER_GET_DIVERSITY_INFO_DATA_FAILED);

								if (runnable) {
									handler.sendMessage(msg);
								}

								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Receives the worker threads' messages on the main thread, so every view update they trigger
	 * happens here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_GET_MOVIE_INFO_DATA_SUCCESS:
				isLoadMovieInfoFinish = true;

				createMovieInfoView();
				break;

			case HANDLER_GET_MOVIE_INFO_DATA_FAILED:
				movieErrorView.setVisibility(View.VISIBLE);
				break;

			case HANDLER_GET_SOURCE_INFO_DATA_SUCCESS:
				System.out.println("HANDLER_GET_SOURCE_INFO_DATA_SUCCESS isLoadMovieInfoFinish = " + isLoadMovieInfoFinish);
				break;

			case HANDLER_GET_SOURCE_INFO_DATA_FAILED:
				diversityView.setVisibility(View.VISIBLE);
				diversityErrorView.setVisibility(View.VISIBLE);
				line1CurrentDiversityInfo.setVisibility(View.INVISIBLE);
				// FAVORITES_POSITION equals AREA_BUTTON (both 1), so focus moves to the favorites
				// button. This case leaves isMove unchanged, so while it stays false only back
				// acts.
				focusArea = FAVORITES_POSITION;
				reflushButtonView();
				break;

			case HANDLER_GET_DIVERSITY_INFO_DATA_SUCCESS:
				System.out.println("HANDLER_GET_DIVERSITY_INFO_DATA_SUCCESS");
				isLoadDiversityInfoFinish = true;

				createDiversityView();

				// Keys are enabled only after the grid exists, since navigation reads
				// diversityList and line3.
				isMove = true;

				break;

			case HANDLER_GET_DIVERSITY_INFO_DATA_FAILED:
				diversityView.setVisibility(View.VISIBLE);
				diversityErrorView.setVisibility(View.VISIBLE);
				line1CurrentDiversityInfo.setVisibility(View.INVISIBLE);
				focusArea = FAVORITES_POSITION;
				reflushButtonView();
				break;

			case HANDLER_ADD_FAVORITES_SUCCESS:
				isFavorite = true;

				buttonFavorites.setButtonName("取消收藏");

				sendFavoriteDone();

				break;

			case HANDLER_ADD_FAVORITES_FAILED:
				break;

			case HANDLER_DEL_FAVORITES_SUCCESS:
				sendFavoriteDone();

				isFavorite = false;

				buttonFavorites.setButtonName("收藏");
				break;

			case HANDLER_DEL_FAVORITES_FAILED:
				break;

			default:
				break;
			}
		}
	};
}
