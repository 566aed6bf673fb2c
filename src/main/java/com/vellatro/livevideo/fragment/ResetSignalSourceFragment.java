/*
 * Resets the box to factory state for a chosen signal source. setSourceType must be called before
 * OK, because it stores the source name and maps it to the numeric type passed to the DVB adapter.
 * OK saves the source name, then runs the same reset steps as the factory-reset dialog and sets
 * the adapter's input source type. Only for a nonzero type does it also block keys and start an
 * operator scan. Cancel or BACK pops this dialog; MENU is consumed and other keys return 2.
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

public class ResetSignalSourceFragment extends BaseFragment {

    static final String TAG = ResetSignalSourceFragment.class.getSimpleName();
    Button btnOk;
    Button btnCancel;
    /**
     * Numeric source type for the adapter: 1 for DVB-C, 0 for DTMB; a new instance starts at 0
     * until set.
     */
    int sourceType;
    /**
     * Source name as given, written to the "signal_source" preference on OK.
     */
    String signalSourceType;

    public void setSourceType(String type) {
        this.signalSourceType = type;
        // Matching ignores case, so "dvb-c" also gives 1; any other string leaves sourceType
        // unchanged, and a null type throws at this call.
        if(type.equalsIgnoreCase("DVB-C")){
            sourceType = 1;
        }
        if(type.equalsIgnoreCase("DTMB")){
            sourceType = 0;
        }
    }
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
        View view = inflater.inflate(R.layout.dialog_reset_signal_source, container, false);
        btnOk = (Button)view.findViewById(R.id.reset_signal_ok);
        btnCancel = (Button)view.findViewById(R.id.reset_signal_cancel);

        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);


        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences sp = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sp.edit();
                // The chosen source is saved first; "signal_source" isn't among the keys
                // resetUserSettings removes, so it survives the reset.
                editor1.putString("signal_source", signalSourceType);
                editor1.apply();

                OftenChannelUtil.reset();

                // Pops every fragment before the service is stopped, unlike Cancel, which pops
                // only this dialog.
                FragmentUtil.popAllBackStack(activity.getFragmentManager());//back to video fragment

                DVBAdapter.getInstance().ServiceStop();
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
                sh.putInt("pref_channel_alias_local_version", 0);
                // Commit writes the zeroed alias version synchronously.
                sh.commit();

                FragmentUtil.showSmallTip((ILiveVideo)activity, R.string.tips_no_channel_msg);
                DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
                LogUtil.Logd(TAG, "recovery strat dvb scan");
                DvbPluginTools.mPluginScanFlag = 1;

                ((ILiveVideo) activity).clearHtmlData();
                // The source type reaches the adapter after all data is cleared and before any
                // scan is started.
                DVBAdapter.getInstance().setInSourceType(sourceType);
                // Only a nonzero type, i.e. DVB-C, blocks keys and starts an operator scan; for
                // DTMB (0) the reset ends here with only the no-channel tip shown.
                if(sourceType != 0){
                    ((ILiveVideo) activity).blockKeyEvent(true);
                    FragmentUtil.showSmallTip((ILiveVideo)activity, R.string.tips_init_operator_msg);
                    mDvbAdapter.StartScanOperator();
                }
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
        // Removes the same 13 keys as the factory-reset dialog; "signal_source", saved just
        // before, stays in place.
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
