/* Stand-in for the velreren video SDK (no registry serves it): the player core. */
package com.velreren.video.player.player;

import com.velreren.video.player.controller.PlayerContext;

public class PlayerCore {
    static PlayerContext context;

    public static void setContext(PlayerContext c) { context = c; }
}
