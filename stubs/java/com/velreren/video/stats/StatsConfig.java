/* Stand-in for the velreren video SDK (no registry serves it): the player's statistics; they are recorded nowhere. */
package com.velreren.video.stats;

public class StatsConfig {
    public static void setAppKey(String appKey) { }
}
