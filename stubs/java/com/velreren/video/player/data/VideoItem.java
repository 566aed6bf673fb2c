/* Stand-in for the velreren video SDK (no registry serves it): a video of the player. */
package com.velreren.video.player.data;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private int videoSource;

    public void setVideoSource(int source) { videoSource = source; }
}
