/*
 * Builds the settings menu and sends each row to a sub-screen, a dialog, or an inline toggle.
 * onCreateView decides which rows are visible from Configs, the tuner type and a stored
 * preference, picks the first focused row, sets the down-navigation target, and attaches one key
 * listener to all seven rows. Right, center and enter on most rows save the row id and register a
 * one-shot back-stack listener before processSendMsg opens a fragment or dialog, so focus returns
 * there afterwards. Left or right on the startup row toggles the value and saves it to the
 * "automatic_startup" preference.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

public class SettingFragment extends BaseFragment {

    static final String TAG = SettingFragment.class.getSimpleName();
    private LinearLayout llStartUpMode;
    private LinearLayout llChannelSettings;
    private LinearLayout llRestoreSettings;
    private LinearLayout llChangePassword;
    private LinearLayout llEngineeringSettings;
    private LinearLayout llSelectSignalSource;
    private LinearLayout llSelectLanguage;
    private TextView tvStartUpMode;
    /**
     * Index 0 shows R.string.open and index 1 shows R.string.close; startModeIndex mirrors the
     * "automatic_startup" preference, with 0 meaning true.
     */
    private int[] startMode = {R.string.open, R.string.close};
    private int startModeIndex = 0;

    @Override
    public void onAttach(Activity activity) {
        LogUtil.trace(TAG, activity.getClass().toString());
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        llStartUpMode = (LinearLayout) view.findViewById(R.id.ll_settings_startup_mode);
        llChannelSettings = (LinearLayout) view.findViewById(R.id.ll_channel_settings);
        llRestoreSettings = (LinearLayout) view.findViewById(R.id.tv_restore_default);
        llEngineeringSettings = (LinearLayout) view.findViewById(R.id.engineering_setting);
        llChangePassword = (LinearLayout) view.findViewById(R.id.tv_change_password);
        llSelectSignalSource = (LinearLayout) view.findViewById(R.id.ll_select_signal_source);
        llSelectLanguage = (LinearLayout) view.findViewById(R.id.ll_select_language);
        View line = view.findViewById(R.id.v_select_signal_source_underline);
        View startupLine = view.findViewById(R.id.v_startup_line);
        
        // The tuner type matters only when Configs.DVB_SOURCE_TYPE is DVB_SOURCE_ALL. A tuner type
        // of 0 shows the signal-source row and its underline, and any other value hides both.
        // Otherwise the visibility set in the layout stays.
        if (Configs.DVB_SOURCE_TYPE == AppData.DVB_SOURCE_ALL) {
            if (CamUsb.getTunerType() == 0) {
                line.setVisibility(View.VISIBLE);
                llSelectSignalSource.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                llSelectSignalSource.setVisibility(View.GONE);
            }
        }

        // The engineering row is made visible only when the flag is on; otherwise it keeps its
        // layout visibility.
        if (Configs.ENGINEERING_SETTING_ENABLE) {
            llEngineeringSettings.setVisibility(View.VISIBLE);
        }
        
        // The preference defaults to true. When it is true, the startup row is shown and focused;
        // otherwise channel settings takes the first focus, and tvStartUpMode is never looked up.
        if (SPUtil.getBoolean("auto_startup_options_enable", true)) {
        	tvStartUpMode = (TextView) llStartUpMode.findViewById(R.id.tv_settings_startup_mode_set);
            // Needs tvStartUpMode, which is assigned on the line above.
            updateSettingOptions();
            llStartUpMode.setVisibility(View.VISIBLE);
            llStartUpMode.setFocusable(true);
            llStartUpMode.setFocusableInTouchMode(true);
            llStartUpMode.requestFocus();
            startupLine.setVisibility(View.VISIBLE);
        } else {
	        llChannelSettings.setFocusable(true);
	        llChannelSettings.setFocusableInTouchMode(true);
	        llChannelSettings.requestFocus();
        }
        
        // Must run after the signal-source visibility has been decided, because it reads that
        // visibility.
        initNextFocusView();

        initListener();

        return view;
    }
    
    private void initNextFocusView() {
        // When the signal-source row is not visible, pressing down from channel settings skips
        // straight to restore defaults.
        if (llSelectSignalSource.getVisibility() != View.VISIBLE) {
            llChannelSettings.setNextFocusDownId(R.id.tv_restore_default);
        } else {
            llChannelSettings.setNextFocusDownId(R.id.ll_select_signal_source);
        }
    }
    
    private void initListener() {
        // Left on the startup row toggles it; left on any other row is consumed so that focus does
        // not move. Right on the startup row toggles it without saving a focus id, because no new
        // screen opens. Right on other rows acts like center or enter. Back and up events return
        // false.
        View.OnKeyListener listener = new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean ret = false;
                int action = event.getAction();
                if (action != KeyEvent.ACTION_UP
                        && keyCode != KeyEvent.KEYCODE_BACK) {
                    final int rId = view.getId();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (rId == R.id.ll_settings_startup_mode) {
                            ret = processSendMsg(rId);
                        } else {
                            ret = true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (rId != R.id.ll_settings_startup_mode) {
                            addOnBackStackChanged();
                            setFocusItemId(rId);
                        }
                        ret = processSendMsg(rId);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        addOnBackStackChanged();
                        setFocusItemId(rId);
                        ret = processSendMsg(rId);
                    }
                }
                return ret;
            }
        };

        llStartUpMode.setOnKeyListener(listener);
        llChannelSettings.setOnKeyListener(listener);
        llRestoreSettings.setOnKeyListener(listener);
        llEngineeringSettings.setOnKeyListener(listener);
        llChangePassword.setOnKeyListener(listener);
        llSelectSignalSource.setOnKeyListener(listener);
        llSelectLanguage.setOnKeyListener(listener);
    }

    /**
     * One-shot listener that removes itself once this fragment is last on the back stack again and
     * refocuses the stored row. Each press that calls it adds one.
     */
    private void addOnBackStackChanged() {
        activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (FragmentUtil.getLastFragment() == FragmentUtil.getSettingFragment()) {
                    activity.getFragmentManager().removeOnBackStackChangedListener(this);
                    // Maps the id saved by setFocusItemId back to its row; an id that matches no
                    // row leaves focus unchanged.
                    int currentFocusId = getFocusItemId();

                    if (currentFocusId == R.id.tv_restore_default) {
                        llRestoreSettings.requestFocus();
                    } else if (currentFocusId == R.id.ll_channel_settings) {
                        llChannelSettings.requestFocus();
                    } else if (currentFocusId == R.id.engineering_setting) {
                        llEngineeringSettings.requestFocus();
                    } else if (currentFocusId == R.id.tv_change_password) {
                        llChangePassword.requestFocus();
                    } else if (currentFocusId == R.id.ll_settings_startup_mode) {
                        llStartUpMode.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_signal_source) {
                        llSelectSignalSource.requestFocus();
                    } else if (currentFocusId == R.id.ll_select_language) {
                        llSelectLanguage.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Every branch returns true, and an unmatched id also returns true because ret starts as true.
     * Sub-screens are shown in their own containers with the last argument set to true.
     */
    public boolean processSendMsg(int rId) {
        boolean ret = true;
        if (rId == R.id.ll_channel_settings) {
            FragmentUtil.showFragment(activity, FragmentUtil.getChannelSettingsFragment(),
                    R.id.fl_livevideo_channel_settings_select, true);
            ret = true;
        } else if (rId == R.id.tv_restore_default) {
            DialogFragmentUtil.showDialog(getFragmentManager(), DialogFragmentUtil.getResetSettingsDialog(), "ResetSettingsConfirmDialog");
            ret = true;
        } else if (rId == R.id.engineering_setting) {
            FragmentUtil.showFragment(activity, FragmentUtil.getEngineeringSetupFragment(),
                    R.id.fl_livevideo_engineering_setting_container, true);
            ret = true;
        } else if (rId == R.id.tv_change_password) {
        	MenuPasswordInputDialog dialog = (MenuPasswordInputDialog)DialogFragmentUtil.getMenuPasswordInputDialog();
        	// The flag is set on the shared password dialog before it is shown.
        	dialog.setPasswordFlag(true);
        	DialogFragmentUtil.showDialog(activity.getFragmentManager(),dialog,"MenuPasswordInputDialog");
            ret = true;
        } else if (rId == R.id.ll_select_signal_source) {
            FragmentUtil.showFragment(activity, FragmentUtil.getSelectSignalSourceFragment(),
                    R.id.fl_livevideo_select_signal_source_container, true);
            ret = true;
        } else if (rId == R.id.ll_select_language) {
            FragmentUtil.showFragment(activity, FragmentUtil.getSelectLanguageFragment(),
                    R.id.fl_livevideo_select_language_container, true);
            ret = true;
        } else if (rId == R.id.ll_settings_startup_mode) {
            // toggle between open (index 0) and close (index 1)
            startModeIndex = (startModeIndex + 1) % 2;
            tvStartUpMode.setText(startMode[startModeIndex]);
            // For example, from index 1 (close), one press gives (1+1)%2 = 0, shows "open" and
            // stores true; the next press gives index 1 and stores false.
            SPUtil.putBoolean("automatic_startup", (startModeIndex == 0) ? true : false);
            ret = true;
        }
        return ret;
    }

    public void updateSettingOptions() {
        // A missing key reads as false, so index 1 and the "close" text are shown.
        boolean autoStartup = SPUtil.getBoolean("automatic_startup", false);
        startModeIndex = autoStartup ? 0 : 1;
        tvStartUpMode.setText(startMode[startModeIndex]);
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Returns 1 for center, enter, menu and back, and 2 for other keys. Back pops the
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

}
