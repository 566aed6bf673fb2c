/* Stand-in for the velreren video SDK (no registry serves it): the player's screen modes. */
package com.velreren.video.player;

public enum ScreenMode { WINDOWED, FULLSCREEN }
