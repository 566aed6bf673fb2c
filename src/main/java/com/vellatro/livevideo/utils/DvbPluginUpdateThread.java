/*
 * Re-resolves the DVB plugin for the network saved in the "icast" preferences, then updates the
 * DVB libraries and alias data. The plugin lookup is skipped when no name was saved, when the id
 * is -1, or when the name equals the common network name. The library and alias updates run in
 * every case.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DvbPluginUpdateThread extends Thread {
    private Context mContext;
    private DvbPluginTools mDvbPluginTools = null;

    private String TAG = "DvbPluginUpdateThread";

    public DvbPluginUpdateThread(Context activity) {
        super();
        this.mContext = activity;
        mDvbPluginTools = new DvbPluginTools();
        mDvbPluginTools.createRootDir();
        this.setName("DvbPluginUpdateThread");
    }

    @Override
    public void run() {
        checkOperatorUpdate(mContext);
    }

    private void checkOperatorUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences("icast", 0);
        String mNetworkName = settings.getString("dvb_network_name", null);
        int mNetworkid = settings.getInt("dvb_network_id", -1);
        // The asset config is parsed before the condition that compares the saved name with
        // commonNetWorkName.
        mDvbPluginTools.parseAssetConfig(context);
        if (!StrUtil.isNullOrEmpty(mNetworkName) && mNetworkid > -1 && !mNetworkName.equals(mDvbPluginTools.commonNetWorkName)) {
            mDvbPluginTools.getDvbPluginPath(context, mNetworkName, mNetworkid);
        } else {
            LogUtil.Loge(TAG, "mNetworkName = null or mNetworkid = null");
        }
        mDvbPluginTools.updateDvbLibs(context);
        mDvbPluginTools.downloadAliasData(context);
    }
}
