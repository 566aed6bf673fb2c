/*
 * Confirmation screen that asks whether to start a DVB channel search. OK pops this fragment, sets
 * the search type to automatic and shows the shared search-progress fragment in its container.
 * Cancel and Back only pop it.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.SearchController;

public class DvbPluginFragment extends BaseFragment {
    Activity activity;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_dvbplugin, container, false);
        btnOk = (Button) v.findViewById(R.id.dvb_search_ok);
        btnCancel = (Button) v.findViewById(R.id.dvb_search_cancel);
        // Both buttons are made visible, and OK takes focus so a remote can confirm with a single
        // press.
        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is popped first, then the search type is set before the progress
                // fragment is shown.
                hide();

                SearchProgressFragment fSearchProgressFragment = (SearchProgressFragment) FragmentUtil.getSearchProgressFragment();
                SearchController.setSearchType(SearchController.SEARCH_AUTO);
                FragmentUtil.showFragment(getActivity(), fSearchProgressFragment,
                        R.id.fl_livevideo_search_progress_container, true);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();

            }
        });
        return v;
    }



    @Override
    public void hide() {
        // Leaves the screen by popping the activity's fragment back stack.
        FragmentUtil.popBackStack(getActivity().getFragmentManager());
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Back pops this screen; Back and Menu return 1, and any other key returns 2.
        int ret = 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                hide();

                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                break;
            }
            default: {
                ret = 2;
                break;
            }
        }

        return ret;
    }

}
