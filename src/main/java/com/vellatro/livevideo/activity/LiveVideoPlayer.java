/*
 * Static helpers that hide the differences between the platform MediaPlayer and the vendor
 * MMediaPlayer. getMediaPlayer picks the class from AppData.PLAYER_TYPE, and setPlayerParameter
 * pushes device-specific integer parameters, chosen by Configurations.APK_DID, through
 * setParameter. The setParameter and getParameter wrappers act only on an MMediaPlayer; for any
 * other player they log and return false or null. setSystemProperties and setPlayerType reach
 * hidden platform methods through reflection.
 */
package com.vellatro.livevideo.activity;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.mstar.android.media.MMediaPlayer;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configurations;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * 用于各厂商底层差异接口的适配
 */

public class LiveVideoPlayer {
	/**
	 * Values compared with AppData.PLAYER_TYPE in getMediaPlayer.
	 */
	public static final int COMMON_MEIDA_PLAYER = 1;

	public static final int MSTAR_MEDIA_PLAYER = 2;

	/**
	 * Parameter keys passed to MMediaPlayer.setParameter by setPlayerParameter.
	 */
	public static final int KEY_PARAMETER_SET_SEAMLESS_MODE = 2001;

	public static int KEY_PARAMETER_SET_FAST_START_MODE = 2046;

	public static int MTK_CMPB_PLAYER_TYPE = 6;
	static final String TAG = LiveVideoPlayer.class.getSimpleName();

	/**
	 * 根据底层厂商不同，创建不同的MediaPlayer对象
	 * 
	 * @return
	 */
	public static MediaPlayer getMediaPlayer() {
		MediaPlayer mediaPlayer = null;
		// Any value other than the two constants falls back to the stock player, so a PLAYER_TYPE
		// of 0 yields android.media.MediaPlayer.
		switch (AppData.PLAYER_TYPE) {
		case MSTAR_MEDIA_PLAYER:
			LogUtil.error(TAG, " mediaPlayer type = Mstar MediaPlayer() ");
			mediaPlayer = new MMediaPlayer();
			break;

		case COMMON_MEIDA_PLAYER:
			LogUtil.error(TAG, " mediaPlayer type = MediaPlayer() ");
			mediaPlayer = new android.media.MediaPlayer();
			break;

		default:
			LogUtil.error(TAG, " mediaPlayer type = MediaPlayer() ");
			mediaPlayer = new android.media.MediaPlayer();
			break;
		}
		return mediaPlayer;
	}

	/**
	 * 指定底层对应API接口
	 * 
	 * @param mediaPlayer
	 */

	public static void setPlayerParameter(MediaPlayer mediaPlayer) {

		LogUtil.error(TAG, "Player setParameter APK_DID = " + Configurations.APK_DID);
		// Cases 8, 13 and 9 write 1 under the fast-start key; case 10 first writes 2 under the
		// seamless key, then 1 under fast start; any other id changes nothing. On a stock player
		// every call made here is a logged no-op.
		switch (Configurations.APK_DID) {
		case 8:
			Parcel request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(KEY_PARAMETER_SET_FAST_START_MODE, request, mediaPlayer);
			// Each Parcel is obtained, filled, passed and recycled within its case, so none is
			// reused across calls.
			request.recycle();
			LogUtil.error(TAG, "TCL_MS918 setParameter key = " + KEY_PARAMETER_SET_FAST_START_MODE + " Parcel Value= "
					+ 1);

			break;

		case 13:
			request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(KEY_PARAMETER_SET_FAST_START_MODE, request, mediaPlayer);
			request.recycle();
			LogUtil.error(TAG, "TCL_MS828 setParameter key = " + KEY_PARAMETER_SET_FAST_START_MODE + " Parcel Value= "
					+ 1);

			break;

		case 9:
			request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(KEY_PARAMETER_SET_FAST_START_MODE, request, mediaPlayer);
			request.recycle();
			break;

		case 10:
			Parcel parcel1 = Parcel.obtain();
			parcel1.writeInt(2);
			LiveVideoPlayer.setParameter(KEY_PARAMETER_SET_SEAMLESS_MODE, parcel1, mediaPlayer);
			parcel1.recycle();

			Parcel request2 = Parcel.obtain();
			request2.writeInt(1);
			LiveVideoPlayer.setParameter(KEY_PARAMETER_SET_FAST_START_MODE, request2, mediaPlayer);
			request2.recycle();
			break;

		default:
			break;
		}
	}

	/**
	 * 调用底层不同的setParameter(key, value)接口
	 * 
	 * @param key
	 * @param value
	 * @param mediaPlayer
	 * @return
	 */

