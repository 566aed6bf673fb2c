/* Stand-in for the iQiyi native media player library (no registry serves it): the signed-in user. */
package com.iqiyi.player.nativemediaplayer;

public class UserInfo {
    public String passport_id;
    public String passport_cookie;
    public boolean is_member;
}
