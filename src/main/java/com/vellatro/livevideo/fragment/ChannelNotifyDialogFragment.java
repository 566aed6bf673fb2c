/*
 * Notice screen with a single OK button, which calls hide() when pressed; the Back key pops the
 * back stack through FragmentUtil. The screen takes focus on OK as soon as its view is created.
 * resetUserSettings removes the region, operator, boot-mode and list-version keys from the "icast"
 * preferences.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.livevideo.R;

public class ChannelNotifyDialogFragment extends BaseFragment
{
    
    Button btnOk;
    
    public ChannelNotifyDialogFragment()
    {
        
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Stored so onKeyDown and resetUserSettings can reach the activity.
        this.activity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_channel_notify, container, false);
        btnOk = (Button) v.findViewById(R.id.channel_notify_ok);
        
        btnOk.setVisibility(View.VISIBLE);
        
        btnOk.setFocusable(true);
        
        btnOk.requestFocus();
        // Focus starts on OK, so the remote's center key dismisses the notice.
        btnOk.requestFocusFromTouch();
        
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                hide();
            }
        });
        
        return v;
    }
    
    // 1: key handled, 2: key not handled
    @Override
    public int onKeyDown(int keyCoder, KeyEvent event)
    {
        // Only Back is handled here. Menu and all other keys return 2 and are left to the caller.
        switch (keyCoder)
        {
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                return 1;
            default:
                return 2;
        }
        
    }
    
    /**
     * Removes each listed key from "icast" and writes all the removals in one edit; keys that are
     * missing are ignored.
     */
    private void resetUserSettings()
    {
        SharedPreferences pref;
        pref = activity.getSharedPreferences("icast", Context.MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("boot_mode");
            editor.remove("live_list_version");
            editor.remove("province_name");
            editor.remove("city_name");
            editor.remove("operator_name");
            editor.remove("province_index");
            editor.remove("city_index");
            editor.remove("operator_index");
            editor.remove("province_code");
            editor.remove("city_code");
            editor.remove("operators_code");
            editor.remove("bind_operator_ok");
            // apply saves the change in memory at once and writes it to disk in the background.
            editor.apply();
        }
    }
}
