/* Stand-in for the velreren video SDK (no registry serves it): the player's statistics; they are recorded nowhere. */
package com.velreren.video.stats;

import android.content.Context;

public class StatsManager {
    private static final StatsManager instance = new StatsManager();

    public static StatsManager getInstance() { return instance; }
    public static void init(Context context, String uuid, String appVersion, String id) { }
    public static void setChannel(String channel) { }
    public static void start() { }
}
