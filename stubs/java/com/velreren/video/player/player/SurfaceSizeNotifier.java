/* Stand-in for the velreren video SDK (no registry serves it): the notice of the player surface's size. */
package com.velreren.video.player.player;

public class SurfaceSizeNotifier {
    public interface SurfaceSizeListener {
    }
}
