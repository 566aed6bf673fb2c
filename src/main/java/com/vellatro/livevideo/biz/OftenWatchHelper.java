/*
 * Tracks how long each channel is watched and turns that into a ranking score saved to the
 * database. Each call to updateOftenWatch closes the session begun by the previous call, crediting
 * that channel if it ran over 30 seconds, and then starts timing ChannelHelper's current channel.
 * stopUpdateOftenWatch closes the last session and clears the state, while reset clears it without
 * crediting. The single instance is created lazily through the holder class.
 */
package com.vellatro.livevideo.biz;

import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.utils.LogUtil;

public class OftenWatchHelper {
	private static final String TAG = OftenWatchHelper.class.getSimpleName();
	
	private long timeStamp = -1l;
	private static final int PLAY_TIME_THRESHOLD = 30 * 1000;
	private static final int PLAY_R = 1200;
	private HyChannel currChannel = null;

	private OftenWatchHelper() {
	}

	private static class Holder {
		public static final OftenWatchHelper INSTANCE = new OftenWatchHelper();
	}

	public static OftenWatchHelper getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Example: a 45000 ms session on a channel with playTimes 2 and watchTime 100 gives playTimes
	 * 3, watchTime 145 and score 3*1200+145 = 3745. A 20000 ms session changes nothing. If
	 * ChannelHelper has no current channel, timeStamp and currChannel keep their old values.
	 */
	public void updateOftenWatch() {
		LogUtil.info(TAG, "updateOftenWatch~~~");
		if(timeStamp > 0){
			long tm = System.currentTimeMillis();
			long duration = tm - timeStamp;
			LogUtil.info(TAG, "updateOftenWatch~~~duration = " +duration);
			if(duration > PLAY_TIME_THRESHOLD){
				currChannel.playTimes++;
				currChannel.watchTime += (int)(duration / 1000);
				int score = currChannel.playTimes * PLAY_R + currChannel.watchTime;
				currChannel.score = score;
				saveOftenChannelToDB();
				FragmentUtil.getChannelListFragment().setNeedToReloadList();
			}
		}

		if(ChannelHelper.getInstance().getCurrChannel() != null){
			timeStamp = System.currentTimeMillis();
			currChannel = ChannelHelper.getInstance().getCurrChannel();
		}
	}

	private void saveOftenChannelToDB() {
		LogUtil.info(TAG, "saveOftenChannelToDB~~~");
		HyChannelDAO.getInstance().update(currChannel);
	}

	public void stopUpdateOftenWatch() {
		LogUtil.info(TAG, "stopUpdateOftenWatch~~~");
		updateOftenWatch();
		timeStamp = -1l;
		currChannel = null;
	}

	public void reset() {
		timeStamp = -1l;
		currChannel = null;
	}

}
