/* Stand-in for the velreren video SDK (no registry serves it): the surface of the player's view. */
package com.velreren.video.player;

import com.velreren.video.player.player.QiyiVideoView;

public class SurfaceViewWrapper implements ISurfaceViewWrapper {
    final QiyiVideoView view;

    public SurfaceViewWrapper(QiyiVideoView view) { this.view = view; }
}
