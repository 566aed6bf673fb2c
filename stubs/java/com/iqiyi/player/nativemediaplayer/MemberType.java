/* Stand-in for the iQiyi native media player library (no registry serves it): a member type. */
package com.iqiyi.player.nativemediaplayer;

public class MemberType {
}
