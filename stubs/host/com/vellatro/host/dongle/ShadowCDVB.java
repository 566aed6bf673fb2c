/*
 * Stand-in for the native methods of com.vellatro.dvb.CDVB (the dongle's driver library), on the
 * tuner state of Dongle: searches and the operator scan run on a background thread and report
 * through CDVB.searchCallBack with CDVB's process codes; playing reports through
 * StartPlayerNotifyCallBack (0 stream, 1 free stream, 2 scrambled stream the card can't open), again
 * when the card goes in or out, or through SignalBadNotifyCallBack(1) when the stream is off the air.
 * Only the natives the app calls are here; the others answer 0 or null.
 */
package com.vellatro.host.dongle;

import com.vellatro.dvb.CDVB;
import com.vellatro.dvb.CDVBNetworkInfo;
import com.vellatro.dvb.CDVBSearchServiceInfo;
import com.vellatro.dvb.CDVBTunerInfo;
import com.vellatro.dvb.ChannelParam;
import com.vellatro.dvb.DVBDemoParam;
import com.vellatro.dvb.FrequencyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(CDVB.class)
public class ShadowCDVB {
    private static final int START = 0, LOCK = 1, PROGRESS = 2, FINISH = 3, END = 4, SCAN_FINISH = 6, INIT_FINISH = 7,
            SCAN_PROGRESS = 8, SCAN_START = 9;

    static CDVB dvb;
    private static FrequencyInfo[] table = {};
    private static int tuned;
    private static JSONObject lastStream;
    private static String networkName = "";
    private static int networkId;
    private static volatile Thread worker;
    private static final List<Dongle.Service> update = new ArrayList<>();

    @RealObject
    private CDVB real;

    @Resetter
    public static void reset() {
        stopAll();
        dvb = null;
        table = new FrequencyInfo[0];
        tuned = 0;
        lastStream = null;
        networkName = "";
        networkId = 0;
        update.clear();
        ShadowDongleUsb.requests = 0;
        Dongle.reset();
    }

    static void stopAll() {
        worker = null;
        Dongle.current = 0;
    }

    /** The library reports init finished some time after DVBService hands it the device. */
    static void initFinished() {
        run("dongle-init", () -> {
            Dongle.sleep(300);
            callback(INIT_FINISH, 0);
        });
    }

    private static void callback(int process, int param) {
        if (dvb != null && Dongle.plugged && (process == INIT_FINISH || worker == Thread.currentThread())) {
            dvb.searchCallBack(process, param);
        }
    }

    private static void run(String name, Runnable job) {
        Thread t = new Thread(job, name);
        if (!name.equals("dongle-init")) {
            worker = t;
        }
        t.start();
    }

    @Implementation
    protected int _SystemInitialize() {
        dvb = real;
        return 0;
    }

    @Implementation
    protected int _setFrequencyTable(FrequencyInfo[] frequencyInfos) {
        dvb = real;
        table = frequencyInfos == null ? new FrequencyInfo[0] : frequencyInfos;
        return table.length;
    }

    @Implementation
    protected int _SetInSourceType(int type) {
        Dongle.sourceType = type;
        return 0;
    }

    /** Demo mode: each entry's TS file (its path) is played as if received at its frequency. */
    @Implementation
    protected int _SetDemoParam(DVBDemoParam[] params, int num) {
        int[] freqs = new int[params == null ? 0 : num];
        for (int i = 0; i < freqs.length; i++) {
            if (params[i].path == null || !new java.io.File(params[i].path).isFile()) {
                return -1;
            }
            freqs[i] = params[i].freq;
        }
        Dongle.demoFrequencies = freqs;
        return 0;
    }

    @Implementation
    protected int _SystemRestoreFactorySetting() {
        stopAll();
        Dongle.found.clear();
        networkName = "";
        networkId = 0;
        return 0;
    }

    // ---- searches

    @Implementation
    protected int _SearchAllFreq(int startFreq, int endFreq) {
        List<Integer> freqs = new ArrayList<>();
        for (FrequencyInfo f : table) {
            if (f.Frequency >= startFreq && f.Frequency <= endFreq && !freqs.contains(f.Frequency)) {
                freqs.add(f.Frequency);
            }
        }
        freqs.sort(null);
        return search(freqs, true, 0, 0, 0, 100);
    }

    @Implementation
    protected int _SearchFullFreq(int startFreq, int endFreq) {
        List<Integer> freqs = new ArrayList<>();
        for (int f = startFreq; f <= endFreq; f += 8000) {
            freqs.add(f);
        }
        return search(freqs, true, 0, 0, 0, 20);
    }

