/*
 * Sets up process-wide services when the app process starts and exposes itself through a static
 * getInstance(). onCreate records the instance, starts statistics only for the XIAOMI_APPSTORE
 * build code, installs the crash handler, configures and initializes the image loader, opens the
 * database, resolves the signal source into AppData.userSelectSourceType and finally sends a
 * previous JNI crash log on a background thread when the network is available. getInstance()
 * returns null until onCreate has run, and Configs' XML loading depends on it. Two helpers start
 * LiveVideoActivity from this non-activity context and load the native libraries after a CPU ABI
 * check.
 */
package com.vellatro.livevideo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.MyExceptionHandler;
import com.vellatro.livevideo.utils.NetUtil;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public class LiveVideoApplication extends Application {
    
    private static LiveVideoApplication instance;
    
    private static final String TAG = LiveVideoApplication.class.getSimpleName();
    
    public static LiveVideoApplication getInstance() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        // Set before anything else: the first read of Configs below triggers its static
        // initialization, which loads resources through getInstance() and would otherwise see
        // null.
        instance = this;
        super.onCreate();
        if (LogUtil.isDebugOn()) {
            LogUtil.info(TAG, "iCast application onCreate.");
            // e.g. APK_DID 7 is logged after the version name as "-07".
            LogUtil.info(TAG, "iCast version=" + AppUtil.getCurrentVersionName() + "-" + String.format("%02d", Configs.APK_DID));
        }
        
        if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE) {
            // 小米统计
            initConfigXiaomi();
        }
        
        // 监听Java异常
        Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(this));
        
        // 1.Universal ImageLoader加载库  
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // 1 equals Thread.MIN_PRIORITY, the lowest thread priority.
        config.threadPriority(1);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        config.diskCacheSize(20 * 1024 * 1024); // 20 Mb
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
        
        // 2.初始化数据库
        SqliteBaseUtil.init(this);
        
        // 3.读取全局用户选择的视频源
        SharedPreferences settings = getSharedPreferences(AppData.PREF_SHARE_NAME, 0);
        // Only the configured value -1 lets the saved choice apply, falling back to DVB-C (1) when
        // none is saved; e.g. a configured 0 always selects DTMB and ignores the saved value.
        if (Configs.DVB_SOURCE_TYPE == AppData.DVB_SOURCE_ALL) {
            AppData.userSelectSourceType = settings.getInt(AppData.PREF_SIGNAL_SOURCE_TYPE, AppData.DVB_C_SOURCE);
        } else {
            AppData.userSelectSourceType = Configs.DVB_SOURCE_TYPE;
        }
        
        // 4.在子线程中检测上次jni崩溃信息
        checkJniCrashInfo();
    }
    
    private void initConfigXiaomi() {
        String AppID = "YOUR_MI_APP_ID"; // 申请应用时生成的AppId
        String AppKey = "YOUR_MI_APP_KEY"; // 申请应用时生成的AppKey
        MiStatInterface.initialize(this, AppID, AppKey, "xiaomi_tv_store");
        // 设置日志发送策略
        MiStatInterface.setUploadPolicy(3, 0L);
        MiStatInterface.enableLog();
        // 设置异常捕获器，可以对Java异常进行本地记录并发送
        MiStatInterface.enableExceptionCatcher(true);
        // 使用http流量统计功能。
        URLStatsRecorder.enableAutoRecord();
        // 设置filter
        URLStatsRecorder.setEventFilter(new HttpEventFilter() {
            @Override
            public HttpEvent onEvent(HttpEvent event) {
                // 根据规则对贮存的打点信息进行过滤，如果不想贮存此条打点信息return null；如果需要贮存此条打点信息return event；
                return event;
            }
        });
    }
    
    public void startLiveVideoActivity() {
        Intent intent = new Intent(this, LiveVideoActivity.class);
        // NEW_TASK is required to start an activity from an Application context; CLEAR_TOP
        // finishes activities above an existing LiveVideoActivity in its task and brings it
        // forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    public static void loadDVBLibs() {
        Context context = getInstance();
        // Build.CPU_ABI is the primary ABI only; "armeabi" also matches "armeabi-v7a", "arm64-v8a"
        // needs its own test, and any other ABI such as "x86" ends the whole process through
        // System.exit(0).
        if (!Build.CPU_ABI.contains("armeabi") && !Build.CPU_ABI.contains("arm64-v8a")) {
            LogUtil.debug(TAG, context.getString(R.string.cpunotsupport));
            System.exit(0);
        } else {
            LogUtil.debug(TAG, "CPU  type is  " + Build.CPU_ABI);
            DVBDataManager manager = DVBDataManager.getInstance();
            manager.loadBaseLib();
        }
    }
    
    /**
     * 网络可用时发送前一次JNI崩溃日志
     */
    private void checkJniCrashInfo() {
        // Runs on a new thread so onCreate does not wait for it; when the network is not ok
        // nothing is sent and this code does not retry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.isNetworkOk()) {
                    LogUtil.sendJniCrashLogByMail();
                }
            }
        }).start();
    }
}
