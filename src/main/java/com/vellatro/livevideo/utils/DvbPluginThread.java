/*
 * Records the current DVB network's name and id in the "icast" preferences, then resolves the
 * plugin that matches it. With a non-empty name and a non-negative id, it stores them, parses the
 * asset config and asks DvbPluginTools for that network's plugin path. Otherwise it stores the
 * common network name and id instead, then on the UI thread clears the adapter's plugin path and
 * shows a no-channel tip when the channel list is empty. In that fallback branch the activity must
 * implement ILiveVideo.
 */
package com.vellatro.livevideo.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.vellatro.dvb.CDVBNetworkInfo;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;

@Deprecated
public class DvbPluginThread extends Thread {

    static final String TAG = DvbPluginThread.class.getSimpleName();
    private CDVBNetworkInfo mCDVBNetworkInfo;
    private Activity mActivity;

    SharedPreferences settings = null;
    SharedPreferences.Editor editor = null;
    private DvbPluginTools mDvbPluginTools = null;

    public DvbPluginThread(CDVBNetworkInfo cDVBNetworkInfo, Activity activity) {
        super();
        this.mCDVBNetworkInfo = cDVBNetworkInfo;
        this.mActivity = activity;
        mDvbPluginTools = new DvbPluginTools();
        // The root directory is created on the constructing thread, before run starts.
        mDvbPluginTools.createRootDir();
        this.setName("DvbPluginThread");
    }

    @Override
    public void run() {
        super.run();
        String mNetworName = mCDVBNetworkInfo.getNetworkname();
        int mNetworkid = mCDVBNetworkInfo.getNetworkid();
        LogUtil.Logd(TAG, "dvb mNetworName = " + mNetworName + " mNetworkid = " + mNetworkid);
        settings = mActivity.getSharedPreferences("icast", 0);
        editor = settings.edit();
        // For example, an id of -1 or an empty name sends the thread to the common-network
        // fallback branch.
        if (!StrUtil.isNullOrEmpty(mNetworName) && mNetworkid > -1) {
            LogUtil.Logd(TAG, "save mNetworName and mNetworkid successful !");
            editor.putString("dvb_network_name", mNetworName);
            editor.putInt("dvb_network_id", mNetworkid);
            editor.commit();
            mDvbPluginTools.parseAssetConfig(mActivity);
            mDvbPluginTools.getDvbPluginPath(mActivity, mNetworName, mNetworkid);
            // The activity reference is dropped only on this branch. The fallback branch still
            // needs it inside the posted Runnable.
            mActivity = null;
        } else {
            editor.putString("dvb_network_name", mDvbPluginTools.commonNetWorkName);
            editor.putInt("dvb_network_id", mDvbPluginTools.commonNetWorkId);
            editor.commit();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
                    mDvbAdapter.SetDvbPluginPath("");
                    ((ILiveVideo) mActivity).hideSmallTip();
                    if (mDvbAdapter.getChannelListSize() == 0) {
                        ((ILiveVideo) mActivity).showSmallTip(R.string.tips_no_channel_msg);
                    }
                }
            });
        }
    }
}
