/* Stand-in for the iQiyi native media player library (no registry serves it): a subtitle language. */
package com.iqiyi.player.nativemediaplayer;

public class SubtitleLanguage {
}
