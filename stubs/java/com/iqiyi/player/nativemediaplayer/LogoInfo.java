/* Stand-in for the iQiyi native media player library (no registry serves it): the logo information. */
package com.iqiyi.player.nativemediaplayer;

public class LogoInfo {
}
