/* Stand-in for the iQiyi native media player library (no registry serves it): a player brand. */
package com.iqiyi.player.nativemediaplayer;

public class Brand {
}
