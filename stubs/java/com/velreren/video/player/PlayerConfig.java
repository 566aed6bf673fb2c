/* Stand-in for the velreren video SDK (no registry serves it): the player's settings of this app. */
package com.velreren.video.player;

import com.velreren.tvapi.type.PlatformType;

public class PlayerConfig {
    private static final PlayerConfig instance = new PlayerConfig();

    public static PlayerConfig getInstance() { return instance; }
    public String getAppVersion() { return ""; }
    public PlatformType getPlatformType() { return PlatformType.NORMAL; }
}
