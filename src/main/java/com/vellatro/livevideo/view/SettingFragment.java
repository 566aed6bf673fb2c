/*
 * Presents the settings rows (startup mode, app update, area selection, factory reset) and routes
 * their key presses either to local edits of the startup mode or to messages posted on the host
 * activity's handler. onAttach takes the handler from LiveVideoActivity. onCreateView builds an
 * Upgrade helper, restores the startup mode from the "icast" preferences through
 * updateSettingOptions, and attaches one shared key listener to the four rows. Left or right on
 * the startup row flips startSubs between the two labels, and Back stores it again with
 * saveSettingOptions. retUpdate hands the Upgrade instance to the update dialog.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.dvb.upgrade.Upgrade;
import com.vellatro.livevideo.Configurations;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.R;

public class SettingFragment extends Fragment
{
    private final static String LOG_TAG = "SettingsFragment";
    private SharedPreferences prefs;
    private RelativeLayout rlStartUpMode;
    private RelativeLayout rlSystemUpdate;
    private RelativeLayout rlRestoreSettings;
    /**
     * Taken from the host in onAttach. processSendMsg fetches it again from getActivity() if it is
     * still null.
     */
    private Handler msgHandler;

    private RelativeLayout rl_settings_area_select;
    // 收看模式
    private int[] startMode =
            { R.string.manual_startup, R.string.auto_startup };
    /**
     * The current startup-mode index. It is loaded from preferences, toggled by left and right,
     * and written back only when Back is pressed on a row.
     */
    private int startSubs = 0;
    Upgrade upgrade;
    Context context;
    TextView tv;
    @Override
    public void onAttach(Activity activity)
    {
        Common.Logv(LOG_TAG, activity.getClass().toString());
        // The cast requires the host to be LiveVideoActivity; any other activity throws
        // ClassCastException here.
        msgHandler = ((LiveVideoActivity)activity).msgHandler;
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Created for each view. UpdateDialogFragment later gets this same instance through
        // retUpdate.
        upgrade = new Upgrade(getActivity());
        //若配置为自动启动，隐藏菜单选项
        rlStartUpMode = (RelativeLayout)view.findViewById(R.id.rl_settings_startup_mode);
        // The row is only made visible here. With AUTO_BOOT set, it keeps the visibility given in
        // the layout.
        if (!Configurations.AUTO_BOOT)
        {
            rlStartUpMode.setVisibility(View.VISIBLE);
        }
        
        rlSystemUpdate = (RelativeLayout)view.findViewById(R.id.rl_settings_app_update);
        rl_settings_area_select = (RelativeLayout)view.findViewById(R.id.rl_settings_area_select);
        rlRestoreSettings = (RelativeLayout)view.findViewById(R.id.rl_settings_factory_reset);

        // This must run after rlStartUpMode is found, because it writes the restored label into
        // that row.
        updateSettingOptions(view);

        View.OnKeyListener onKeyListener = new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                boolean bResult = false;
                switch (event.getAction())
                {
                    // Key-up events are not consumed and return false.
                    case KeyEvent.ACTION_UP:
                        break;

                    default:
                        // Back saves the startup mode and still returns false, so the host can
                        // also act on Back.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            saveSettingOptions(view);
                            break;
                        }
                        int id = view.getId();
                        // Enter or center on the update row is handled before the arrow checks.
                        // The later Enter branch covers the other rows.
                        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                                && id == R.id.rl_settings_app_update)
                        {
                            return processSendMsg(id);
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                        {
                            // Left is consumed on every row, but it changes something only on the
                            // startup row and only when AUTO_BOOT is off.
                            bResult = true;
                            if(!Configurations.AUTO_BOOT)
                            {
                                if (id == R.id.rl_settings_startup_mode)
                                {
                                    tv = (TextView)rlStartUpMode.getChildAt(2);
                                    // With two modes, adding one modulo 2 flips 0 to 1 and 1 to 0,
                                    // so left and right have the same effect.
                                    startSubs = (startSubs + 1) % 2;
                                    tv.setText(startMode[startSubs]);
                                }
                            }
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        {
                            if (!Configurations.AUTO_BOOT && id == R.id.rl_settings_startup_mode)
                            {
                                tv = (TextView)rlStartUpMode.getChildAt(2);
                                startSubs = (startSubs + 1) % 2;
                                tv.setText(startMode[startSubs]);
                                bResult = true;
                            }
                            else
                            {
                                // Right on any other row acts like selecting it. Rows that
                                // processSendMsg has no branch for still return true.
                                bResult = processSendMsg(id);
                            }
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        {
                            return processSendMsg(id);
                        }
                        break;
                }
                return bResult;
            }
        };

        rlStartUpMode.setOnKeyListener(onKeyListener);
        rlSystemUpdate.setOnKeyListener(onKeyListener);
        rlRestoreSettings.setOnKeyListener(onKeyListener);
        rl_settings_area_select.setOnKeyListener(onKeyListener);
        return view;
    }

    /**
     * Posts an empty message to the host handler chosen by row id: 315 for factory reset, 601 for
     * area select, 320 for app update. It returns true for every id, including ids with no branch.
     */
    public boolean processSendMsg(int rId)
    {
        boolean bResult = true;
        if (rId == R.id.rl_settings_factory_reset)
        {
            // Exactly one message is sent, because the second check runs its fallback only when
            // the handler was null on entry.
            if (msgHandler != null)
            {
                msgHandler.sendEmptyMessage(315);
            }
            if (msgHandler == null)
            {
                msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
                msgHandler.sendEmptyMessage(315);
            }
            bResult = true;
        }
        else if(rId == R.id.rl_settings_area_select){
            if (msgHandler == null)
            {
                msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
                msgHandler.sendEmptyMessage(601);
            }else{
                msgHandler.sendEmptyMessage(601);
            }
            bResult = true;
        }
        else if (rId == R.id.rl_settings_app_update)
        {
            if (msgHandler == null)
            {
                msgHandler = ((LiveVideoActivity)getActivity()).msgHandler;
                msgHandler.sendEmptyMessage(320);
            }else{
                msgHandler.sendEmptyMessage(320);
            }
            // Starts the Upgrade helper's update step after message 320 has been queued.
            upgrade.update(1);
            bResult = true;
        }
        return bResult;

    }

    /**
     * Classifies a key for the caller: 1 for Enter, center or menu; 0 for Back; 2 for every other
     * key, arrows included.
     */
    public int onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_MENU)
        {
            return 1;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return 0;
        }

        return 2;
    }

    /**
     * 显示设置选项内容，可从SharedPreference中获取上次修改后的设置。
     */
    public void updateSettingOptions(View view)
    {
        prefs = view.getContext().getSharedPreferences("icast", Context.MODE_PRIVATE);
        //启动模式
        int modeIndex = prefs.getInt("boot_mode", 0);
        if (modeIndex < 0)
        {
            modeIndex = 0;
        }
        startSubs = modeIndex;
        // The label is the row's third child, the same child the key listener updates.
        TextView temp = (TextView)rlStartUpMode.getChildAt(2);
        temp.setText(startMode[startSubs]);
    }

    /**
     * 保存相关设置项，在此保存的设置应该与SharedPreferences的相应设置值一致。
     */
    public void saveSettingOptions(View view)
    {

        prefs = view.getContext().getSharedPreferences("icast", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = prefs.edit();
        // apply writes asynchronously. The stored value is whatever startSubs holds when Back is
        // pressed, 0 or 1.
        settingEditor.putInt("boot_mode", startSubs);
        settingEditor.apply();
    }

    /**
     * Returns the Upgrade created in onCreateView, or null if that view has not been created yet.
     */
    public Upgrade retUpdate()
    {
        return upgrade;
    }
}
