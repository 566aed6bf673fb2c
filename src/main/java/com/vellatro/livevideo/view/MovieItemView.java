/*
 * Shows one topic tile: a poster, a name, and two labels that only hold the movie id and poster
 * URL as text. setItemMoviePoster fetches the poster through the shared Universal Image Loader
 * with the options built in init, then sets the bitmap and fades it in. releaseItemView clears the
 * tile and drops the poster view, after which a late load callback skips it.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vellatro.livevideo.R;

/**
 *功能描述 ：专题item
 */
public class MovieItemView extends LinearLayout{
	
	private Context mContext = null;
	private MyImageView posterView = null;
	private TextView movieNameView = null;
	private TextView movieIdView = null;
	private TextView posterUrlView = null;
	public MovieItemView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public MovieItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public MovieItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_movie_item, null);
		posterView = (MyImageView) v.findViewById(R.id.movie_item_poster_view);
		movieNameView = (TextView) v.findViewById(R.id.movie_item_name_view);
		movieIdView = (TextView) v.findViewById(R.id.movie_item_id_view);
		posterUrlView = (TextView) v.findViewById(R.id.movie_item_poster_url_view);
		addView(v);
		
		// options is declared further down but has no initializer, so this assignment made during
		// construction stays. Loads wait 300 ms, decode as RGB_565, cache in memory and on disc,
		// and use the topic default image for stub, empty and failed URIs.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.movie_topic_item_default)
		.delayBeforeLoading(300)
		.showImageForEmptyUri(R.drawable.movie_topic_item_default)
		.showImageOnFail(R.drawable.movie_topic_item_default)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	
	public void setItemMovieName(String movieName){
		movieNameView.setText(movieName);
	}
	
	public void setItemMovieId(String movieId){
		movieIdView.setText(movieId);
	}
	
	public String getItemMovieId(){
		return movieIdView.getText().toString();
	}
	
	public void setItemMoviePosterUrl(String moviePosterUrl){
		posterUrlView.setText(moviePosterUrl);
	}
	
	public String getItemMovieName() {
		return movieNameView.getText().toString();
	}
	Drawable drawable = null;
	DisplayImageOptions options;
	/**
	 * Only a completed load changes the poster; the started, failed and cancelled callbacks do
	 * nothing, so on failure the poster keeps what it showed.
	 */
	public void setItemMoviePoster(String moviePosterUrl){
		ImageLoader
		.getInstance()
		.loadImage(
				moviePosterUrl,
				options,
				new SimpleImageLoadingListener() {


					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// posterView is null once releaseItemView has run, so a load finishing
						// after release is dropped.
						if(posterView != null){
							if(loadedImage != null){
								posterView.setImageBitmap(loadedImage);
								// The fade-in is attached and started on every successful load,
								// including one served from cache.
								Animation an = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
								posterView.setAnimation(an);
								an.start();
							}else {
								posterView.setImageResource(R.drawable.movie_topic_item_default);
							}
						}
						
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

					}
				});
	}
	
	/**
	 * The focused name is fully opaque; unfocused uses alpha 0x7f, about half opacity, on the same
	 * grey-white colour.
	 */
	public void setItemFocus(boolean isFocus){
		if(isFocus){
			movieNameView.setFocusable(true);
			movieNameView.setTextColor(0xFFf1f1f1);
		}else {
			movieNameView.setFocusable(false);
			movieNameView.setTextColor(0x7ff1f1f1);
		}
	}
	
	/**
	 * Clears the name, marks the poster with isRelease, empties its bitmap, then drops the
	 * reference; call at most once, since posterView is null afterwards.
	 */
	public void releaseItemView() {
		movieNameView.setText(null);
		posterView.isRelease = true;
		posterView.setImageBitmap(null);
		posterView = null;
	}
	
}