    /** One frequency; the symbol rate and QAM on cable, the bandwidth on DTMB must be the stream's for the tuner to lock. */
    @Implementation
    protected int _SearchSingleFreq(CDVBTunerInfo info) {
        int sym = ReflectionHelpers.getField(info, "symbol_rate");
        int mod = ReflectionHelpers.getField(info, "modulation");
        List<Integer> freqs = new ArrayList<>();
        freqs.add(ReflectionHelpers.getField(info, "frequency"));
        return search(freqs, false, sym, mod, ReflectionHelpers.getField(info, "bandwidth"), 300);
    }

    private int search(List<Integer> freqs, boolean clear, int sym, int mod, int band, int msPerStep) {
        dvb = real;
        if (!Dongle.plugged) {
            return -1;
        }
        stopAll();
        if (clear) {
            Dongle.found.clear();
        }
        run("dongle-search", () -> {
            int count = 0;
            for (int i = 0; i < freqs.size() && worker == Thread.currentThread(); i++) {
                tuned = freqs.get(i);
                callback(START, 0);
                Dongle.sleep(msPerStep);
                JSONObject on = Dongle.streamAt(tuned);
                JSONObject stream = on != null && !clear && (Dongle.sourceType != 0
                        ? on.optInt("symbolRate") != sym || on.optInt("modulation") != mod
                        : on.optInt("bandwidth") != band) ? null : on;
                if (stream != null) {
                    tuned = stream.optInt("frequency");
                    callback(LOCK, 0);
                    synchronized (Dongle.found) {
                        Dongle.found.removeIf(s -> s.stream == stream);
                        JSONArray services = stream.optJSONArray("services");
                        for (int k = 0; k < services.length(); k++) {
                            Dongle.found.add(new Dongle.Service(services.optJSONObject(k), stream));
                        }
                    }
                    lastStream = stream;
                    count += stream.optJSONArray("services").length();
                    callback(FINISH, tuned);
                }
                callback(PROGRESS, (i + 1) * 100 / freqs.size());
            }
            if (worker == Thread.currentThread() || worker == null) {
                worker = Thread.currentThread();
                callback(END, count);
                worker = null;
            }
        });
        return 0;
    }

    /** Stops a running search; the search then ends as usual with the channels found so far. */
    @Implementation
    protected int _SearchStop() {
        if (worker != null && worker.getName().equals("dongle-search")) {
            worker = null;
        }
        return 0;
    }

    @Implementation
    protected CDVBTunerInfo _SearchGetTunerInfo() {
        JSONObject s = Dongle.streamAt(tuned);
        return (CDVBTunerInfo) Dongle.make("CDVBTunerInfo", "frequency", tuned, "symbol_rate",
                s == null ? 6875 : s.optInt("symbolRate"), "modulation", s == null ? 64 : s.optInt("modulation"),
                "bandwidth", 8);
    }

    @Implementation
    protected CDVBSearchServiceInfo[] _SearchGetServiceInfo() {
        JSONArray services = lastStream == null ? new JSONArray() : lastStream.optJSONArray("services");
        CDVBSearchServiceInfo[] result = new CDVBSearchServiceInfo[services.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject s = services.optJSONObject(i);
            result[i] = new CDVBSearchServiceInfo();
            result[i].szName = s.optString("name");
            result[i].serviceId = s.optInt("id");
            result[i].serviceType = s.optInt("type");
            result[i].bEncrypt = s.optBoolean("scrambled") ? 1 : 0;
        }
        return result;
    }

    @Implementation
    protected int _SetDvbTuner(CDVBTunerInfo info) {
        tuned = ReflectionHelpers.getField(info, "frequency");
        return Dongle.streamAt(tuned) == null ? -1 : 0;
    }

    @Implementation
    protected Object _SignalGetStatus() {
        JSONObject s = Dongle.plugged ? Dongle.streamAt(tuned) : null;
        return Dongle.make("CDVBTunerStatus", "frequency", tuned, "bLock", s == null ? 0 : 1, "level", s == null ? 0 : 78,
                "snr", s == null ? 0 : 66, "symbol_rate", s == null ? 0 : s.optInt("symbolRate"),
                "modulation", s == null ? 0 : s.optInt("modulation"));
    }

    // ---- the operator scan: the network name and id of the cable network on the air

