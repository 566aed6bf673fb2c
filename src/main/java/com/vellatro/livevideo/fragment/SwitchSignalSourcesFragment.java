/*
 * Lets the user choose between two signal sources with the D-pad and then starts a channel search.
 * A focus image slides left or right between the two items, and focusIndex tracks which item it
 * covers. Enter or D-pad center passes that index to setSignalSource. That method sets the source
 * type, the search mode and the DVB adapter input, saves the choice, closes this fragment and
 * shows the search-progress fragment.
 */
package com.vellatro.livevideo.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.AnimationTools;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SearchController;

/**
 * Description：切换信号源fragment
 */
public class SwitchSignalSourcesFragment extends BaseFragment {
    private static final String TAG = SwitchSignalSourcesFragment.class.getSimpleName();

    /**
     * Highlight image that is animated horizontally to mark the focused item.
     */
    private ImageView ivFocus;

    private final int FOCUS_MOVE_DURATION = 150;
    /**
     * Keeps focusIndex within 0..1.
     */
    private final int FOCUS_ITEM_NUM = 2;   //焦点移动的个数
    /**
     * Placeholder values that onCreateView overwrites with the px240 and px118 dimension
     * resources.
     */
    private int FOCUS_WIDTH = 240;
    private int ITEM_INTERVAL = 118;
    /**
     * 0 selects the DVB_C_SOURCE item and 1 selects the DTMB_SOURCE item; it starts at 0 on every
     * new instance.
     */
    private int focusIndex = 0;

    private ObjectAnimator objectAnimator;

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
        LogUtil.trace(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_switch_signal_souces, container, false);
        ivFocus = (ImageView) v.findViewById(R.id.iv_switch_signal_sources_focus);
        // getDimension returns a float in pixels, and the cast truncates any fraction. activity is
        // already set here because onAttach runs before onCreateView.
        FOCUS_WIDTH = (int) activity.getResources().getDimension(R.dimen.px240);
        ITEM_INTERVAL = (int) activity.getResources().getDimension(R.dimen.px118);
        // The root view takes focus as soon as it is created.
        v.setFocusable(true);
        v.requestFocus();
        return v;
    }

    private void focusMoveToRight() {
        // Example with the dimensions at 240 and 118 pixels: index 0 becomes 1, and the focus
        // slides from 0 to 1*240+118 = 358. At index 1 the press does nothing.
        if (focusIndex < FOCUS_ITEM_NUM -1 ) {
            focusIndex++;
            objectAnimator = AnimationTools.moveHorizFocus(ivFocus, (focusIndex - 1) * FOCUS_WIDTH, focusIndex * FOCUS_WIDTH + ITEM_INTERVAL, FOCUS_MOVE_DURATION);
            objectAnimator.start();
        }
    }

    private void focusMoveToLeft() {
        // Mirror of the right move: from index 1 the focus slides from 358 back to 0*240 = 0.
        if (focusIndex > 0) {
            focusIndex--;
            objectAnimator = AnimationTools.moveHorizFocus(ivFocus, (focusIndex + 1) * FOCUS_WIDTH + ITEM_INTERVAL, focusIndex * FOCUS_WIDTH, FOCUS_MOVE_DURATION);
            objectAnimator.start();
        }
    }

    /**
     * DVB-C uses automatic search and DTMB uses full search. Any other index would leave
     * userSelectSourceType unchanged but still save it and start the search.
     */
    private void setSignalSource() {
        if (focusIndex == 0) {
            AppData.userSelectSourceType = AppData.DVB_C_SOURCE;
            SearchController.setSearchType(SearchController.SEARCH_AUTO);
            DVBAdapter.getInstance().setInSourceType(AppData.DVB_C_SOURCE);

        }
        else if (focusIndex == 1) {
            AppData.userSelectSourceType = AppData.DTMB_SOURCE;
            SearchController.setSearchType(SearchController.SEARCH_FULL);
            DVBAdapter.getInstance().setInSourceType(AppData.DTMB_SOURCE);
        }
        // Saved under "signal_source" so the choice can be read back later.
        SPUtil.putInt("signal_source", AppData.userSelectSourceType);
        // This fragment is popped before the search-progress fragment is added into its container.
        FragmentUtil.popBackStack(activity.getFragmentManager());
        FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(), R.id.fl_launcher_new_search_progress_container, true);

    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Returns 1 for keys this fragment acts on and 2 for any other key.
        int state = 1;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_LEFT :
                focusMoveToLeft();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focusMoveToRight();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                setSignalSource();
                break;

            default :
                state = 2;
                break;
        }

        return state;
    }
}
