/* Stand-in for the iQiyi native media player library (no registry serves it): the P2P download environment. */
package com.iqiyi.player.nativemediaplayer;

public class P2PEnvironment {
}
