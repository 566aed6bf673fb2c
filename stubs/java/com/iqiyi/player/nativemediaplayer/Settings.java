/* Stand-in for the iQiyi native media player library (no registry serves it): the player's settings. */
package com.iqiyi.player.nativemediaplayer;

public class Settings {
    public CodecType codec_type;
    public BitStream bitstream;
}
