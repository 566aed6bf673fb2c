/* Stand-in for the velreren video SDK (no registry serves it): the player's channel setting. */
package com.velreren.video.player.settings;

public class PlayerSettings {
    private static final PlayerSettings instance = new PlayerSettings();

    public static PlayerSettings getInstance() { return instance; }
    public String getChannel() { return ""; }
}