    @Implementation
    protected int _StartScanOperator() {
        dvb = real;
        stopAll();
        run("dongle-scan", () -> {
            callback(SCAN_START, 0);
            String name = "";
            int id = 0;
            for (int i = 0; i < table.length && worker == Thread.currentThread(); i++) {
                Dongle.sleep(30);
                if (Dongle.streamAt(table[i].Frequency) != null) {
                    name = Dongle.data().optJSONObject("network").optString("name");
                    id = Dongle.data().optJSONObject("network").optInt("id");
                }
                callback(SCAN_PROGRESS, (i + 1) * 100 / table.length);
            }
            networkName = name;
            networkId = id;
            if (worker == Thread.currentThread() || worker == null) {
                worker = Thread.currentThread();
                callback(SCAN_FINISH, 0);
                worker = null;
            }
        });
        return 0;
    }

    @Implementation
    protected int _StopScanOperator() {
        if (worker != null && worker.getName().equals("dongle-scan")) {
            worker = null;
        }
        return 0;
    }

    @Implementation
    protected CDVBNetworkInfo _GetOperatorNetworkInfo() {
        CDVBNetworkInfo info = new CDVBNetworkInfo();
        info.setNetworkname(networkName);
        info.setNetworkid(networkId);
        return info;
    }

    // ---- groups and services: group 1 TV, 2 radio; a service's handle is its place in the found list

    @Implementation
    protected int _GroupGetByID(int favId) {
        return favId;
    }

    @Implementation
    protected Object _GroupGetInfoByGroupID(int groupId) {
        List<Dongle.Service> group = Dongle.group(groupId);
        if (group.isEmpty()) {
            return null;
        }
        List<Object> datas = new ArrayList<>();
        for (Dongle.Service s : group) {
            datas.add(Dongle.make("CDVBServiceData", "Serviceh", Dongle.handle(s), "modId", s.stream.optInt("modulation"),
                    "freqId", s.stream.optInt("frequency"), "tsId", s.stream.optInt("tsid"),
                    "symId", s.stream.optInt("symbolRate"), "netId", networkId,
                    "tunerTypeId", s.stream.optString("source").equals("DTMB") ? 1 << 9 : 1 << 8,
                    "serviceId", s.info.optInt("id")));
        }
        return Dongle.make("CDVBGroupInfo", "Curno", group.indexOf(Dongle.byHandle(Dongle.current)),
                "Capacity", group.size(), "FavId", groupId, "FavName", groupId == 1 ? "TV" : "Radio",
                "ServiceDatas", Dongle.array("CDVBServiceData", datas), "serviceCount", group.size());
    }

    @Implementation
    protected Object _ServiceGetName(int serviceH) {
        Dongle.Service s = Dongle.byHandle(serviceH);
        return s == null ? null : Dongle.make("CDVBServiceNameInfo", "Provider", networkName, "Sname",
                s.info.optString("name"), "channelNum", s.info.optInt("number"));
    }

    // ---- a channel list handed over (by another app, from a USB stick): it replaces the services found, in its order

    @Implementation
    protected int _StartUpdate() {
        update.clear();
        return 0;
    }

    /** A program names its stream by frequency and its service by id; one the tuner can't receive is left out. */
    @Implementation
    protected int _UpdateProgram(ChannelParam[] program, int num, int groupIndex, String groupName) {
        for (int i = 0; i < num; i++) {
            JSONObject stream = Dongle.streamAt(program[i].freq);
            JSONArray services = stream == null ? new JSONArray() : stream.optJSONArray("services");
            for (int k = 0; k < services.length(); k++) {
                if (services.optJSONObject(k).optInt("id") == program[i].serviceid) {
                    update.add(new Dongle.Service(services.optJSONObject(k), stream));
                    networkId = program[i].orgnetid;
                }
            }
        }
        return 0;
    }

    @Implementation
    protected int _FinishUpdate() {
        stopAll();
        Dongle.found.clear();
        Dongle.found.addAll(update);
        return 0;
    }

    // ---- playing: the native index counts the TV group from 1

    @Implementation
    protected int _ServicePlayByIndex(int index) {
        List<Dongle.Service> tv = Dongle.group(1);
        if (!Dongle.plugged || index < 1 || index > tv.size()) {
            return -1;
        }
        Dongle.Service s = tv.get(index - 1);
        stopAll();
        Dongle.current = Dongle.handle(s);
        tuned = s.stream.optInt("frequency");
        report(s, true);
        return 0;
    }

