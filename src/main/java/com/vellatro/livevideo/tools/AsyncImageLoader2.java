/*
 * Loads images by URL into a soft-reference cache that all instances share, with access guarded by
 * the class lock. A miss downloads on a new thread and delivers the drawable through a Handler to
 * the thread that called loadDrawable.
 */
package com.vellatro.livevideo.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader2{
	private static HashMap<String, SoftReference<Drawable>>imagesCache;

	public AsyncImageLoader2() {
		synchronized (AsyncImageLoader2.class) {
			if (imagesCache == null) {
				imagesCache = new HashMap<String, SoftReference<Drawable>>();
			}
		}
	}

	/**
	 * Returns the cached drawable while it is still live; otherwise returns null and the callback
	 * gets the result later. If the download yields null, that null is cached and delivered, and a
	 * later call downloads again.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,final ILoadImageCallback2 callback) {
		
		SoftReference<Drawable> softReference;
		synchronized (AsyncImageLoader2.class) {
			softReference = imagesCache.get(imageUrl);
		}
		if (softReference != null) {
			Drawable d = softReference.get();
			if (d != null) {
				return d;
			}
		}

        final Handler handler = new Handler() {
			public void handleMessage(final Message message) {
				callback.onObtainDrawable((Drawable)message.obj, imageView);}};

		new Thread(){
			public void run() {
				Drawable drawable = ApacheUtility.GetDrawableByUrl(imageUrl);
				synchronized (AsyncImageLoader2.class) {
					imagesCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	
	public interface ILoadImageCallback2 {
		public void onObtainDrawable(Drawable drawable, ImageView view);
	}
}
