/* Stand-in for the iQiyi native media player library (no registry serves it): the device and app the player runs on. */
package com.iqiyi.player.nativemediaplayer;

public class Environment {
    public String device_id;
    public String app_version;
    public Platform platform;
    public String model_key;
    public String cupid_user_id;
}
