/*
 * A recommendation card with a thumbnail, name, info text, tag icon and highlight background. Each
 * constructor inflates recommend_item, keeps references to its parts, right-aligns it and builds
 * the display options. setPic queues an asynchronous load on the global ImageLoader whose
 * callbacks write either the bitmap or a fallback drawable into llytImg, and it records in isLoad
 * that a load was requested. select raises the card above its siblings, focuses the name and shows
 * the highlight; disSelect removes the focus and hides the highlight again.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

public class RecommendItem extends LinearLayout {
	TextView txtPicName;
	TextView txtPicInfo;
	ImageView llytImg;
	View view;
	LinearLayout recommendBg;
	DisplayImageOptions options;
	Context context;
	ImageView ivImageTag;

	public TextView getTxtPicName() {
		return txtPicName;
	}

	public TextView getTxtPicInfo() {
		return txtPicInfo;
	}

	public ImageView getLlytImg() {
		return llytImg;
	}

	/**
	 * Starts false, becomes true on the first setPic call and is never reset.
	 */
	private boolean isLoad=false;
	
	public ImageView getIvImageTag() {
		return ivImageTag;
	}

	public RecommendItem(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public RecommendItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.recommend_item, null);
		txtPicName = (TextView) view.findViewById(R.id.txtRecommendName);
		txtPicInfo = (TextView) view.findViewById(R.id.txtRecommendInfo);
		llytImg = (ImageView) view.findViewById(R.id.llytImg);
		recommendBg = (LinearLayout) view.findViewById(R.id.recommendBg);
		ivImageTag = (ImageView) view.findViewById(R.id.iv_img_tag);
		setGravity(Gravity.RIGHT);
		addView(view);
		
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.recommend_thumb_default)
				.showImageForEmptyUri(R.drawable.recommend_thumb_default)
				.showImageOnFail(R.drawable.recommend_thumb_default).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
	}

	public void select() {
		// bringToFront moves the card to the end of its parent's child list, so it is drawn over
		// overlapping siblings while highlighted.
		bringToFront();
		txtPicName.requestFocus();
		recommendBg.setVisibility(View.VISIBLE);
	}
	
	public Drawable getDrawable(){
		// This reads the background, whereas setPic and setBackNull work on the image content, so
		// a loaded thumbnail is not what this returns.
		return llytImg.getBackground();
	}

	public void disSelect() {
		txtPicName.clearFocus();
		recommendBg.setVisibility(View.GONE);
	}

	public void setPic(String name, String path) {
		LogUtil.Logd("itemlog", "RecommendItem before setPic url = "+path);
		ImageLoader.getInstance().loadImage(path, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A completed or failed load always leaves either the bitmap or the default
				// thumbnail; a cancelled load leaves llytImg as it was.
				if (loadedImage != null) {
					llytImg.setImageBitmap(loadedImage);
				}else {
					llytImg.setImageResource(R.drawable.recommend_thumb_default);
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				LogUtil.Logd("itemlog", "onLoadingFailed imageUri = "+imageUri);
				llytImg.setImageResource(R.drawable.recommend_thumb_default);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				LogUtil.Logd("itemlog", "onLoadingStarted imageUri = "+imageUri);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				LogUtil.Logd("itemlog", "onLoadingCancelled imageUri = "+imageUri);
			}
		});
		// This is set right after queueing, before any callback runs, so true means a load was
		// requested, not that it finished.
		isLoad=true;
		LogUtil.Logd("itemlog", "RecommendItem after setPic url = "+path);
	}
	
	public void setImageTag(Drawable d){
		ivImageTag.setImageDrawable(d);
	}

	public boolean getIsLoad(){
		return isLoad;
	}
	
	public void setBackNull(){
		// This clears the image content only; the background of llytImg stays.
		llytImg.setImageDrawable(null);
	}
	
	public void setInfo(String data) {

		this.txtPicInfo.setText(data);
	}

	public void setName(String name) {
		this.txtPicName.setText(name);
	}
	
	public void setColor(int color){
	}

}
