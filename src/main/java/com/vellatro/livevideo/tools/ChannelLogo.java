/*
 * Shows a channel's name and logo. setLogo puts in a placeholder, asks the shared AsyncImageLoader
 * for the logo and, when it arrives, sizes the ImageView for either the channel list or the
 * channel menu. The size depends on whether the default picture is shown and on the text after the
 * last "?" in the logo URL.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.R;

public class ChannelLogo {
	static final String DIR_NAME = "channel_logo";
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public static void setLogo(final String channelName,final String logoUrl, final TextView tvChannel,final ImageView ivlogo,final Context mContext,final boolean isFromChannelList) { 
	    
		// The placeholder stays until the callback supplies a non-null logo.
		ivlogo.setImageResource(R.drawable.channellist_default_logo);
		Common.Logd("zhaoqt", "beforeloadChannelLogo logoUrl = "+logoUrl);
		asyncImageLoader.loadChannelLogo(channelName, logoUrl, tvChannel, ivlogo, mContext,isFromChannelList,new AsyncImageLoader.ILoadImageCallbacks() {
			@Override
			public void onObtainDrawable(Drawable d,int isDefault, View ivChannel) {
				if (d != null) {
					ImageView ivLogo = (ImageView) ivChannel;
					tvChannel.setText(channelName);
					//如果是有后缀的的台标显示需要特殊处理
					if (isFromChannelList) {
						setImageLayoutParam(logoUrl,ivLogo,tvChannel,isDefault);
					} else {
						setMenuItemImageLayoutParam(logoUrl,ivLogo,tvChannel,isDefault);
					}
					ivLogo.setImageDrawable(d);
				}
			}
		});
	}
	//获取台标名字
	public static String getImageName(String url){
		// For example "a/b/cctv1.png" gives "cctv1". With no known extension the whole tail after
		// the last "/" is kept, and an empty address or one without "/" gives "no_name".
		// Extensions are tried in the order png, gif, jpg, pjpeg, each at its first occurrence.
		String pngName = "no_name";
		if(!StrUtil.isNullOrEmpty(url)){
			int urlBeginIndex = url.lastIndexOf("/");
			int urlEndIndex = url.indexOf(".png");
			if(urlEndIndex == -1){
				urlEndIndex = url.indexOf(".gif");
			}
			if(urlEndIndex == -1){
				urlEndIndex = url.indexOf(".jpg");
			}
			if(urlEndIndex == -1){
				urlEndIndex = url.indexOf(".pjpeg");
			}
			if(urlBeginIndex!=-1){
			if(urlEndIndex != -1){
			pngName = url.substring(urlBeginIndex+1,urlEndIndex);
			}else{
				pngName = url.substring(urlBeginIndex+1);
			}
			}
		}
		return pngName;
	}
    //显示台标的布局设置
	public static void setImageLayoutParam(String src,ImageView iv,TextView tv,int isDefault){
		//如果默认图片，有单独设置的参数
		if(isDefault==AsyncImageLoader.IS_DEFAULT_PIC){
			iv.getLayoutParams().width = (int) (74 * Common.density);
			iv.getLayoutParams().height = (int) (40 * Common.density);
	    	//如果是有后缀的的台标显示需要特殊处理
		}else{
		iv.getLayoutParams().width = (int) (74 * Common.density);
		iv.getLayoutParams().height = (int) (40 * Common.density);
	    //"?"为图片路径的后缀
		int typeIndex = src.lastIndexOf("?");
		if(typeIndex != -1){
			String type = src.substring(typeIndex+1);
			Common.Logd("zhaoqt", "type ="+type);
			if(type.equals("r")){
				iv.getLayoutParams().width = (int) (280 * Common.density);
				iv.getLayoutParams().height = (int) (40 * Common.density);
				tv.setText("");
			}
		}
		}
	}
	//频道菜单由于布局不同，需要在调整一下参数
	public static void setMenuItemImageLayoutParam(String src,ImageView iv,TextView tv,int isDefault){
		//如果默认图片，有单独设置的参数
		if(isDefault==AsyncImageLoader.IS_DEFAULT_PIC){
			iv.getLayoutParams().width = (int) (56 * Common.density);
			iv.getLayoutParams().height = (int) (30 * Common.density);
	    	//如果是有后缀的的台标显示需要特殊处理
		}else{
		int typeIndex = src.lastIndexOf("?");
		if(typeIndex != -1){
			String type = src.substring(typeIndex+1);
			Common.Logd("zhaoqt", "setMenuItemImageLayoutParam type ="+type);
			// The menu works the other way round: "s" or no suffix gives 56 by 30 dp. Any other
			// suffix, such as "r", gives 210 by 30 dp and clears the name.
			if(type.equals("s")){
				iv.getLayoutParams().width = (int) (56 * Common.density);
				iv.getLayoutParams().height = (int) (30 * Common.density);
				}else{
					iv.getLayoutParams().width = (int) (210 * Common.density);
					iv.getLayoutParams().height = (int) (30 * Common.density);
					tv.setText("");
				}
			}else{
				iv.getLayoutParams().width = (int) (56 * Common.density);
				iv.getLayoutParams().height = (int) (30 * Common.density);
			}
		}
	}
}
