/*
 * Engineering setup menu with three focusable rows: one-key import, one-key export and a
 * settings-options screen. On D-pad right, Enter or center, a shared key listener remembers the
 * focused row's id, registers a one-shot back-stack listener and opens that row's screen. When the
 * back stack returns to this fragment, that listener removes itself and puts focus back on the
 * remembered row. Import and export also set the OneKeyController mode before starting it.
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

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.OneKeyController;

public class EngineeringSetupFragment extends BaseFragment {
    private LinearLayout llOneKeyToImport;
    private LinearLayout llOneKeyToExport;
    private LinearLayout llSettingsOptions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_em_setup_layout, container, false);
        llOneKeyToImport = (LinearLayout) view.findViewById(R.id.tv_one_key_to_import);
        llOneKeyToExport = (LinearLayout) view.findViewById(R.id.tv_one_key_to_export);
        llSettingsOptions = (LinearLayout) view.findViewById(R.id.tv_settings_options);
        // Gives the import row initial focus so D-pad navigation starts at the top of the menu.
        if(llOneKeyToImport != null) {
            llOneKeyToImport.setFocusable(true);
            llOneKeyToImport.setFocusableInTouchMode(true);
            llOneKeyToImport.requestFocus();
        }
        View.OnKeyListener l = new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, int keyCode, KeyEvent event) {
                // Returning false for key-up events and for Back passes them on unhandled, so each
                // row action fires only once, on key-down.
                if(event.getAction() == KeyEvent.ACTION_UP || keyCode == KeyEvent.KEYCODE_BACK){
                    return false;
                }

                final int id = view.getId();
                // Left is consumed so focus does not move off the menu that way.
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // The listener is added before the new screen is shown, so it sees the change
                    // when that screen is later popped. Each press adds one listener, and each
                    // removes itself once it fires with this fragment on top.
                    addOnBackStackChanged();
                    setFocusItemId(id);
                    return processSendMsg(id);
                } else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    addOnBackStackChanged();
                    setFocusItemId(id);
                    return processSendMsg(id);
                }
                return false;
            }
        };
        llOneKeyToImport.setOnKeyListener(l);
        llOneKeyToExport.setOnKeyListener(l);
        llSettingsOptions.setOnKeyListener(l);
        return view;
    }

    private void addOnBackStackChanged() {
        activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Also runs when the new screen is pushed, but only the change that brings this
                // fragment back to the top restores focus.
                if (FragmentUtil.getLastFragment() == FragmentUtil.getEngineeringSetupFragment()) {
                    activity.getFragmentManager().removeOnBackStackChangedListener(this);
                    int currentFocusId = getFocusItemId();
                    if(currentFocusId == R.id.tv_one_key_to_import){
                        llOneKeyToImport.requestFocus();
                    } else if(currentFocusId == R.id.tv_one_key_to_export){
                        llOneKeyToExport.requestFocus();
                    } else if(currentFocusId == R.id.tv_settings_options){
                        llSettingsOptions.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Opens the screen for the given row id and always returns true, which consumes the key even
     * for an unknown id.
     */
    public boolean processSendMsg(int rId){
        boolean ret = true;
        if (rId == R.id.tv_one_key_to_import) {
            // The control type is set before start, so the controller begins in import mode;
            // export below follows the same order.
            OneKeyController.setControlType(OneKeyController.ONE_KEY_TO_IMPORT);
            FragmentUtil.showFragment(activity, FragmentUtil.getOneKeyToImportFragment(),
                    R.id.fl_livevideo_transfer_container, true);
            OneKeyController.start();
            ret = true;

        } else if (rId == R.id.tv_one_key_to_export) {
            OneKeyController.setControlType(OneKeyController.ONE_KEY_TO_EXPORT);
            FragmentUtil.showFragment(activity, FragmentUtil.getOneKeyToExportFragment(),
                    R.id.fl_livevideo_transfer_container, true);
            OneKeyController.start();
            ret = true;

        } else if (rId == R.id.tv_settings_options) {

            FragmentUtil.showFragment(activity, FragmentUtil.getSettingsOptionsFragment(),
                    R.id.fl_livevideo_settings_options_container, true);
            ret = true;
        }
        return ret;
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Enter, center and Menu return 1 with no action here, and Back pops this screen. Every
        // other key returns 2.
        int ret = 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU: {
                break;
            }
            case KeyEvent.KEYCODE_BACK:{
                FragmentUtil.popBackStack(activity.getFragmentManager());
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
