/*
 * Keeps a per-channel list of today's program schedule entries and answers which entry is on now
 * and which comes next for a channel. A single background worker started by startPFThread first
 * reloads the saved lists from a file when the last server update was today. It then loops: it
 * fetches lists from a server in batches of up to ten channels, fills gaps with events read from
 * the DVB adapter, and sleeps one minute. When a fetch brings data, the lists are sorted and
 * saved; on a good save the update time goes to shared preferences and the next fetch waits thirty
 * passes. The getters mostly answer only while the worker sleeps, and mapNowAllPFInfo is rebuilt
 * through getNowAllPFInfo during that sleep.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PFUtil {
    /**
     * 从服务器获取pf之前剩余的线程循环次数（每次循环间隔DELAY_TIME）
     */
    public static int delayTimes = 1;
    static final String TAG = PFUtil.class.getSimpleName();
    /**
     * pf内部处理间隔时间
     */
    static final int DELAY_TIME = 1*60*1000;//1分钟
    /**
     * Application context set by startPFThread; the file, preference and network helpers, and
     * several getters, return early while it is null.
     */
    static Context context;
    /**
     * The running worker. Its loop continues only while this still refers to the current thread,
     * so nulling or replacing it ends an older worker at its next check; getPFInfoList and
     * getNowPFInfo also use it to let the worker past the bThreadSleep gate.
     */
    static volatile Thread pfThread;
    /**
     * Time of the last server update that was saved to the file. Null means not loaded yet:
     * isPFTodayUpdated then reads it from shared preferences, where a missing value gives 0 millis
     * and never counts as today.
     */
    static Time lastUpdatePFDate;
    /**
     * Channel count when mapPFToday was last saved after a server fetch or read back from the
     * file. On a day already updated, the server is asked again only once the channel list grows
     * past this count.
     */
    static int lastUpdateChannelNum = 0;
    /**
     * Channel count seen by the previous loop pass; any change, up or down, sets delayTimes to 1
     * so that pass fetches from the server.
     */
    static int lastChannelNum = 0;

    /**
     * Today's entries per channel name, filled from the file, the server and the DVB stream.
     * getPFInfoList hands out the stored lists themselves, so additions made in place by addPFInfo
     * and updatePFFromDVB show up to anyone holding one.
     */
    static Map<String, List<PFInfo>> mapPFToday = new ConcurrentHashMap<String, List<PFInfo>>();

    /**
     * Set by pausePFThread and releasePFThread; while true the worker only sleeps in ten-second
     * steps with bThreadSleep true.
     */
    static boolean bPaused = false;
    /**
     * Set by releasePFThread to end the worker loop; startPFThread clears it again.
     */
    static boolean bRelease = false;
    /**
     * True only while the worker sleeps. The public getters and addPFInfo return null, or do
     * nothing, unless this is true, except that the list and current getters also answer the
     * worker itself. Other threads only get answers between the worker's passes.
     */
    static boolean bThreadSleep = false;
    /**
     * Current entry per channel as of the last parseNowAllPF run. getNowAllPFInfo returns this map
     * itself, not a copy, so the caller sees later puts and removals.
     */
    static Map<String, PFInfo> mapNowAllPFInfo = new ConcurrentHashMap<String, PFInfo>();

    /**
     * System-clock millis of the last parseNowAllPF pass that left mapNowAllPFInfo non-empty.
     * Zeroing it, as addPFInfo and both update methods do when data changes, lets the next parse
     * run at once instead of waiting out DELAY_TIME.
     */
    static long lastParseAllPFTime = 0;

    /**
     * start pf thread
     */
    public static void startPFThread() {


        // The context comes from the application singleton, not from any caller.
        context = LiveVideoApplication.getInstance();

        // Clearing both flags lets a paused worker resume; a running worker is never replaced,
        // since a new thread is made only when pfThread is null.
        bPaused = false;
        bRelease = false;


        LogUtil.trace(TAG, "startPFThread: PFThread start");
        if (pfThread == null) {
            pfThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        //if pf today has updated,first read pf info from file
                        if (isPFTodayUpdated()) {
                            // Restores the lists saved after today's server fetch, so a restart on
                            // the same day does not begin empty; on other days the map stays as it
                            // is until the server or DVB fills it.
                            readPFInfo();
                        }
                        // Ends on release or when pfThread no longer names this thread, which also
                        // stops an old worker if startPFThread runs again right after
                        // releasePFThread cleared the field and reset bRelease.
                        while (bRelease == false && pfThread == Thread.currentThread()) {
                            // Without a device id and type, or while paused, nothing is fetched;
                            // the worker waits ten seconds at a time with bThreadSleep true, so
                            // the getters keep answering meanwhile.
                            if (bPaused == true || StrUtil.isNullOrEmpty(CamUsb.getDeviceId()) || StrUtil.isNullOrEmpty(CamUsb.getDeviceType())) {
                                bThreadSleep = true;
                                sleepms(10000);
                                bThreadSleep = false;
                                continue;
                            }
                            // A changed channel count, for example from 20 to 25, forces a server
                            // fetch on this pass by putting delayTimes back to 1.
                            if (lastChannelNum != DVBAdapter.getInstance().getChannelListSize()) {
                                lastChannelNum = DVBAdapter.getInstance().getChannelListSize();
                                delayTimes = 1;
                            }
                            // delayTimes counts passes until the next fetch: a saved fetch sets it
                            // to 30, each later pass lowers it by one, and once it is back at 1
                            // the fetch runs, about thirty one-minute sleeps after the last. While
                            // it stays at 1, updatePFFromServer runs every pass but usually
                            // returns at its today check.
                            if (delayTimes <= 1) {
                                //update pf from server
                                updatePFFromServer();
                            } else {
                                delayTimes--;
                            }
                            LogUtil.info(TAG, "PFThread delayTimes = " + delayTimes);
                            //update pf from dvb
                            updatePFFromDVB();
                            //resolve now pf info
                            parseNowAllPF();

                            // Only during this sleep do other threads get answers from the gated
                            // getters and addPFInfo, and only then can parseNowAllPF do its work;
                            // the call to it just above ran with bThreadSleep false and returned
                            // at its own check.
                            bThreadSleep = true;
                            sleepms(DELAY_TIME);
                            bThreadSleep = false;
                        }

                    } catch (Exception e) {
                        // An exception escaping a pass ends the worker; pfThread still refers to
                        // it, so startPFThread creates no new one until releasePFThread clears the
                        // field.
                        e.printStackTrace();
                        LogUtil.error(TAG, "PFThread run exception!!");
                    }


                }
            }, "pfThread");
            pfThread.start();
        }
    }

    /**
     * Swallows the interruption and returns early, so releasePFThread's interrupt cuts a sleep
     * short and the loop condition then sees the release.
     */
    private static void sleepms(int msecond){
        try {
            Thread.sleep(msecond);
        } catch (InterruptedException e) {
            LogUtil.error(TAG, "PFThread run InterruptedException!!");
            e.printStackTrace();
        }
    }
    /**
     * pause pf thread
     */
    public static void pausePFThread() {
        LogUtil.trace(TAG, "pausePFThread: PFThread pause");
        // The worker keeps running but only sleeps in ten-second steps until startPFThread clears
        // the flag.
        bPaused = true;
    }

    /**
     * release pf thread
     */
    public static void releasePFThread() {
        LogUtil.trace(TAG, "releasePFThread: PFThread stop");
        // The flags and the nulled pfThread each end the loop; the interrupt wakes the worker from
        // its sleep so it exits now rather than after up to a minute.
        bPaused = true;
        bRelease = true;

        if (pfThread != null) {
            pfThread.interrupt();
            pfThread = null;
        }

        // Makes isPFTodayUpdated reload the date from shared preferences on the next start.
        lastUpdatePFDate = null;

        synchronized (mapPFToday) {

            // Each list is emptied before the map is cleared, so a caller still holding a list
            // from getPFInfoList sees it empty too.
            for (String key : mapPFToday.keySet()) {
                if (mapPFToday.get(key) != null) {
                    mapPFToday.get(key).clear();
                }
            }

            mapPFToday.clear();
        }

        synchronized (mapNowAllPFInfo) {
            mapNowAllPFInfo.clear();
        }


    }

    /**
     * get time now
     *
     * @return
     */
    private static long getTimeNow() {
        // Uses the device's system clock, unlike the getters, which use the DVB adapter's time;
        // only parseNowAllPF's throttle relies on this value.
        Time timeNow = new Time();
        timeNow.setToNow();
        return timeNow.toMillis(true);

    }

    /**
     * add pf info fot channel
     *
     * @param pfInfo
     * @param channel
     */
    public static void addPFInfo(PFInfo pfInfo, String channel) {

        if (channel == null || pfInfo == null) {
            LogUtil.info(TAG, "addPFInfo: channel or pfInfo is null");

            return;
        }
        
        // Unlike getPFInfoList, this gate has no exception for the worker, so calls from any
        // thread are dropped while the worker is awake.
        if (!bThreadSleep) {
            LogUtil.info(TAG, "addPFInfo: bThreadSleep is false");
            return;
        }
        // The entry goes into the stored list in place, or into a new list when the channel has
        // none; the list is then sorted by PFInfo's own order, stored again, and the parse
        // throttle is zeroed so the new entry shows up on the next parse.
        List<PFInfo> pfInfoList = getPFInfoList(channel);
        if (pfInfoList == null) {
            LogUtil.info(TAG, "addPFInfo: pfInfoList is null");
            pfInfoList = new ArrayList<>();
        }
        try {
            pfInfoList.add(pfInfo);
            Collections.sort(pfInfoList);
            synchronized (mapPFToday) {
                mapPFToday.put(channel, pfInfoList);
            }
            lastParseAllPFTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "addPFInfo Exception");
        }


    }

    /**
     * get channel's pf list
     *
     * @param channel
     * @return
     */
    public static List<PFInfo> getPFInfoList(String channel) {
        List<PFInfo> pfList = null;

        if (channel == null) {
            LogUtil.info(TAG, "getPFInfoList: channel is null");
            return pfList;
        }

        if (mapPFToday == null) {
            LogUtil.info(TAG, "getPFInfoList: mapPFToday is null!!");
            return pfList;
        }

        // The worker itself passes this gate at any time; other callers get null unless it is
        // sleeping. The list returned is the one stored in the map, not a copy.
        if (!bThreadSleep && Thread.currentThread() != pfThread) {
            LogUtil.info(TAG, "getPFInfoList: bThreadSleep is false");
            return pfList;
        }

        try {
            pfList = mapPFToday.get(channel);
            if (pfList == null) {
                LogUtil.info(TAG, "getPFInfoList: " + channel + "'s pfList is null,please check!!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, "getPFInfoList: mapPFToday get exception");
        }


        return pfList;
    }

    /**
     * get channel's now pf Info
     *
     * @param channel
     * @return
     */
    public static PFInfo getNowPFInfo(String channel) {
        PFInfo pfInfo = null;
        if (channel == null) {
            LogUtil.info(TAG, "getNowPFInfo: channel is null, please check!!");
            return pfInfo;
        }
        if (!bThreadSleep && Thread.currentThread() != pfThread) {
            LogUtil.info(TAG, "getNowPFInfo: bThreadSleep is false");
            return pfInfo;
        }
        List<PFInfo> pfList = getPFInfoList(channel);
        if (pfList == null || pfList.size() == 0) {
            LogUtil.info(TAG, "getNowPFInfo: pfList or now is null or size is 0, please check!!");
            return pfInfo;
        }

        if (context == null) {
            LogUtil.info(TAG, "getNowPFInfo: context is null, please check!!");
            return pfInfo;
        }


        try {
            // The time comes from the DVB adapter's clock, not the system clock; a null time gives
            // null.
            Time timeNow = DVBAdapter.getInstance().SystemGetTime();
            if (timeNow == null) {
                LogUtil.info(TAG, "getNowPFInfo: timeNow is null!");
                return pfInfo;
            }
            long now = timeNow.toMillis(true);

            // Iterates a copy rather than the stored list, which other methods append to in place.
            List<PFInfo> pfInfoListTmp = new ArrayList<>();
            pfInfoListTmp.addAll(pfList);

            //get now pf info
            for (PFInfo pf : pfInfoListTmp) {

                // Start is exclusive and end inclusive: for an entry from 10:00 to 11:00, a now of
                // exactly 10:00 does not match but 11:00 does. The first match in list order wins,
                // and null is returned when none covers now.
                if (pf.start < now && pf.end >= now) {
                    pfInfo = pf;
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "getNowPFInfo pfInfo get execption!!");
        }


        return pfInfo;
    }

    /**
     * get channel's now next pf info
     *
     * @param channel
     * @return
     */
    public static PFInfo getNextPFInfo(String channel) {
        PFInfo pfInfo = null;
        if (channel == null) {
            LogUtil.info(TAG, "getNextPFInfo: channel is null, please check!!");
            return pfInfo;
        }
        // Unlike getPFInfoList and getNowPFInfo, this gate makes no exception for the worker
        // thread.
        if (!bThreadSleep) {
            LogUtil.info(TAG, "getNextPFInfo: bThreadSleep is false");
            return pfInfo;
        }
        List<PFInfo> pfList = getPFInfoList(channel);
        if (pfList == null || pfList.size() == 0) {
            LogUtil.info(TAG, "getNextPFInfo: pfList or now is null or size is 0, please check!!");
            return pfInfo;
        }

        if (context == null) {
            LogUtil.info(TAG, "getNextPFInfo: context is null, please check!!");
            return pfInfo;
        }


        try {

            Time timeNow = DVBAdapter.getInstance().SystemGetTime();
            if (timeNow == null) {
                LogUtil.info(TAG, "getNextPFInfo: timeNow is null!");
                return pfInfo;
            }
            long now = timeNow.toMillis(true);

            // nextIndex ends one past the entry covering now; if none covers now it counts every
            // entry and ends at the list size, so no next entry is returned. For four entries with
            // the current one at index 1, nextIndex is 2.
            int nextIndex = 0;
            //get next pf info
            List<PFInfo> pfInfoListTmp = new ArrayList<>();
            pfInfoListTmp.addAll(pfList);
            for (PFInfo pf : pfInfoListTmp) {

                if (pf.start < now && pf.end >= now) {
                    nextIndex++;
                    break;
                }
                nextIndex++;
            }

            if (nextIndex < pfList.size()) {
                pfInfo = pfList.get(nextIndex);


                // The candidate is dropped if it has already started or its end is not after its
                // start, so a returned next entry lies wholly in the future.
                if (pfInfo == null || pfInfo.start < now || pfInfo.end <= pfInfo.start) {

                    LogUtil.info(TAG, "getNextPFInfo: pfInfo time is invalide");
                    pfInfo = null;


                }

            } else {
                LogUtil.info(TAG, "getNextPFInfo: no next pfInfo");
            }


        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "getNextPFInfo pfInfo get Execption!!!");
        }

        return pfInfo;
    }

    /**
     * parse now pf info for all channnels
     */

    private static void parseNowAllPF() {

        if (context == null) {
            LogUtil.info(TAG, "parseNowAllPF: context is null!");
            return;
        }

        // Because of this check the method does its work only when a thread calls it while the
        // worker sleeps, which here means through getNowAllPFInfo.
        if (!bThreadSleep) {
            LogUtil.info(TAG, "parseNowAllPF: bThreadSleep is false");
            return;
        }


        DVBAdapter dvb = DVBAdapter.getInstance();
        Time now = dvb.SystemGetTime();
        // Also returns when no channel has entries yet or when the DVB clock reports the year
        // 1980.
        if (mapPFToday == null || now == null || mapPFToday.size() == 0 || now.year == 1980) {
            LogUtil.info(TAG, "parseNowAllPF: mapPFToday or now is null!!");
            return;
        }

        List<String> channelList = dvb.getChannelNameList();
        if (channelList == null || channelList.size() == 0) {
            LogUtil.info(TAG, "parseNowAllPF: channelList is NULL or size is ZERO!!");
            return;
        }

        // Runs at most once per DELAY_TIME by the system clock unless lastParseAllPFTime was
        // zeroed; a run at 12:00:00 blocks further runs until 12:01:00.
        if(lastParseAllPFTime + DELAY_TIME <= getTimeNow()) {
            Iterator<String> iteratorChannelList = channelList.iterator();

            String channel;
            List<PFInfo> pfList;
            while (iteratorChannelList.hasNext()) {
                channel = iteratorChannelList.next();
                pfList = getPFInfoList(channel);
                if (pfList != null) {

                    // A channel with a list but no entry covering now keeps whatever entry it had
                    // before; only a channel with no list at all loses its entry below.
                    PFInfo pfInfo = getNowPFInfo(channel);
                    if (pfInfo != null && mapNowAllPFInfo != null) {
                        try {
                            synchronized (mapNowAllPFInfo) {
                                mapNowAllPFInfo.put(channel, pfInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.error(TAG, "parseNowAllPF: mapNowPFInfo put execption !!!");
                            // A failed put ends the pass without setting lastParseAllPFTime, so
                            // the next call tries again.
                            return;
                        }
                    }


                } else {
                    synchronized (mapNowAllPFInfo) {
                        mapNowAllPFInfo.remove(channel);
                    }



                    LogUtil.info(TAG, "parseNowAllPF: " + channel + "'s channelList is null");
                }

            }

            // An empty result leaves the timestamp alone, so the next call parses again instead of
            // waiting a full DELAY_TIME.
            if (mapNowAllPFInfo.size() > 0) {
                lastParseAllPFTime = getTimeNow();
            }


        }else{
            LogUtil.trace(TAG,"parseNowAllPF: lastParseAllPFTime is in DELAY_TIME,no need update!!");
        }


    }

    /**
     * get all now channels pf info
     *
     * @return
     */
    public static Map<String, PFInfo> getNowAllPFInfo() {

        if (mapPFToday == null) {
            LogUtil.info(TAG, "getNowAllPFInfo: mapPFToday or now is null!!");
            return null;
        }

        // While the worker is awake the map is returned as last built, without parsing.
        if (!bThreadSleep) {
            LogUtil.info(TAG, "getNowAllPFInfo: bThreadSleep is false");
            return mapNowAllPFInfo;
        }


        //parseNowAllPF itself skips the parse if the last one is still within DELAY_TIME
        LogUtil.trace(TAG, "getNowAllPFInfo lastParseAllPFTime is out of date, start update again");

        try {
            // parseNowAllPF may skip the work under its own throttle; an exception from it makes
            // this method return null rather than the map.
            parseNowAllPF();
        } catch (Exception e) {
            LogUtil.error(TAG, "getNowAllPFInfo: Exception!");
            return null;
        }


        return mapNowAllPFInfo;
    }

    /**
     * Writes the whole of mapPFToday to channels_pf.bin through FileUtil and returns true only
     * when that finishes without an exception, which is what lets updatePFFromServer record the
     * update date.
     */
    private static boolean savePFInfo() {
        boolean ret = false;
        LogUtil.trace(TAG, "savePFInfo: start");
        if (context == null) {
            LogUtil.info(TAG, "savePFInfo: context is null,pf can not be saved");
            return ret;
        }

        try {
            FileUtil.save(context, "channels_pf.bin", mapPFToday);
            LogUtil.trace(TAG, "savePFInfo: saved end");
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "savePFInfo: Exception ");
        }


        return ret;
    }

    /**
     * Replaces mapPFToday with the map read from channels_pf.bin, leaving it untouched on a null
     * result. lastUpdateChannelNum takes the number of channels read, so a same-day restart skips
     * the server until more channels appear.
     */
    private static void readPFInfo() {
        LogUtil.trace(TAG, "readPFInfo: start");
        if (context == null) {
            LogUtil.info(TAG, "readPFInfo: context is null,pf can not be read");
            return;
        }
        try {
            Map<String, List<PFInfo>> mapTmp = null;
            mapTmp = (Map<String, List<PFInfo>>) FileUtil.readObject(context, "channels_pf.bin");
            if (mapTmp != null) {
                mapPFToday.clear();
                LogUtil.info(TAG, "readPFInfo: lastUpdateChannelNum = " + mapTmp.size());
                mapPFToday.putAll(mapTmp);
                lastUpdateChannelNum = mapPFToday.size();
                if (lastUpdateChannelNum > 0) {
                }
                LogUtil.trace(TAG, "readPFInfo: end");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "readPFInfo: Exception ");
        }

    }

    /**
     * save last update pf today time to shared preference
     *
     * @param time
     */
    private static void saveUpdateDate(Time time) {

        if (time == null) {
            LogUtil.info(TAG, "saveUpdateDate: time is null ");
            return;
        }
        if (context != null) {
            // Stored as millis under pf_update_time in the private icast preferences, the same key
            // isPFTodayUpdated reads; apply writes to disk in the background.
            SharedPreferences sp = context.getSharedPreferences("icast", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("pf_update_time", time.toMillis(true));
            editor.apply();
        } else {
            LogUtil.info(TAG, "saveUpdateDate: context is null ");
        }

    }

    /**
     * check if pf today has updated
     *
     * @return
     */
    private static boolean isPFTodayUpdated() {
        boolean bUpdated = false;
        // Loaded from preferences once, and again after releasePFThread nulls it; with no stored
        // value the time is 0 millis, which never falls on today.
        if (lastUpdatePFDate == null) {
            lastUpdatePFDate = new Time();
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences("icast", 0);
                long time = sp.getLong("pf_update_time", 0);
                lastUpdatePFDate.set(time);
            }
        }

        // day0 and day24 are today at 00:00:00 and 23:59:59 by the system clock.
        Time day0 = new Time();
        day0.setToNow();
        day0.hour = 0;
        day0.minute = 0;
        day0.second = 0;
        LogUtil.trace(TAG, "day0 is " + day0.format2445());

        Time day24 = new Time();
        day24.setToNow();
        day24.hour = 23;
        day24.minute = 59;
        day24.second = 59;
        LogUtil.trace(TAG, "day24 is " + day24.format2445());
        LogUtil.trace(TAG, "lastUpdatePFDate is " + lastUpdatePFDate.format2445());

        // Both bounds are exclusive: an update at exactly 00:00:00 or 23:59:59 counts as not
        // today, while one at 09:30 today does.
        if (lastUpdatePFDate.after(day0) && lastUpdatePFDate.before(day24)) {
            bUpdated = true;
            LogUtil.trace(TAG, "isPFTodayUpdated: lastUpdatePFDate is today(system time)!!");
        } else {
            LogUtil.trace(TAG, "isPFTodayUpdated: return false");
        }

        return bUpdated;

    }

    /**
     * test print channel's pf list
     *
     * @param channel
     */
    public static void printPF(String channel) {
        // Logs one channel's stored list, reading the map directly without the bThreadSleep gate.
        if (mapPFToday == null) {
            LogUtil.info(TAG, "printPF: mapPFToday is null!!");
            return;
        }

        if (channel == null) {
            LogUtil.info(TAG, "printPF: channel param is null,please check!!");
            return;
        }

        try {

            List<PFInfo> pfList = mapPFToday.get(channel);
            if (pfList == null || pfList.size() == 0) {

                LogUtil.info(TAG, "printPF: " + channel + "'s pfList is null,please check!!");
                return;
            }

            LogUtil.info(TAG, "printPF: channel = " + channel + "  pfList size = " + pfList.size());
            for (PFInfo pfInfo : pfList) {
                LogUtil.trace(TAG, "printPF pfInfo:" + pfInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "printPF mapPFToday get execption!");
        }
    }

    /**
     * test all channels pf print
     */
    static void printAllPF() {

        if (mapPFToday == null) {
            LogUtil.info(TAG, "printAllPF: mapPFToday is null!!");
            return;
        }
        if (context == null) {
            LogUtil.info(TAG, "printAllPF: context is null!!");
            return;
        }
        try {
            DVBAdapter dvb = DVBAdapter.getInstance();
            // Logs the list of every channel the DVB adapter reports, one printPF call each.
            List<String> channelList = dvb.getChannelNameList();

            if (channelList == null || channelList.size() == 0) {
                LogUtil.info(TAG, "printAllPF: channelList is NULL or size is ZERO!!");
                return;
            }

            LogUtil.info(TAG, "printAllPF: mapPFToday size = " + mapPFToday.size());
            Iterator<String> iteratorChannelList = channelList.iterator();

            while (iteratorChannelList.hasNext()) {

                String channel = iteratorChannelList.next();

                printPF(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "printAllPF mapPFToday get execption!");
        }


    }

    /**
     * sort channels' pf info by start play time
     */
    private static void sortPFList() {


        if (context == null) {
            LogUtil.info(TAG, "sortPfList: context is NULL!!");
            return;
        }

        DVBAdapter dvb = DVBAdapter.getInstance();
        List<String> channelList = dvb.getChannelNameList();
        if (channelList == null || channelList.size() == 0) {
            LogUtil.info(TAG, "sortPfList: channelList is NULL or size is ZERO!!");
            return;
        }

        Iterator<String> iteratorChannelList = channelList.iterator();
        String name;
        while (iteratorChannelList.hasNext()) {
            name = iteratorChannelList.next();

            // Each list is sorted in place by PFInfo's own order while holding the map's lock,
            // which addPFInfo and releasePFThread also synchronize on.
            synchronized (mapPFToday) {
                List<PFInfo> pfInfoList = mapPFToday.get(name);
                if (pfInfoList != null) {
                    Collections.sort(mapPFToday.get(name));
                }
            }

        }
    }

    /**
     * update pf today info from server
     */
    private static void updatePFFromServer() {
        if (context == null || NetUtil.isNetworkOk(context) == false) {
            LogUtil.info(TAG, "updatePFFromServer: Network is not OK!!");
            return;
        }

        DVBAdapter dvb = DVBAdapter.getInstance();
        List<String> channelList = dvb.getChannelNameList();

        if(channelList == null){
            LogUtil.trace(TAG, "channelist is null");
            return;
        }else{
            for(String name : channelList){
                LogUtil.trace(TAG,"name:"+name);
            }
        }


        // On a day already updated the fetch is skipped unless the DVB reports more channels than
        // lastUpdateChannelNum: after a save with 40 channels, 40 returns here and 45 goes on.
        if (isPFTodayUpdated()) {

            LogUtil.trace(TAG, "updatePFFromServer: lastUpdatePFDate is " + lastUpdatePFDate.format2445());
            if (channelList != null && mapPFToday != null) {
                //if pf today has updated and no new channel added,no need to update pf today
                if (channelList.size() <= lastUpdateChannelNum) {
                    LogUtil.trace(TAG, "updatePFFromServer: PF has updated for today and has no new channels!!");
                    return;
                } else {
                    LogUtil.trace(TAG, "lastUpdateChannelNum = " + lastUpdateChannelNum + " channelList.size = " + channelList.size());
                    LogUtil.trace(TAG, "updatePFFromServer: PF has updated for today BUT has new channels!!");
                }
            }

        }


        int updatePFNum = 0;

        HashMap<String, String> args = new HashMap<String, String>();
        // The key sent with each request comes from AuthUtil, called with 10000; a null or empty
        // result ends the update with nothing fetched.
        String apik = AuthUtil.getApikWait(10000);
        if (StrUtil.isNullOrEmpty(apik)) {
            LogUtil.info(TAG, "updatePFFromServer apik is null");
            return;
        }
        SyncHttpMannager syncHttp = new SyncHttpMannager();

        if (channelList != null && channelList.size() > 0) {
            int num = channelList.size();
            LogUtil.trace(TAG, "updatePFFromServer channelList size = " + num);
            //每次获取最多10个频道的pf information
            int i = 0;
            // i walks the whole channel list while index counts only names taken, so channels
            // skipped as complete don't use up one of the ten slots; with 25 channels all needing
            // data, the requests cover 10, 10 and 5 names, each followed by a comma, as in "A,B,".
            while (i < num) {
                String strchannelTmp = "";
                int index = 0;
                while (index < 10 && i < num) {

                    String channelName = channelList.get(i);

                    // A channel is asked for when it has no entry covering now, no list, or at
                    // most two entries.
                    List<PFInfo> pfInfoList = getPFInfoList(channelName);
                    PFInfo pfIfoNow = getNowPFInfo(channelName);
                    //如果当前没有pf info或者没有pf info list或者pf list长度小于等于2，则需要加入到channelList参数中
                    if (pfIfoNow == null ||
                            pfInfoList == null ||
                            pfInfoList.size() <= 2) {
                        strchannelTmp += channelName + ",";
                        ++index;
                    } else {
                        LogUtil.trace(TAG, "updatePFFromServer: channel " + channelName + " has pf list,no need update!");
                    }

                    i++;//记录从0开始，到第num个
                }

                //从服务器获取pf information
                LogUtil.trace(TAG, "updatePFFromServer: channelParam = " + strchannelTmp);

                args.clear();
                args.put("apik", apik);
                args.put("cn", strchannelTmp);

                String authUrl = HttpUrl.getUrl(29);

                String json = syncHttp.doSyncGetJson(authUrl, args);
                Map<String, List<PFInfo>> serverPFInfo = JsonParse.parsePFInfo(json);
                if (serverPFInfo == null) {
                    LogUtil.trace(TAG, "updatePFFromServer serverPFInfo is null");
                    // A null result skips only this batch; i has already moved past its channels,
                    // so the loop still ends.
                    continue;
                }

                if (serverPFInfo.size() > 0) {
                    updatePFNum += serverPFInfo.size();
                    // Server lists replace whole channel entries, including DVB events added
                    // earlier; updatePFNum counts channels in the replies, not entries.
                    mapPFToday.putAll(serverPFInfo);
                }

            }
        }

        // Only a fetch that returned data re-sorts, saves and dates the map; if saving fails, the
        // date, channel count and delayTimes stay unchanged, so a later pass can ask the server
        // again.
        if (updatePFNum > 0) {
            LogUtil.info(TAG, "updatePFFromServer: updatePFNum = " + updatePFNum);
            lastParseAllPFTime = 0;
            if (mapPFToday.size() > 0) {
                sortPFList();
                if (savePFInfo()) {
                    //保存更新日期
                    lastUpdatePFDate = new Time();
                    lastUpdatePFDate.setToNow();
                    saveUpdateDate(lastUpdatePFDate);
                    lastUpdateChannelNum = channelList.size();
                    delayTimes = 30;
                }


            }
        }


    }

    /**
     * update pf infor from dvb now stream,current and next event info
     */
    private static void updatePFFromDVB() {
        if (mapPFToday == null) {
            LogUtil.info(TAG, "updatePFFromDVB mapPFToday is null!");
            return;
        }
        if (context == null) {
            LogUtil.info(TAG, "updatePFFromDVB: context is null!!");
            return;
        }
        LogUtil.trace(TAG, "updatePFFromDVB start");

        // Kept to tell whether this pass added channels to the map.
        int preNum = mapPFToday.size();

        DVBAdapter dvb = DVBAdapter.getInstance();
        List<String> channelList = dvb.getChannelNameList();

        if (channelList == null || channelList.size() == 0) {
            LogUtil.info(TAG, "updatePFFromDVB: channelList is null or size is 0!!");
            return;
        }

        List<PFInfo> pfInfoList;
        PFInfo pfInfoCur;
        PFInfo pfInfoNext;
        for (String channel : channelList) {
            LogUtil.trace(TAG, "updatePFFromDVB: channel=" + channel);


            pfInfoList = mapPFToday.get(channel);
            if (pfInfoList != null) {
                //如果获取当前独立的pf information为空，则从dvb获取当前和下一个pf information
                PFInfo pfInfo = getNowPFInfo(channel);
                if (pfInfo == null) {
                    pfInfoCur = dvb.getDVBPFInfo(channel, 0);
                    if (pfInfoCur != null) {
                        LogUtil.trace(TAG, "updatePFFromDVB: " + pfInfoCur);
                        pfInfoList.add(pfInfoCur);

                        pfInfoNext = dvb.getDVBPFInfo(channel, 1);
                        if (pfInfoNext != null) {
                            LogUtil.trace(TAG, "updatePFFromDVB: " + pfInfoNext);
                            pfInfoList.add(pfInfoNext);
                        }
                    }
                }
            } else {
                // A channel with no list gets one only when the DVB returns at least one event, so
                // channels without data stay absent from the map.
                pfInfoList = new ArrayList<>();

                //当前为空，从dvb获取当前和下一个event
                pfInfoCur = dvb.getDVBPFInfo(channel, 0);
                if (pfInfoCur != null) {
                    LogUtil.trace(TAG, "updatePFFromDVB: " + pfInfoCur);
                    pfInfoList.add(pfInfoCur);

                    pfInfoNext = dvb.getDVBPFInfo(channel, 1);
                    if (pfInfoNext != null) {
                        LogUtil.trace(TAG, "updatePFFromDVB: " + pfInfoNext);
                        pfInfoList.add(pfInfoNext);
                    }
                }

                if (pfInfoList.size() != 0) {
                    mapPFToday.put(channel, pfInfoList);

                }
            }

        }


        // Only growth in the number of channels zeroes the parse throttle; events appended to
        // existing lists do not.
        if (preNum < mapPFToday.size()) {
            lastParseAllPFTime = 0;
        }
        LogUtil.trace(TAG, "updatePFFromDVB end");
    }


}
