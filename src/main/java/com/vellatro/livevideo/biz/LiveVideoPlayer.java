/*
 * Creates the app's media player and applies per-device player settings. getMediaPlayer picks an
 * MStar MMediaPlayer or a plain MediaPlayer from AppData.PLAYER_TYPE. setPlayerParameter then
 * sends Parcel parameters chosen by Configs.APK_DID through setParameter, which acts only when the
 * player is an MMediaPlayer; getParameter reads a Parcel back the same way. The other static
 * helpers set a system property or the player type by reflection, and tune buffers through
 * HiMediaHelper on Hisilicon chips. The class keeps no state between calls.
 */
package com.vellatro.livevideo.biz;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.mstar.android.media.MMediaPlayer;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.utils.LogUtil;

import java.lang.reflect.Method;

public class LiveVideoPlayer {
	
	static final String TAG = LiveVideoPlayer.class.getSimpleName();
	/**
	 * Values compared with AppData.PLAYER_TYPE in getMediaPlayer. Only 2 has its own case, so 1, 6
	 * and any other value all yield a plain MediaPlayer.
	 */
	public static final int COMMON_MEIDA_PLAYER = 1;
	public static final int MSTAR_MEDIA_PLAYER = 2;
	public static final int MTK_CMPB_PLAYER_TYPE = 6;
	
	// MediaPlayer setParameter keys
	public static final int KEY_PARAMETER_SET_SEAMLESS_MODE = 2001;
	public static final int KEY_PARAMETER_SET_FAST_START_MODE = 2046;
	
	/**
	 * Each call builds a new player instance; nothing is cached or reused.
	 */
	public static MediaPlayer getMediaPlayer() {
		MediaPlayer mediaPlayer;
		switch (AppData.PLAYER_TYPE) {
		case COMMON_MEIDA_PLAYER:
			LogUtil.info(TAG, " mediaPlayer type = MediaPlayer() ");
			mediaPlayer = new MediaPlayer();
			break;
		case MSTAR_MEDIA_PLAYER:
			LogUtil.info(TAG, " mediaPlayer type = Mstar MediaPlayer() ");
			mediaPlayer = new MMediaPlayer();
			break;
		default:
			LogUtil.info(TAG, " mediaPlayer type = MediaPlayer() ");
			mediaPlayer = new MediaPlayer();
			break;
		}

		return mediaPlayer;
	}

