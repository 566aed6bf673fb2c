/*
 * Shows one sub-menu entry: a label and a picture inflated from menu_vod_sub_item and added as the
 * only child. The picture comes from one of three sources picked by a type code: a decoded local
 * file, an integer resource id parsed from text, or a URL fetched through the shared Universal
 * Image Loader instance. After a URL load, setMenuItemImageLayoutParam sizes the picture from the
 * text after the last "?" in the URI, and the wide size also blanks the label.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 二级菜单，影视分类菜单 
 * 
 */
public class MenuItemVod extends LinearLayout{
	TextView tvName;
	ImageView ivPic;
	Context context;
	static final String TAG = MenuItemVod.class.getSimpleName();
	DisplayImageOptions options;	
	/**
	 * Type codes for setPic(String, int): apkType means the string holds a resource id, cacheType
	 * a local file path, urlType a web address; any other code does nothing.
	 */
	public static final int apkType = 0;
	public static final int cacheType = 1;
	public static final int urlType = 2;
	public MenuItemVod(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MenuItemVod(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MenuItemVod(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init() {
		// Inflated with no parent, so layout_ attributes on the layout's root are ignored and
		// addView gives it default params.
		View v = LayoutInflater.from(context).inflate(R.layout.menu_vod_sub_item, null);
		tvName = (TextView) v.findViewById(R.id.text_sub_vod);
		ivPic = (ImageView) v.findViewById(R.id.img_sub_vod);
		addView(v);
		// Built once per item and reused for every URL load: memory and disc caching, RGB_565
		// decoding, and the default channel logo for stub, empty and failed URIs.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.channellist_default_logo)
		.showImageForEmptyUri(R.drawable.channellist_default_logo)
		.showImageOnFail(R.drawable.channellist_default_logo)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
	}
	
	
	//失去焦点
	public void disSelect() {
		
	}
	
	//加载图片
	public synchronized void setPic(String picUrlOrName, int type) {
		LogUtil.debug(TAG, "url = "+picUrlOrName+" type = "+type);
		try {
			int id = 0;
			switch (type) {
			// A null or empty path returns at once, and a missing file ends in the
			// FileNotFoundException catch below; in both cases, and when decoding yields null, the
			// current picture stays.
			case cacheType:
				if (StrUtil.isNullOrEmpty(picUrlOrName)){
					return;
				}
				FileInputStream in = new FileInputStream(picUrlOrName);
				Bitmap mbit;
				try {
					mbit = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (mbit != null){
					ivPic.setImageBitmap(mbit);
				}
				return;
			case urlType:
				setPic(picUrlOrName);
				return;
			case apkType:
				// Only a positive parsed id is applied; for "0" the picture stays as it was, and
				// this branch never resizes it.
				id = StrUtil.parseInt(picUrlOrName);
				if (id > 0){
					ivPic.setImageResource(id);
				}
				break;

			default:
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setPic(final String picUrl){
		if (picUrl == null || "".equals(picUrl)) {
			ivPic.setImageResource(R.drawable.channellist_default_logo);
			setMenuItemImageLayoutParam("", ivPic, tvName, 1);
		}else {
			int startIndex = picUrl.lastIndexOf("/");
			int endIndex = picUrl.indexOf(".png");
			if (endIndex == -1) {
				endIndex = picUrl.indexOf(".gif");
			}
			if (endIndex == -1) {
				endIndex = picUrl.indexOf(".jpg");
			}
			if ((startIndex != -1) && (endIndex != -1)) {
				ImageLoader.getInstance().loadImage(picUrl, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A null bitmap shows the default logo but leaves the current size.
						if(loadedImage != null){
							ivPic.setImageBitmap(loadedImage);
							setMenuItemImageLayoutParam(imageUri, ivPic, tvName, 0);
						}else {
							ivPic.setImageResource(R.drawable.channellist_default_logo);
						}
					}
				});
			}else {
				ivPic.setImageResource(R.drawable.channellist_default_logo);
				setMenuItemImageLayoutParam("", ivPic, tvName, 1);
			}
		}
	}
	
	public void setBackNull() {
		ivPic.setVisibility(View.GONE);
		
	}
	
	public void setName(String strName) {
		tvName.setVisibility(View.VISIBLE);
		tvName.setText(strName);
	}

	/**
	 * Type 1 gives 56 x 30 scaled by density; otherwise a "?s" suffix or no "?" gives the same,
	 * while any other suffix, even an empty one after a trailing "?", gives 210 x 30 and clears
	 * the label. At density 1.5 these are 84 x 45 and 315 x 45 pixels. ivPic must already have
	 * layout params, since they are edited in place.
	 */
	public static void setMenuItemImageLayoutParam(String picUrl, ImageView ivPic, TextView tvName, int type) {
		if (type == 1) {
			ivPic.getLayoutParams().width = (int) (56 * AppData.density);
			ivPic.getLayoutParams().height = (int) (30 * AppData.density);
		}else {
			int type_index = picUrl.lastIndexOf("?");
			if (type_index != -1) {
				String picType = picUrl.substring(type_index + 1);
				if (picType.equals("s")) {
					ivPic.getLayoutParams().width = (int) (56 * AppData.density);
					ivPic.getLayoutParams().height = (int) (30 * AppData.density);
				}else {
					ivPic.getLayoutParams().width = (int) (210 * AppData.density);
					ivPic.getLayoutParams().height = (int) (30 * AppData.density);
					tvName.setText("");
				}
			}else {
				ivPic.getLayoutParams().width = (int) (56 * AppData.density);
				ivPic.getLayoutParams().height = (int) (30 * AppData.density);
			}
		}
	}
}