	public static boolean setParameter(int key, String value, MediaPlayer mediaPlayer) {
		LogUtil.error(TAG, "MediaPlayer setParameter key = " + key + " value = " + value);
		boolean isSetParameter = false;
		// MMediaPlayer is tested first because getMediaPlayer assigns it to a MediaPlayer
		// variable, which makes it a subclass; the inner check in the else branch only adds a log
		// line.
		if (mediaPlayer instanceof MMediaPlayer) {
			LogUtil.error(TAG, "Mstar MediaPlayer setParameter key = " + key + " value = " + value);
			isSetParameter = ((MMediaPlayer) mediaPlayer).setParameter(key, value);
		} else {
			if (mediaPlayer instanceof MediaPlayer) {
				LogUtil.error(TAG, "mediaPlayer instanceof MediaPlayer setParameter");
			}
			LogUtil.error(TAG, "Common Player not to setParameter ");
		}
		// False for stock players and for a null player, since both instanceof tests fail on null.
		return isSetParameter;
	}

	/**
	 * 调用底层不同的setParameter(key, value)接口
	 * 
	 * @param key
	 * @param request
	 * @param mediaPlayer
	 * @return
	 */

	public static boolean setParameter(int key, Parcel request, MediaPlayer mediaPlayer) {
		// request is dereferenced for logging before any type check, so it must be non-null even
		// for a stock player.
		LogUtil.error(TAG, "MediaPlayer setParameter key = " + key + " Parcel = " + request.toString());
		boolean isSetParameter = false;
		if (mediaPlayer instanceof MMediaPlayer) {
			LogUtil.error(TAG, "Mstar MediaPlayer setParameter key = " + key + " Parcel = " + request.toString());
			isSetParameter = ((MMediaPlayer) mediaPlayer).setParameter(key, request);
		} else {
			if (mediaPlayer instanceof MediaPlayer) {
				LogUtil.error(TAG, "mediaPlayer instanceof MediaPlayer setParameter");
			}
			LogUtil.error(TAG, "Common Player not to setParameter ");
		}
		return isSetParameter;
	}

	/**
	 * 调用底层不同的getParameter(key)接口
	 * 
	 * @param key
	 * @param mediaPlayer
	 * @return
	 */

	public static Parcel getParameter(int key, MediaPlayer mediaPlayer) {
		Parcel parcel = null;
		if (mediaPlayer instanceof MMediaPlayer) {
			LogUtil.error(TAG, "mediaPlayer instanceof MediaPlayer getParameter");
			parcel = ((MMediaPlayer) mediaPlayer).getParcelParameter(key);
		}
		else if (mediaPlayer instanceof MediaPlayer) {
			LogUtil.error(TAG, "mediaPlayer instanceof MediaPlayer getParameter");
		}
		// Null unless the player is an MMediaPlayer.
		return parcel;
	}

	/**
	 * 设置底层所需的系统属性
	 * 
	 * @param key
	 * @param value
	 * @return
	 */

	public static boolean setSystemProperties(String key, String value) {
		LogUtil.debug(TAG, "setSystemProperties key =" + key + " value " + value);
		@SuppressWarnings("rawtypes")
		Class[] paramTypes = new Class[2];
		paramTypes[0] = String.class;
		paramTypes[1] = String.class;
		Object[] parameterList = new Object[2];
		// These copies run before the try, so a null key or value throws NullPointerException to
		// the caller instead of returning false.
		parameterList[0] = new String(key);
		parameterList[1] = new String(value);
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.SystemProperties");
			Object obj = c.newInstance();
			@SuppressWarnings("unchecked")
			java.lang.reflect.Method meth = c.getMethod("set", paramTypes);
			// SystemProperties.set is static, so the created instance serves only as the ignored
			// receiver of invoke; any failure in lookup, instantiation or the call lands in the
			// catch.
			meth.invoke(obj, parameterList);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True only when the property was set without an exception.
		return true;
	}

	/**
	 * setPlayerType只有MTK平台才需要设置，其它平台不需要设置
	 * 
	 * @param medPlayer
	 * @param v
	 * @return
	 */
	public static boolean setPlayerType(MediaPlayer medPlayer, int v) {
		// A null player returns false without any reflection.
		if (medPlayer != null) {
			Object[] paramvalue = new Object[1];
			paramvalue[0] = v;
			try {
				Class c = Class.forName("android.media.MediaPlayer");
				@SuppressWarnings("rawtypes")
				Class[] paramTypes = new Class[1];
				paramTypes[0] = int.class;
				java.lang.reflect.Method meth = c.getMethod("setPlayerType", paramTypes);
				meth.invoke(medPlayer, paramvalue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reached after the attempt whether or not it succeeded, because the catch only prints
			// the exception.
			return true;
		}

		return false;
	}

}
