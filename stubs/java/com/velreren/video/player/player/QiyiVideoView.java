/* Stand-in for the velreren video SDK (no registry serves it): the view the player draws the video on. */
package com.velreren.video.player.player;

import android.content.Context;
import android.view.SurfaceView;

public class QiyiVideoView extends SurfaceView {
    public QiyiVideoView(Context context) { super(context); }
}
