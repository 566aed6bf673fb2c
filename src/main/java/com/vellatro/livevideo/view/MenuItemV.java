/*
 * A focusable tile made of a picture and a caption. Each constructor inflates the verti_item
 * layout, appends it as a child and builds the display options that every remote load uses.
 * Pictures arrive two ways: setPic(name, path) loads a bitmap asynchronously through the global
 * ImageLoader into the image content, while setPic(int) and the two default methods set the view
 * background, which getPic and setBackNull read and clear. select and disSelect show or hide the
 * caption together with its focus.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellatro.livevideo.R;

public class MenuItemV extends LinearLayout {
	TextView tvPicName;
	ImageView ivPic;
	Context context;
	DisplayImageOptions options;

	public MenuItemV(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MenuItemV(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public MenuItemV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// With a null root the inflated view gets no layout params from its XML root, so addView
		// gives it this layout's defaults.
		View view = LayoutInflater.from(this.context).inflate(R.layout.verti_item, null);
		ivPic = (ImageView) view.findViewById(R.id.iv_pic);
		tvPicName = (TextView) view.findViewById(R.id.tv_pic_name);
		addView(view);
		// The stub, empty-URI and failure images are all the same drawable; RGB_565 drops alpha to
		// halve bitmap memory, results are cached in memory and on disk, and corners are rounded
		// with radius 5.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.menu_h_item_default)
				.showImageForEmptyUri(R.drawable.menu_h_item_default)
				.showImageOnFail(R.drawable.menu_h_item_default).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
	}

	public void setItemFocus(boolean focus) {
		// The caption is made focusable first because requestFocus does nothing on a view that
		// cannot take focus.
		if (focus) {
			tvPicName.setFocusable(true);
			tvPicName.requestFocus();
		} else {
			tvPicName.clearFocus();
		}
	}
	
	public void select(){
		tvPicName.setVisibility(View.VISIBLE);
		tvPicName.requestFocus();
	}
	
	public void disSelect(){
		tvPicName.setVisibility(View.GONE);
		tvPicName.clearFocus();
	}

	public void setPic(String name, String path) {
		ImageLoader.getInstance().loadImage(path, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The image content changes only when a bitmap arrives, so a failed load leaves
				// ivPic showing whatever it had.
				if (loadedImage != null) {
					ivPic.setImageBitmap(loadedImage);
				}
			}
		});

	}
	
	public Drawable getPic(){
		// This returns the background, which only setPic(int) and the default methods set, not the
		// bitmap loaded by setPic(String, String).
		return ivPic.getBackground();
	}

	public void setBackNull(){
		ivPic.setBackgroundDrawable(null);
	}
	
	public void setPic(int resid) {
		ivPic.setBackgroundResource(resid);
	}

	public void setDefaultMyStorePic() {
		// The caption is hidden so the placeholder background stands alone.
		ivPic.setBackgroundResource(R.drawable.menu_subitem_no_stroe_bg);
		tvPicName.setVisibility(View.GONE);
	}

	public void setDefaultPlayHistoryPic() {
		ivPic.setBackgroundResource(R.drawable.menu_subitem_no_history_bg);
		tvPicName.setVisibility(View.GONE);
	}
	
	public void setTime(String time) {
		// setTime and setName write the same TextView, so the last call wins.
		tvPicName.setText(time);

	}

	public void setName(String name) {
		this.tvPicName.setText(name);
	}
	
	public String getName() {
		return tvPicName.getText().toString();
	}
}
