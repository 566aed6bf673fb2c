/*
 * Shows the search modes (auto, full frequency and single frequency) as focusable rows. For a DTMB
 * source the auto row and its divider are hidden and the full-frequency row takes focus; otherwise
 * the auto row is shown and focused. Centre, enter or right on a row opens that row's confirm
 * dialog or the manual-setting fragment. Before that it records the row id and adds a back-stack
 * listener, so focus returns to that row when this fragment is on top again.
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

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

public class SearchSelectFragment extends BaseFragment  {
    final static String TAG = SearchSelectFragment.class.getSimpleName();
    
    private LinearLayout rlSearchAuto = null;
    private LinearLayout rlSearchFull = null;
    private LinearLayout rlSearchManualSetFreq = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;        
    }    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreateView in");
        View view = inflater.inflate(R.layout.fragment_search_select, container, false);
        View line1 = view.findViewById(R.id.tv_auto_search_line);
        rlSearchAuto = (LinearLayout) view.findViewById(R.id.tv_auto_search);
        rlSearchFull = (LinearLayout) view.findViewById(R.id.tv_all_freq);
        rlSearchManualSetFreq = (LinearLayout) view.findViewById(R.id.rl_single_freq);
        
        // AppData.userSelectSourceType decides which rows are shown and which one gets the first
        // focus.
        if(AppData.userSelectSourceType == AppData.DTMB_SOURCE){
            if(line1!=null){
                line1.setVisibility(View.GONE);
            }
            if(rlSearchAuto!=null){
                rlSearchAuto.setVisibility(View.GONE);
            }
            if(rlSearchFull!=null){
                rlSearchFull.setFocusable(true);
                rlSearchFull.setFocusableInTouchMode(true);
                rlSearchFull.requestFocus();
            }
        }else{
            if(line1!=null){
                line1.setVisibility(View.VISIBLE);
            }
            if(rlSearchAuto!=null){
                rlSearchAuto.setVisibility(View.VISIBLE);    
                rlSearchAuto.setFocusable(true);
                rlSearchAuto.setFocusableInTouchMode(true);
                rlSearchAuto.requestFocus();         
            }
        }
        
        View.OnKeyListener listener = new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // key-up events are consumed without further action
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode ==KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handled = true;
                    // One listener is added per handled key-down, before the dialog or fragment is
                    // shown; each one removes itself only when it fires with this fragment on top.
                    addOnBackStackChanged();
                    int id = v.getId();
                    // Stores the pressed row's id so the back-stack listener can read it back with
                    // getFocusItemId.
                    setFocusItemId(id);
                    if (id == R.id.tv_auto_search) {
                        DialogFragmentUtil.showDialog(getFragmentManager(), DialogFragmentUtil.getAutoSearchDialog(),
                                "AutoSearchConfirmDialog");
                    } else if(id == R.id.tv_all_freq){
                        DialogFragmentUtil.showDialog(getFragmentManager(), DialogFragmentUtil.getFullSearchDialog(),
                                "FullSearchConfirmDialog");
                    }else if(id == R.id.rl_single_freq){
                        FragmentUtil.showFragment(activity, FragmentUtil.getManualSettingFragment(), R.id.fl_livevideo_manual_search_container, true);
                    }
                }
                
                return handled;
            }
        };
        
        rlSearchAuto.setOnKeyListener(listener);
        rlSearchFull.setOnKeyListener(listener);
        rlSearchManualSetFreq.setOnKeyListener(listener);
        return view;
    }
    
    private void addOnBackStackChanged(){
        activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){

            @Override
            public void onBackStackChanged() {
                // Focus is restored only once this fragment is on top again; until then the
                // listener stays registered.
                if (FragmentUtil.getLastFragment() == FragmentUtil.getSearchSelectFragment()) {
                    activity.getFragmentManager().removeOnBackStackChangedListener(this);
                    int currentFocusId = getFocusItemId();
                    if (currentFocusId == R.id.tv_auto_search) {
                        rlSearchAuto.requestFocus();
                    } else if (currentFocusId == R.id.tv_all_freq) {
                        rlSearchFull.requestFocus();
                    }else if(currentFocusId == R.id.rl_single_freq){
                        rlSearchManualSetFreq.requestFocus();
                    }
                }
            }            
        });
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Returns 1 for back, which pops the back stack, and for centre, enter, left and menu,
        // which do nothing here; returns 2 for up, down and right, and 0 for any other key.
        int handled = 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = 2;
                break;
            default:
                handled = 0;
        }
        return handled;
    }

}
