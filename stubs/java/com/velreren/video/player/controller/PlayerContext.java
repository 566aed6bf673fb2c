/* Stand-in for the velreren video SDK (no registry serves it): the player core's context. */
package com.velreren.video.player.controller;

import android.content.Context;

public class PlayerContext {
    final Context context;

    public PlayerContext(Context context) { this.context = context; }
}
