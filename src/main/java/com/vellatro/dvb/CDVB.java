/*
 * Wraps a native DVB engine behind one shared Java object. Most public methods forward to a
 * matching native call; structured native results are often turned into JSON strings, and a -1
 * return is logged as an error. Event methods such as searchCallBack, channelUpdateCallback,
 * SignalBadNotifyCallBack, StartPlayerNotifyCallBack and EITCallBack record state in fields and
 * forward to the registered IDVBSearchCallback or IDVBPlayCallback. The operator network name and
 * id are cached in fields and written through to SPUtil preferences. SystemInitialize must run
 * before other native use: it sets the frequency table and registers PAT/PMT and EIT notification
 * around the native init. Channel lists are read from the TV group (id 1) and copied into the
 * app's database by saveChannelInfoToDB.
 */
package com.vellatro.dvb;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.db.dao.DVBChannelDAO;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.FileUtils;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVB {
    static final String TAG = CDVB.class.getSimpleName();

    /**
     * Lock used only by the double-checked creation in getInstance.
     */
    static final Object syncObject = new Object();

    /**
     * Group ids passed to GroupGetByID and getGroupInfo; setTVGroup and setRadioGroup fall back
     * from one to the other when a group has no service info.
     */
    public static final int DVB_GROUP_TV = 1;

    public static final int DVB_GROUP_RADIO = 2;
    /**
     * Process codes handled by searchCallBack; each branch also stores its code through
     * setDVBStatus, so getDVBStatus reports the last event seen.
     */
    public static final int DVB_SEARCH_START = 0;
    public static final int DVB_SEARCH_TUNER_LOCK = 1;
    public static final int DVB_SEARCH_IN_PROCESS = 2;
    public static final int DVB_SEARCH_FINISH = 3;
    public static final int DVB_SEARCH_END = 4;

    public static final int NETWORK_UPDATE_END = 5;
    public static final int DVB_SCAN_OPERATOR_FINISH = 6;
    public static final int DVB_INIT_FINISH = 7;

    /**
     * Operator-scan progress codes; both set isDVBScan, and only the PROCESS code forwards a
     * progress value to the search callback.
     */
    public static final int DVB_SCAN_OPERATION_PROCESS = 8;
    public static final int DVB_SCAN_OPERATION_START = 9;
    /**
     * Code that searchCallBack turns into onUsbCamAbnormal on the play callback without touching
     * dvbStatus.
     */
    public static final int USBCAM_COMMUNICATION_ABNORMAL = 201;

    /**
     * Name stored when an operator scan reports a null or empty network name; it is always paired
     * with network id "0".
     */
    public static final String COMMON_NETWORK_NAME = "common";
    /**
     * Holds the status most recently passed to StartPlayerNotifyCallBack; being static it is
     * shared across the process.
     */
    static int pre_status = 0;

    /**
     * Static guard that makes SystemInitialize do its native setup only on the first call; it is
     * set after that attempt whatever _SystemInitialize returned, so later calls return 0 without
     * retrying.
     */
    private static boolean bHasInit = false;
    /**
     * In-memory copies of the preferences keys "dvb_network_name" and "dvb_network_id2"; the
     * setters keep field and preference equal, and clearData empties both.
     */
    private String networkName;
    private String networkId;
    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile CDVB mDVB = null;

    /**
     * Last value given to SignalBadNotifyCallBack (1 means bad); stays -1 until the first
     * notification, and GetTunerLockStatus returns it.
     */
    int iSignalBad = -1;
    /**
     * Set true by every Search* call and by the START and IN_PROCESS events; only DVB_SEARCH_END
     * clears it.
     */
    boolean isDVBSearch = false;
    boolean isDVBScan = false;
    /**
     * Set by EITCallBack and cleared by EitChangeNotify, so each EIT change is reported once.
     */
    private boolean isEITTimeChanged = false;
    /**
     * Set true by search events and by background channel updates; nothing in this class sets it
     * back to false.
     */
    boolean isChannelChanged = true;
    private boolean isDVBInit = false;
    /**
     * Latest status code; -1 means no event since creation or since clearData.
     */
    private int dvbStatus = -1;
    /**
     * Both callbacks start as the DVBAdapter passed to the constructor; the register methods can
     * replace either one on its own.
     */
    private IDVBSearchCallback dvbSearchCallback;
    private Context context;
    private IDVBPlayCallback dvbPlayCallback;
    /**
     * Type codes accepted by channelUpdateCallback.
     */
    private final int UPDATE_BACKGROUND = 0;
    private final int UPDATE_BACKGROUND_NOTIFY = 1;
    private final int UPDATE_NOTIFY_ONLY = 2;
    /**
     * Filled by singleSearchPreprocess, extended with newly accepted names by
     * searchInfoPreprocess, and emptied on DVB_SEARCH_END, so it only lives for one search.
     */
    private List<String> searchServiceNameList = new ArrayList<String>(); // save channel name before search

    /**
     * 初始化
     */
    private CDVB(DVBAdapter da) {
        // Application context; createFullFile uses it to find the app's files directory.
        context = LiveVideoApplication.getInstance();
        // The same adapter object is stored as both callback types, so DVBAdapter must implement
        // both interfaces.
        dvbSearchCallback = da;
        dvbPlayCallback = da;
        initData();
    }


    /**
     * The adapter is used only when the instance is first built; later calls return the existing
     * instance and ignore their argument, so callbacks must be changed through
     * registerDVBPlayCallback or registerDVBSearchCallback.
     */
    public static CDVB getInstance(DVBAdapter da) {
        if (mDVB == null) {
            synchronized (syncObject) {
                if (mDVB == null) {
                    mDVB = new CDVB(da);
                }
            }
        }
        return mDVB;
    }

    private void initData() {
        // Defaults are an empty name and id "0" when nothing has been saved yet.
        networkName = SPUtil.getString("dvb_network_name", "");
        networkId = SPUtil.getString("dvb_network_id2", "0");
        LogUtil.debug(TAG, "initData networkName=" + networkName + " networkId=" + networkId);
    }

    /**
     * 设置运营商名称
     */
    public void setNetworkName(String networkName) {
        // Writes through to preferences so the value survives a restart and is reloaded by
        // initData.
        this.networkName = networkName;
        SPUtil.putString("dvb_network_name", networkName);
    }

    /**
     * 获得运营商名称
     */
    public String getNetworkName() {
        // For the DOXTV build the stored name is overwritten in memory on every call but not
        // persisted, so preferences keep whatever setNetworkName last wrote.
        if (Configs.APK_DID == Configs.DID.DOXTV) {
            networkName = "DOXTV";
        }
        LogUtil.debug(TAG, "getNetworkName networkName=" + networkName);
        return networkName;
    }

    /**
     * 设置当前运营商ID
     */
    public void setNetworkId(String networkId) {
        // Writes through to preferences in the same way as setNetworkName.
        this.networkId = networkId;
        SPUtil.putString("dvb_network_id2", networkId);
    }

    /**
     * 获得当前运营商ID
     */
    public String getNetworkId() {
        LogUtil.debug(TAG, "getNetworkId networkId=" + networkId);
        return networkId;
    }


    /**
     * 更新DVBStatus
     */
    public void setDVBStatus(int status) {
        LogUtil.debug(TAG, "setDVBStatus dvbStatus=" + status);
        dvbStatus = status;
    }

    /**
     * 获得DVBStatus
     */
    public int getDVBStatus() {
        LogUtil.debug(TAG, "getDVBStatus dvbStatus=" + dvbStatus);
        return dvbStatus;
    }

    /**
     * 清除全部数据
     */
    public void clearData() {
        // Removes both preference keys and resets the fields; networkId becomes "" here, while
        // initData after a restart would load the default "0".
        LogUtil.debug(TAG, "getDVBStatus clearData");
        SPUtil.remove("dvb_network_name");
        SPUtil.remove("dvb_network_id2");
        dvbStatus = -1;
        networkId = "";
        networkName = "";
    }

    /**
     * Replaces the play callback that the constructor set from the adapter; the search callback is
     * left unchanged.
     */
    public void registerDVBPlayCallback(IDVBPlayCallback callback) {
        this.dvbPlayCallback = callback;
    }

    public void registerDVBSearchCallback(IDVBSearchCallback callback) {
        dvbSearchCallback = callback;
    }

    /**
     * Runs the native setup in a fixed order: frequency table, PAT/PMT change notification, native
     * init, then EIT notification with flag 1. A failed init returns -1 and is logged, but the EIT
     * registration and the bHasInit flag still follow.
     */
    public int SystemInitialize() {
        int ret;

        if (bHasInit) {
            ret = 0;
        } else {
            setFrequencyTable();
            RegisterPatPmtChangeNotify();
            ret = _SystemInitialize();
            if (ret == -1) {
                LogUtil.error(TAG, "SystemInitialize faild !!!!");
            }

            EPGRegisterEitNotify(1);
            bHasInit = true;
        }
        return ret;
    }

    /**
     * Thin pass-throughs for the program update calls; no Java-side state is kept between start,
     * update and finish.
     */
    public int startUpdate() {
        return _StartUpdate();
    }

    public int setInSourceType(int type) {
        return _SetInSourceType(type);
    }

    public int updateProgram(ChannelParam[] program, int num, int groupIndex, String groupName) {
        return _UpdateProgram(program, num, groupIndex, groupName);
    }

    public int finishUpdate() {
        return _FinishUpdate();
    }

    /**
     * Builds a JSON array from a fresh FrequencyTable, one object per entry with Channel,
     * Frequency, SymbolRate, Modulation and Bandwidth. Returns null if building the JSON throws.
     */
    public String getFrequencyTable() {
        String result;
        FrequencyTable frequencyTable = new FrequencyTable();
        FrequencyInfo[] frequencyInfos = frequencyTable.getFrequencyInfo();
        try {
            JSONArray jsonArray = new JSONArray();
            // The object array only holds the same references that are also put into jsonArray;
            // only the JSON string is returned.
            JSONObject[] object = new JSONObject[frequencyInfos.length];
            for (int i = 0; i < frequencyInfos.length; i++) {
                object[i] = new JSONObject();
                object[i].put("Channel", frequencyInfos[i].Channel);
                object[i].put("Frequency", frequencyInfos[i].Frequency);
                object[i].put("SymbolRate", frequencyInfos[i].SymbolRate);
                object[i].put("Modulation", frequencyInfos[i].Modulation);
                object[i].put("Bandwidth", frequencyInfos[i].Bandwidth);

                jsonArray.put(object[i]);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the default table from FrequencyTable to native code; SystemInitialize calls this
     * before the native init.
     */
    public int setFrequencyTable() {
        FrequencyTable frequencyTable = new FrequencyTable();
        FrequencyInfo[] frequencyInfos = frequencyTable.getFrequencyInfo();
        int ret = _setFrequencyTable(frequencyInfos);
        return ret;
    }

    /**
     * Same as the default overload but with a caller-supplied table; the native return value is
     * passed back unchanged.
     */
    public int setFrequencyTable(FrequencyInfo[] frequencyInfos) {
        int Table_Count = -1;
        Table_Count = _setFrequencyTable(frequencyInfos);

        return Table_Count;
    }

    /**
     * Returns the group's services as a JSON string, or null when the group has no info;
     * setTVGroup and setRadioGroup use a non-null result as the test that a group exists.
     */
    public String getServiceInfo(int GroupId) {
        return GroupGetInfoByGroupID(GroupId);
    }

    /**
     * Reads the frequency field of the native tuner status.
     */
    public int getcurrentFrequency() {
        CDVBTunerStatus cTunerStatus = _SignalGetStatus();
        return cTunerStatus.frequency;
    }

    /**
     * Linear search of the default frequency table for an exact frequency match; returns that
     * entry's bandwidth, or -1 when the frequency is not listed.
     */
    public int getcurrentBandwidth(int Frequency) {
        FrequencyTable frequencyTable = new FrequencyTable();
        FrequencyInfo[] frequencyInfos = frequencyTable.getFrequencyInfo();
        for (int i = 0; i < frequencyInfos.length; i++) {
            if (Frequency == frequencyInfos[i].Frequency) {
                return frequencyInfos[i].Bandwidth;
            }

        }
        return -1;
    }

    /**
     * Maps the two-letter locale codes "zh" and "en" to "chi" and "eng"; any other code, for
     * example "fr", is passed to native code unchanged.
     */
    public void setSystemLanguage() {

        String lan = Locale.getDefault().getLanguage();
        if (lan.equals("zh")) {
            lan = "chi";
        } else if (lan.equals("en")) {
            lan = "eng";
        }
        _SystemSetlanguage(lan);
    }

    /**
     * When duplicate removal is enabled, names of existing TV services on other frequencies are
     * recorded first, so that searchInfoPreprocess can drop them from the results at
     * DVB_SEARCH_FINISH. isDVBSearch is set before the native call starts.
     */
    public int SearchSingleFreq(int frequency, int sym, int mod, int bandwidth) {
        LogUtil.debug(TAG, "SearchSingleFreq start!");
        if (Configs.DELETE_SAME_CHANNEL_ENABLE) {
            singleSearchPreprocess(frequency);
        }
        CDVBTunerInfo TunerInfo = new CDVBTunerInfo();
        TunerInfo.frequency = frequency;
        TunerInfo.symbol_rate = sym;
        TunerInfo.modulation = mod;
        TunerInfo.bandwidth = bandwidth;
        isDVBSearch = true;
        int msg = _SearchSingleFreq(TunerInfo);
        return msg;
    }

    /**
     * Unlike SearchSingleFreq there is no duplicate preprocessing, so searchServiceNameList stays
     * empty and a FINISH event with duplicate removal filters nothing unless names were left from
     * an earlier step.
     */
    public int SearchQuickFreq(int frequency, int sym, int mod, int bandwidth) {
        LogUtil.debug(TAG, "SearchQuickFreq start!");
        CDVBTunerInfo TunerInfo = new CDVBTunerInfo();
        TunerInfo.frequency = frequency;
        TunerInfo.symbol_rate = sym;
        TunerInfo.modulation = mod;
        TunerInfo.bandwidth = bandwidth;
        isDVBSearch = true;
        int msg = _SearchQuickFreq(TunerInfo);
        return msg;
    }

    /**
     * Range searches only set the search flag and pass the bounds to native code; no name
     * preprocessing is done.
     */
    public int SearchAllFreq(int start_freq, int end_freq) {
        int msg;
        isDVBSearch = true;
        msg = _SearchAllFreq(start_freq, end_freq);
        return msg;
    }

    public int SearchFullFreq(int start_freq, int end_freq) {
        int msg;
        isDVBSearch = true;
        msg = _SearchFullFreq(start_freq, end_freq);
        return msg;
    }

    /**
     * Makes a group current (TV, or radio when TV has no info), then reads the TV group and
     * records the name of each service whose freqId differs from the searched frequency. Example:
     * services on 474000 and 482000 with a search on 474000 record only the 482000 names, because
     * the 474000 services will be found again by the search itself.
     */
    private void singleSearchPreprocess(int singleSearchFreq) {
        LogUtil.debug(TAG, "singleSearchPreprocess in");
        CDVBGroupInfo groupInfo;
        CDVBServiceData[] serviceDatas;
        CDVBServiceNameInfo ServiceNameInfo;
        String serviceName;
        this.setTVGroup();
        groupInfo = this.getGroupInfo(DVB_GROUP_TV);
        // A missing group or an empty service array leaves the name list as it was, so no result
        // will be filtered.
        if (null == groupInfo) {
            LogUtil.debug(TAG, "singleSearchPreprocess found groupInfo null");
            return;
        }
        serviceDatas = groupInfo.ServiceDatas;
        if (null == serviceDatas) {
            return;
        }

        for (int i = 0; i < serviceDatas.length; i++) {
            if (serviceDatas[i].freqId != singleSearchFreq) {
                ServiceNameInfo = _ServiceGetName(serviceDatas[i].Serviceh);
                serviceName = new String(ServiceNameInfo.Sname);
                searchServiceNameList.add(serviceName);
                LogUtil.debug(TAG, "singleSearchPreprocess add name " + serviceName);
            }
        }
    }

    /**
     * Drops found services whose name is already in searchServiceNameList, in two passes: first it
     * counts the new names, then it copies them into an array of exactly that size. Example: list
     * {A,B} and found {B,C,D} give newSize 2, return [C,D], and the list becomes {A,B,C,D}.
     * Returns null when nothing is new or the input is empty.
     */
    private CDVBSearchServiceInfo[] searchInfoPreprocess(CDVBSearchServiceInfo[] ServiceInfo) {
        LogUtil.debug(TAG, "searchInfoPreprocess in");
        CDVBSearchServiceInfo[] newServiceInfo = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int newSize = 0;
        // The size is taken once, so names added at the end are not compared within this call; two
        // results with the same new name, for example {C,C}, are both kept.
        int searchServiceNameListSize = searchServiceNameList.size();
        for (i = 0; i < ServiceInfo.length; i++) {

            for (j = 0; j < searchServiceNameListSize; j++) {
                if (searchServiceNameList.get(j).equals(ServiceInfo[i].szName)) {
                    break;
                }
            }
            // j only reaches the size when no break happened, meaning the name was not found in
            // the list.
            if (j >= searchServiceNameListSize) {
                newSize++;
            }
        }
        LogUtil.debug(TAG, "searchInfoPreprocess  newSize = " + newSize);
        if (newSize > 0) {
            newServiceInfo = new CDVBSearchServiceInfo[newSize];
            for (i = 0; i < ServiceInfo.length; i++) {
                for (j = 0; j < searchServiceNameListSize; j++) {
                    if (searchServiceNameList.get(j).equals(ServiceInfo[i].szName)) {
                        LogUtil.debug(TAG, "searchInfoPreprocess delete " + ServiceInfo[i].szName);
                        break;
                    }
                }
                // The k < newSize check keeps writes within the array sized by the first pass.
                if ((j >= searchServiceNameListSize) && (k < newSize)) {
                    LogUtil.debug(TAG, "searchInfoPreprocess add name" + ServiceInfo[i].szName);
                    // Only name, service type, encrypt flag and serviceId are copied into the new
                    // entries; any other fields of CDVBSearchServiceInfo keep their defaults.
                    newServiceInfo[k] = new CDVBSearchServiceInfo();
                    newServiceInfo[k].szName = new String(ServiceInfo[i].szName);
                    newServiceInfo[k].serviceType = ServiceInfo[i].serviceType;
                    newServiceInfo[k].bEncrypt = ServiceInfo[i].bEncrypt;
                    newServiceInfo[k].serviceId = ServiceInfo[i].serviceId;
                    k++;
                }
            }
        }

        // Accepted names are added so that a later FINISH event in the same search treats them as
        // already seen; when newSize is 0 the array is null and this loop does not run.
        for (i = 0; i < newSize; i++) {
            searchServiceNameList.add(newServiceInfo[i].szName);
        }
        return newServiceInfo;

    }

    /**
     * Dispatches a process code: each handled case stores its code as the DVB status, updates the
     * search or scan flags, and forwards data read from native code to the registered callbacks.
     * Unknown codes are ignored.
     */
    public void searchCallBack(int process, int param) {
        CDVBTunerInfo TunerInfo;
        CDVBTunerStatus cTunerStatus;
        CDVBSearchServiceInfo[] ServiceInfo;
        switch (process) {
            case DVB_SEARCH_START:
                LogUtil.debug(TAG, "DVB_SEARCH_START");
                setDVBStatus(DVB_SEARCH_START);
                isDVBSearch = true;
                isChannelChanged = true;
                // The tuner parameters are read from native code at the moment the search starts
                // and handed to onSearchStart.
                TunerInfo = _SearchGetTunerInfo();
                dvbSearchCallback.onSearchStart(TunerInfo);
                break;
            case DVB_SEARCH_TUNER_LOCK:
                setDVBStatus(DVB_SEARCH_TUNER_LOCK);
                LogUtil.debug(TAG, "DVB_SEARCH_TUNER_LOCK");
                // The tuner status is read after the lock event and passed to onTunerLock.
                cTunerStatus = _SignalGetStatus();
                dvbSearchCallback.onTunerLock(cTunerStatus);
                break;
            case DVB_SEARCH_IN_PROCESS:
                setDVBStatus(DVB_SEARCH_IN_PROCESS);
                isDVBSearch = true;
                isChannelChanged = true;
                LogUtil.debug(TAG, "DVB_SEARCH_IN_PROCESS param = " + param);
                dvbSearchCallback.onSearchProgress(param);
                break;
            case DVB_SEARCH_FINISH:

                setDVBStatus(DVB_SEARCH_FINISH);
                LogUtil.debug(TAG, "DVB_SEARCH_FINISH param = " + param);
                // With duplicate removal on, the callback may receive null when every found name
                // was already known.
                ServiceInfo = _SearchGetServiceInfo();
                if (Configs.DELETE_SAME_CHANNEL_ENABLE) {
                    dvbSearchCallback.onSearchFinish(searchInfoPreprocess(ServiceInfo));

                } else {
                    dvbSearchCallback.onSearchFinish(ServiceInfo);
                }

                break;
            case DVB_SEARCH_END:
                LogUtil.debug(TAG, "DVB_SEARCH_END:" + param);
                setDVBStatus(DVB_SEARCH_END);
                // Ending a search clears the search flag, both search flags held by
                // DVBDataManager, and the name list, so the next single-frequency search starts
                // with no recorded names.
                isDVBSearch = false;
                isChannelChanged = true;
                dvbSearchCallback.onSearchEnd(param);
                // 清除搜索的标志位
                DVBDataManager.getInstance().clearForceSearchFlag();
                DVBDataManager.getInstance().clearNotifySearchFlag();
                searchServiceNameList.clear();
                break;
            case DVB_SCAN_OPERATOR_FINISH:
                LogUtil.debug(TAG, "DVB_SCAN_OPERATOR_FINISH:" + param);
                setDVBStatus(DVB_SCAN_OPERATOR_FINISH);
                isDVBScan = false;
                // A null or empty operator name is stored as "common" with id "0"; otherwise the
                // reported name and numeric id (stored as a string) are persisted.
                CDVBNetworkInfo operatorInfo = GetOperatorNetworkInfo();
                LogUtil.debug(TAG, "DVB_SCAN_OPERATOR_FINISH:NetworkName=" + operatorInfo.getNetworkname());
                LogUtil.debug(TAG, "DVB_SCAN_OPERATOR_FINISH:NetworkId=" + operatorInfo.getNetworkid());

                if (StrUtil.isNullOrEmpty(operatorInfo.getNetworkname())) {
                    setNetworkName(COMMON_NETWORK_NAME);
                    setNetworkId("0");
                } else {
                    setNetworkName(operatorInfo.getNetworkname());
                    setNetworkId(String.valueOf(operatorInfo.getNetworkid()));
                }
                // The plugin library is loaded with the fields just set, so the name and id must
                // be stored before this call; the play callback is then told before the search
                // callback.
                DVBDataManager.getInstance().loadPluginLib(networkName, networkId);
                dvbPlayCallback.onScanOperatorFinish(operatorInfo);
                dvbSearchCallback.onScanFinish(operatorInfo);
                break;
            case DVB_INIT_FINISH:
                LogUtil.debug(TAG, "DVB_INIT_FINISH:" + param);
                setDVBStatus(DVB_INIT_FINISH);
                // Marks init as done for isDVBInitFinish; the param value is only forwarded to
                // onDVBInitFinish.
                isDVBInit = true;
                dvbSearchCallback.onDVBInitFinish(param);
                break;
            case DVB_SCAN_OPERATION_PROCESS:
                LogUtil.debug(TAG, "DVB_SCAN_OPERATION_PROCESS param = " + param);
                setDVBStatus(DVB_SCAN_OPERATION_PROCESS);
                isDVBScan = true;
                dvbSearchCallback.onScanProgress(param);
                break;
            // The scan start only records status and flag; no callback is made until progress or
            // finish.
            case DVB_SCAN_OPERATION_START:
                LogUtil.debug(TAG, "DVB_SCAN_OPERATION_START");
                setDVBStatus(DVB_SCAN_OPERATION_START);
                isDVBScan = true;
                break;
            case USBCAM_COMMUNICATION_ABNORMAL:
            	dvbPlayCallback.onUsbCamAbnormal();
            	break;
            default:
                    break;

        }
    }

    public boolean isDVBInitFinish() {
        return isDVBInit;
    }

    /**
     * For the two background types, param is used as a service handle: only values above 0 are
     * looked up, and the callback gets the channel number from the name info. A null name info
     * means no notification. UPDATE_NOTIFY_ONLY leaves isChannelChanged unchanged and always
     * notifies.
     */
    public void channelUpdateCallback(int type, int param) {
        CDVBServiceNameInfo cdvbServiceNameInfo;
        switch (type) {
            case UPDATE_BACKGROUND:
                LogUtil.debug(TAG, "UPDATE_BACKGROUND");
                isChannelChanged = true;
                if (param > 0) {
                    cdvbServiceNameInfo = getServiceNameInfo(param);
                    if (null != cdvbServiceNameInfo) {
                        LogUtil.debug(TAG, "updateBackgroundNotify");
                        dvbPlayCallback.updateBackground(cdvbServiceNameInfo.channelNum);
                    }
                }
                break;
            case UPDATE_BACKGROUND_NOTIFY:
                LogUtil.debug(TAG, "UPDATE_BACKGROUND_NOTIFY");
                isChannelChanged = true;
                if (param > 0) {
                    cdvbServiceNameInfo = getServiceNameInfo(param);
                    if (null != cdvbServiceNameInfo) {
                        LogUtil.debug(TAG, "updateBackgroundNotify");
                        dvbPlayCallback.updateBackgroundNotify(cdvbServiceNameInfo.channelNum);
                    }
                }
                break;
            case UPDATE_NOTIFY_ONLY:
                LogUtil.debug(TAG, "UPDATE_NOTIFY_ONLY");
                dvbPlayCallback.updateNotifyOnly();
                break;
            default:
                break;

        }
    }

    /**
     * Prefers the radio group, falls back to TV, and passes handle 0 to GroupSetCur when neither
     * group returns service info.
     */
    public void setRadioGroup() {
        int Grouph = 0;
        String data = getServiceInfo(DVB_GROUP_RADIO);
        if (data != null) {
            Grouph = GroupGetByID(DVB_GROUP_RADIO);
        } else {
            data = getServiceInfo(DVB_GROUP_TV);
            if (data != null) {
                Grouph = GroupGetByID(DVB_GROUP_TV);
            }
        }
        GroupSetCur(Grouph);
    }

    /**
     * Mirror of setRadioGroup that prefers the TV group and falls back to radio.
     */
    public void setTVGroup() {
        int Grouph = 0;
        String data = getServiceInfo(DVB_GROUP_TV);
        if (data != null) {
            Grouph = GroupGetByID(DVB_GROUP_TV);
        } else {
            data = getServiceInfo(DVB_GROUP_RADIO);
            if (data != null) {
                Grouph = GroupGetByID(DVB_GROUP_RADIO);
            }
        }
        GroupSetCur(Grouph);
    }

    public int SearchStop(int num_searched) {
        int ret;
        ret = _SearchStop();
        if (ret == -1) {
            LogUtil.error(TAG, "SearchStop error !!!!");
        }

        return ret;
    }

    public int GroupCreate(String name, int FavId) {
        int ret;

        ret = _GroupCreate(name, FavId);

        return ret;
    }

    /**
     * Group wrappers log a -1 native result as an error and return it unchanged; the other codes
     * are passed back without checks.
     */
    public int GroupAdd(int GroupID) {
        int ret;
        ret = _GroupAdd(GroupID);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupAdd error !!!!");
        }

        return ret;
    }

    public int GroupDel(int GroupID) {
        int ret;
        ret = _GroupDel(GroupID);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupDel error !!!!");
        }

        return ret;
    }

    public int GroupGetByName(String name) {
        int ret;
        ret = _GroupGetByName(name);

        return ret;
    }

    public int GroupGetByID(int FavId) {
        int ret;
        ret = _GroupGetByID(FavId);

        return ret;
    }

    public int GroupSetCur(int GroupID) {
        int ret;
        ret = _GroupSetCur(GroupID);
        return ret;
    }

    /**
     * Returns the current group's FavId, i.e. a group id such as DVB_GROUP_TV, not its handle;
     * returns 0 when native code reports no current group.
     */
    public int GroupGetCur() {
        int data;
        CDVBGroupInfo GroupInfo = _GroupGetCur();
        if (GroupInfo == null) {
            LogUtil.error(TAG, "_GroupGetCur is null!!");
            data = 0;
        } else {
            data = GroupInfo.FavId;
        }

        return data;
    }

    public CDVBGroupInfo getGroupInfo(int groupId) {
        CDVBGroupInfo groupInfo = _GroupGetInfoByGroupID(groupId);
        return groupInfo;
    }

    public CDVBServiceNameInfo getServiceNameInfo(int serviceId) {
        CDVBServiceNameInfo serviceNameInfo = _ServiceGetName(serviceId);
        return serviceNameInfo;
    }


    /**
     * Produces a JSON array with one object per service, holding the service handle, name,
     * provider and the group's Curno, which is repeated in every object. Returns null when the
     * group is missing or building the JSON throws. It relies on ServiceDatas holding at least
     * serviceCount entries.
     */
    public String GroupGetInfoByGroupID(int GroupId) {
        String data = null;
        CDVBGroupInfo GroupInfo = _GroupGetInfoByGroupID(GroupId);
        if (GroupInfo == null) {
            LogUtil.error(TAG, "_GroupGetInfoByGroupID is null!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject[] object = new JSONObject[GroupInfo.serviceCount];
                // All handles are copied first; each name is then fetched from native code by
                // handle in a second loop.
                int[] Serviceh = new int[GroupInfo.serviceCount];
                for (int i = 0; i < GroupInfo.serviceCount; i++) {
                    Serviceh[i] = GroupInfo.ServiceDatas[i].Serviceh;
                }

                for (int i = 0; i < GroupInfo.serviceCount; i++) {
                    object[i] = new JSONObject();
                    CDVBServiceNameInfo ServiceName = _ServiceGetName(Serviceh[i]);
                    object[i].put("ServiceID", Serviceh[i]);
                    object[i].put("Sname", ServiceName.Sname);
                    object[i].put("Provider", ServiceName.Provider);
                    object[i].put("Curno", GroupInfo.Curno);

                    jsonArray.put(object[i]);
                }

                data = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
        }

        return data;
    }

    /**
     * Scans the TV group for a service whose trimmed native name equals the argument exactly and
     * returns its handle (Serviceh). Returns 0 when the group is missing or no name matches, so
     * callers must treat 0 as not found.
     */
    public int getChannelServiceId(String channel) {
        CDVBGroupInfo mDvbTVGroup = getGroupInfo(DVB_GROUP_TV);
        if (mDvbTVGroup != null && mDvbTVGroup.ServiceDatas != null) {
            int channelSize = mDvbTVGroup.ServiceDatas.length;
            for (int i = 0; i < channelSize; i++) {
                int serviceId = mDvbTVGroup.ServiceDatas[i].Serviceh;
                CDVBServiceNameInfo serviceNameInfo = getServiceNameInfo(serviceId);
                String name = serviceNameInfo.Sname.trim();
                if (name.equals(channel)) {
                    return serviceId;
                }
            }
        }
        return 0;
    }

    /**
     * The index is zero-based into the TV group's service array; only the upper bound is checked,
     * so callers must pass a non-negative value. Returns 0 when out of range or the group is
     * missing.
     */
    public int getChannelServiceIdByIndex(int index) {
        CDVBGroupInfo mDvbTVGroup = getGroupInfo(DVB_GROUP_TV);
        if (mDvbTVGroup != null && mDvbTVGroup.ServiceDatas != null) {
            int channelSize = mDvbTVGroup.ServiceDatas.length;
            if (index < channelSize) {
                int serviceId = mDvbTVGroup.ServiceDatas[index].Serviceh;
                return serviceId;
            }
        }
        return 0;
    }

    /**
     * Looks up the service at the channel index, asks native code for EIT data of the given type,
     * and converts the start and end times to epoch milliseconds. Returns null when there is no
     * EIT data.
     */
    public PFInfo getDVBPFInfo(int index, int type) {
        int ServiceID = getChannelServiceIdByIndex(index);
        CDVBEITInfo eitInfo = _EPGGetEitInfo(ServiceID, type);
        if (eitInfo == null) {
            return null;
        } else {
            PFInfo pfInfo = new PFInfo();
            pfInfo.program = eitInfo.EventName;
            Time start = new Time();
            // Native months are one-based while Time months are zero-based, so 3 (March) is set as
            // 2.
            start.set(eitInfo.StartTime.second, eitInfo.StartTime.minute, eitInfo.StartTime.hour, eitInfo.StartTime.mday, eitInfo.StartTime.month - 1, eitInfo.StartTime.year);
            Time end = new Time();
            end.set(eitInfo.EndTime.second, eitInfo.EndTime.minute, eitInfo.EndTime.hour, eitInfo.EndTime.mday, eitInfo.EndTime.month - 1, eitInfo.EndTime.year);
            // toMillis(true) ignores daylight saving when converting.
            pfInfo.start = start.toMillis(true);
            pfInfo.end = end.toMillis(true);
            LogUtil.debug("CDVB", "getDVBPFInfo() pfInfo:" + pfInfo);
            return pfInfo;
        }

    }
    //
    // ! 群组中查找频道的索引
    //
    // ! \param GroupID 群组ID
    //
    // ! \param ServiceID 频道service_id
    //

    public int GroupFindIndexItem(int GroupID, int ServiceID) {
        int ret;
        ret = _GroupFindIndexItem(GroupID, ServiceID);

        return ret;
    }

    /**
     * Native result -1 means failure and is logged; other values are returned as they are.
     */
    public int GroupAddItem(int GroupID, int ServiceID) {
        int ret;
        ret = _GroupAddItem(GroupID, ServiceID);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupAddItem error !!!!");
        }
        return ret;
    }

    //
    // ! 群组中查找指定index频道
    //
    // ! \param GroupID 群组ID
    //
    // ! \param index 频道索引值
    //

    public int GroupFindItemByIndex(int GroupID, int programindex) {
        int ret;
        ret = _GroupFindItemByIndex(GroupID, programindex);

        return ret;
    }

    //
    // ! 群组中删除频道
    //
    // ! \param GroupID 群组ID
    //
    // ! \param ServiceID 频道service_id
    //
    // ! \return int 返回-1表示失败
    //

    public int GroupDelItem(int GroupID, int ServiceID) {
        int ret;
        ret = _GroupDelItem(GroupID, ServiceID);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupDelItem error !!!!");
        }

        return ret;
    }

    //
    // ! 群组中删除所有频道
    //
    // ! \param GroupID 群组ID
    //

    public void GroupDelAllItem(int GroupID) {
        _GroupDelAllItem(GroupID);
    }

    //
    // ! 群组中交换两个频道
    //
    // ! \param GroupID 群组ID
    //
    // ! \param index1 频道索引值1
    //
    // ! \param index2 频道索引值2
    //

    public int GroupExchangeItemByProgIndex(int GroupID, int programindex1, int programindex2) {
        int ret;
        ret = _GroupExchangeItemByProgIndex(GroupID, programindex1, programindex2);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupExchangeItemByProgIndex error !!!!");
        }

        return ret;
    }

    //
    // ! 群组中交换两个频道
    //
    // ! \param GroupID 群组ID
    //
    // ! \param ServiceID1 频道ServiceID1
    //
    // ! \param ServiceID2 频道ServiceID2
    //

    public int GroupExchangeItemByServiceID(int GroupID, int ServiceID1, int ServiceID2) {
        int ret;
        ret = _GroupExchangeItemByServiceID(GroupID, ServiceID1, ServiceID2);
        if (ret == -1) {
            LogUtil.error(TAG, "GroupExchangeItemByProgIndex error !!!!");
        }
        return ret;
    }

    /**
     * Wraps the native service parameters in a one-element JSON array; returns null when native
     * code returns null or a JSON put throws.
     */
    public String GetServiceParaByServiceID(int ServiceID) {
        String data = null;
        CDVBServiceInfo ServiceInfo = _ServiceGetParaByServiceID(ServiceID);
        if (ServiceInfo == null) {
            LogUtil.error(TAG, "ServiceGetParaByServiceID is null !!!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("bLock", ServiceInfo.bLock);
                object.put("bUsed", ServiceInfo.bUsed);
                object.put("ServiceName", ServiceInfo.ServiceName);
                object.put("volume", ServiceInfo.volume);
                object.put("StereoMode", ServiceInfo.StereoMode);
                object.put("SerType", ServiceInfo.SerType);

                jsonArray.put(object);

                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public boolean ServiceIsEncrypt(int ServiceID) {
        return _ServiceIsEncrypt(ServiceID);
    }

    /**
     * Returns a one-element JSON array with the provider and service name, or null when there is
     * no name info.
     */
    public String ServiceGetName(int ServiceID) {
        String data = null;
        CDVBServiceNameInfo ServiceNameInfo = _ServiceGetName(ServiceID);
        if (ServiceNameInfo == null) {
            LogUtil.error(TAG, "ServiceGetName is null !!!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("Provider", ServiceNameInfo.Provider);
                object.put("Sname", ServiceNameInfo.Sname);

                jsonArray.put(object);

                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Rebuilds the app's channel tables from the TV group. Both "edit_table" and "dvb_channel" are
     * emptied first, so old rows are gone even on early return. A missing group also resets the
     * DAOs, reloads ChannelHelper and saves the list type; an empty service array returns right
     * after the wipe without that reload.
     */
    public void saveChannelInfoToDB(final Context ctx, final Map<String, String> namesMap) {

        // The TV group (or radio if TV has no info) is made current before its info is read.
        this.setTVGroup();
        CDVBGroupInfo groupInfo = getGroupInfo(DVB_GROUP_TV);
        SqliteBaseUtil.getInstace().deleteAll("edit_table");
        SqliteBaseUtil.getInstace().deleteAll("dvb_channel");
        if (null == groupInfo) {
            LogUtil.error(TAG, "saveChannelInfoToDB groupInfo is null");
            DVBChannelDAO.newInstance().deleteAll();
            HyChannelDAO.getInstance().initEditTableData();
            ChannelHelper.getInstance().resetAndload();
            ChannelUtil.saveChannelListType(Tables.Defines.ALL_TYPE);
            return;
        }
        CDVBServiceData[] serviceDatas = groupInfo.ServiceDatas;
        if (null == serviceDatas || serviceDatas.length == 0) {
            LogUtil.error(TAG, "saveChannelInfoToDB serviceDatas is null or no data");
            return;
        }

        List<ContentValues> listDVB = new ArrayList<ContentValues>();

        LogUtil.debug(TAG, "saveChannelInfoToDB time01=" + SystemClock.uptimeMillis());
        for (int i = 0; i < serviceDatas.length; i++) {
            ContentValues dvbValues = new ContentValues();
            CDVBServiceNameInfo serviceName = _ServiceGetName(serviceDatas[i].Serviceh);

            // With namesMap, the display name comes from the key
            // netId#tsId#serviceId#freqId#tunerTypeId, for example "1#2#101#474000#0"; a missing
            // key stores a null channelName.
            if (namesMap != null) {
                String nameKey = serviceDatas[i].netId + "#" + serviceDatas[i].tsId + "#" + serviceDatas[i].serviceId + "#" + serviceDatas[i].freqId
                        + "#" + serviceDatas[i].tunerTypeId;
                dvbValues.put("channelName", namesMap.get(nameKey));
            } else {
                dvbValues.put("channelName", serviceName.Sname.trim());
            }
            // All numbers are stored as strings. _index is the position in the group, so skipped
            // duplicates leave gaps: if service 1 of 0,1,2 is dropped, the stored indexes are 0
            // and 2.
            dvbValues.put("channelNumber", serviceName.channelNum + "");
            dvbValues.put("freq", serviceDatas[i].freqId + "");
            dvbValues.put("sym", serviceDatas[i].symId + "");
            dvbValues.put("mod", serviceDatas[i].modId + "");
            dvbValues.put("_index", i + "");
            dvbValues.put("authFlag", "1");
            dvbValues.put("_group", "1");
            // The first service with a name is kept and later ones with the same name are dropped.
            // The comparison uses the current service's trimmed native name against the
            // channelName already stored, which comes from namesMap when one is given.
            if (Configs.DELETE_SAME_CHANNEL_ENABLE) {
                int size = listDVB.size();
                int j = 0;
                ContentValues indexValue = null;
                for (j = 0; j < size; j++) {
                    indexValue = listDVB.get(j);
                    if (serviceName.Sname.trim().equals(indexValue.get("channelName"))) {
                        break;
                    }

                }
                if (j >= size) {
                    listDVB.add(dvbValues);
                }
            } else {
                listDVB.add(dvbValues);
            }
        }
        // For one build id from Configs, one file per service is created in the background.
        if (Configs.APK_DID == Configs.DID.XIAOMI_BOX && serviceDatas.length > 0) {
            createFullFile(serviceDatas.length);
        }

        LogUtil.debug(TAG, "saveChannelInfoToDB time02=" + SystemClock.uptimeMillis());

        // These steps run one after another on the calling thread; the edit table is rebuilt only
        // after the DVB rows are inserted, and the uptime logs between them time each step.
        DVBChannelDAO.newInstance().initDVBChannelList(listDVB);
        LogUtil.debug(TAG, "saveChannelInfoToDB time03=" + SystemClock.uptimeMillis());
        HyChannelDAO.getInstance().initEditTableData();
        LogUtil.debug(TAG, "saveChannelInfoToDB time04=" + SystemClock.uptimeMillis());
        ChannelHelper.getInstance().resetAndload();
        LogUtil.debug(TAG, "saveChannelInfoToDB time05=" + SystemClock.uptimeMillis());
        ChannelUtil.saveChannelListType(Tables.Defines.ALL_TYPE);

    }

    /**
     * Sets permissions on the files directory and creates the "codeinfo" folder, then starts a
     * thread that creates total files named from FileUtils.getFileName(i) plus ".dat". The thread
     * sleeps 20 ms before each file, so 50 services take about one second; the method returns at
     * once.
     */
    private void createFullFile(final int total) {
        FileUtils.setFilePermission(context.getFilesDir().getAbsolutePath());
        final String folderName = context.getFilesDir() + "/codeinfo/";
        FileUtils.createFolder(folderName);
        Thread thread = new Thread() {
            public void run() {
                for (int i = 0; i < total; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String fileName = FileUtils.getFileName(i) + ".dat";
                    FileUtils.createFile(folderName, fileName);
                }
            }
        };
        thread.start();
    }

    /**
     * Returns one map of string values per TV service with name, ids and tuning fields. Returns
     * null both when the group is missing and when it has no services, so callers never receive an
     * empty list.
     */
    public List<HashMap<String, String>> GetMapServiceInfo() {
        List<HashMap<String, String>> serviceInfo = new ArrayList<HashMap<String, String>>();
        CDVBGroupInfo groupInfo = getGroupInfo(DVB_GROUP_TV);
        if (null == groupInfo) {
            LogUtil.trace(TAG, "GetServiceInfo groupInfo is null!");
            serviceInfo = null;
        } else {
            CDVBServiceData[] serviceDatas = groupInfo.ServiceDatas;
            for (int i = 0; serviceDatas != null && i < serviceDatas.length; i++) {
                HashMap<String, String> serviceSubset = new HashMap<String, String>();

                serviceSubset.put("name", getServiceNameInfo(serviceDatas[i].Serviceh).Sname);
                serviceSubset.put("tsid", "" + serviceDatas[i].tsId);
                serviceSubset.put("netId", "" + serviceDatas[i].netId);
                serviceSubset.put("freqId", "" + serviceDatas[i].freqId);
                serviceSubset.put("symId", "" + serviceDatas[i].symId);
                serviceSubset.put("modId", "" + serviceDatas[i].modId);
                serviceSubset.put("serviceId", "" + serviceDatas[i].serviceId);
                serviceSubset.put("tunerTypeId", "" + serviceDatas[i].tunerTypeId);

                serviceInfo.add(serviceSubset);

            }
            if (serviceInfo.size() == 0) {
                LogUtil.trace(TAG, "serviceInfo size = 0");
                serviceInfo = null;
            }
        }

        return serviceInfo;
    }

    /**
     * Same fields as GetMapServiceInfo but as a JSON array string; a service whose JSON put throws
     * is skipped and the loop continues. Returns null when the group is missing or no entry was
     * added.
     */
    public String GetServiceInfo() {
        String serviceInfoString = null;
        CDVBGroupInfo groupInfo = getGroupInfo(DVB_GROUP_TV);
        if (null == groupInfo) {
            LogUtil.trace(TAG, "GetServiceInfo groupInfo is null!");
        } else {

            CDVBServiceData[] serviceDatas = groupInfo.ServiceDatas;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; serviceDatas != null && i < serviceDatas.length; i++) {
                CDVBServiceNameInfo serviceName = getServiceNameInfo(serviceDatas[i].Serviceh);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", serviceName.Sname);
                    jsonObject.put("tsid", serviceDatas[i].tsId);
                    jsonObject.put("netId", serviceDatas[i].netId);
                    jsonObject.put("freqId", serviceDatas[i].freqId);
                    jsonObject.put("symId", serviceDatas[i].symId);
                    jsonObject.put("modId", serviceDatas[i].modId);
                    jsonObject.put("serviceId", serviceDatas[i].serviceId);
                    jsonObject.put("tunerTypeId", serviceDatas[i].tunerTypeId);

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    LogUtil.trace(TAG, "writeUsbFile JSONException has exception");
                    e.printStackTrace();
                }
            }

            if (jsonArray.length() != 0) {
                serviceInfoString = jsonArray.toString();
            }
        }

        return serviceInfoString;
    }

    /**
     * Wrappers that return native objects unchanged and only log when the result is null.
     */
    public CDVBPMTParams ServiceGetPmtParams(int ServiceID) {
        CDVBPMTParams PMTParams;
        PMTParams = _ServiceGetPmtParams(ServiceID);
        if (PMTParams == null) {
            LogUtil.error(TAG, "ServiceGetPmtParams is null !!!!");
        }
        return PMTParams;
    }

    public CDVBServiceNameInfo ServiceGetNameInfo(int ServiceID) {
        CDVBServiceNameInfo ServiceName;
        ServiceName = _ServiceGetName(ServiceID);
        if (ServiceName == null) {
            LogUtil.error(TAG, "ServiceGetNameInfo is null !!!!");
        }
        return ServiceName;
    }

    /**
     * Returns the native PID object unchanged; the non-null branch only writes trace logs.
     */
    public CDVBServicePIDs ServiceGetPIDS(int ServiceID) {
        CDVBServicePIDs ServicePids;
        ServicePids = _ServiceGetPIDS(ServiceID);
        if (ServicePids == null) {
            LogUtil.error(TAG, "ServiceGetPIDS is null !!!!");
        } else {
            LogUtil.trace(TAG, "ServiceGetPIDS pcrPID=" + ServicePids.pcrPID);
            LogUtil.trace(TAG, "ServiceGetPIDS pcrPID=" + ServicePids.vPID);
            LogUtil.trace(TAG, "ServiceGetPIDS pcrPID=" + ServicePids.aPIDCount);
            for (int i = 0; i < ServicePids.aPIDCount; i++) {
            }
        }
        return ServicePids;
    }

    /**
     * Returns a JSON array with one object per teletext entry; both a null and an empty native
     * array give null.
     */
    public String ServiceGetTeletextInfo(int ServiceID) {
        String data = null;
        CDVBTeletextInfo[] TeletextInfo = _ServiceGetTeletextInfo(ServiceID);
        if (TeletextInfo == null || TeletextInfo.length == 0) {
            LogUtil.error(TAG, "ServiceGetTeletextInfo is null !!!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject[] object = new JSONObject[TeletextInfo.length];
                for (int i = 0; i < TeletextInfo.length; i++) {
                    object[i] = new JSONObject();

                    object[i].put("pid", TeletextInfo[i].pid);
                    object[i].put("Language", TeletextInfo[i].Language);
                    object[i].put("teletext_type", TeletextInfo[i].teletext_type);
                    object[i].put("teletext_magazine_number", TeletextInfo[i].teletext_magazine_number);
                    object[i].put("teletext_page_number", TeletextInfo[i].teletext_page_number);
                    jsonArray.put(object[i]);
                }
                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Unlike the teletext method, an empty native array gives the string "[]"; only a null array
     * gives null.
     */
    public String ServiceGetAudioLangInfo(int ServiceID) {
        String data = null;
        CDVBAudioLangInfo[] AudioLangInfo = _ServiceGetAudioLangInfo(ServiceID);
        if (AudioLangInfo == null) {
            LogUtil.error(TAG, "ServiceGetAudioLangInfo is null !!!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject[] object = new JSONObject[AudioLangInfo.length];
                for (int i = 0; i < AudioLangInfo.length; i++) {
                    object[i] = new JSONObject();

                    object[i].put("szLangCode", AudioLangInfo[i].szLangCode);
                    object[i].put("pid", AudioLangInfo[i].pid);

                    jsonArray.put(object[i]);
                }
                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Forwards to _ServiceSetAudioPidIndex, which takes a service handle and an index.
     */
    public int SetAudioPidIndex(int ServiceID, int index) {
        int ret;
        ret = _ServiceSetAudioPidIndex(ServiceID, index);
        if (ret == -1) {
            LogUtil.error(TAG, "SetAudioPidIndex faild !!!!");
        }
        return ret;
    }

    public int ServiceSetVolume(int ServiceID, int volNum) {
        int ret;
        ret = _ServiceSetVolume(ServiceID, volNum);
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceSetVolume faild !!!!");
        }

        return ret;
    }

    public int ServiceGetVolume(int ServiceID) {
        int iVol = 0;
        iVol = _ServiceGetVolume(ServiceID);
        return iVol;
    }

    public int ServiceSetStereoMode(int ServiceID, int mode) {
        int ret;
        ret = _ServiceSetStereoMode(ServiceID, mode);
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceSetStereoMode faild !!!!");
        }

        return ret;
    }

    public int ServiceGetStereoMode(int ServiceID) {
        int StereoMode;
        StereoMode = _ServiceGetStereoMode(ServiceID);

        return StereoMode;
    }

    /**
     * Getters that pass native values back without checks or logging.
     */
    public int ServiceGetCur() {
        int data;
        data = _ServiceGetCur();
        return data;
    }

    public int ServiceGetCurFreq() {
        int data;
        data = _ServiceGetCurFreq();
        return data;
    }

    public int ServiceGetLast() {
        int data;
        data = _ServiceGetLast();
        return data;
    }

    public int LastServiceInvalidate() {
        int data;
        data = _LastServiceInvalidate();
        return data;
    }

    /**
     * Setters and playback calls below log a native -1 as a failure and return the code unchanged.
     */
    public int ServiceSetCur(int ServiceID) {
        int ret;
        ret = _ServiceSetCur(ServiceID);
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceSetCur faild !!!!");
        }
        return ret;
    }

    public int ServicePlay(int ServiceID) {
        int ret;
        ret = _ServicePlay(ServiceID);
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlay faild !!!!");
        }
        return ret;
    }

    public int SetPowerFlag(int flag) {
        int ret;
        ret = _SetPowerFlag(flag);
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlay faild !!!!");
        }
        return ret;
    }

    public int ServiceDescrambleCheckByIndex(int index) {
        int ret;
        ret = _ServiceDescrambleCheckByIndex(index);
        LogUtil.error(TAG, "ServiceDiscrambleCheckByIndex index:" + ret);
        return ret;
    }

    public int StopScanOperator() {
        int ret;
        ret = _StopScanOperator();
        LogUtil.error(TAG, "StopScanOperator !!!!");
        return ret;
    }

    public int ServicePlayNext() {
        int ret;
        ret = _ServicePlayNext();
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlayNext faild !!!!");
        }
        return ret;
    }

    public int ServicePlayPrevious() {
        int ret;
        ret = _ServicePlayPrevious();
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlayPrevious faild !!!!");
        }
        return ret;
    }

    /**
     * Callers pass a zero-based index and native code receives it plus one, so index 0 plays
     * native index 1.
     */
    public int ServicePlayByIndex(int index) {
        int ret;
        ret = _ServicePlayByIndex(index + 1);
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlayByIndex faild !!!!");
        }
        return ret;
    }

    public int ServicePlayLast() {
        int ret;
        ret = _ServicePlayLast();
        if (ret == -1) {
            LogUtil.error(TAG, "ServicePlayLast faild !!!!");
        }

        return ret;
    }

    public int ServiceStop() {
        int ret;
        ret = _ServiceStop();
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceStop faild !!!!");
        }

        return ret;
    }

    public int ServiceTsStart(int index) {
        int ret;
        // Same zero-based to one-based shift as ServicePlayByIndex.
        ret = _ServiceTsStart(index + 1);
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceMiniStart faild !!!!");
        }
        return ret;
    }

    public int ServiceTsStop() {
        int ret;
        ret = _ServiceTsStop();
        if (ret == -1) {
            LogUtil.error(TAG, "ServiceMiniStop faild !!!!");
        }

        return ret;
    }

    public int ServiceVodPlay() {

        int ret;
        ret = _ServiceVodPlay();
        if (ret == -1) {
            LogUtil.error(TAG, "_ServiceVodPlay faild !!!!");
        }

        return ret;
    }

    public int AudioGlobalSetMode(int mode) {
        int ret;
        ret = _AudioGlobalSetMode(mode);
        if (ret == -1) {
            LogUtil.error(TAG, "AudioGlobalSetMode faild !!!!");
        }
        return ret;
    }

    public int AudioGlobalGetMode() {
        int ret;
        ret = _AudioGlobalGetMode();
        return ret;
    }

    public int SystemRestoreFactorySetting() {
        int ret;
        ret = _SystemRestoreFactorySetting();
        if (ret == -1) {
            LogUtil.error(TAG, "SystemRestoreFactorySetting faild !!!!");
        }

        return ret;
    }

    /**
     * Converts native system time to a Time object, shifting the one-based month to zero-based;
     * normalize(false) then fills derived fields such as the weekday. Returns null when native
     * time is missing.
     */
    public android.text.format.Time SystemGetTime() {
        CDVBSystemTime sysTime = _SystemGetTime();
        android.text.format.Time time = null;
        if (sysTime == null) {
            LogUtil.error(TAG, "SystemGetTime is null !!!!");
        } else {
            time = new android.text.format.Time();
            time.set(sysTime.second, sysTime.minute, sysTime.hour, sysTime.mday, sysTime.month - 1, sysTime.year);
            time.normalize(false);
        }

        return time;
    }

    public int SetSystemTimezone(int timezone) {
        int ret;
        ret = _SystemSetTimezone(timezone);
        if (ret == -1) {
            LogUtil.error(TAG, "SetSystemTimezone faild !!!!");
        }

        return ret;
    }

    public int SystemGetTimezone() {
        int num;
        num = _SystemGetTimezone();
        return num;
    }

    /**
     * Returns a one-element JSON array with the event's times, including weekday, and
     * descriptions. Months are emitted as native code gives them, not shifted as in getDVBPFInfo.
     * Returns null when there is no event, without logging.
     */
    public String EPGGetEitInfo(int ServiceID, int type) {
        String data = null;
        CDVBEITInfo pfInfo;
        pfInfo = _EPGGetEitInfo(ServiceID, type);
        if (pfInfo != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject object = new JSONObject();
                JSONObject object_stime = new JSONObject();
                JSONObject object_etime = new JSONObject();
                object_stime.put("year", pfInfo.StartTime.year);
                object_stime.put("month", pfInfo.StartTime.month);
                object_stime.put("mday", pfInfo.StartTime.mday);
                object_stime.put("wday", pfInfo.StartTime.wday);
                object_stime.put("hour", pfInfo.StartTime.hour);
                object_stime.put("minute", pfInfo.StartTime.minute);
                object_stime.put("second", pfInfo.StartTime.second);
                object.put("StartTime", object_stime);
                object_etime.put("year", pfInfo.EndTime.year);
                object_etime.put("month", pfInfo.EndTime.month);
                object_etime.put("mday", pfInfo.EndTime.mday);
                object_etime.put("wday", pfInfo.EndTime.wday);
                object_etime.put("hour", pfInfo.EndTime.hour);
                object_etime.put("minute", pfInfo.EndTime.minute);
                object_etime.put("second", pfInfo.EndTime.second);
                object.put("EndTime", object_etime);

                object.put("EventName", pfInfo.EventName);
                object.put("event_id", pfInfo.event_id);
                object.put("duration", pfInfo.duration);
                object.put("running_status", pfInfo.running_status);
                object.put("Desc", pfInfo.Desc);
                object.put("ExtendDesc", pfInfo.ExtendDesc);

                jsonArray.put(object);
                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public int EPGGetScheEventCount(int ServiceID) {
        int event_count;
        event_count = _EPGGetScheEventCount(ServiceID);
        return event_count;
    }

    public int EPGGetWeekdayScheEventCount(int ServiceID, int weekday) {
        int event_count;
        event_count = _EPGGetWeekdayScheEventCount(ServiceID, weekday);
        return event_count;
    }

    public CDVBEITInfo EPGGetScheInfo(int ServiceID, int index) {
        CDVBEITInfo pfInfo;
        pfInfo = _EPGGetScheInfo(ServiceID, index);
        if (pfInfo == null) {
            LogUtil.error(TAG, "EPGGetScheInfo is null !!!!");
        }
        return pfInfo;
    }

    /**
     * Builds the EPG for today and tomorrow as {"s":"T","c":total
     * events,"l":[{"d":date,"e":[events]},...]}. Counts come from the weekday schedule for the
     * service at the channel index. Returns null when system time is missing or the JSON throws.
     */
    public  String makeWeekEPGjson(int index)
    {
        Log.v("CDVB","makeWeekEPGjson()start in ");
        int ServiceID = getChannelServiceIdByIndex(index);
        int[] count = new int[2];
        int[] weekday = new int[2];
        CDVBSystemTime sysTime = _SystemGetTime();
        if (sysTime == null)
        {
            return null;
        }
        try
        {

            JSONObject obj = new JSONObject();
            JSONArray jsonArray_l = new JSONArray();

            int l, i;
            weekday[0] = sysTime.wday;
            // Tomorrow's weekday wraps modulo 7: a wday of 6 gives 0.
            weekday[1] = (sysTime.wday + 1) % 7;
            count[0] = EPGGetWeekdayScheEventCount(ServiceID, weekday[0]);
            count[1] = EPGGetWeekdayScheEventCount(ServiceID, weekday[1]);

            // today and tomorrow
            for (l = 0; l < 2; l++)
            {
                JSONArray jsonArray_e = new JSONArray();
                JSONObject object_l = new JSONObject();

                for (i = 0; i < count[l]; i++)
                {
                    // l and index are passed on so that the first event of today can also trigger
                    // getAllPresentInfo.
                    JSONObject object_eitinfo = EPGGetWeekdayScheInfo(ServiceID, i, l, index, weekday[l]);
                    jsonArray_e.put(object_eitinfo);

                }

                // Each day block is labelled with the date produced by day() for offset l.
                object_l.put("d", day(l, sysTime));
                object_l.put("e", jsonArray_e);
                jsonArray_l.put(object_l);

            }

            obj.put("s", "T");
            obj.put("c", count[0] + count[1]);
            obj.put("l", jsonArray_l);
            Log.v("CDVB", "makeWeekEPGjson() obj.toString = " + obj.toString());
            return obj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds l to the day of month of the native time, shifts the month to zero-based, and formats
     * as an RFC 3339 date with allDay set to true.
     */
    private String day(int l, CDVBSystemTime sysTime)
    {
        android.text.format.Time start = new Time();
        start.set(sysTime.second, sysTime.minute, sysTime.hour, sysTime.mday + l, sysTime.month - 1, sysTime.year);
        return start.format3339(true);
    }

    /**
     * Fetches event i of the given weekday and returns a JSON object with "t" as the start time in
     * HH:MM and "na" as the event name; the other keys are always empty strings. Returns null when
     * native code has no event or the JSON throws.
     */
    public JSONObject EPGGetWeekdayScheInfo(int ServiceID, int i, int l, int index, int weekday)
    {
        Log.v("CDVB", "EPGGetWeekdayScheInfo()start in ");
        CDVBEITInfo pfInfo = _EPGGetWeekdayScheInfo(ServiceID, i, weekday);
        JSONObject object_eitinfo = null;
        if (pfInfo == null)
        {
            LogUtil.error(TAG, "EPGGetWeekdayScheInfo is null !!!!");
        }
        else
        {
            // Only the first event of today (i 0, l 0) is passed to getAllPresentInfo.
            if (i == 0 && l == 0 && pfInfo != null)
            {
                getAllPresentInfo(pfInfo, index);
            }
            try
            {
                object_eitinfo = new JSONObject();
                // Start hour 9 and minute 5 format as "09:05".
                String time = String.format("%02d:%02d", pfInfo.StartTime.hour, pfInfo.StartTime.minute);
                object_eitinfo.put("t", time);
                object_eitinfo.put("na", pfInfo.EventName);
                object_eitinfo.put("id", "");
                object_eitinfo.put("ty", "");
                object_eitinfo.put("d", "");
                object_eitinfo.put("s", "");
                LogUtil.trace(TAG, "EPGGetWeekdayScheInfo object_eitinfo = " + object_eitinfo.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                object_eitinfo = null;
            }
        }
        return object_eitinfo;
    }

    /**
     * Looks up the channel by its native index and returns false when there is none. Otherwise it
     * converts the event to a PFInfo with millisecond times, as getDVBPFInfo does, writes it to
     * the debug log and returns true.
     */
    public boolean getAllPresentInfo(CDVBEITInfo pfInfo, int index) {

        HyChannel currChannel = ChannelHelper.getInstance().getChannelByJniIndex(index);
        if (currChannel == null) {
            return false;
        }
        PFInfo pfInfoChannel = new PFInfo();
        pfInfoChannel.program = pfInfo.EventName;
        Time start = new Time();
        start.set(pfInfo.StartTime.second, pfInfo.StartTime.minute, pfInfo.StartTime.hour, pfInfo.StartTime.mday, pfInfo.StartTime.month - 1, pfInfo.StartTime.year);
        Time end = new Time();
        end.set(pfInfo.EndTime.second, pfInfo.EndTime.minute, pfInfo.EndTime.hour, pfInfo.EndTime.mday, pfInfo.EndTime.month - 1, pfInfo.EndTime.year);
        pfInfoChannel.start = start.toMillis(true);
        pfInfoChannel.end = end.toMillis(true);
        LogUtil.debug("CDVB", "getFirstPFInfo() pfInfo:" + pfInfoChannel);

        return true;
    }

    /**
     * An event is current when its start is strictly before the native system time and its end is
     * at or after it; an event starting exactly now is not current. Native system time must be
     * available here.
     */
    public boolean isCurrentPFinfo(PFInfo pfInfo) {
        CDVBSystemTime systime = _SystemGetTime();
        Time currTime = new Time();
        currTime.set(systime.second, systime.minute, systime.hour, systime.mday, systime.month - 1,
                systime.year);
        long curr = currTime.toMillis(true);

        if (pfInfo.start < curr && pfInfo.end >= curr) {
            return true;
        }

        return false;
    }

    /**
     * Returns one event from the schedule as a one-element JSON array. It uses prefixed keys such
     * as "Startyear" and "Endday", has no weekday, and differs from EPGGetEitInfo's layout.
     * Returns null when the event is missing or the JSON throws.
     */
    public String EPG_info_str(int ServiceID, int index) {
        String data = null;
        CDVBEITInfo pfInfo = EPGGetScheInfo(ServiceID, index);
        if (pfInfo == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object_stime = new JSONObject();
            JSONObject object_etime = new JSONObject();
            JSONObject object_eitinfo = new JSONObject();

            object_stime.put("Startyear", pfInfo.StartTime.year);
            object_stime.put("Startmonth", pfInfo.StartTime.month);
            object_stime.put("Startday", pfInfo.StartTime.mday);
            object_stime.put("Starthour", pfInfo.StartTime.hour);
            object_stime.put("Startminute", pfInfo.StartTime.minute);
            object_stime.put("Startsecond", pfInfo.StartTime.second);
            object_eitinfo.put("StartTime", object_stime);
            object_etime.put("Endyear", pfInfo.EndTime.year);
            object_etime.put("Endmonth", pfInfo.EndTime.month);
            object_etime.put("Endday", pfInfo.EndTime.mday);
            object_etime.put("Endhour", pfInfo.EndTime.hour);
            object_etime.put("Endminute", pfInfo.EndTime.minute);
            object_etime.put("Endsecond", pfInfo.EndTime.second);
            object_eitinfo.put("EndTime", object_etime);

            object_eitinfo.put("event_id", pfInfo.event_id);
            object_eitinfo.put("EventName", pfInfo.EventName);
            object_eitinfo.put("Desc", pfInfo.Desc);
            object_eitinfo.put("ExtendDesc", pfInfo.ExtendDesc);
            object_eitinfo.put("running_status", pfInfo.running_status);
            object_eitinfo.put("duration", pfInfo.duration);

            jsonArray.put(object_eitinfo);
            data = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    public CDVBEITInfo EPGGetScheInfoByTime(int ServiceID, CDVBSystemTime StartTime) {
        CDVBEITInfo pfInfo;
        pfInfo = _EPGGetScheInfoByTime(ServiceID, StartTime);
        if (pfInfo == null) {
            LogUtil.error(TAG, "EPGGetScheInfoByTime is null !!!!");
        }

        return pfInfo;
    }

    /**
     * The flag is passed straight to native code; SystemInitialize registers with 1.
     */
    public int EPGRegisterEitNotify(int flag) {
        int ret;
        ret = _EPGRegisterEitNotify(flag);
        return ret;
    }

    public void EPGUnRegisterEitNotify() {
        _EPGUnRegisterEitNotify();
    }

    /**
     * Reports 1 once per EITCallBack and resets the flag: after one EITCallBack, two calls return
     * 1 and then 0.
     */
    public int EitChangeNotify() {
        int ret = 0;
        if (isEITTimeChanged) {
            ret = 1;
            isEITTimeChanged = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Packs the four tuning values into a CDVBTunerInfo and returns the native result unchanged.
     */
    public int SetDvbTuner(int frequency, int symbolrate, int modulation, int band) {

        CDVBTunerInfo TunerInfo = new CDVBTunerInfo();
        TunerInfo.frequency = frequency;

        TunerInfo.bandwidth = band;
        TunerInfo.symbol_rate = symbolrate;
        TunerInfo.modulation = modulation;
        return _SetDvbTuner(TunerInfo);
    }

    public void SignalBadNotify() {
        _SignalBadNotify();
    }

    public void UnSignalBadNotify() {
        _UnSignalBadNotify();
    }

    /**
     * Stores the value for GetTunerLockStatus; only 1 calls onSignalBad, and any other value,
     * including 0, calls onSignalGood.
     */
    public void SignalBadNotifyCallBack(int isBad) {
        LogUtil.error(TAG, "Signal isBad:" + isBad);

        iSignalBad = isBad;
        if (isBad == 1) {
            dvbPlayCallback.onSignalBad();
        } else {
            dvbPlayCallback.onSignalGood();
        }
    }

    /**
     * Status 0 calls onHasTS; 1, 3, 5 and 6 call onFreeTS with the status; 2 calls onEncryptTS; 4
     * calls onTsPlayerPrepared. Any other status only gets logged and recorded in pre_status.
     */
    public void StartPlayerNotifyCallBack(int status) {
        LogUtil.error(TAG, "StartPlayerNotifyCallBack is called !!!!" + status);
        if (status == 0) {
            dvbPlayCallback.onHasTS();
        }
        if (status == 1 || status == 3 || status == 5 || status == 6) {
            dvbPlayCallback.onFreeTS(status);
        } else if (status == 2) {
            dvbPlayCallback.onEncryptTS();
        } else if (status == 4) {
            dvbPlayCallback.onTsPlayerPrepared();
        }
        pre_status = status;
    }

    public int GetTunerLockStatus() {
        return iSignalBad;
    }

    /**
     * Always returns true; the change is reported later through EitChangeNotify.
     */
    public boolean EITCallBack() {
        isEITTimeChanged = true;

        return isEITTimeChanged;
    }

    public int Term() {
        int ret;
        ret = _Term();
        return ret;

    }

    /**
     * Returns the tuner status as a one-element JSON array, or null when native code gives no
     * status or a JSON put throws.
     */
    public String SignalGetStatus() {
        String data = null;
        CDVBTunerStatus cTunerStatus;

        cTunerStatus = _SignalGetStatus();
        if (cTunerStatus == null) {
            LogUtil.error(TAG, "SignalGetStatus is null !!!!");
        } else {
            try {
                JSONArray aTunerStatus = new JSONArray();
                JSONObject oTunerStatus = new JSONObject();

                oTunerStatus.put("frequency", cTunerStatus.frequency);
                oTunerStatus.put("bLock", cTunerStatus.bLock);
                oTunerStatus.put("modulation", cTunerStatus.modulation);
                oTunerStatus.put("symbol_rate", cTunerStatus.symbol_rate);
                oTunerStatus.put("level", cTunerStatus.level);
                oTunerStatus.put("snr", cTunerStatus.snr);
                aTunerStatus.put(oTunerStatus);
                data = aTunerStatus.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public void RegisterPatPmtChangeNotify() {

        _RegisterPatPmtChangeNotify();
    }

    public void UnRegisterPatPmtChangeNotify() {

        _UnRegisterPatPmtChangeNotify();
    }

    public void Standby() {
        _Standby();
    }

    public void Resume() {
        _Resume();
    }

    /**
     * Returns null when native code gives null or text holding the fixed marker string. Otherwise
     * it returns the part before the first "##": "ABC##x" gives "ABC", and "##x" gives an empty
     * string. Text without "##" also gives null.
     */
    public String GetDeviceId() {
        String deviceId = _GetDeviceId();
        if (deviceId == null || deviceId.contains("暂无信息")) {
            return null;
        }
        // the id is the part before "##"
        int ret = deviceId.indexOf("##");
        if(ret != -1){
            return deviceId.substring(0, ret);
        }
        return null;
    }

    public String GetDeviceType() {
        String deviceType = _GetDeviceType();
        return deviceType;
    }



    /**
     * The status is set to scan-in-progress before the native call, so getDVBStatus reports a scan
     * before the first callback arrives; isDVBScan is set only by the scan events.
     */
    public void StartScanOperator() {
        setDVBStatus(DVB_SCAN_OPERATION_PROCESS);
        _StartScanOperator();
    }

    public CDVBNetworkInfo GetOperatorNetworkInfo() {
        return _GetOperatorNetworkInfo();
    }

    public void SetDvbPluginPath(String path) {
        LogUtil.error(TAG, "SetDvbPluginPath path=" + path);
        _SetDvbPluginPath(path);
    }

    public void SubtitleSetStatus(int status) {
        _SubtitleSetStatus(status);
    }

    public int SubtitleGetStatus() {
        int iResult = 0;
        iResult = _SubtitleGetStatus();
        return iResult;
    }

    public int SubtitleSwitchLanguage(int index) {
        return _SubtitleSwitchLanguage(index);
    }

    /**
     * Returns one object per subtitle language for the first subtNum entries of Lang, so Lang must
     * hold at least that many. Returns null when there is no info or the JSON throws.
     */
    public String SubtitleGetInfo(int ServiceID) {
        String data = null;
        CDVBSubtitleInfo SubtitleInfo = _SubtitleGetInfo(ServiceID);
        if (SubtitleInfo == null) {
            LogUtil.error(TAG, "SubtitleGetInfo is null !!!!");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject[] object = new JSONObject[SubtitleInfo.subtNum];
                for (int i = 0; i < SubtitleInfo.subtNum; i++) {
                    object[i] = new JSONObject();

                    object[i].put("Language", SubtitleInfo.Lang[i]);

                    jsonArray.put(object[i]);
                }
                data = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public int GetAudioPidIndex(int ServiceID) {
        return _GetAudioPidIndex(ServiceID);
    }

    public int SetSubLangIndex(int ServiceID, int index) {
        return _SetSubLangIndex(ServiceID, index);
    }

    public int GetSubLangIndex(int ServiceID) {
        return _GetSubLangIndex(ServiceID);
    }

    public int GetTTXCount(int serviceid) {
        return _SereviceGetTTXCount(serviceid);
    }

    public int SetSingleFreqParams(int freq, int band) {
        return _SetSingleFreqParams(freq, band);
    }

    /**
     * Returns only the frequency of the native single-frequency parameters, or 0 when they are
     * missing.
     */
    public int GetSingleFreqParams() {
        int ret;

        CDVBSingleFreqParams SingleFreqParams = _GetSingleFreqParams();
        if (SingleFreqParams == null) {
            LogUtil.error(TAG, "GetSingleFreqParams is null !!!!");
            ret = 0;
        } else ret = (SingleFreqParams.freq);

        return ret;
    }

    public int GroupGetBySerHandle(int serviceid) {
        return _GroupGetBySerHandle(serviceid);
    }

    /**
     * Teletext calls are passed straight to native code with their return codes unchanged.
     */
    public int TTX_Init(int Resolution_width, int Resolution_height) {
        return _TTX_Init(Resolution_width, Resolution_height);
    }

    public int TTX_DeInit() {
        return _TTX_DeInit();
    }

    public int TTX_Start(int ttx_index) {
        return _TTX_Start(ttx_index);
    }

    public int TTX_Stop() {
        return _TTX_Stop();
    }

    public int TTX_InputIRKeyValue(int key) {
        return _TTX_InputIRKeyValue(key);
    }

    public int SetDemoParam(DVBDemoParam[] params, int num) {
        return _SetDemoParam(params, num);
    }

    /**
     * Native entry points bound through JNI; the private ones are reached only through the
     * wrappers in this class.
     */
    private native int _GroupGetBySerHandle(int serviceid);

    private native int _SereviceGetTTXCount(int serviceid);

    private native int _ServiceDescrambleCheckByIndex(int index);

    private native int _SetPowerFlag(int flag);

    private native int _StopScanOperator();

    private native int _TTX_DeInit();

    private native int _TTX_Init(int Resolution_width, int Resolution_height);

    private native int _TTX_InputIRKeyValue(int key);

    private native int _TTX_Start(int ttx_index);

    private native int _TTX_Stop();

    /**
     * These native methods are public, so other classes can call them directly and skip the
     * wrappers' null and -1 logging.
     */
    public native int _AudioGlobalGetMode();

    public native int _AudioGlobalSetMode(int mode);

    public native CDVBEITInfo _EPGGetEitInfo(int ServiceId, int EITType);

    public native int _EPGGetScheEventCount(int channel_index);

    public native CDVBEITInfo _EPGGetScheInfo(int channel_index, int event_index);

    public native CDVBEITInfo _EPGGetScheInfoByTime(int channel_index, CDVBSystemTime time);

    /**
     * The weekday argument is the 0 to 6 value that makeWeekEPGjson takes from the system time.
     */
    public native int _EPGGetWeekdayScheEventCount(int channel_index, int weekday);

    public native CDVBEITInfo _EPGGetWeekdayScheInfo(int channel_index, int event_index, int weekday);

    public native int _EPGRegisterEitNotify(int flag);

    public native void _EPGUnRegisterEitNotify();

    public native int _EitChangeNotify();

    public native int _FinishUpdate();

    public native int _GetAudioPidIndex(int ServiceId);

    public native String _GetDeviceId();

    public native String _GetDeviceType();

    public native int _GetMagicId();

    public native CDVBNetworkInfo _GetOperatorNetworkInfo();

    public native CDVBSingleFreqParams _GetSingleFreqParams();

    public native int _GetSubLangIndex(int ServiceId);

    public native int _GroupAdd(int GroupID);

    public native int _GroupAddItem(int GroupID, int ServiceID);

    public native int _GroupCreate(String name, int FavId);

    public native int _GroupDel(int GroupID);

    public native void _GroupDelAllItem(int GroupID);

    public native int _GroupDelItem(int GroupID, int ServiceID);

    public native int _GroupExchangeItemByProgIndex(int GroupID, int programindex1, int programindex2);

    public native int _GroupExchangeItemByServiceID(int GroupID, int ServiceID1, int ServiceID2);

    public native int _GroupFindIndexItem(int GroupID, int ServiceID);

    public native int _GroupFindItemByIndex(int GroupID, int programindex);

    public native int _GroupGetByID(int FavId);

    public native int _GroupGetByName(String name);

    public native CDVBGroupInfo _GroupGetCur();

    public native CDVBGroupInfo _GroupGetInfoByGroupID(int GroupId);

    public native int _GroupSetCur(int GroupID);

    public native int _LastServiceInvalidate();

    public native void _RegisterPatPmtChangeNotify();

    public native void _Resume();

    public native int _SearchAllFreq(int start_freq, int end_freq);

    public native int _SearchFullFreq(int start_freq, int end_freq);

    public native CDVBSearchServiceInfo[] _SearchGetServiceInfo();

    public native CDVBTunerInfo _SearchGetTunerInfo();

    public native int _SearchQuickFreq(CDVBTunerInfo TunerInfo);

    public native int _SearchSingleFreq(CDVBTunerInfo TunerInfo);

    public native int _SearchStop();

    public native CDVBAudioLangInfo[] _ServiceGetAudioLangInfo(int ServiceH);

    public native int _ServiceGetCur();

    public native int _ServiceGetCurFreq();

    public native int _ServiceGetLast();

    /**
     * Takes a service handle (the Serviceh field of a group entry), as every caller in this class
     * passes.
     */
    public native CDVBServiceNameInfo _ServiceGetName(int ServiceH);

    public native CDVBServicePIDs _ServiceGetPIDS(int ServiceH);

    public native CDVBServiceInfo _ServiceGetParaByServiceID(int ServiceH);

    public native CDVBPMTParams _ServiceGetPmtParams(int ServiceH);

    public native int _ServiceGetStereoMode(int ServiceH);

    public native CDVBTeletextInfo[] _ServiceGetTeletextInfo(int Serviceh);

    public native int _ServiceGetVolume(int ServiceH);

    public native boolean _ServiceIsEncrypt(int ServiceH);

    public native int _ServicePlay(int ServiceH);

    /**
     * Receives a one-based index; ServicePlayByIndex adds one to the caller's zero-based value.
     */
    public native int _ServicePlayByIndex(int index);

    public native int _ServicePlayLast();

    public native int _ServicePlayNext();

    public native int _ServicePlayPrevious();

    public native int _ServiceSetAudioPidIndex(int ServiceID, int PID_index);

    public native int _ServiceSetCur(int ServiceH);

    public native int _ServiceSetStereoMode(int ServiceH, int mode);

    public native int _ServiceSetVolume(int ServiceH, int volume);

    public native int _ServiceSetWindow(int x, int y, int w, int h);

    public native int _ServiceStop();

    public native int _ServiceTsStart(int index);

    public native int _ServiceTsStop();

    public native int _ServiceVodPlay();

    public native int _SetAudioPidIndex(int index, int PID_index);

    public native int _SetDemoParam(DVBDemoParam[] params, int num);

    public native int _SetDvbPluginPath(String path);

    public native int _SetDvbTuner(CDVBTunerInfo TunerInfo);

    public native int _SetInSourceType(int type);

    public native int _SetSingleFreqParams(int freq, int band);

    public native int _SetSubLangIndex(int serviceId, int index);

    public native void _SignalBadNotify();

    public native CDVBTunerStatus _SignalGetStatus();

    public native void _Standby();

    public native int _StartScanOperator();

    public native int _StartUpdate();

    public native CDVBSubtitleInfo _SubtitleGetInfo(int ServiceH);

    public native int _SubtitleGetStatus();

    public native void _SubtitleSetStatus(int value);

    public native int _SubtitleSwitchLanguage(int Index);

    public native CDVBSystemTime _SystemGetTime();

    public native int _SystemGetTimezone();

    public native int _SystemInitialize();

    public native int _SystemRestoreFactorySetting();

    public native int _SystemSetTimezone(int timezone);

    public native int _SystemSetlanguage(String language);

    public native int _Term();

    public native void _UnRegisterPatPmtChangeNotify();

    public native void _UnSignalBadNotify();

    public native int _UpdateProgram(ChannelParam[] program, int num, int groupIndex, String groupName);

    public native int _setFrequencyTable(FrequencyInfo[] frequencyInfos);

}
