/*
 * Shows a dialog when no channels are found, with the OK button focused. OK closes the dialog,
 * opens the search-progress fragment and starts a search across all frequencies. Cancel or BACK
 * closes it and shows a tip about the missing channels. MENU is consumed, and other keys return 2.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;

public class NoChannelFragment extends BaseFragment {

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
        View view = inflater.inflate(R.layout.dialog_noprogram, container, false);
        btnOk = (Button) view.findViewById(R.id.no_program_ok);
        btnCancel = (Button) view.findViewById(R.id.no_program_cancel);

        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);


        btnOk.setFocusable(true);
        // Focus is requested both normally and in touch mode, so OK starts out focused when driven
        // by a remote.
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // The adapter is fetched as a singleton on each click; the progress fragment is
                // shown before the search is started.
                DVBAdapter dvbAdapter = DVBAdapter.getInstance();
                FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(), R.id.fl_livevideo_search_progress_container, true);
                dvbAdapter.SearchAllFreq();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();

                //提示按MENU键搜台.
                FragmentUtil.showSmallTip(((ILiveVideo) activity), R.string.tips_no_channel_msg);
            }
        });

        return view;
    }

    @Override
    public void hide() {
        // Closes this dialog by popping the activity's fragment back stack, going through
        // getActivity() rather than the stored field.
        FragmentUtil.popBackStack(getActivity().getFragmentManager());
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK behaves like Cancel: it closes the dialog, then shows the no-channel tip.
                hide();

                //提示按MENU搜台
                FragmentUtil.showSmallTip(((ILiveVideo)activity), R.string.tips_no_channel_msg);
                return 1;
            case KeyEvent.KEYCODE_MENU:
                return 1;
            default:
                break;
        }
        // Unhandled keys return 2, where the menu fragment returns 0.
        return 2;
    }
}
