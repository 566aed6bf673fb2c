/* Stand-in for the velreren video SDK (no registry serves it): the player's info listener. */
package com.velreren.video.listener;

public interface InfoListener {
}
