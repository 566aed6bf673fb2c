/*
 * Loads channel logos off the UI thread and keeps decoded drawables in a static map keyed by logo
 * URL. loadChannelLogo shows a cached drawable at once. Otherwise it hands the URL to a lazily
 * created fixed pool, where DownloadImageRunnable fills logosCache and posts results back through
 * a Handler to the caller's callback. getImageName gives the file name that the runnable uses for
 * its on-disk copy.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatro.livevideo.view.ChannelItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous Load Image ,load the image into the local file cache
 *
 */
public class AsyncImageLoader {
    static final String TAG = AsyncImageLoader.class.getSimpleName();
    // default image
    public static final int IS_DEFAULT_PIC = 1;// is default image

    public static final int NOT_DEFAULT_PIC = 0;// not default image

    // image download thread pool capacity
    private static final int DOWNLOAD_QUEUE_CAPACITY = 10;

    // logos cache
    public static Map<String, Drawable> logosCache = new HashMap<String, Drawable>();

    // image download thread pool
    public static ExecutorService executor;

    public interface ILoadImageCallback {
        void onObtainDrawable(Object drawable, View tagView);
    }

    public interface ILoadImageCallbacks {
        void onObtainDrawable(Drawable drawable, int isDefaultPic, View tagView);
    }

    public static void loadChannelLogo(final String channelName, final String logoUrl, TextView tvChannel, final ImageView ivlogo,
                                       final Context mContext, final ILoadImageCallbacks callback) {
        tvChannel.setText(channelName);
        // if cache contain the url then get from cache
        if (logosCache.containsKey(logoUrl)) {
            // logosCache is filled by DownloadImageRunnable with the URL exactly as passed in, so
            // only an identical string hits; a cached null falls through to a new download.
            Drawable cachedImage = logosCache.get(logoUrl);
            LogUtil.debug(TAG, "containsKey logoUrl = " + logoUrl);
            if (cachedImage != null) {
                ivlogo.setImageDrawable(cachedImage);
                LogUtil.debug(TAG, "cachedImage logoUrl = " + logoUrl);
                ChannelItem.setImageLayoutParam(logoUrl, ivlogo, tvChannel, 0);
                return;
            }
        }

        // when cache could not contain the url , then get from file cache or
        // from net

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The no-argument Handler is bound to the Looper of the thread calling
                // loadChannelLogo, so that thread must have one (normally the UI thread). The
                // callback runs there and may fire more than once per load.
                callback.onObtainDrawable((Drawable) message.obj, message.arg1, ivlogo);
            }
        };
        downloadFromThreadPool(logoUrl, handler, mContext);
    }

    // get image from thread pool
    public static void downloadFromThreadPool(String imageUrl, Handler handler, Context mContext) {

        // Created on first use with DOWNLOAD_QUEUE_CAPACITY - 1 = 9 threads; tasks beyond that
        // wait in the pool's queue.
        if (executor == null)
            executor = Executors.newFixedThreadPool(DOWNLOAD_QUEUE_CAPACITY - 1);

        executor.submit(new DownloadImageRunnable("", imageUrl, handler, mContext));

    }

    public static String getImageName(String logoUrl) {
        String name = "no_name";
        if (StrUtil.isNullOrEmpty(logoUrl))
            return name;

        int urlBeginIndex = logoUrl.lastIndexOf("/");
        int urlEndIndex = logoUrl.indexOf(".png");
        if (urlEndIndex == -1)
            urlEndIndex = logoUrl.indexOf(".gif");
        if (urlEndIndex == -1)
            urlEndIndex = logoUrl.indexOf(".jpg");
        if (urlEndIndex == -1)
            urlEndIndex = logoUrl.indexOf(".pjpeg");

        if (urlBeginIndex != -1) {
            if (urlEndIndex != -1) {
                name = logoUrl.substring(urlBeginIndex + 1, urlEndIndex);
            } else {
                name = logoUrl.substring(urlBeginIndex + 1);
            }
        }

        return name;
    }

}
