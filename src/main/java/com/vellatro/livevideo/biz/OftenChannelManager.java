/*
 * Tracks how long playback stays on one channel and records viewing statistics for it.
 * updateOftenChannelDB reads the last played program number and the parallel channel name and
 * index lists from DVBAdapter. It keeps the tracked channel name and start time in
 * OftenChannelUtil, and when a span closes it computes the span length, play count and total time.
 * UpdateOftenChannelDBThread then writes those values through OftenChannelDAO, and only after that
 * write has finished does a callback move tracking on to the new channel.
 */
package com.vellatro.livevideo.biz;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.db.dao.OftenChannelDAO;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.OftenChannelUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OftenChannelManager {
	private OftenChannelDAO mOftenChannelService = null;
	private DVBAdapter mDvbAdapter = null;
	private UpdateOftenChannelDBThread mUpdateOftenChannelDBThread = null;
	private List<String> mListChannelName = new ArrayList<>();
	private List<Integer> mListChannelIndex = new ArrayList<>();;
	private OftenChannelManager() {
		mOftenChannelService = OftenChannelDAO.getInstance();
		mDvbAdapter = DVBAdapter.getInstance();
	}

	private static class OftenChannelManagerHold {
		public static final OftenChannelManager INSTANCE = new OftenChannelManager();
	};

	public static OftenChannelManager getInstance() {
		return OftenChannelManagerHold.INSTANCE;
	}

	/**
	 * Passing saveDirectlyFlag true closes the current span even when the channel has not changed.
	 * Example: start 100 and stop 160 give delt 60, which is above 30, so the play number becomes
	 * the stored count plus 1 and the total time becomes the stored time plus sec2min(60).
	 */
	public void updateOftenChannelDB(boolean saveDirectlyFlag) {
		int lastPlayProgramNo = mDvbAdapter.getLastPlayProNo();
		mListChannelName = mDvbAdapter.getChannelNameList();
		mListChannelIndex = mDvbAdapter.getChannelIndexList();
		if (mListChannelName != null && mListChannelName.size() > 0 && mListChannelIndex != null
				&& mListChannelIndex.size() > 0 && lastPlayProgramNo >= 0) {
			// The name list and the index list are parallel, so the position of the program number
			// in the index list selects the name.
			int index = mListChannelIndex.indexOf(lastPlayProgramNo);
			if (index < 0) {
				LogUtil.error("OftenChannelManager", "updateOftenChannelDB index < 0");
				return;
			}
			final String name = mListChannelName.get(index);
			// When no channel is tracked yet, this opens a span on the current channel at the
			// current time.
			if (StrUtil.isNullOrEmpty(OftenChannelUtil.getOftenChannelName())) {
				OftenChannelUtil.setStartTime(StrUtil.getCurrentTime());
				OftenChannelUtil.setOftenChannelName(name);
			}
			if (OftenChannelUtil.getOftenChannelName() != name || saveDirectlyFlag) {
				OftenChannelUtil.setStopTime(StrUtil.getCurrentTime());
				OftenChannelUtil.setDelt(OftenChannelUtil.getStopTime() - OftenChannelUtil.getStartTime());
				// Spans of 30 or less are not written; tracking simply restarts on the new
				// channel.
				if (OftenChannelUtil.getDelt() > 30) {
					OftenChannelUtil.setPlayNumber(
							mOftenChannelService.getNumberByName(OftenChannelUtil.getOftenChannelName())
									+ 1);
					OftenChannelUtil.setAllTime(
							mOftenChannelService.getTimeByName(OftenChannelUtil.getOftenChannelName())
									+ StrUtil.sec2min(OftenChannelUtil.getDelt()));
					mUpdateOftenChannelDBThread = new UpdateOftenChannelDBThread();
					// The callback runs only after the database thread has been joined, so the
					// write reads the old channel name before it is replaced.
					mUpdateOftenChannelDBThread.start(new Runnable() {
						@Override
						public void run() {
							OftenChannelUtil.setStartTime(OftenChannelUtil.getStopTime());
							OftenChannelUtil.setOftenChannelName(name);
						}
					});
				} else {
					OftenChannelUtil.setStartTime(OftenChannelUtil.getStopTime());
					OftenChannelUtil.setOftenChannelName(name);
				}
			}
		}
	}

	public void stopUpdateOftenChannelDBThread() {
		if (mUpdateOftenChannelDBThread != null) {
			mUpdateOftenChannelDBThread.stop();
			mUpdateOftenChannelDBThread = null;
		}
	}

	class UpdateOftenChannelDBThread {

		Thread updateDbThread = null;

		public UpdateOftenChannelDBThread() {
			updateDbThread = new Thread(new Runnable() {
				@Override
				public synchronized void run() {
					Map<String, String> updateMap = new HashMap<>();
					updateMap.put("movie_name", OftenChannelUtil.getOftenChannelName());
					updateMap.put("movie_time", String.valueOf(OftenChannelUtil.getAllTime()));
					updateMap.put("movie_play_number", String.valueOf(OftenChannelUtil.getPlayNumber()));
					updateMap.put("movie_score",
							String.valueOf(OftenChannelUtil.getScorebyArgs(OftenChannelUtil.getPlayNumber(),
									OftenChannelUtil.getAllTime())));
					mOftenChannelService.updateOrInsertOftenChannels(updateMap);
				}
			}, "UpdateOftenWatchDBThread");
		}

		void start() {
			if (updateDbThread != null && updateDbThread.isAlive() == false) {
				updateDbThread.start();
			}
		}

		/**
		 * Blocks the caller in join until the database write ends, then runs the callback on its
		 * own thread; an interrupt during the join skips the callback.
		 */
		void start(Runnable callback) {
			if (updateDbThread != null && updateDbThread.isAlive() == false) {
				updateDbThread.start();
				if (callback != null) {
					try {
						updateDbThread.join();
						new Thread(callback).start();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		void stop() {
			// This only sets the thread's interrupt flag; stopUpdateOftenChannelDBThread then
			// drops the reference.
			if (updateDbThread != null && updateDbThread.isInterrupted() == false) {
				updateDbThread.interrupt();
			}
		}
	};
}
