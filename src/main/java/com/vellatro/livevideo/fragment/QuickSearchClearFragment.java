/*
 * Confirms a full rescan that first wipes the stored channel data. OK shows the search-progress
 * fragment and stops the player and the DVB service. It then clears the channel info and the
 * frequently watched channel records, and starts a full-frequency search. Cancel or BACK pops this
 * dialog; MENU is consumed and other keys return 2.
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
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.db.service.OftenChannelService;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.OftenChannelUtil;

public class QuickSearchClearFragment extends BaseFragment {

    Activity activity;
    Button btnOk;
    Button btnCancel;
    /**
     * Fetched once when the fragment is constructed and reused by the OK handler.
     */
    DVBAdapter dvbAdapter= DVBAdapter.getInstance();
    private SharedPreferences shar;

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
        View view = inflater.inflate(R.layout.dialog_quicksearch, container, false);
        shar = getActivity().getSharedPreferences("icast", Context.MODE_PRIVATE);
        btnOk = (Button) view.findViewById(R.id.quick_search_ok);
        btnCancel = (Button) view.findViewById(R.id.quick_search_cancel);

        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress fragment goes up first, so it is on screen while the wipe and the
                // search run.
                FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(), R.id.fl_livevideo_search_progress_container, true);

                ILiveVideo liveVideo = ((ILiveVideo)activity);

                // Playback and the DVB service are stopped before any channel data is cleared, and
                // the search is started only after every clearing step.
                liveVideo.stopPlayer();
                dvbAdapter.ServiceStop();

                //清空所有频道和频点信息
                ChannelUtil.clearChannelInfo(v.getContext());
                // Removes the stored frequently watched channel records and resets
                // OftenChannelUtil alongside them.
                OftenChannelService.getInstance().deleteAll();
                OftenChannelUtil.reset();
                dvbAdapter.SearchFullFreq();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only pops this dialog and leaves all channel data untouched.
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
                return 2;
        }
    }
}
