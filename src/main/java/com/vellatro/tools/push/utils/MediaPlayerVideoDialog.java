/*
 * Full-screen activity that plays the video at the "mediaUrl" intent extra on a SurfaceView and
 * draws its own bottom progress track, fill bar, moving marker and time text. Setup waits for
 * surfaceCreated, which resets the player, sets the URL and has PrepareThread call prepareAsync.
 * onPrepared then starts playback and MediaPlayerThread, which spins until the position passes 0
 * and posts MEDIA_PLAYER_WHAT. That message shows the controls and starts UpdateUIThread, which
 * posts MEDIA_PLAYER_UPDATEUI every 20 ms so all view changes happen on the main thread. The
 * completion listener, the near-end check and the back key each lead to finish(), and onDestroy
 * stops the polling threads and releases the player.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

import java.io.IOException;

public class MediaPlayerVideoDialog extends Activity{
	private SurfaceView surfaceView=null;
	private AnimationImageView loadingImageView = null;
	private MediaPlayer mediaPlayer =null;
	private ImageView process1=null,process2=null;
	private TextView process_text=null;
	private String mediaUrl = "";
	/**
	 * Posted by MediaPlayerThread once the playback position has moved past 0.
	 */
	private static final int MEDIA_PLAYER_WHAT = 100;
	
	private static final int MEDIA_PLAYER_UPDATEUI = 10010;
	private static final int MEDIA_PLAYER_FINISH = 10011;
	private static final int MEDIA_PLAYER_TIMEOUT = 10085;
	private static final int MEDIA_PLAYER_START = 10086;
	private UpdateUIThread updateUIThread =null;
	private ImageView imageViewMove = null;
	private FrameLayout imageViewFrameLayout = null;

	
	private PrepareThread prepareThread=null;
	private MediaPlayerThread mediaPlayerThread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		mediaUrl = intent.getStringExtra("mediaUrl");
		setContentView(R.layout.dialog_push_video);
		init();
		loadingImage();
		setProcessVisible(false);

		startMediaPlaying();
	}
	
	private void startMediaPlaying(){
		// No player setup happens until the surface exists, because video output needs a display
		// surface attached to the player.
		surfaceView.getHolder().addCallback(new Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                    // Polling stops and the display is detached so that nothing renders into or
                    // reads from a surface that is going away.
                    stopPolling();
                    if (mediaPlayer != null) {
                            mediaPlayer.setDisplay(null);
                    }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                        try {
                            System.out.println("-alexreed--surfaceCreated----");
                            // reset() returns the player to the idle state so that setDataSource
                            // is allowed, including when the surface is created again.
                            mediaPlayer.reset();  
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
                            mediaPlayer.setDataSource(mediaUrl);  
                            // A new thread is needed on each surface creation because a Thread can
                            // be started only once. prepareAsync returns at once, and the result
                            // arrives through onPrepared.
                            prepareThread = new PrepareThread();
                            prepareThread.start();

                    } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            System.out.println("-alexreed--IllegalArgumentException-");
                    } catch (IllegalStateException e) {
                            e.printStackTrace();
                            System.out.println("-alexreed--IllegalStateException-");
                    } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("-alexreed--IOException-");
                            // Only an IOException closes the activity; argument and state errors
                            // are logged, and the listeners below are still installed.
                            finish();
                    }
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                    System.out.println("--alexreed-onPrepared--");

                                    // A fresh MediaPlayerThread replaces the unstarted one made in
                                    // init, for the same start-once reason.
                                    mediaPlayer.start();
                                    mediaPlayerThread = new MediaPlayerThread();
                                    mediaPlayerThread.start();

                            }
                    });
                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                    // Polling stops first so no more progress updates are posted.
                                    // After 2 s the views hide and the activity finishes.
                                    updateUIThread.isRunning = false;
                                    mediaPlayerHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                    setProcessVisible(false);
                                                    finish();
                                            }
                                    }, 2000);
                            }
                    });

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {}
		});
	}
	
	private void loadingImage() {
		mediaPlayerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					loadingImageView.loadAnimation(R.drawable.loading_imagelist);
			}
		}, 10);
	}
	
	/**
	 * Nulling the reference turns later calls into no-ops; this method is reached from
	 * setProcessVisible, setAllViewsVisible and the back key.
	 */
	private void closeLoading(){
		if(loadingImageView != null){
			loadingImageView.setVisibility(View.GONE);
			loadingImageView = null;
		}
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler mediaPlayerHandler = new Handler(){
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_PLAYER_WHAT:
				// This replaces the UpdateUIThread made in init, so stopPolling later stops the
				// running thread.
				updateUIThread = new UpdateUIThread();
				updateUIThread.start();

				setAllViewsVisible();
				break;
			case MEDIA_PLAYER_UPDATEUI:
				iCastPushVedioUpdateUI();
				break;
			case MEDIA_PLAYER_FINISH:
				finish();
				break;
			case MEDIA_PLAYER_START:
				mediaPlayer.start();
				mediaPlayerThread.start();
				break;
			default:
				break;
			}
			
		};
		
		
	};
	
	private void setAllViewsVisible(){
		setProcessVisible(true);
		closeLoading();
		process_text.setVisibility(View.VISIBLE);
		imageViewMove.setVisibility(View.VISIBLE);
	}
	
	private void iCastPushVedioUpdateUI(){
		
		int duration=mediaPlayer.getDuration();
		int currentPosition=mediaPlayer.getCurrentPosition();

		// Text is duration then position; for example, 125000 ms and 30000 ms give "0205/30".
		process_text.setText(getTimeString(mediaPlayer
				.getDuration()) + "/" + getTimeString(currentPosition));
		process_text.setVisibility(View.VISIBLE);

		// The fill width is proportional to the position. For example, a 1920 px track at 30000 of
		// 120000 ms gives 480 px. The multiplication runs in long before the division, so the
		// product stays in range; a zero duration gives no fill.
		int current = duration > 0 ? (int) ((long) process1.getWidth() * currentPosition / duration) : 0;

		FrameLayout.LayoutParams process2Params=(android.widget.FrameLayout.LayoutParams)process2.getLayoutParams();
		process2Params.width=current;
		process2.setLayoutParams(process2Params);

		FrameLayout.LayoutParams process3Params = (FrameLayout.LayoutParams) imageViewMove.getLayoutParams();
        process3Params.gravity=Gravity.BOTTOM|Gravity.LEFT;
        // The marker sits 200/1920 of the screen width left of the fill's end; on a 1920x1080
        // screen with a 480 px fill, that gives a 280 px left margin and a -36 px bottom margin.
        process3Params.leftMargin=current-screenWidth*200/1920;
        process3Params.bottomMargin=screenHeight*(-36)/1080;
        imageViewMove.setLayoutParams(process3Params);

		imageViewMove.setVisibility(View.VISIBLE);


		// Within 20 ms of the end, the fill is set to the track's full size at the track's top and
		// the marker is hidden. A helper thread then waits 1 s, stops the polling and posts
		// MEDIA_PLAYER_FINISH.
		if(duration-currentPosition<20){
			FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(process1.getWidth(), process1.getHeight());
			param2.topMargin = process1.getTop();
			param2.leftMargin = 0;
			process2.setLayoutParams(param2);
			imageViewMove.setVisibility(View.GONE);
			
			
			
			new Thread() {
				
				public void run() {
					try {
						sleep(1000);
						mediaPlayerHandler.removeMessages(MEDIA_PLAYER_UPDATEUI);
						updateUIThread.isRunning = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mediaPlayerHandler.sendEmptyMessage(MEDIA_PLAYER_FINISH);
				};
			}.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key acts on ACTION_DOWN only, and the event is still passed to the superclass
		// afterwards.
		if((event.getAction()==KeyEvent.ACTION_DOWN)&&(KeyEvent.KEYCODE_BACK==event.getKeyCode())){
			process_text.setText("00/00");
			closeLoading();
			stopPolling();
			mediaPlayer.stop();
			mediaPlayer.reset();
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		stopPolling();
		// This drops every pending message and runnable, including the 2 s delayed finish, so none
		// of them touches the player after it is released below.
		mediaPlayerHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	private void stopPolling(){
		// interrupt() wakes UpdateUIThread from its 20 ms sleep, and the joins wait until neither
		// thread can read mediaPlayer. Joining a thread that was never started returns at once.
		updateUIThread.isRunning = false;
		mediaPlayerThread.isRunning = false;
		updateUIThread.interrupt();
		try {
			updateUIThread.join();
			mediaPlayerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This removes messages that the threads queued before they stopped.
		mediaPlayerHandler.removeMessages(MEDIA_PLAYER_UPDATEUI);
		mediaPlayerHandler.removeMessages(MEDIA_PLAYER_WHAT);
	}

	private void setProcessVisible(boolean boo){
		if(!boo){
			process1.setVisibility(View.GONE);
			process2.setVisibility(View.GONE);
			process_text.setVisibility(View.GONE);
		}else{
			process1.setVisibility(View.VISIBLE);
			process2.setVisibility(View.VISIBLE);
			process_text.setVisibility(View.VISIBLE);
			closeLoading();
		}
	}
	
	/**
	 * Formats milliseconds with no separator: under 60 s, two-digit seconds (7000 gives "07");
	 * otherwise minutes then seconds, each at least two digits (65000 gives "0105").
	 */
	private static String getTimeString(int timeInMs) {
		String s = "";
		int second = timeInMs / 1000;
		if (second < 60) {
			s = second < 10 ? "0" + String.valueOf(second) : String
					.valueOf(second);
		} else {
			int min = second / 60;
			int sec = second % 60;
			String minm = "";
			if (min < 10) {
				minm = "0" + min;
			} else {
				minm = "" + min;
			}
			String secm = "";
			if (sec < 10) {
				secm = "0" + sec;
			} else {
				secm = "" + sec;
			}
			s = minm + secm;
		}
		return s;
	}
	
	private void init(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// These sizes feed all the layout math below and the marker position in
		// iCastPushVedioUpdateUI.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		loadingImageView = (AnimationImageView) findViewById(R.id.animationImageView1);
		process1= (ImageView) findViewById(R.id.video_process_1);
		process2 = (ImageView) findViewById(R.id.video_process_2);
		imageViewMove = (ImageView) findViewById(R.id.video_process_image);
		process_text = (TextView) findViewById(R.id.video_process_text);
		imageViewFrameLayout=(FrameLayout) findViewById(R.id.vod_player_buttom);
		
		mediaPlayer = new MediaPlayer();    
		// -1 is MATCH_PARENT for both width and height.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -1);
		surfaceView.setLayoutParams(param);
		
		// Each of these threads is first created here; a Java Thread can be started only once, so a new one is made for each start.
		updateUIThread=new UpdateUIThread();
		prepareThread = new PrepareThread();
		mediaPlayerThread = new MediaPlayerThread();
		
		
		
		RelativeLayout.LayoutParams loading = (RelativeLayout.LayoutParams) loadingImageView.getLayoutParams();
		// The loading image is scaled against a 1280x720 reference; a 1920x1080 screen gives
		// 750x75 px.
		loading.height = screenHeight * 50 / 720;
		loading.width = screenWidth * 500 / 1280;
		loadingImageView.setLayoutParams(loading);
		
		
		int process1Paramsw = screenWidth;
		// The track spans the full width at 32/1080 of the height, and the fill starts at width 0
		// and grows in iCastPushVedioUpdateUI.
		int process1Paramsh = screenHeight * 32 / 1080;
		FrameLayout.LayoutParams process1Params = new FrameLayout.LayoutParams(process1Paramsw, process1Paramsh);
		process1Params.leftMargin = 0;
        process1Params.rightMargin=0;
        process1Params.gravity=Gravity.BOTTOM;
		process1Params.bottomMargin=screenHeight*(0)/1080;
		process1.setLayoutParams(process1Params);
		process1.setBackgroundDrawable(null);
		process1.setBackgroundColor(Color.parseColor("#0F0F0F"));
		
		FrameLayout.LayoutParams process2Params = new FrameLayout.LayoutParams(0, process1Paramsh);
		process2Params.leftMargin = 0;
		process2Params.gravity=Gravity.BOTTOM;
		process2Params.bottomMargin=screenHeight*(0)/1080;
		process2.setLayoutParams(process2Params);
		process2.setBackgroundDrawable(null);
		process2.setBackgroundColor(Color.parseColor("#0066FF"));
		
		
		

		// The marker is 230x100 px at 1920x1080 and starts shifted left by its own width, fully
		// off screen.
		int process3Paramsw = screenWidth * 230 / 1920;
		int process3Paramsh = screenHeight * 100 / 1080;

		FrameLayout.LayoutParams process3Params = new FrameLayout.LayoutParams(process3Paramsw, process3Paramsh);
		process3Params.leftMargin = screenWidth * (-230) / 1920;
        process3Params.gravity=Gravity.BOTTOM;
        process3Params.bottomMargin=screenHeight*(-14)/1080;
		imageViewMove.setLayoutParams(process3Params);
		imageViewMove.setVisibility(View.GONE);
		
		FrameLayout ff=(FrameLayout) findViewById(R.id.video_process_text_frag);
		// The time box is 150x50 px at 1920x1080, placed 60 px up and 36 px in from the
		// bottom-right corner, with 48 px text.
		FrameLayout.LayoutParams paramff = new FrameLayout.LayoutParams(screenWidth*150/1920, screenHeight*50/1080);
        paramff.gravity= Gravity.RIGHT|Gravity.BOTTOM ;
        paramff.bottomMargin=screenHeight*(60)/1080;
		paramff.rightMargin=(screenWidth*36)/1920;
        ff.setLayoutParams(paramff);
		process_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight*48/1080);
		process_text.setVisibility(View.GONE);
		

		// The bottom frame takes 180/1080 of the screen height across the full width.
		int h2	= screenHeight*180/1080;
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(screenWidth, h2);
		params2.gravity=Gravity.BOTTOM;
		imageViewFrameLayout.setVisibility(View.VISIBLE);
		imageViewFrameLayout.setLayoutParams(params2);
		
		
	}

	private int screenWidth =0,screenHeight =0;
	class UpdateUIThread extends Thread{
		public boolean isRunning=true;

		@Override
			public void run() {
				super.run();
				// Posts about 50 updates per second. An interrupt from stopPolling is caught, and
				// the loop then re-checks the flag.
				while(isRunning){
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int all=mediaPlayer.getDuration();
					int l=mediaPlayer.getCurrentPosition();
					
					mediaPlayerHandler.sendEmptyMessage(MEDIA_PLAYER_UPDATEUI);
					
					// When the position reaches the duration, both polling threads are told to
					// stop.
					if(l>=all){
						mediaPlayerThread.isRunning=false;
						isRunning=false;
						break;
					}
				}
			}
	}
	
	class PrepareThread extends Thread{
		public boolean isPrepared = false;
		
		@Override
		public void run() {
			super.run();
			try {
				// isPrepared only means prepareAsync has returned or thrown, not that preparation
				// has finished; the exception is swallowed and the flag is still set.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
			}
			
			isPrepared  = true;
		}
	};
	
	class MediaPlayerThread extends Thread{
		/**
		 * This flag is volatile because the main thread clears it while this thread spins reading
		 * it.
		 */
		public volatile boolean isRunning = true;
		@Override
		public void run() {
			super.run();
			if(isRunning){
				// 等待播放开始后通知界面更新
				while(isRunning){
					// Spins without sleeping: it leaves if PrepareThread has not yet set its flag,
					// or after posting MEDIA_PLAYER_WHAT once the position is above 0.
					if(!prepareThread.isPrepared){
						break;
					}else if(mediaPlayer.getCurrentPosition()>0){
						mediaPlayerHandler.sendEmptyMessage(MEDIA_PLAYER_WHAT);
						break;
					}
				}
			}
		}
	};
	
}
