/* Stand-in for the velreren video SDK (no registry serves it): the ad count-down the player shows. */
package com.velreren.video.player.project.ui;

public interface ICountDownTimeProvider {
    int getCountDownTime();
}
