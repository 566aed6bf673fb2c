/*
 * Restores factory settings after confirmation. OK pops the whole back stack, stops the DVB
 * service and asks it to restore factory settings, then removes the stored region and operator
 * preferences and marks the next search as the first. It also clears caches, watch history,
 * favourites and frequently watched channels, and zeroes the channel-alias version. Finally it
 * blocks keys and starts an operator scan. Cancel or BACK only pops this dialog; MENU is consumed
 * and other keys return 2.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.db.service.FavMovieService;
import com.vellatro.livevideo.db.service.HistoryMovieService;
import com.vellatro.livevideo.db.service.OftenChannelService;
import com.vellatro.livevideo.utils.DvbPluginTools;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.OftenChannelUtil;

public class ResetSettingsFragment extends BaseFragment {

    static final String TAG = ResetSettingsFragment.class.getSimpleName();
    Button btnOk;
    Button btnCancel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resetsetting, container, false);
        btnOk = (Button) view.findViewById(R.id.reset_setting_ok);
        btnCancel = (Button) view.findViewById(R.id.reset_setting_cancel);

        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);


        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OftenChannelUtil.reset();

                // All fragments are popped before the service is stopped, unlike Cancel, which
                // pops only this dialog.
                FragmentUtil.popAllBackStack(activity.getFragmentManager());             //back to video fragment

                DVBAdapter.getInstance().ServiceStop();
                // The service is stopped before the factory restore is requested, and both happen
                // before any app-side data is cleared.
                DVBAdapter.getInstance().SystemRestoreFactorySetting();

//                Reset server user settings.
                resetUserSettings();
                AppData.setFirstTimeSearch(true);

//                Clear History Movie Datas
                FileUtil.clearCacheFile(activity);
                HistoryMovieService.getInstance().deleteAll();
                FavMovieService.getInstance().deleteAll();

                OftenChannelService.getInstance().deleteAll();

//                Clear cache data
                DvbPluginTools.clearCacheData(activity);

                SharedPreferences settings = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
                SharedPreferences.Editor sh = settings.edit();
                // Zeroes the alias version with commit, which writes synchronously;
                // resetUserSettings uses apply on the same "icast" file.
                sh.putInt("pref_channel_alias_local_version", 0);
                sh.commit();

                // Both tips are shown one after the other: first no channels, then operator
                // initialisation.
                FragmentUtil.showSmallTip((ILiveVideo)activity, R.string.tips_no_channel_msg);
                FragmentUtil.showSmallTip((ILiveVideo)activity, R.string.tips_init_operator_msg);
                DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
                LogUtil.Logd(TAG, "recovery strat dvb scan");
                // Sets the shared plugin scan flag to 1, then blocks key input and clears the
                // activity's HTML data, before the operator scan is started as the very last step.
                DvbPluginTools.mPluginScanFlag = 1;
                ((ILiveVideo) activity).blockKeyEvent(true);
                ((ILiveVideo) activity).clearHtmlData();
                mDvbAdapter.StartScanOperator();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentUtil.popBackStack(activity.getFragmentManager());
            }
        });

        return view;
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                return 1;
            case KeyEvent.KEYCODE_MENU:
                return 1;
            default:
                break;
        }
        return 2;
    }

    private void resetUserSettings() {
        // Removes 13 boot, list-version, region, operator and update-time keys from the "icast"
        // preferences; the null check skips the whole removal, and apply writes the changes in the
        // background.
        SharedPreferences sp = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("boot_mode");
            editor.remove("live_list_version");
            editor.remove("province_name");
            editor.remove("city_name");
            editor.remove("operator_name");
            editor.remove("province_index");
            editor.remove("city_index");
            editor.remove("operator_index");
            editor.remove("province_code");
            editor.remove("city_code");
            editor.remove("operators_code");
            editor.remove("bind_operator_ok");
            editor.remove("pf_update_time");
            editor.apply();
        }
    }
}
