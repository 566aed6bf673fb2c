/* Stand-in for the velreren video SDK (no registry serves it): ads client; this one has no ads to show. */
package com.velreren.ads;

import com.velreren.video.player.data.IPlaybackInfo;

public class AdInfo {
    public static String toLogString(IPlaybackInfo info) {
        return info == null ? "null" : "{album=" + info.getAlbumId() + ", tv=" + info.getTvId() + ", vid=" + info.getVid() + "}";
    }

    public String getClickThroughUrl() { return ""; }
    public int getAdId() { return 0; }
    public int getDuration() { return 0; }
    public String getUrl() { return ""; }
    public int getType() { return 0; }
    public int getClickThroughType() { return 0; }
}
