/* Stand-in for the iQiyi native media player library (no registry serves it): the video scale. */
package com.iqiyi.player.nativemediaplayer;

public class VideoScale {
}
