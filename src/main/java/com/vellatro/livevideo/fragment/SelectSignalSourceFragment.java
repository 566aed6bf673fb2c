/*
 * Lets the user pick between the DVB-C and DTMB signal sources and confirm a change through a
 * reset dialog. onAttach stores the activity and takes a snapshot of AppData.userSelectSourceType.
 * onCreateView marks the icon that matches the snapshot, focuses the DVB-C row, and attaches one
 * key listener to both rows. A center or enter press saves the row id, registers a one-shot
 * back-stack listener that refocuses that row, and then runs processSendMsg, which either shows a
 * toast for the current source or opens ResetSignalSourceConfirmDialog with the other type. Back
 * is handled in onKeyDown by popping the back stack.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

public class SelectSignalSourceFragment extends BaseFragment {

    private static final String TAG = SelectSignalSourceFragment.class.getSimpleName();
    private LinearLayout llDVBCSignal;
    private LinearLayout llDTMBSignal;

    ImageView tvDVBCSelectView;
    ImageView tvDTMBSelectView;
    Context context;
    /**
     * Source type as it was when the fragment attached; processSendMsg compares against it.
     */
    int preSignalSourceType;

    @Override
    public void onAttach(Activity activity) {
        LogUtil.trace(TAG, activity.getClass().toString());
        context = activity;

        this.activity = activity;
        preSignalSourceType = AppData.userSelectSourceType;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_signal_source, container, false);
        llDVBCSignal = (LinearLayout) view.findViewById(R.id.ll_dvb_c_source);
        llDTMBSignal = (LinearLayout) view.findViewById(R.id.ll_dtmb_source);

        // The first icon belongs to the DVB-C row and the second to the DTMB row, whatever the ids
        // suggest.
        tvDVBCSelectView = (ImageView) view.findViewById(R.id.iv_read_usb_file);
        tvDTMBSelectView = (ImageView) view.findViewById(R.id.iv_write_usb_file);

        // source type 1 is DVB-C, 0 is DTMB
        if (preSignalSourceType == AppData.DVB_C_SOURCE) {
            if (null != tvDVBCSelectView) {
                tvDVBCSelectView.setSelected(true);
            }
        }
        
        // A separate check from the one above; a snapshot that equals neither constant leaves both
        // icons unselected.
        if (preSignalSourceType == AppData.DTMB_SOURCE) {
            if (null != tvDTMBSelectView) {
                tvDTMBSelectView.setSelected(true);
            }
        }
        
        // DVB-C always gets the first focus, even when DTMB is the current source.
        if (llDVBCSignal != null) {
            llDVBCSignal.setFocusable(true);
            llDVBCSignal.setFocusableInTouchMode(true);
            llDVBCSignal.requestFocus();
        }
        
        initListener();

        return view;
    }

    private void initListener() {
        // One anonymous listener shared by both rows. It returns true only for non-up center or
        // enter presses; other keys fall through to default focus movement.
        View.OnKeyListener listener = new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean ret = false;
                int action = event.getAction();
                // Back is excluded here so that onKeyDown handles it.
                if (action != KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) {
                    final int rId = view.getId();
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Registering the listener and saving the row id before the dialog opens
                        // lets focus return to the pressed row afterwards. Each press adds one
                        // listener.
                        addOnBackStackChanged();
                        setFocusItemId(rId);
                        ret = processSendMsg(rId);
                    }
                }
                return ret;
            }
        };

        llDVBCSignal.setOnKeyListener(listener);
        llDTMBSignal.setOnKeyListener(listener);
    }

    private void addOnBackStackChanged() {
        activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // Acts and removes itself only when the shared SelectSignalSourceFragment instance
                // is the last fragment again.
                if (FragmentUtil.getLastFragment() == FragmentUtil.getSelectSignalSourceFragment()) {
                    activity.getFragmentManager().removeOnBackStackChangedListener(this);
                    int currentFocusId = getFocusItemId();

                    if (currentFocusId == R.id.ll_dvb_c_source) {
                        llDVBCSignal.requestFocus();
                    } else if (currentFocusId == R.id.ll_dtmb_source) {
                        llDTMBSignal.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Returns 1 for center, enter, menu and back, and 2 for other keys. Back also pops the
        // activity's back stack.
        int ret = 2;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_MENU:
            ret = 1;
            break;
        case KeyEvent.KEYCODE_BACK:
            FragmentUtil.popBackStack(activity.getFragmentManager());
            ret = 1;
            break;
        }
        return ret;
    }

    /**
     * For example, with a DTMB snapshot, pressing the DVB-C row opens the dialog with
     * DVB_C_SOURCE, and pressing DTMB shows the DTMB "no change" toast. Always returns true, even
     * for an id that matches no row.
     */
    public boolean processSendMsg(int rId) {
        if (rId == R.id.ll_dvb_c_source) {
            if (preSignalSourceType == AppData.DVB_C_SOURCE) {
                Toast.makeText(context, R.string.toast_no_need_change_source_dvbc, Toast.LENGTH_LONG).show();
            } else {
                showResetSignalSourceDialog(AppData.DVB_C_SOURCE);
            }
        } else if (rId == R.id.ll_dtmb_source) {
            if (preSignalSourceType == AppData.DTMB_SOURCE) {
                Toast.makeText(context, R.string.toast_no_need_change_source_dtmb, Toast.LENGTH_LONG).show();
            } else {
                showResetSignalSourceDialog(AppData.DTMB_SOURCE);
            }
        }
        return true;
    }
    
    private void showResetSignalSourceDialog(int type) {
        // Uses the shared dialog instance from DialogFragmentUtil; the source type is set on it
        // before it is shown.
        ResetSignalSourceConfirmDialog resetSignalSourceDialog = (ResetSignalSourceConfirmDialog)DialogFragmentUtil.getResetSignalSourceDialog();
        resetSignalSourceDialog.setSourceType(type);
        DialogFragmentUtil.showDialog(getFragmentManager(), resetSignalSourceDialog, "ResetSignalSourceConfirmDialog");
    }
    
}
