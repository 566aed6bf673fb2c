/* Stand-in for the iQiyi native media player library (no registry serves it): the platforms. */
package com.iqiyi.player.nativemediaplayer;

public enum Platform {
    P_GPhone, P_GPad;
}
