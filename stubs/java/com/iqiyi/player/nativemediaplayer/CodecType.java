/* Stand-in for the iQiyi native media player library (no registry serves it): the decoders. */
package com.iqiyi.player.nativemediaplayer;

public enum CodecType {
    SystemPlayer;
}
