/* Stand-in for the velreren video SDK (no registry serves it): a video of the player, by its album, tv and video ids. */
package com.velreren.video.player.data;

public class SimpleVideoItem extends VideoItem {
    public final String albumId, tvId, vid;
    public final Definition definition;

    public SimpleVideoItem(String albumId, String tvId, String vid, Definition definition) {
        this.albumId = albumId;
        this.tvId = tvId;
        this.vid = vid;
        this.definition = definition;
    }
}