    /** No signal while the service's stream is off the air; else its stream (when opened) and whether it is descrambled. */
    private static void report(Dongle.Service s, boolean opened) {
        run("dongle-play", () -> {
            Dongle.sleep(200);
            if (worker != Thread.currentThread() || dvb == null) {
                return;
            }
            if (Dongle.streamAt(tuned) != s.stream) {
                dvb.SignalBadNotifyCallBack(1);
                return;
            }
            if (opened) {
                dvb.StartPlayerNotifyCallBack(0);
            }
            dvb.StartPlayerNotifyCallBack(s.descrambles() ? 1 : 2);
        });
    }

    /** The card went in or out: the scrambled service playing is descrambled, or no more, at once. */
    static void cardChanged() {
        Dongle.Service s = Dongle.byHandle(Dongle.current);
        if (worker != null && worker.getName().equals("dongle-play") && s != null && s.info.optBoolean("scrambled")) {
            report(s, false);
        }
    }

    @Implementation
    protected int _ServiceTsStart(int index) {
        return _ServicePlayByIndex(index);
    }

    @Implementation
    protected int _ServiceStop() {
        if (worker != null && worker.getName().equals("dongle-play")) {
            worker = null;
        }
        return 0;
    }

    @Implementation
    protected int _ServiceTsStop() {
        return _ServiceStop();
    }

    @Implementation
    protected int _ServiceGetCur() {
        return Dongle.current;
    }

    @Implementation
    protected int _ServiceGetCurFreq() {
        Dongle.Service s = Dongle.byHandle(Dongle.current);
        return s == null ? 0 : s.stream.optInt("frequency");
    }

    /** 1 when the service at this index (TV group, from 1) can be descrambled: free, or the card is entitled. */
    @Implementation
    protected int _ServiceDescrambleCheckByIndex(int index) {
        List<Dongle.Service> tv = Dongle.group(1);
        return index >= 1 && index <= tv.size() && tv.get(index - 1).descrambles() ? 1 : 0;
    }

    // ---- EIT and the clock

    @Implementation
    protected Object _SystemGetTime() {
        return Dongle.time(System.currentTimeMillis());
    }

    /** type 0 the event on now, 1 the next one. */
    @Implementation
    protected Object _EPGGetEitInfo(int serviceId, int type) {
        Dongle.Service s = Dongle.byHandle(serviceId);
        if (s == null) {
            return null;
        }
        JSONArray events = s.info.optJSONArray("events");
        long now = System.currentTimeMillis();
        for (int i = 0; i < events.length(); i++) {
            JSONArray e = events.optJSONArray(i);
            if (Dongle.eventTime(e, 1) > now) {
                return i + type < events.length() ? event(s, i + type) : null;
            }
        }
        return null;
    }

    @Implementation
    protected int _EPGGetWeekdayScheEventCount(int serviceId, int weekday) {
        return weekday(serviceId, weekday).size();
    }

    @Implementation
    protected Object _EPGGetWeekdayScheInfo(int serviceId, int eventIndex, int weekday) {
        List<Integer> events = weekday(serviceId, weekday);
        return eventIndex >= 0 && eventIndex < events.size() ? event(Dongle.byHandle(serviceId), events.get(eventIndex)) : null;
    }

    private static List<Integer> weekday(int serviceId, int weekday) {
        List<Integer> list = new ArrayList<>();
        Dongle.Service s = Dongle.byHandle(serviceId);
        JSONArray events = s == null ? new JSONArray() : s.info.optJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if ((int) ReflectionHelpers.getField(Dongle.time(Dongle.eventTime(events.optJSONArray(i), 0)), "wday") == weekday) {
                list.add(i);
            }
        }
        return list;
    }

    private static Object event(Dongle.Service s, int i) {
        JSONArray e = s.info.optJSONArray("events").optJSONArray(i);
        long start = Dongle.eventTime(e, 0);
        long end = Dongle.eventTime(e, 1);
        boolean running = start <= System.currentTimeMillis() && System.currentTimeMillis() < end;
        return Dongle.make("CDVBEITInfo", "event_id", s.info.optInt("id") * 100 + i, "running_status", running ? 4 : 1,
                "StartTime", Dongle.time(start), "EndTime", Dongle.time(end), "duration", (int) ((end - start) / 1000),
                "EventName", e.optString(2), "Desc", "", "ExtendDesc", "", "lang", "eng");
    }

    // ---- the device

    @Implementation
    protected String _GetDeviceId() {
        return Dongle.plugged ? Dongle.device("id") + "##" + Dongle.device("type") : null;
    }

    @Implementation
    protected String _GetDeviceType() {
        return Dongle.plugged ? Dongle.device("type") : null;
    }
}
