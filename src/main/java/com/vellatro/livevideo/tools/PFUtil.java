/*
 * Keeps an in-memory table of program schedules per channel name and refreshes it on a background
 * thread. About once a minute the thread asks the web service for missing schedules, fills gaps
 * with the present and next program read from the DVB layer, and recomputes which program each
 * channel is airing. Schedules are persisted through FileUtil and reloaded at thread start when
 * the stored SharedPreferences timestamp says the server fetch already happened today. All state
 * is static: mapPFToday feeds getNowPFInfo, getNextPFInfo and parseNowAllPF, whose result
 * mapNowAllPFInfo is returned by getNowAllPFInfo. lastParseAllPFTime throttles that reparse and is
 * reset to 0 whenever schedules change, and startPFThread must set context before most methods do
 * anything.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.Time;

import com.vellatro.dvb.CDVB;
import com.vellatro.dvb.Common;
import com.vellatro.livevideo.area.AuthUtil;
import com.vellatro.livevideo.net.IPfInfo;
import com.vellatro.livevideo.net.WebServiceManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PF信息<br>
 * 1.启动PF更新线程startPFThread<br>
 * 2.检查文件中的PF是否时最新的<br>--->读取文件中的PF<br>
 * |<br>
 * 3.检测网络<br>
 * --->向服务器请求PF列表<br>
 * |<br>
 * 4.从DVB读取PF<br>
 * |<br>
 * 5.对PFList排序<br>
 * |<br>
 * 6.保存到文件中<br>
 * |<br>
 * 7.解析当前或者下一个节目<br>
 */
public class PFUtil {
	static final String TAG = "PFUtil";

	/**
	 * Key under which FileUtil stores and reads back the whole mapPFToday, shared by savePFInfo
	 * and readPFInfo.
	 */
	final static String PF_FILE = "pf_file";

	/** 1分钟 */
	final static int DELAY_TIME = 1 * 60 * 1000;

	/**
	 * Time of the last successful server fetch; loaded lazily in isPFTodayUpdated from the stored
	 * "pf_update_time", and replaced in updatePFFromServer only when at least one schedule
	 * arrived.
	 */
	static Time lastUpdatePFDate;

	/**
	 * Channel name to that channel's schedule, kept in ascending start order by addPFInfo and
	 * sortPFList; its own monitor guards most puts and gets, and getPFInfoList hands out the
	 * stored list itself, so callers that append to it change the table.
	 */
	static Map<String, List<PFInfo>> mapPFToday = new HashMap<String, List<PFInfo>>();

	/**
	 * volatile so the worker sees releasePFThread clearing it; the worker loops only while this
	 * still references itself, so nulling or replacing it ends the loop after the current sleep.
	 */
	static volatile Thread pfThread;
	/**
	 * While true the worker keeps looping but only sleeps 10 s per turn; delayBeforeUpdate also
	 * stops early on it.
	 */
	static boolean bPaused = false;
	/**
	 * System-clock millis of the last parse that yielded at least one current program; 0 makes the
	 * next parseNowAllPF or getNowAllPFInfo reparse at once.
	 */
	static long lastParseAllPFTime = 0;
	/**
	 * Set by startPFThread and cleared by releasePFThread; most methods return early while it is
	 * null.
	 */
	static Context context;

	/** 上次更新的频道数量 */
	static int lastUpdateChannelNum = 0;

