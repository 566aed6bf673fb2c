/* Stand-in for the iQiyi native media player library (no registry serves it): the error the player reports. */
package com.iqiyi.player.nativemediaplayer;

public class PumaError {
    public int puma_error_code;
}
