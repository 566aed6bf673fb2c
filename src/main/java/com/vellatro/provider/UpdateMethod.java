/*
 * Applies the provider's update codes. 101 stores the menu password, 102 parses and saves a
 * channel list, 103 stores the OTT auth switch and 104 stores a launcher logo URL, each read from
 * the ContentValues key named like its URI path. Returns 0 when handled, and 1 for an unknown code
 * or a channel list that cannot be parsed or converted.
 */
package com.vellatro.provider;

import android.content.ContentValues;
import android.content.Context;

import com.vellatro.dvb.ChannelParam;
import com.vellatro.dvb.ComOperationReceiver;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateMethod {
    private static final String TAG = UpdateMethod.class.getSimpleName();

    protected static int update(int matchCode, Context context, ContentValues values) {
        int ret = 0;
        switch (matchCode) {
        case 101:
            SPUtil.putString("menu_password",
                    values.getAsString("UPDATE_PASSWORRD"));
            break;
        case 102:
            ret = saveChannelList(values);
            break;
        case 103:
            SPUtil.putBoolean("ott_auth_enable",
                    values.getAsBoolean("UPDATE_OTT_SWITCH"));
            break;
        case 104:
            SPUtil.putString("icast_launcher_logo_pref", "icast_launcher_logo_url",
                    values.getAsString("UPDATE_LAUNCHER_LOGO"));
            break;
        default:
            ret = 1;
        }
        return ret;
    }

    private static int saveChannelList(ContentValues values) {
        String channelListJson = values.getAsString("UPDATE_CHANNEL");
        JSONArray list = null;
        try {
            // Invalid JSON returns 1 without touching the stored channels.
            list = new JSONArray(channelListJson);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "setChannelList JSONException:" + e);
            return 1;
        }
        final ChannelParam[] programInfo = ComOperationReceiver.parseJsonLiveList(list);
        if (programInfo != null) {
            // Saving runs on a new thread, so a return of 0 means the list was parsed and handed
            // off, not that it has been saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DVBAdapter.getInstance().saveDVBChannelList(programInfo, null);
                }
            }, "saveChannelList").start();
            return 0;
        }
        return 1;
    }
}
