/*
 * Both methods make blocking requests through one SyncHttpMannager and stop at once when no apik
 * is known. updateDvbLibs fetches the operator plugin list and checks each entry's version with
 * DVBDataManager. For each outdated entry, it fetches the download data and passes it to
 * updateLib. downloadAliasData compares the server's alias version with the one stored by
 * AliasTableDAO. It replaces the table only when the server's version is newer and the names were
 * parsed.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;

import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.db.dao.AliasTableDAO;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 从网络更新DVB插件数据和频道别名（需要apik）：
 * dvb_plugin_config.php 列出各运营商的插件及版本，本机用到且有新版本的插件由
 * dvb_dvbplugin.php (netname, netid) 取得下载地址、MD5和搜台级别，交给DVBDataManager下载；
 * 频道别名版本 epg_channel_nickver.php 比本地新时，取 epg_channel_nickname.php 写入表channel。
 */
public class DvbPluginTools {

    static final String TAG = DvbPluginTools.class.getSimpleName();

    private SyncHttpMannager http = new SyncHttpMannager();

    public void updateDvbLibs(Context context) {
        String apik = AuthUtil.getApik();
        if (StrUtil.isNullOrEmpty(apik)) {
            LogUtil.error(TAG, "updateDvbLibs: no apik");
            return;
        }
        // The same map is reused for every request, so apik stays in place and netname and netid
        // are overwritten for each outdated plugin.
        HashMap<String, String> args = new HashMap<>();
        args.put("apik", apik);
        JSONObject config = http.doSyncGetJson(HttpUrl.getUrl(HttpUrl.DvbPluginConfig), args);
        List<HashMap<String, String>> list = config == null ? null : JsonParse.parseOperatorConfig(config);
        if (list == null) {
            LogUtil.error(TAG, "updateDvbLibs: no plugin list " + config);
            return;
        }
        DVBDataManager manager = DVBDataManager.getInstance();
        // the first element holds the list's version
        for (int i = 1; i < list.size(); i++) {
            HashMap<String, String> item = list.get(i);
            if (manager.isLibOutdated(item.get("name"), StrUtil.parseInt(item.get("v")))) {
                args.put("netname", item.get("name"));
                args.put("netid", item.get("nid"));
                JSONObject plugin = http.doSyncGetJson(HttpUrl.getUrl(HttpUrl.DvbPlugin), args);
                HashMap<String, String> data = plugin == null ? null : JsonParse.parseDVBData(plugin);
                // The log shows false both when the fetch or parse fails and when updateLib
                // returns false; data is checked first, so updateLib never receives null.
                LogUtil.debug(TAG, "updateDvbLibs " + item.get("name") + " updated: " + (data != null && manager.updateLib(data)));
            }
        }
    }

    public void downloadAliasData(Context context) {
        String apik = AuthUtil.getApik();
        if (StrUtil.isNullOrEmpty(apik)) {
            LogUtil.error(TAG, "downloadAliasData: no apik");
            return;
        }
        HashMap<String, String> args = new HashMap<>();
        args.put("apik", apik);
        JSONObject version = http.doSyncGetJson(HttpUrl.getUrl(HttpUrl.CHANNEL_NICKVER), args);
        // A missing reply or a status other than "T" gives version 0, so nothing is downloaded
        // unless the stored version is below 0.
        int newVersion = version != null && "T".equalsIgnoreCase(version.optString("s")) ? StrUtil.parseInt(version.optString("c")) : 0;
        AliasTableDAO dao = AliasTableDAO.getInstance();
        if (newVersion <= dao.getVersion(context)) {
            return;
        }
        JSONObject names = http.doSyncGetJson(HttpUrl.getUrl(HttpUrl.CHANNEL_NICKNAME), args);
        HashMap<String, ArrayList<String>> nameMap = names == null ? null : HttpUrl.parseChannelNickName(names);
        // The table is cleared only after the name map has parsed, so a failed fetch keeps the old
        // aliases. The new version is saved only after the insert.
        if (nameMap != null) {
            dao.clearTable();
            dao.insertNickData(nameMap);
            dao.saveVersion(context, newVersion);
        }
    }
}
