/* Stand-in for the velreren video SDK (no registry serves it): the video the app asks the player to play. */
package com.velreren.video.player.data;

public interface IPlaybackInfo {
    String getAlbumId();
    String getTvId();
    String getVid();
    Definition getDefinition();
    int getVideoSource();
}
