/* Stand-in for the iQiyi native media player library (no registry serves it): an audio track. */
package com.iqiyi.player.nativemediaplayer;

public class AudioTrackLanguage {
}
