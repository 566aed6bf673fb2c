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
		imagesCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,final ILoadImageCallback2 callback) {
		
		if (imagesCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imagesCache.get(imageUrl);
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
				imagesCache.put(imageUrl, new SoftReference<Drawable>(drawable));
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
