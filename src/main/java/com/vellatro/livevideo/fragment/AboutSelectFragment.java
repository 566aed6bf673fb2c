/*
 * Lists four rows (device info, product info, user guide, version update) and opens the matching
 * sub-screen when the focused row gets a select or right key. Before opening, it stores the row's
 * id through setFocusItemId and registers a back-stack listener. Once FragmentUtil reports this
 * fragment as the last one again, that listener removes itself and puts focus back on the stored
 * row. A marker icon is shown when the upgrade detection thread reports any upgrade type other
 * than NO_UPGRADE. onKeyDown returns a code per key and pops the back stack on BACK.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.upgrade.UpgradeViewController;
import com.vellatro.livevideo.utils.LogUtil;

public class AboutSelectFragment extends BaseFragment
{
    static final String TAG = AboutSelectFragment.class.getSimpleName();
    private LinearLayout rlDeviceInfo = null;
    private LinearLayout rlProductInfo = null;
    private LinearLayout rlUserHandbook = null;
    private LinearLayout rlVersionUpdate = null;
    /**
     * Marker beside the version update row, made visible in onCreateView only when an upgrade is
     * pending.
     */
    private ImageView imageNewVersion = null;
    /**
     * At most one listener is registered at a time: addOnBackStackChanged removes the old one
     * first, and onDestroyView removes the current one.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = null;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreateView in");
        
        View view = inflater.inflate(R.layout.fragment_about_select, container, false);
        
        rlDeviceInfo = (LinearLayout)view.findViewById(R.id.tv_device_info);
        rlProductInfo = (LinearLayout)view.findViewById(R.id.tv_product_info);
        rlUserHandbook = (LinearLayout)view.findViewById(R.id.tv_user_handbook);
        rlVersionUpdate = (LinearLayout)view.findViewById(R.id.tv_version_update);
        imageNewVersion = (ImageView)view.findViewById(R.id.iv_has_new_version);
        
        // Product info gets the initial focus, so it is the selected row when the screen opens and
        // the fallback row when focus is restored.
        if(rlProductInfo != null)
        {
            rlProductInfo.setFocusable(true);
            rlProductInfo.setFocusableInTouchMode(true);
            rlProductInfo.requestFocus();
        }
        
        UpgradeDetectionThread upgradeThread = UpgradeDetectionThread.getInstance();
        // Any upgrade type other than NO_UPGRADE shows the marker; otherwise its visibility is
        // left as inflated.
        if((upgradeThread.getUpgradeType()) != UpgradeViewController.NO_UPGRADE)
        {
            imageNewVersion.setVisibility(View.VISIBLE);
        }
        
        View.OnKeyListener listener = new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean consumed = false;
                
                // Key-up events are returned unconsumed, so a press and release opens the
                // sub-screen once, on key-down.
                if (KeyEvent.ACTION_UP == event.getAction())
                {
                    return consumed;
                }
                
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // The listener is registered before the sub-screen is shown, so it sees
                        // the back-stack change on return. Each press replaces the previous listener,
                        // which removes itself once this fragment is last again.
                        addOnBackStackChanged();
                        int id = v.getId();
                        // The back-stack listener reads this id back to decide which row regains
                        // focus.
                        setFocusItemId(id);
                        
                        if (id == R.id.tv_device_info)
                        {
                            FragmentUtil.showFragment(activity, FragmentUtil.getDeviceInfoFragment(),
                                    R.id.fl_livevideo_device_info_container, true);
                        }
                        else if (id == R.id.tv_product_info)
                        {
                            FragmentUtil.showFragment(activity, FragmentUtil.getAboutFragment(),
                                    R.id.fl_livevideo_about_container, true);
                        }
                        else if (id == R.id.tv_user_handbook)
                        {
                            FragmentUtil.showFragment(activity, FragmentUtil.getUserGuideFragment(),
                                    R.id.fl_livevideo_user_guide, true);
                        }
                        else if (id == R.id.tv_version_update)
                        {
                            // Version update opens the upgrade view instead of a fragment, so no
                            // container is involved.
                            UpgradeViewController.getInstance().showUpgradeView(false, activity);
                        }
                        
                        // The key is consumed for all three codes, even if the row id matched none
                        // of the branches.
                        consumed = true;
                        break;
                }
                return consumed;
            }
        };
        
        rlDeviceInfo.setOnKeyListener(listener);
        rlProductInfo.setOnKeyListener(listener);
        rlUserHandbook.setOnKeyListener(listener);
        rlVersionUpdate.setOnKeyListener(listener);
        
        return view;
    }
    
    /**
     * Replaces any earlier listener with one that waits until FragmentUtil.getLastFragment() is
     * this fragment again, which BaseFragment.onResume sets.
     */
    private void addOnBackStackChanged()
    {
        if (backStackListener != null)
        {
            activity.getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        backStackListener =
                new FragmentManager.OnBackStackChangedListener()
                {
                    @Override
                    public void onBackStackChanged()
                    {
                        // Changes that leave another fragment on top are ignored, and the listener
                        // stays registered for the next change.
                        if (FragmentUtil.getLastFragment() == FragmentUtil.getAboutSelectFragment())
                        {
                            activity.getFragmentManager()
                                    .removeOnBackStackChangedListener(this);
                            
                            // An id of 0, or the product info row's own id, falls to the else
                            // branch, so product info is the default.
                            int currentFocusId = getFocusItemId();
                            if (currentFocusId == R.id.tv_device_info)
                            {
                                rlDeviceInfo.requestFocus();
                            }
                            else if (currentFocusId == R.id.tv_user_handbook)
                            {
                                rlUserHandbook.requestFocus();
                            }
                            else if (currentFocusId == R.id.tv_version_update)
                            {
                                rlVersionUpdate.requestFocus();
                            }
                            else
                            {
                                rlProductInfo.requestFocus();
                            }
                        }
                    }
                };
        activity.getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }
    
    @Override
    public void onDestroyView()
    {
        // Unregistering here stops the listener, which holds the row views, from acting on the
        // views of a destroyed layout.
        if (backStackListener != null)
        {
            activity.getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }
    
    /**
     * Returns 1 for select, left, menu and back, 2 for up, down and right, and 0 for any other
     * key.
     */
    @Override
    public int onKeyDown(int keyCode, KeyEvent event)
    {
        int consumed = 0;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_ENTER:   
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:                      
            case KeyEvent.KEYCODE_MENU:
                consumed = 1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:  
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                consumed = 2;
                break;
            case KeyEvent.KEYCODE_BACK:
                // BACK is the only key with a side effect: it pops the back stack through
                // FragmentUtil before returning 1.
                FragmentUtil.popBackStack(activity.getFragmentManager());
                consumed = 1;
                break;
            default:
                break;
        }
        return consumed;
    }
}
