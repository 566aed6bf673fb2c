/*
 * Supplies the environment a hybrid player reads, handed over through IHybridPlayer.setProfile. It
 * covers decoder type and default definition, login and membership, identity strings such as uid,
 * cookie and MAC address, screen and surface settings, behaviour switches and a buffer memory
 * limit.
 */
package com.velreren.video.player.player;

import android.graphics.Rect;

import com.iqiyi.player.nativemediaplayer.Brand;
import com.iqiyi.player.nativemediaplayer.CodecType;
import com.iqiyi.player.nativemediaplayer.MemberType;
import com.velreren.video.player.data.Definition;

public interface IHybridProfile {
    CodecType getDecodeType();
    Definition getDefaultStreamType();
    boolean isLogin();
    MemberType getMemberType();
    String getVrsUuid();
    String getUid();
    String getAppVersion();
    String getClientVersion();
    String getCookie();
    Rect getScreenSize();
    float getVideoViewScale();
    String getMacAddress();
    String getMd5FormatMacAddr();
    int getSurfaceFormat();
    boolean checkBlockingOperation();
    boolean canSeekBeforeStart();
    Brand getNativePlayerBrand();
    boolean shouldSendHeartBeat();
    int getMaxMemorySizeForBuffer();
}
