/*
 * Loads channel logos, posters and the start image off the main thread and hands the results back
 * to the UI. Downloads run on bare threads, an optional RunnerStorage queue or a shared fixed
 * pool. Results return through a Handler created inside each load method, so those methods must be
 * called on a thread with a Looper, normally the UI thread, where the callbacks then run. The
 * static maps imagesCache and logosCache are checked before any download starts.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.WebServiceManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncImageLoader{
	private static final int DOWNLOAD_QUEUE_CAPACITY = 10;
	/**
	 * Soft references let the system reclaim cached drawables, so a present key can still yield
	 * null and must be treated as a miss.
	 */
	public static HashMap<String, SoftReference<Drawable>> imagesCache = new HashMap<String, SoftReference<Drawable>>();
	public static ExecutorService executor = null;
	//频道logo的缓存
	public static Map<String, Drawable> logosCache = new HashMap<String,Drawable>();
	public static HashMap<String, Drawable> localLogosCache = new HashMap<String,Drawable>();
	//是不是默认图片,下同,如果是默认图片 ,则显示的为了适应默认图片调整大小了
	public static final int IS_DEFAULT_PIC=1;
	public static final int NOT_DEFAULT_PIC=0;
	/**
	 * Cache-only lookup: returns the drawable if its URL is cached and not yet reclaimed,
	 * otherwise null. It never starts a download.
	 */
	public static Drawable loadDrawable(final String imageUrl) {
		Drawable image = null;
		Common.Loge("ASY_IMAGE_LOADER imageUrl", imageUrl);
		Common.Loge("ASY_IMAGE_LOADER imagesCache", imagesCache.toString());
		if (imagesCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imagesCache.get(imageUrl);
			image = softReference.get();
			if (image != null) {
				return image;
			}
		}
		return image;
	}
	//获取普通显示台标
	public void loadChannelLogo(final String channelName,final String logoUrl,final TextView tvChannel,
			final ImageView ivlogo,final Context mContext,final boolean isFromChannelList,final ILoadImageCallbacks callback) {
		tvChannel.setText(channelName);
		// On a cache hit the drawable and its layout are applied at once and no callback is made.
		// A key mapped to null falls through to a download.
		if (logosCache.containsKey(logoUrl)) {
			Drawable cachedImage = logosCache.get(logoUrl);
			Common.Logd("zhaoqt", "containsKey logoUrl = "+logoUrl);
			if (cachedImage != null) {
				ivlogo.setImageDrawable(cachedImage);
				Common.Logd("zhaoqt", "cachedImage logoUrl = "+logoUrl);
				if(isFromChannelList){
					ChannelLogo.setImageLayoutParam(logoUrl, ivlogo, tvChannel, NOT_DEFAULT_PIC);
				}else{
					ChannelLogo.setMenuItemImageLayoutParam(logoUrl, ivlogo, tvChannel,NOT_DEFAULT_PIC);
				}
				return;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so the callback runs
		// there; message.arg1 is passed through as isDefault.
		final Handler handler = new Handler() {
			public void handleMessage(final Message message) {
				callback.onObtainDrawable((Drawable)message.obj, message.arg1, ivlogo);}};

		// 裸线程跑起来
		new Thread(new DownloadImageRunnable(logoUrl, handler,mContext)).start();

	}

	/**
	 * Returns a still-live cached drawable at once, without a callback. Otherwise it returns null
	 * and the callback later receives the downloaded object, so callers must handle both paths.
	 */
	public Drawable loadDrawable(final String imageUrl, final View imageView,final ILoadImageCallback callback) {
		if (imagesCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imagesCache.get(imageUrl);
			Drawable image = softReference.get();
			if (image != null) {
				return image;
			}
		}

        final Handler handler = new Handler() {
			public void handleMessage(final Message message) {
				callback.onObtainDrawable(message.obj, imageView);}};

		// 裸线程跑起来
		new Thread(new DownloadPosterRunnable(imageUrl, handler,imageView.getContext())).start();
        return null;
	}
	//加载推荐海报
	public void loadRecommendDrawable(final String imageUrl, final ImageView imageView,RunnerStorage sStoreDownloadRunnable,final ILoadImageCallback callback) {
		
		final Handler handler = new Handler() {
			public void handleMessage(final Message message) {
				callback.onObtainDrawable(message.obj, imageView);}};

		// With a RunnerStorage the download is handed to its produce queue; without one it gets
		// its own new thread.
		if(sStoreDownloadRunnable!=null){
		    sStoreDownloadRunnable.produce(new DownloadPosterRunnable(imageUrl, handler,imageView.getContext()));
		}else{
			new Thread(
                            new DownloadPosterRunnable(imageUrl, handler,
                                    imageView.getContext())).start();	
		}
		
	}
	/**
	 * 获取启动图片，先读本地缓存，没有则从网络下载并保存
	 * @param context
	 * @param imageView
	 */
	public static void loadStartDrawable(final Context context,final ImageView imageView){
		Bitmap cachedBitmap=null;
		// The cached start image is read from startLogoPic.jpg in this directory. The directory
		// may be null when external storage is unavailable, and then the read is skipped and a
		// download is tried.
		final File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(file!=null){
			cachedBitmap = BitmapFactory.decodeFile(file
            		.getPath() + "/startLogoPic.jpg");
		}
        if(cachedBitmap!=null){
        	imageView.setBackgroundDrawable(null);
        	imageView.setImageBitmap(cachedBitmap);
        }else{
    		new Thread() {
            public void run() {
            	String apikStr = Utils.getDeviceAuth(context);
				// Without a device auth string nothing is fetched and the view stays as it was.
				if(apikStr == null || "".equals(apikStr)){
					//没有鉴权之前
				}else{
					//从网络获取图片地址
					HashMap<String, String> argvIAdvertise = new HashMap<String, String>();
					argvIAdvertise.put("apik", apikStr);
					StringBuilder builder = new StringBuilder();
					builder.append(WebServiceManage.get(argvIAdvertise,21));
					try {
						if(builder.toString()!=null){
							// The JSON field "ou" holds the image address. A missing field throws
							// JSONException, and the default logo is shown.
							String picAddr = new JSONObject(builder.toString()).getString("ou");
							if(picAddr!=null&&!"".equals(picAddr)){
									// The address is used only if it has a "/" and a .png, .gif or
									// .jpg extension. For example ".../a/start.png" passes, while
									// an address without them leaves the view unchanged.
									int urlBeginIndex = picAddr.lastIndexOf("/");
									int urlEndIndex = picAddr.indexOf(".png");
									if(urlEndIndex == -1){
										urlEndIndex = picAddr.indexOf(".gif");
									}
									if(urlEndIndex == -1){
										urlEndIndex = picAddr.indexOf(".jpg");
									}
									if(urlBeginIndex!=-1&&urlEndIndex!=-1){
										//获取网络图片
										final Drawable postcodeDraw = ApacheUtility.GetDrawableByUrl(picAddr);
										//保存到本地文件中
										File imgFile = new File(file, "startLogoPic.jpg");//将要保存的图片文件
										try {
											imgFile.createNewFile();
											if(imgFile.exists()) {
												FileOutputStream fos = new FileOutputStream(imgFile);
												Bitmap bitmap = ((BitmapDrawable)postcodeDraw).getBitmap();
												bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
												fos.flush();
												fos.close();
											}
											//显示下载的图片, on the UI thread
											imageView.post(new Runnable() {
												public void run() {
													imageView.setBackgroundDrawable(null);
													imageView.setImageBitmap(((BitmapDrawable)postcodeDraw).getBitmap());
												}
											});
										} catch (IOException e) {
											showStartLogo(imageView);
											e.printStackTrace();
										}
									}
							}
						}
					} catch (JSONException e) {
						showStartLogo(imageView);
						e.printStackTrace();
					}
				}
            }
    		}.start();
        }
	}
	
	

	// Shows the default start picture; the download thread calls it, so the view changes on the UI thread.
	private static void showStartLogo(final ImageView imageView) {
		imageView.post(new Runnable() {
			public void run() {
				imageView.setBackgroundDrawable(null);
				imageView.setBackgroundResource(R.drawable.launcher_loading_logo);
			}
		});
	}

	public interface ILoadImageCallback
	{
		public void onObtainDrawable(Object obj, View imageView);
	}
	public interface ILoadImageCallbacks
	{
		public void onObtainDrawable(Drawable d,int isDefault, View imageView);
	}
	/**
	 * The first call creates a pool of seven threads, and later calls reuse it rather than
	 * starting one thread per image.
	 */
	public static void downloadFromThreadPool(String url, Handler h,Context mContext) {
		if (executor == null) 
			executor = Executors.newFixedThreadPool(7);
		executor.submit(
				new DownloadImageRunnable(url, h,mContext));
	}
	public static void clearImageCache() {
		if (imagesCache != null) {
		}
	}
}
