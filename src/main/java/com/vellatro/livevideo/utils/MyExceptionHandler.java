/*
 * Logs any uncaught exception with its thread name and full stack trace, then passes it on to the
 * handler that was the default when the singleton was first created.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 记录未捕获的Java异常，再交给系统默认的处理
 */
public class MyExceptionHandler implements UncaughtExceptionHandler {

    private static final String TAG = MyExceptionHandler.class.getSimpleName();

    private static MyExceptionHandler instance;

    private final UncaughtExceptionHandler defaultHandler;

    private MyExceptionHandler(UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /**
     * The context is never used; only the first call creates the instance, and it keeps whatever
     * default handler is set at that moment.
     */
    public static synchronized MyExceptionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MyExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.error(TAG, "uncaughtException in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // With no earlier default handler the exception is only logged, and the thread ends once
        // this method returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
