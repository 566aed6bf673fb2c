/*
 * Plays the audio at the "mediaUrl" intent extra while showing an animated image in an 80%-opaque
 * window, and finishes when playback completes or the back key is pressed. startMediaPlaying
 * configures the player and hands the blocking prepare() call to PrepareThread, which starts
 * playback once prepare returns. The preparing and released flags, guarded by the activity's lock,
 * decide who releases the player. releasePlayer releases it directly when no prepare is running;
 * otherwise PrepareThread's finally block does it, so release happens at most once and never
 * during prepare.
 */
package com.vellatro.tools.push.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.vellatro.livevideo.R;

import java.io.IOException;

public class MediaPlayerVoiceDialog extends Activity{

	private MediaPlayer mediaPlayer=null;
	
	private String mediaUrl = "";

	/**
	 * Set to true before PrepareThread starts and cleared in its finally block.
	 */
	private boolean preparing = false;

	private boolean released = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageView=new AnimationImageView(MediaPlayerVoiceDialog.this);
		imageView.loadAnimation(R.anim.push_voice_anim);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// The image is 480/1920 of the width by 480/1080 of the height, which is 480x480 px on a
		// 1920x1080 screen.
		int w = screenWidth*480/1920;
		int h = screenHeight*480/1080;
		
		LayoutParams llp = new LayoutParams(w, h);
		LinearLayout ll =new LinearLayout(MediaPlayerVoiceDialog.this);
		imageView.setLayoutParams(llp);
		ll.addView(imageView);
		setContentView(ll);
		init();
		
		Intent intent = getIntent();
		mediaUrl = intent.getStringExtra("mediaUrl");

		startMediaPlaying();
	}
	
	private void startMediaPlaying(){
		try {  
				mediaPlayer.reset();  
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
				mediaPlayer.setDataSource(mediaUrl);  
				mediaPlayer.setOnCompletionListener(new OnCompletionListener(){  
					@Override  
					public void onCompletion(MediaPlayer mp) {  
						// The later call from onDestroy returns early because released is already
						// true.
						mp.stop();
						releasePlayer();
						finish();
					}  
		         });
				// The flag is set under the lock before the thread starts, so a back press right
				// after this line already sees a prepare in progress.
				synchronized (MediaPlayerVoiceDialog.this) {
					preparing = true;
				}
				new PrepareThread().start();
			}catch(Exception e) {
				e.printStackTrace();
			} 
	
	}

	AnimationImageView imageView;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if((event.getAction()==KeyEvent.ACTION_DOWN)&&(KeyEvent.KEYCODE_BACK==event.getKeyCode())){
			releasePlayer();
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	private synchronized void releasePlayer() {
		if (released) {
			return;
		}
		released = true;
		if (preparing) {
			// PrepareThread releases the player once prepare() returns.
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		mediaPlayer.release();
	}
	class PrepareThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				mediaPlayer.prepare();
				// Playback starts only if nothing requested a release while prepare() was
				// blocking.
				synchronized (MediaPlayerVoiceDialog.this) {
					if (!released) {
						mediaPlayer.start();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				synchronized (MediaPlayerVoiceDialog.this) {
					preparing = false;
					if (released) {
						mediaPlayer.release();
					}
				}
			}
		}
	};
	
	private void init() {
		mediaPlayer = new MediaPlayer();
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
	    // Window alpha 0.8 leaves the content behind partly visible.
	    lp.alpha = 0.8f;
	    this.getWindow().setAttributes(lp);
	}
}
