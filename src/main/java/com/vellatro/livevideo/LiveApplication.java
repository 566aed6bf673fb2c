/*
 * Application subclass that is created before the activities and holds the process-wide state they
 * share. onCreate stores the static instance, creates the DatabaseUtil, installs a default handler
 * for uncaught exceptions and sets up the global ImageLoader. The poster and activityMap fields
 * stay in memory for the whole process.
 */
package com.vellatro.livevideo;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.vellatro.livevideo.db.DatabaseUtil;
import com.vellatro.livevideo.tools.MyExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveApplication extends Application {



    private Drawable poster;
    /**
     * No setter exists in this class, so getUserID returns null unless the field is assigned
     * somewhere else.
     */
    private String userID;

    private DatabaseUtil icastDatabaseUtil;
    SharedPreferences shar;
    /**
     * A public mutable list shared by every caller, with no synchronization.
     */
    public List<Map<String, Object>> activityMap = new ArrayList<Map<String, Object>>();

    /**
     * Returns null until onCreate has run and assigned instance.
     */
    public static LiveApplication getInstance() {
        return instance;
    }

    private static LiveApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        icastDatabaseUtil = new DatabaseUtil(this);




        // The handler is installed for every thread in the process, not only the main thread.
        Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(getApplicationContext()));






        // Sets a 2 MB LRU memory cache and a disc cache of 20 MB or 400 files with MD5 file names.
        // Four low-priority threads take requests in LIFO order, so the newest requests load
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(4)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(20 * 1024 * 1024)
                .discCacheFileCount(400)
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Setting up ImageLoader here means it is ready before any activity loads images.
        ImageLoader.getInstance().init(config);
    }


    public DatabaseUtil getDatabaseUtil() {
        return icastDatabaseUtil;
    }


    public Drawable getPoster() {
        return poster;
    }

    public String getUserID() {
        return userID;
    }


    public void setPoster(Drawable poster) {
        this.poster = poster;
    }

}
