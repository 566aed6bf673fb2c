/*
 * Shows three search choices (all frequencies, quick, manual frequency) and turns key presses on
 * them into calls on the host activity, which must implement the nested listener interface.
 * onAttach casts the activity to that interface and keeps it. onCreateView focuses the
 * all-frequency row and gives all three rows one shared key listener that dispatches by view id.
 * onKeyDown is a separate classifier the host can call; it maps key codes to 0, 1 or 2 without
 * touching the view.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vellatro.livevideo.R;

public class SearchSelectFragment extends Fragment
{
    /**
     * Set in onAttach. The key listener calls it without a null check, so the fragment must be
     * attached before any row receives a key.
     */
    SearchSelectFragment.OnSearchSelectClickListener searchSelectClickListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        //加载回调接口
        searchSelectClickListener = (OnSearchSelectClickListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search_select, container, false);
        //初始获取焦点项
        RelativeLayout rlSearchAllFreq = (RelativeLayout)view.findViewById(R.id.rl_search_all_freq);
        RelativeLayout rlSearchQuick = (RelativeLayout)view.findViewById(R.id.rl_search_quick);
        RelativeLayout rlSearchManualSetFreq = (RelativeLayout)view.findViewById(R.id.rl_search_manual_set_freq);

        if (rlSearchAllFreq != null)
        {
            rlSearchAllFreq.setFocusable(true);
            rlSearchAllFreq.setFocusableInTouchMode(true);
            // Making the row focusable in touch mode lets this request succeed in touch mode too,
            // so D-pad input starts on the all-frequency row.
            rlSearchAllFreq.requestFocus();
        }

        //注册监听事件
        View.OnKeyListener onKeyListener = new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Every key-up is consumed here, so only key-down and repeat events reach the
                // dispatch below.
                switch (event.getAction())
                {
                    case KeyEvent.ACTION_UP:
                        return true;
                    default:

                        // Center, Enter and right arrow all select a row. Other keys fall through
                        // to return false, so normal focus movement can handle them.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        {
                            int id = v.getId();

                            // Every branch first closes the selection container. Only the
                            // all-frequency path also hides this fragment before opening the
                            // auto-search dialog.
                            if (id == R.id.rl_search_all_freq)
                            {
                                searchSelectClickListener.openSearchSelectViewContainer(false);
                                searchSelectClickListener.showSearchSelectFragment(false);
                                searchSelectClickListener.showDlgAutoSearch();
                            }
                            else if (id == R.id.rl_search_quick)
                            {
                                searchSelectClickListener.openSearchSelectViewContainer(false);
                                searchSelectClickListener.quickSearchMenuClick();
                            }
                            else if (id == R.id.rl_search_manual_set_freq)
                            {
                                searchSelectClickListener.openSearchSelectViewContainer(false);
                                searchSelectClickListener.manualSearchMenuClick();
                            }
                            // This is returned even when the id matches none of the three rows, so
                            // a selecting key is always consumed here.
                            return true;
                        }

                        break;
                }
                return false;
            }
        };

        rlSearchAllFreq.setOnKeyListener(onKeyListener);
        rlSearchQuick.setOnKeyListener(onKeyListener);
        rlSearchManualSetFreq.setOnKeyListener(onKeyListener);

        return view;
    }

    /**
     * Classifies a key for the caller: 1 for Enter, center, left or menu; 2 for up, down or right;
     * 0 for anything else. For example, KEYCODE_BACK gives 0.
     */
    public int onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_MENU)
        {
            return 1;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            return 2;
        }

        return 0;
    }

    /**
     * Callbacks the host activity must provide. Every call in this fragment passes false for the
     * boolean flags.
     */
    public interface OnSearchSelectClickListener
    {
        public void openSearchSelectViewContainer(boolean bEnable);
        public void showSearchSelectFragment(boolean bEnable);
        public void autoSearchMenuClick();
        public void quickSearchMenuClick();
        public void manualSearchMenuClick();
        public void showDlgAutoSearch();
    }
}
