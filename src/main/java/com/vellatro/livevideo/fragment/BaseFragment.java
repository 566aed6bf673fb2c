/*
 * Base for the app's fragments, holding the attached activity, the id of the last selected item,
 * the id of a container view and a link to the fragment shown before this one. It keeps
 * FragmentUtil's last fragment current: each fragment sets itself on resume. On removal it clears
 * itself and hands the role to its previous fragment if one is set. On destroy it hides the
 * container view with the stored id.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.utils.LogUtil;

public class BaseFragment extends Fragment
{
    static final String TAG = BaseFragment.class.getSimpleName();
    
    protected Activity activity;
    /**
     * 0 means no item was recorded; subclasses store a view id here before opening a sub-screen.
     */
    private int focusItemId = 0;
    private int containerId = 0;
    /**
     * Becomes FragmentUtil's last fragment when this one is removed.
     */
    private BaseFragment preFragment = null;    
    protected DVBAdapter adapter = DVBAdapter.getInstance();
    
    /**
     * Default for keys this fragment does not handle; subclasses return a nonzero code for keys
     * they handle.
     */
    public int onKeyDown(int keyCode, KeyEvent event)
    {
        return 0;  
    }
    
    public void setPreFragment(BaseFragment preFragment)
    {
        this.preFragment = preFragment;
    }
    
    public BaseFragment getPreFragment()
    {
        return this.preFragment;
    }
    
    public int getFocusItemId()
    {
        return focusItemId;
    }
    
    public void setFocusItemId(int focusItemId)
    {
        this.focusItemId = focusItemId;
    }
    
    public int getContainerId()
    {
        return containerId;
    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }
    
    public void show()
    {

    }
    
    public void hide()
    {
        // Removal is committed in a new transaction, so activity must already have been set by
        // onAttach.
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }
    
    public void onAttach(Activity activity)
    {
        LogUtil.debug(TAG, "onAttach~~~~~");
        
        super.onAttach(activity);
        this.activity = activity;
    }
  
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "onCreate~~~~~" + this);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        LogUtil.trace(TAG, "onResume~~~~~ setLastFragment " + this);
        
        // Whichever fragment resumed most recently is the last fragment.
        FragmentUtil.setLastFragment(this);
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        LogUtil.trace(TAG, "onPause~~~~~");
        
        BaseFragment lastFragment = FragmentUtil.getLastFragment();
        // A pause that is not a removal keeps the last fragment as it is.
        if (isRemoving())
        {
            if (lastFragment == this)
            {
                FragmentUtil.setLastFragment(null);
                LogUtil.trace(TAG, "onPause~~~~~ setLastFragment null");
            }
            
            // Runs even when this was not the last fragment, so removing it always makes
            // preFragment the last one when set.
            if (preFragment != null)
            {
                FragmentUtil.setLastFragment(preFragment);
                LogUtil.trace(TAG, "onPause~~~~~ setLastFragment " + preFragment);
            }
        }
        
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        LogUtil.trace(TAG, "onDestroy~~~~~" + this);
        
        // Activity is read again, and hiding is skipped when the fragment is no longer attached.
        activity = getActivity();
        if(null != activity)
        {
            View decor = activity.getWindow().getDecorView();
            if(decor != null)
            {
                View viewContainer = decor.findViewById(containerId);
                if(viewContainer != null)
                {
                    viewContainer.setVisibility(View.GONE);
                }
            }
        }
        
        super.onDestroy();
    }  
}