	/**
	 * Applies the per-device parameters; a device ID without a case gets none. Each case obtains a
	 * Parcel, writes one int, passes it on, and recycles it only after setParameter has returned,
	 * because a recycled Parcel goes back to the pool and must not be read again. setParameter
	 * acts only on MMediaPlayer, so on a plain MediaPlayer these calls just log and return false,
	 * and their results are ignored here.
	 */
	public static void setPlayerParameter(MediaPlayer mediaPlayer) {

		LogUtil.info(TAG, "Player setParameter APK_DID = " + Configs.APK_DID);

		switch (Configs.APK_DID) {
		case Configs.DID.TCL_MS918:
			Parcel request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE,request, mediaPlayer);
			request.recycle();
			LogUtil.info(TAG, "TCL_MS918 setParameter key = " + LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE + " Parcel Value= 1");
			break;
		case Configs.DID.TCL_MS828:
			request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE,request, mediaPlayer);
			request.recycle();
			LogUtil.info(TAG, "TCL_MS828 setParameter key = " + LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE + " Parcel Value= 1");
			break;
		case Configs.DID.HAIEREMMS628:
			request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE,request, mediaPlayer);
			request.recycle();
			break;
		// This device gets two parameters in order, each in its own Parcel: seamless mode (key
		// 2001) with value 2, then fast start (key 2046) with value 1.
		case Configs.DID.CHANGHONG_MS628:
			request = Parcel.obtain();
			request.writeInt(2);
			LiveVideoPlayer.setParameter(LiveVideoPlayer.KEY_PARAMETER_SET_SEAMLESS_MODE,request, mediaPlayer);
			request.recycle();
			
			request = Parcel.obtain();
			request.writeInt(1);
			LiveVideoPlayer.setParameter(LiveVideoPlayer.KEY_PARAMETER_SET_FAST_START_MODE,request, mediaPlayer);
			request.recycle();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the MMediaPlayer's own result for an MStar player. For any other player, including
	 * null, nothing is sent and the result is false.
	 */
	public static boolean setParameter(int key, String value,
			MediaPlayer mediaPlayer) {

		LogUtil.info(TAG, "MediaPlayer setParameter key = " + key + " value = "
				+ value);

		boolean ret;
		
		if (mediaPlayer instanceof MMediaPlayer) {
			LogUtil.info(TAG, "Mstar MediaPlayer setParameter key = " + key + " value = "
					+ value);
			ret = ((MMediaPlayer) mediaPlayer).setParameter(key, value);
		} else {
			// Only logs. Since the parameter is typed MediaPlayer, a non-null player here is
			// always a MediaPlayer, and null skips the log.
			if (mediaPlayer instanceof MediaPlayer) {
				LogUtil.info(TAG, "mediaPlayer instanceof MediaPlayer setParameter");
			}

			LogUtil.info(TAG, "Common Player not to setParameter ");

			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Same dispatch as the String overload, but sends a Parcel. request must be non-null because
	 * it is logged before the type check. The Parcel stays with the caller, which recycles it
	 * afterwards.
	 */
	public static boolean setParameter(int key, Parcel request,
			MediaPlayer mediaPlayer) {

		LogUtil.info(TAG, "MediaPlayer setParameter key = " + key + " Parcel = "
				+ request.toString());

		boolean ret;
		
		if (mediaPlayer instanceof MMediaPlayer) {
			LogUtil.info(TAG, "Mstar MediaPlayer setParameter key = " + key + " Parcel = "
					+ request.toString());
			ret = ((MMediaPlayer) mediaPlayer).setParameter(key, request);
		} else {
			if (mediaPlayer instanceof MediaPlayer) {
				LogUtil.info(TAG, "mediaPlayer instanceof MediaPlayer setParameter");
			}

			LogUtil.info(TAG, "Common Player not to setParameter ");

			ret = false;
		}
		
		return ret;
	}

	/**
	 * Returns the MStar player's Parcel for key, or null for any other player or for null, so
	 * callers must check for null before reading it.
	 */
	public static Parcel getParameter(int key,MediaPlayer mediaPlayer) {
		Parcel reply = null;
		if(mediaPlayer instanceof MMediaPlayer){			
			LogUtil.info(TAG, "mediaPlayer instanceof MMediaPlayer getParameter");
			reply = ((MMediaPlayer) mediaPlayer).getParcelParameter(key);
		}
		else{
			if (mediaPlayer instanceof MediaPlayer) {
				LogUtil.info(TAG, "mediaPlayer instanceof MediaPlayer getParameter");
			}
		}

		return reply;
	}
	
	/**
	 * SystemProperties is reached by reflection because it is not in the public SDK. Any failure
	 * is printed and gives false.
	 */
	public static boolean setSystemProperties(String key, String value){
		
		LogUtil.debug(TAG, "setSystemProperties key =" + key + " value " + value);
		
		Object[] parameterList = new Object[] { new String(key), new String(value) };
		Class<?> cls = null;
		try {
			cls = Class.forName("android.os.SystemProperties");
			Object SystemProperties = cls.newInstance();
			Class[] partypes = new Class[] { String.class, String.class };
			Method meth = cls.getMethod("set", partypes);

			meth.invoke(SystemProperties, parameterList);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Invokes setPlayerType(int) on the player by reflection. The result reflects only whether
	 * medPlayer was non-null; reflective exceptions are printed, not returned.
	 */
	public static boolean setPlayerType(MediaPlayer medPlayer, int value) {
		boolean bRet = false;
		
		if(medPlayer != null) {
			Object[] parameterList = new Object[] { new Integer(value) };
			Class<?> cls = null;
			try {
				cls = Class.forName("android.media.MediaPlayer");
				Class[] partypes = new Class[] { int.class };
				Method meth = cls.getMethod("setPlayerType", partypes);
				meth.invoke(medPlayer, parameterList);
			} catch (Exception e) {
				e.printStackTrace();
			}						
			
			bRet = true;
		}
	
		return bRet;
	}
	
	/**
	 * Does nothing unless HiMediaHelper reports a Hisilicon chip. The player is handed to the
	 * helper only for the two buffer calls and replaced with null afterwards, so the order of
	 * these four calls matters.
	 */
	public static void setHiMediaPlayer(MediaPlayer mp){
		if (HiMediaHelper.isHisiliconChip()) {
			LogUtil.trace(TAG, "chiptype is Hisilicon Chip");
			HiMediaHelper.setMediaPlayer(mp);
			HiMediaHelper.setBufferSize();
			HiMediaHelper.setBufferMaxSize();
			HiMediaHelper.setMediaPlayer(null);
		}
	}

}
