/* Stand-in for the velreren video SDK (no registry serves it): the SDK's application context holder. */
package com.velreren.video.app;

import android.content.Context;

public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() { return instance; }
    public void init(Context context) { this.context = context; }
    public void release() { context = null; }
}
