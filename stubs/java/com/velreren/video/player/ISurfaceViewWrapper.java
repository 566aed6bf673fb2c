/* Stand-in for the velreren video SDK (no registry serves it): the surface of the player's view. */
package com.velreren.video.player;

public interface ISurfaceViewWrapper {
}