	// ///life time//////////////////////////////////////////////////
	static public void startPFThread(Context ct) {
		// The context must be set before the thread starts, since readPFInfo and every update step
		// depend on it. A second call while the thread exists only resets the pause flag, which is
		// how a paused worker is resumed.
		context = ct;
		bPaused = false;
		Common.Logv(TAG, "startPFThread: PFThread start");
		if (pfThread == null) {
			pfThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Any exception escaping a step ends the thread; the catch below clears
					// pfThread so a later startPFThread can create a fresh one.
					try {
						// 检测是否需要从文件中读取
						if (isPFTodayUpdated()) {
							// When today's server fetch is already recorded, the saved schedules
							// are loaded first so the loop can skip refetching them.
							readPFInfo();
						}

						// 从服务器更新 从DVB更新 解析当前节目
						while (pfThread == Thread.currentThread()) {
							// Without a key from AuthUtil no request can be made, so the worker
							// waits in 10 s steps, just as when paused.
							if (bPaused || AuthUtil.getApik() == null) {
								SystemClock.sleep(10000);
								continue;
							}
							// Order matters: server data lands first, DVB then fills channels
							// still lacking a schedule or a current program, and parseNowAllPF
							// reads the merged table.
							updatePFFromServer();
							updatePFFromDVB();

							// Runs at most once per DELAY_TIME on its own throttle; updates that
							// reset lastParseAllPFTime let it parse this turn.
							parseNowAllPF();

							// delay
							SystemClock.sleep(DELAY_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Common.Loge(TAG, "PFThread run exception!!");
						// The check keeps a dying old thread from clearing a newer one started
						// after a release.
						if (pfThread == Thread.currentThread()) {
							pfThread = null;
						}
					}
				}
			});
			pfThread.start();
		}
	}

	static public void pausePFThread() {
		Common.Logv(TAG, "pausePFThread: PFThread pause");
		// Pausing does not stop the thread; the loop keeps turning and skips the update steps.
		bPaused = true;
	}

	static public void releasePFThread() {
		Common.Logv(TAG, "releasePFThread: PFThread stop");
		bPaused = false;
		// Clearing pfThread ends the running loop and lets the next startPFThread create a new
		// thread.
		pfThread = null;
		// Clearing context makes the public getters return null until the next start.
		context = null;

		// Only the schedule table is emptied; mapNowAllPFInfo and mapLastAllPFInfo keep their
		// entries.
		synchronized (mapPFToday) {
			mapPFToday.clear();
		}
	};

	// ///end life time//////////////////////////////////////////////////
	/**
	 * 获取当前时间
	 * 
	 * @return 时间毫秒数（自1970算起）
	 */
	private static long getTimeNow() {
		// Uses the system clock, unlike getNowPFInfo and getNextPFInfo, which use DVB time; here
		// it only times the reparse throttle.
		Time timeNow = new Time();
		timeNow.setToNow();

		return timeNow.toMillis(true);
	}

	/**
	 * 添加pfInfo到pfList中，并以开始时间排序
	 * 
	 * @param pfInfo
	 * @param channelName
	 */
	public static void addPFInfo(PFInfo pfInfo, String channelName) {
		if (channelName == null || pfInfo == null) {
			Common.Loge(TAG, "addPFInfo: channel or pfInfo is null");
			return;
		}

		// A channel with no entry yet gets a new list, which is put into the map below.
		List<PFInfo> pfList = getPFInfoList(channelName);
		if (pfList == null) {
			Common.Loge(TAG, "addPFInfo: pfInfoList is null");
			pfList = new ArrayList<PFInfo>();
		}

		// Sorting after each add keeps the list in start order via PFInfo's own ordering, which
		// getNextPFInfo's index walk depends on.
		try {
			pfList.add(pfInfo);
			// 按起始时间排序
			Collections.sort(pfList);

			// 如果原来的列表不存在 先保存到map列表中去
			synchronized (mapPFToday) {
				// Putting the same list again is harmless for an existing channel and registers a
				// new one.
				mapPFToday.put(channelName, pfList);
			}

			// 需要重新解析所有pf
			lastParseAllPFTime = 0;
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "addPFInfo Exception");
		}
	}

	/**
	 * 获取某个频道的pf列表
	 * 
	 * @param channelName
	 *            频道名
	 * @return 不存在放回 null ！！
	 */
	public static List<PFInfo> getPFInfoList(String channelName) {
		if (channelName == null) {
			Common.Loge(TAG, "getPFInfoList: channel is null");
			return null;
		}
		if (mapPFToday == null) {
			Common.Loge(TAG, "getPFInfoList: mapPFToday is null!!");
			return null;
		}

		List<PFInfo> pfInfoList = null;
		try {
			synchronized (mapPFToday) {
				pfInfoList = mapPFToday.get(channelName);
			}
			if (pfInfoList == null) {
				Common.Loge(TAG, "getPFInfoList: " + channelName
						+ "'s pfList is null,please check!!");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "getPFInfoList: mapPFToday get exception");
		}

		return pfInfoList;
	}

	/**
	 * 获取当前播放的节目
	 * 
	 * @param channelName
	 *            频道名称
	 * @return 不存在返回 null ！！
	 */
	public static PFInfo getNowPFInfo(String channelName) {
		if (channelName == null) {
			Common.Loge(TAG, "getNowPFInfo: channel is null, please check!!");
			return null;
		}
		List<PFInfo> pfList = getPFInfoList(channelName);
		if (pfList == null || pfList.size() == 0) {
			Common.Loge(TAG,
					"getNowPFInfo: pfList or now is null or size is 0, please check!!");
			return null;
		}

		if (context == null) {
			Common.Loge(TAG, "getNowPFInfo: context is null, please check!!");
			return null;
		}

		// 取DVB当前时间
		try {
			// The current time is taken from DVB, so the match follows the broadcast clock rather
			// than the device clock.
			Time timeNow = CDVB.getInstance(context).getTime();
			if (timeNow == null) {
				Common.Loge(TAG, "getNowPFInfo: timeNow is null!");
				return null;
			}
			long nowMillis = timeNow.toMillis(true);

			// The scan needs no ordering. The window is open at the start and closed at the end:
			// for a program 10:00–11:00, exactly 10:00 is not matched while 11:00 is, and
			// overlapping entries yield the first match.
			for (PFInfo pfInfo : pfList) {
				if (pfInfo.start < nowMillis && pfInfo.end >= nowMillis) {
					return pfInfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "getNowPFInfo pfInfo get execption!!");
		}
		return null;
	}

	/**
	 * 获取下一个播放的节目
	 * 
	 * @param channelName
	 *            频道名称
	 * @return 不存在返回 null ！！
	 */
	public static PFInfo getNextPFInfo(String channelName) {
		if (channelName == null) {
			Common.Loge(TAG, "getNextPFInfo: channel is null, please check!!");
			return null;
		}
		List<PFInfo> pfList = getPFInfoList(channelName);
		if (pfList == null || pfList.size() == 0) {
			Common.Loge(TAG,
					"getNextPFInfo: pfList or now is null or size is 0, please check!!");
			return null;
		}

		if (context == null) {
			Common.Loge(TAG, "getNextPFInfo: context is null, please check!!");
			return null;
		}

		// 取DVB当前时间
		try {
			Time timeNow = CDVB.getInstance(context).getTime();
			if (timeNow == null) {
				Common.Loge(TAG, "getNextPFInfo: timeNow is null!");
				return null;
			}
			long nowMillis = timeNow.toMillis(true);

			// i ends as the index just after the current program: for a list of three with the
			// current one at index 1, i becomes 2 and entry 2 is examined. With no current program
			// the loop runs out, i equals the size, and "no next" is logged.
			int i = 0;
			for (PFInfo pfInfo : pfList) {
				if (pfInfo.start < nowMillis && pfInfo.end >= nowMillis) {
					i++;
					break;
				}
				i++;
			}

			if (i < pfList.size()) {
				// 获取下一个pfInfo
				PFInfo pfInfo = pfList.get(i);
				// The candidate is rejected if it started before now or has no positive length;
				// picking it by index relies on the list being in start order.
				if (pfInfo == null || pfInfo.start < nowMillis
						|| pfInfo.end <= pfInfo.start) {
					Common.Loge(TAG, "getNextPFInfo: pfInfo time is invalide");
				} else {
					return pfInfo;
				}
			} else {
				Common.Loge(TAG, "getNextPFInfo: no next pfInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "getNextPFInfo pfInfo get Execption!!!");
		}
		return null;
	}

	/**
	 * 当前播放的节目MAP<br>
	 * < 频道名称 , PFInfo 节目>
	 */
	static Map<String, PFInfo> mapNowAllPFInfo = new HashMap<String, PFInfo>();

	/**
	 * 上次的当前节目列表（昨天的）
	 */
	static Map<String, PFInfo> mapLastAllPFInfo = new HashMap<String, PFInfo>();

	/**
	 * 解析所有的频道所播放的节目
	 */
	private static void parseNowAllPF() {
		if (context == null) {
			Common.Loge(TAG, "parseAllPFForNow: context is null!");
			return;
		}

		CDVB cdvb = CDVB.getInstance(context);
		Time now = cdvb.getTime();
		// Returns without parsing when DVB time is unavailable, when it reports year 1980, or when
		// no schedules are loaded.
		if (mapPFToday == null || now == null || mapPFToday.size() == 0
				|| now.year == 1980) {
			Common.Loge(TAG, "parseNowAllPF: mapPFToday or now is null!!");
			return;
		}

		// Only channels in the DVB's current channel list are parsed; channels not listed keep
		// whatever entry they already have.
		List<String> channelList = cdvb.updateChannelList();
		if (channelList == null || channelList.size() == 0) {
			Common.Loge(TAG,
					"parseNowAllPF: channelList is NULL or size is ZERO!!");
			return;
		}

		// Throttle: with DELAY_TIME of 60 000 ms and a last parse at t, the loop runs only from t
		// + 60 000 on, and a value of 0 passes for any current time.
		if (lastParseAllPFTime + DELAY_TIME <= getTimeNow()) {
			for (String channelName : channelList) {
				List<PFInfo> pfInfoList = getPFInfoList(channelName);
				if (pfInfoList != null) {
					PFInfo pfInfo = getNowPFInfo(channelName);
					// 存放map并以频道名称保存，方便查找
					if (pfInfo != null && mapNowAllPFInfo != null) {
						// A failing put aborts the whole pass and leaves lastParseAllPFTime
						// unchanged, so the next call retries.
						try {
							synchronized (mapNowAllPFInfo) {
								mapNowAllPFInfo.put(channelName, pfInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Common.Loge(TAG,
									"parseNowAllPF: mapNowPFInfo put execption !!!");
							return;
						}
					} else {
						/**
						 * 如果没有当前节目 也没有正确的节目表，那么从上次的当前节目取，只有两个小时内的
						 */
						if ((mapLastAllPFInfo != null)
								&& (mapLastAllPFInfo.size() > 0)) {

							// Fallback for a channel whose schedule has no current entry: the
							// final program recorded in mapLastAllPFInfo is reused if it started
							// before now and less than two hours ago, so one that started at 23:30
							// stays current until 01:30.
							PFInfo pfInfoLast = mapLastAllPFInfo
									.get(channelName);

							Time nextday = new Time();
							if (pfInfoLast != null) {
								nextday.set(pfInfoLast.start + 2 * 60 * 60
										* 1000);
								if (pfInfoLast.getStartTime().before(now)
										&& nextday.after(now)) {
									Common.Logv(
											TAG,
											"parseNowAllPF: get PFInfo from mapLastAllPFInfo "
													+ pfInfoLast.toString());
									synchronized (mapNowAllPFInfo) {
										mapNowAllPFInfo.put(channelName,
												pfInfoLast);
									}
									continue;
								}
							}
						}

						// 移除这种频道
						synchronized (mapNowAllPFInfo) {
							// Otherwise the channel is dropped, so callers never get a program for
							// it that did not pass these checks.
							mapNowAllPFInfo.remove(channelName);
						}
						Common.Loge(TAG, "parseNowAllPF: " + channelName
								+ "'s NowPFInfo is null");
					}
				} else {
					// A channel with no schedule at all is dropped the same way.
					synchronized (mapNowAllPFInfo) {
						mapNowAllPFInfo.remove(channelName);
					}
					Common.Loge(TAG, "parseAllPFForNow: " + channelName
							+ "'s channelList is null");
				}
			} // for

			// 解析到节目后，才刷新时间
			if (mapNowAllPFInfo.size() > 0) {
				// When no channel produced a program the timestamp stays as it was, so the next
				// call parses again instead of waiting a minute.
				lastParseAllPFTime = getTimeNow();
			}
		} else {
			Common.Logv(TAG,
					"parseNowAllPF: lastParseAllPFTime is in DELAY_TIME,no need update!!");
		}
	}

	/**
	 * 解析昨天的当前的播放节目MAP
	 */
	private static void parseLastAllPF() {
		if (mapPFToday == null || mapPFToday.size() == 0) {
			Common.Loge(TAG,
					"parseLastAllPF: mapPFToday is null or size is 0!");
			return;
		}

		for (String channel : mapPFToday.keySet()) {
			Common.Logv(TAG, "parseLastAllPF: channel = " + channel);
			List<PFInfo> pfList = getPFInfoList(channel);
			if (pfList == null || pfList.size() == 0) {
				Common.Loge(TAG,
						"parseLastAllPF: pfInfoList is null or size is 0！");
				continue;
			}

			// Takes the last entry, which is the latest start when the list is sorted; entries
			// already in mapLastAllPFInfo for channels absent from the table are left as they are.
			PFInfo pfInfo = pfList.get(pfList.size() - 1);
			mapLastAllPFInfo.put(channel, pfInfo);
			Common.Logv(TAG, "parseLastAllPF: channel = " + channel + " "
					+ pfInfo.toString());
		}
	}

	/**
	 * 获取所有的当前节目表,如果时间超过一定的值，需要重新解析map
	 * 
	 * @return 不存在返回 null ！！
	 */
	public static Map<String, PFInfo> getNowAllPFInfo() {
		if (mapPFToday == null) {
			Common.Loge(TAG, "getNowAllPFInfo: mapPFToday or now is null!!");
			return null;
		}
		// 如果超过所档时间，就需要重新解析map
		if (lastParseAllPFTime + DELAY_TIME < getTimeNow()) {
			Common.Logv(TAG,
					"getNowAllPFInfo lastParseAllPFTime is out of date, start update again");
			try {
				// Parse errors give null here instead of propagating to the caller.
				parseNowAllPF();
			} catch (Exception e) {
				Common.Loge(TAG, "getNowAllPFInfo: Exception!");
				return null;
			}
		} else {
			Common.Logv(TAG, "getNowAllPFInfo lastParseAllPFTime is in time!");
		}
		// The field itself is returned, so later reparses show through to callers holding it.
		return mapNowAllPFInfo;
	}

	/**
	 * 保存程序单
	 */
	private static void savePFInfo() {
		Common.Logv(TAG, "savePFInfo: start");
		if (context == null) {
			Common.Loge(TAG, "savePFInfo: context is null,pf can not be saved");
			return;
		}

		try {
			FileUtil fileUtil = new FileUtil(context);
			// The whole table is handed to FileUtil in one piece under PF_FILE; the next
			// readPFInfo replaces the table with what it reads back.
			fileUtil.save(PF_FILE, mapPFToday);
			Common.Logv(TAG, "savePFInfo: saved end");
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "savePFInfo: Exception ");
		}
	}

	/******************************************** 程序单 end *********************************/

	/**
	 * 读取昨天的PF列表
	 */
	private static void readPFInfo() {
		Common.Logv(TAG, "readPFInfo: start");
		if (context == null) {
			Common.Loge(TAG, "readPFInfo: context is null,pf can not be read");
			return;
		}

		try {
			FileUtil fileUtil = new FileUtil(context);
			// The stored object is cast back to the table type without a check.
			Map<String, List<PFInfo>> mapPFTmpih = (Map<String, List<PFInfo>>) fileUtil
					.readObject(PF_FILE);
			if (mapPFTmpih != null) {
				// The table is cleared only when a map was read, so a missing file leaves the
				// current schedules untouched.
				mapPFToday.clear();
				Common.Loge(TAG, "readPFInfo: lastUpdateChannelNum = "
						+ mapPFTmpih.size());
				mapPFToday.putAll(mapPFTmpih);
				// Recording the loaded channel count lets updatePFFromServer skip the fetch unless
				// the DVB list has grown beyond it.
				lastUpdateChannelNum = mapPFToday.size();
				// 解析最后的节目单
				if (lastUpdateChannelNum > 0) {
					// Fills mapLastAllPFInfo with each channel's final entry, used by
					// parseNowAllPF's fallback and by the gap fill after a fetch.
					parseLastAllPF();
				}
				Common.Logv(TAG, "readPFInfo: end");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "readPFInfo: Exception ");
		}
	}

	/**
	 * 将PF更新时间保存到文件中
	 * 
	 * @param time
	 *            Time 最后更新的时间
	 */
	private static void saveUpdateDate(Time time) {
		if (time == null) {
			Common.Loge(TAG, "saveUpdateDate: time is null ");
		}
		if (context == null) {
			return;
		}
		// Same preferences name and key that isPFTodayUpdated reads back.
		SharedPreferences share = context.getSharedPreferences("icast", 0);
		SharedPreferences.Editor editor = share.edit();

		editor.putLong("pf_update_time", time.toMillis(true));
		// apply writes asynchronously; the running thread checks the in-memory lastUpdatePFDate
		// afterwards, not the stored value.
		editor.apply();
	}

	/**
	 * 判断当天的的节目单是否正确<br>
	 * 
	 * @return true 最后一个节目在当天的节目单内的超过一半，说明是正确的
	 */
	private static boolean isTodayPFInfoValide() {
		// Counts channels whose final program starts strictly between today 00:00:00 and 23:59:59
		// by the system clock, to judge whether the loaded schedules belong to today.
		boolean result = false;

		int numValide = 0;
		// 今天的00：00：00
		Time time0 = new Time();
		time0.setToNow();
		time0.hour = 0;
		time0.minute = 0;
		time0.second = 0;
		// 今天的23：59：59
		Time time24 = new Time();
		time24.setToNow();
		time24.hour = 23;
		time24.minute = 59;
		time24.second = 59;

		if (mapLastAllPFInfo != null && mapLastAllPFInfo.size() > 0) {
			for (String channel : mapLastAllPFInfo.keySet()) {
				PFInfo pfInfo = mapLastAllPFInfo.get(channel);
				Time lastTime = pfInfo.getStartTime();
				if (lastTime == null) {
					continue;
				}
				if (lastTime.after(time0) && lastTime.before(time24)) {
					numValide++;
				}
			}

			Common.Logv(TAG, "isTodayPFInfoValide: numValide = " + numValide
					+ " mapLastAllPFInfo.size = " + mapLastAllPFInfo.size());

			// Integer halving: with 5 channels, 5 / 2 = 2, so two matching channels suffice; an
			// empty map gives false.
			if (numValide >= (mapLastAllPFInfo.size() / 2)) {
				result = true;
				Common.Logv(TAG, "isTodayPFInfoValide: return true");
			}
		}
		return result;
	}

	/**
	 * 判断服务器PF今天是否已经更新不需要更新了
	 * <p>
	 * 如果当前系统时间的今天零点，大于上次更新的日期，表示今天节目还没有更新，需要更新
	 * 
	 * @return true 今天已经更新了
	 */
	private static boolean isPFTodayUpdated() {
		boolean result = false;

		// 读取上次更新时间
		if (lastUpdatePFDate == null) {
			// Loaded only once per process; later values come from updatePFFromServer assigning a
			// new Time.
			lastUpdatePFDate = new Time();
			if (context != null) {
				SharedPreferences share = context.getSharedPreferences(
						"icast", 0);
				// The default of 0 sets the epoch, which never falls inside today, so a first run
				// does not skip the server fetch.
				long date = share.getLong("pf_update_time", 0);
				lastUpdatePFDate.set(date);
			}
		}

		// 今天的00：00：00
		Time time24 = new Time();
		{
			// Despite its name, time24 holds today's 00:00:00, and time0 below holds 23:59:59; the
			// check below needs the stored date strictly between them.
			time24.setToNow();
			time24.hour = 0;
			time24.minute = 0;
			time24.second = 0;
			Common.Logv(TAG, "day0 is " + time24.format2445());
		}

		// 今天的23：59：59
		Time time0 = new Time();
		{
			time0.setToNow();
			time0.hour = 23;
			time0.minute = 59;
			time0.second = 59;
			Common.Logv(TAG, "day24 is " + time0.format2445());
		}

		// 检查是否是今天
		if (lastUpdatePFDate.after(time24) && lastUpdatePFDate.before(time0)) {
			Common.Logv(TAG,
					"isPFTodayUpdated: lastUpdatePFDate is today(system time)!!");
			result = true;
		} else {
			Common.Logv(TAG, "isPFTodayUpdated: return false");
		}
		return result;
	}

	/**
	 * 准备更新前休眠随机数的分钟 <br>
	 * 只在00:00——00:31之间添加延时，延时期间从DVB更新<br>
	 */
	private static void delayBeforeUpdate() {
		Common.Logv(TAG, "delayBeforeUpdate: start");
		// No delay when the table holds fewer channels than the last fetch covered, so the missing
		// data is fetched at once.
		if (mapPFToday == null || mapPFToday.size() < lastUpdateChannelNum) {
			Common.Logv(TAG, "delayBeforeUpdate: end");
			return;
		}

		Time timeNow = new Time();
		timeNow.setToNow();
		Common.Logv(TAG, "delayBeforeUpdate: time now is " + timeNow.format2445());
		// Continues only from 00:00 to 00:31 system time, that is hour 0 with minute at most 31.
		if (timeNow.hour >= 1 || timeNow.minute > 31) {
			Common.Logv(TAG, "delayBeforeUpdate: end");
			return;
		}

		// Math.random() lies in [0, 1), so 30 times it truncates to 0–29, and the delay is 1 to 30
		// whole minutes.
		int delayRandom = 1 + (int) (30 * Math.random());
		while (delayRandom > 0) {
			Common.Logv(TAG, "delayBeforeUpdate: delayRandom = " + delayRandom);
			delayRandom--;
			// Each minute slept ends with a pause check and a DVB refresh, so current programs
			// keep coming in while the server request waits.
			SystemClock.sleep(60 * 1000);
			if (bPaused) {
				Common.Logv(TAG, "delayBeforeUpdate: return");
				return;
			}
			Common.Logv(TAG, "delayBeforeUpdate: updatePFFromDVB");
			updatePFFromDVB(); // 趁机更新
		} // while

		Common.Logv(TAG, "delayBeforeUpdate: end");
	}

	/**
	 * 获取某个频道的节目表到Log
	 * 
	 * @param channelName
	 *            频道名称
	 */
	public static void printPF(String channelName) {
		if (mapPFToday == null) {
			Common.Loge(TAG, "printPF: mapPFToday is null!!");
			return;
		}
		if (channelName == null) {
			Common.Loge(TAG, "printPF: channel param is null,please check!!");
			return;
		}

		try {
			// Reads without the map's lock, unlike getPFInfoList.
			List<PFInfo> pfList = mapPFToday.get(channelName);
			if (pfList == null || pfList.size() == 0) {
				Common.Loge(TAG, "printPF: " + channelName
						+ "'s pfList is null,please check!!");
				return;
			}
			Common.Loge(TAG, "printPF: channel = " + channelName
					+ "  pfList size = " + pfList.size());
			for (PFInfo pfInfo : pfList) {
				Common.Logv(TAG, "printPF pfInfo:" + pfInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "printPF mapPFToday get execption!");
		}
	}

	/**
	 * 打印所有有效的频道节目表到Log
	 */
	static void printAllPF() {
		if (mapPFToday == null) {
			Common.Loge(TAG, "printAllPF: mapPFToday is null!!");
			return;
		}
		if (context == null) {
			Common.Loge(TAG, "printAllPF: context is null!!");
			return;
		}

		try {
			// Prints in DVB channel order, so channels in the table but not in that list are not
			// printed.
			List<String> channelList = CDVB.getInstance(context)
					.updateChannelList();
			if (channelList == null || channelList.size() == 0) {
				Common.Loge(TAG,
						"printAllPF: channelList is NULL or size is ZERO!!");
				return;
			}

			Common.Loge(TAG, "printAllPF: mapPFToday size = "
					+ mapPFToday.size());
			for (String channelName : channelList) {
				printPF(channelName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "printAllPF mapPFToday get execption!");
		}
	}

	/**
	 * 对存放数据的MAP中的每个PF的节目表按照开始的时间进行排序<br>
	 * 小-大
	 */
	private static void sortPFList() {
		if (context == null) {
			Common.Loge(TAG, "sortPfList: context is NULL!!");
			return;
		}

		CDVB cdvb = CDVB.getInstance(context);
		List<String> channelList = cdvb.updateChannelList();
		if (channelList == null || channelList.size() == 0) {
			Common.Loge(TAG, "sortPfList: channelList is NULL or size is ZERO!!");
			return;
		}

		for (String channelName : channelList) {
			// Each channel is sorted under the map's lock; channels outside the DVB list stay as
			// they are.
			synchronized (mapPFToday) {
				List<PFInfo> pfList = mapPFToday.get(channelName);
				if (pfList != null) {
					Collections.sort(mapPFToday.get(channelName));
				}
			}
		}
	}

	/**
	 * 更新PF信息到MAP列表中<br>
	 * 网络只取今天的 mapPFToday<br>
	 * 如果今天已经取过了，就不再取，除非有新频道
	 */
	private static void updatePFFromServer() {
		if (context == null || !Common.detectNetwork(context)) {
			Common.Loge(TAG, "updatePFFromServer: Network is not OK!!");
			return;
		}

		CDVB cdvb = CDVB.getInstance(context);
		List<String> channelList = cdvb.updateChannelList();

		// 节目表今天已经更新过并且是正确的
		if (isPFTodayUpdated() && isTodayPFInfoValide()) {
			// The fetch is skipped only when today's fetch is recorded, at least half the
			// channels' final programs fall on today, and the DVB list is no longer than at the
			// last fetch; a null channel list falls through to the checks below.
			Common.Logv(TAG, "updatePFFromServer: lastUpdatePFDate is "
					+ lastUpdatePFDate.format2445());
			// 已经更新了不需要更新了
			if ((channelList != null && mapPFToday != null)) {
				if (channelList.size() <= lastUpdateChannelNum) {
					Common.Logv(TAG,
							"updatePFFromServer: PF has updated for today and has no new channels!!");
					return;
				}
				Common.Logv(TAG, "lastUpdateChannelNum = "
						+ lastUpdateChannelNum + " channelList.size = "
						+ channelList.size());
				Common.Logv(TAG,
						"updatePFFromServer: PF has updated for today BUT has new channels!!");
			}
		}

		HashMap<String, String> httpData = new HashMap<String, String>();
		int updatePFNum = 0;

		// 检测apik，没有就不发送
		String apik = AuthUtil.getApikWait(10000);
		// Waits up to 10 000 ms for the key; a missing or empty key ends this round without a
		// request.
		if (StrUtil.isNullOrEmpty(apik)) {
			Common.Loge(TAG, "updatePFFromServer apik is null");
			return;
		}

		if (channelList != null && channelList.size() > 0) {
			// May block up to 30 minutes just after midnight, refreshing from DVB meanwhile.
			delayBeforeUpdate(); // 先延时

			// 向服务器问需要的节目单
			int channelNum = channelList.size();
			Common.Logv(TAG, "updatePFFromServer channelList size = "
					+ channelNum);
			// Up to 10 channels that need data go into each request.
			int channelCount = 10; // 每次发10个申请
			for (int i = 0; i < channelNum;) {
				int j = 0;
				String channelParam = ""; // 每个参数组成的字符串
				// j counts only channels added to the batch while i advances over every channel,
				// so one batch may scan past many skipped channels; with 25 channels of which 12
				// need data, requests go out until i reaches 25.
				while (j < channelCount && i < channelNum) {
					String channel = channelList.get(i);
					List<PFInfo> pfList = getPFInfoList(channel);
					PFInfo pfInfo = getNowPFInfo(channel);

					// A channel is requested when it has no schedule, no current program, or two
					// entries or fewer, which is as many as updatePFFromDVB alone supplies.
					if (pfInfo == null || pfList == null || pfList.size() <= 2) {
						// channelParam is a comma-separated list with a trailing comma, such as
						// "A,B,".
						channelParam += (channel + ",");
						j++;
					} else {
						Common.Logv(TAG, "updatePFFromServer: channel "
								+ channel + " has pf list,no need update!");
					}

					i++;
				}
				Common.Logv(TAG, "updatePFFromServer: channelParam = "
						+ channelParam);

				httpData.clear();
				httpData.put("apik", apik);
				httpData.put("cn", channelParam);

				// The request goes through WebServiceManage with service code 27, and
				// IPfInfo.parsePFInfo turns the reply text into a channel-to-schedule map.
				String pfInfoContent = WebServiceManage.get(httpData, 27);
				Map<String, List<PFInfo>> tsmapPFInfList = IPfInfo.parsePFInfo(pfInfoContent);
				// An empty or unparsable reply skips to the next batch, leaving those channels
				// unchanged.
				if (tsmapPFInfList == null || tsmapPFInfList.size() <= 0) {
					continue;
				}

				updatePFNum += tsmapPFInfList.size();
				synchronized (mapPFToday) {
					// putAll replaces each returned channel's whole list, dropping any DVB entries
					// collected for it before.
					mapPFToday.putAll(tsmapPFInfList);
				}
			}
		}

				// 更新结束
			if (updatePFNum > 0) {
				// updatePFNum above zero implies channelList was non-null and non-empty, which the
				// size read below relies on.
				Common.Loge(TAG, "updatePFFromServer: updatePFNum = "
						+ updatePFNum);

				// Recording the channel count and date here makes today's fetch count as done even
				// if some batches returned nothing.
				lastUpdateChannelNum = channelList.size();
				// Forces the next parseNowAllPF to run.
				lastParseAllPFTime = 0;
				lastUpdatePFDate = new Time();
				lastUpdatePFDate.setToNow();
				// 更新成功后 才保存更新成功的日期
				saveUpdateDate(lastUpdatePFDate);

				if (mapPFToday.size() > 0) {
					// 对每个频道的节目按照开始时间的顺序排序，从小到大排序
					sortPFList();

					// Gap fill: where a channel's recorded final program started before today's
					// first entry, its end is moved to that first start and it is put at the head,
					// so 23:30 ahead of a 06:00 first entry becomes 23:30–06:00.
					if ((mapLastAllPFInfo != null)
							&& (mapLastAllPFInfo.size() > 0)) {
						for (String channelName : mapLastAllPFInfo.keySet()) {
							PFInfo pfInfoLast = mapLastAllPFInfo
									.get(channelName);

							if (pfInfoLast != null) {
								List<PFInfo> pfInfoList = getPFInfoList(channelName);
								if (pfInfoList != null && pfInfoList.size() > 0) {

									// 获取第一个
									PFInfo pfInfoToadyFirst = pfInfoList.get(0);

									Common.Logv(TAG,
											"updatePFFromServer: "
													+ channelName);
									Common.Logv(
											TAG,
											"updatePFFromServer: yesterday last pf "
													+ pfInfoLast);
									Common.Logv(TAG,
											"updatePFFromServer: today first pf "
													+ pfInfoToadyFirst);

									// 今天第一个节目时间缺漏，加入昨天最后的节目单
									if (pfInfoLast.getStartTime().before(
											pfInfoToadyFirst.getStartTime())) {
										// This changes the same object held in mapLastAllPFInfo.
										pfInfoLast.end = pfInfoToadyFirst.start;
										// Inserting at index 0 keeps start order because this
										// entry starts before the first one. parseLastAllPF then
										// refreshes the final entries from the updated table, and
										// savePFInfo writes it to file.
										pfInfoList.add(0, pfInfoLast);
										Common.Logv(TAG,
												"updatePFFromServer: add yesterday last pfInfo "
														+ pfInfoLast);
									}
								}
							}
						}
					}

					// 获取最后一个节目信息
					parseLastAllPF();

					// 将节目单保存到文件中
					savePFInfo();
				}
			}
	}

	/**
	 * 节目单从DVB获取 仅取当前和下一个节目<br>
	 * 只向channelList中的频道名称获取<br>
	 * 如果没有频道列表返回<br>
	 * <br>
	 */
	private static void updatePFFromDVB() {
		if (mapPFToday == null) {
			Common.Loge(TAG, "updatePFFromDVB mapPFToday is null!");
			return;
		}
		if (context == null) {
			Common.Loge(TAG, "updatePFFromDVB: context is null!!");
			return;
		}

		Common.Logv(TAG, "updatePFFromDVB start");

		// 原来的PF频道数
		int preChannelNum = mapPFToday.size();

		// 从CDVB去频道列表
		CDVB cdvb = CDVB.getInstance(context);
		// DVB only fills channels it lists.
		List<String> channelList = cdvb.updateChannelList();
		if (channelList == null || channelList.size() == 0) {
			Common.Loge(TAG,
					"updatePFFromDVB: channelList is null or size is 0!!");
			return;
		}

		for (String channel : channelList) {
			List<PFInfo> pfList = mapPFToday.get(channel);

			if (pfList != null) {
				// A channel that already has a current program is left alone; one without gets
				// DVB's present entry (index 0) and, if there is one, the following entry (index
				// 1).
				PFInfo pfInfo = getNowPFInfo(channel);
				// 当前播放节目为空的时候 需重新获取
				if (pfInfo == null) {
					PFInfo pfInfoNow = cdvb.getDVBPFInfo(channel, 0);
					if (pfInfoNow != null) {
						Common.Logv(TAG, "updatePFFromDVB: " + pfInfoNow);

						// Appended at the end without sorting, so any entries with later starts
						// already in the list come before it.
						pfList.add(pfInfoNow);

						PFInfo pfInfoNext = cdvb.getDVBPFInfo(channel, 1);
						if (pfInfoNext != null) {
							Common.Logv(TAG, "updatePFFromDVB: " + pfInfoNext);
							pfList.add(pfInfoNext);
						}
					}
				}
			} else {
				// 如果DVB没有出节目单，列表为空，就不能put
				List<PFInfo> list = new ArrayList<PFInfo>();
				// A new channel is added only if DVB returns a present program; a following
				// program on its own is not stored.
				PFInfo pfInfoNow = cdvb.getDVBPFInfo(channel, 0);
				if (pfInfoNow != null) {
					Common.Logv(TAG, "updatePFFromDVB: " + pfInfoNow);

					list.add(pfInfoNow);

					PFInfo pfInfoNext = cdvb.getDVBPFInfo(channel, 1);
					if (pfInfoNext != null) {
						Common.Logv(TAG, "updatePFFromDVB: " + pfInfoNext);
						list.add(pfInfoNext);
					}
				}
				if (list.size() != 0) {
					mapPFToday.put(channel, list);
				}
			}
		}

		// A grown table means channels may have gained a current program, so the throttle is reset
		// to make parseNowAllPF run this turn.
		if (preChannelNum < mapPFToday.size()) {
			lastParseAllPFTime = 0;
		}
		Common.Logv(TAG, "updatePFFromDVB end");
	}
}
