/*
 * Shows an update dialog whose text lines come from the Upgrade instance owned by SettingFragment,
 * and whose three buttons report the user's choice back to that instance. onCreateView finds
 * SettingFragment by its fragment id. It splits the upgrade description into numbered lines with
 * setDescribeInfo, and makes the dialog non-cancelable when the update method is 1. Each button
 * dismisses the dialog and then sends its code to the Upgrade.
 */
package com.vellatro.livevideo.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.dvb.upgrade.Upgrade;
import com.vellatro.livevideo.R;

public class UpdateDialogFragment extends DialogFragment
{
    private String TAG = "UpdateDialogFragment"; 
    private LinearLayout updTextView = null;  /*升级描述view*/
    Button btnOk;
    Button btnCancel;
    Button btnIgnore;
    /**
     * The 1-based index of the next child TextView to fill. setDescribeInfo advances it for each
     * segment and resets it to 1 after the last one.
     */
    private int numSetChild;    /*设置升级的第num个子view*/
    private SettingFragment settingFragment;
    public static UpdateDialogFragment newInstance()
    {
        UpdateDialogFragment frag = new UpdateDialogFragment();
        return frag;
    }

    /**
     * Splits the text on '#' and writes each segment, prefixed with its number, into successive
     * children, recursing once per '#'. A segment longer than 40 characters is cut to its first
     * 39. For example, "Fix A#Fix B" fills child 0 with "1 . Fix A" and child 1 with "2 . Fix B",
     * then resets the index to 1. Null or blank text, or an index past the last child, stops
     * without writing.
     */
    private void setDescribeInfo(String updDescInfo)
    {
        if ((updDescInfo!=null) && (updDescInfo.trim().length()!=0) && (numSetChild<=updTextView.getChildCount()))
        {
            Common.Logv(TAG, "UpdateDialogFragment num:"+numSetChild);
            Common.Logv(TAG, "UpdateDialogFragment updTextView:"+updTextView);
            TextView updView = (TextView)updTextView.getChildAt(numSetChild-1);
            if (-1 != updDescInfo.indexOf("#"))
            {
                String setUpdStr = updDescInfo.substring(0, updDescInfo.indexOf("#"));
                if(setUpdStr.length()>40)
                {
                    setUpdStr = setUpdStr.substring(0, 39);
                }
                
                updView.setText(numSetChild+" . "+setUpdStr);
                String updString = updDescInfo.substring(updDescInfo.indexOf("#")+1, updDescInfo.length());
                numSetChild++;
                setDescribeInfo(updString);
            } 
            else
            {
                String setUpdStr= updDescInfo;
                if (setUpdStr.length() > 40)
                {
                    setUpdStr = setUpdStr.substring(0, 39);
                }
                updView.setText(numSetChild+" . "+setUpdStr);
                numSetChild = 1;
            }
        } 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_updateapp, container, false);
        // SettingFragment must be present under R.id.settings_fragment with its view created,
        // because its Upgrade is read straight away.
        settingFragment = (SettingFragment)getFragmentManager().findFragmentById(R.id.settings_fragment);
        final Upgrade upgrade = settingFragment.retUpdate();
        
        /*文本描述消息填入*/
        updTextView = (LinearLayout) view.findViewById(R.id.updTextView);
        String updDescInfo = upgrade.getUpgradDesc();
        Common.Logv(TAG, "UpdateDialogFragment updDescInfo:"+updDescInfo);
        // The index is reset to 1 before filling, so lines always start at the first child.
        if(updTextView!=null)
        {
            numSetChild = 1; /*设置child坐标初始化为1*/
            setDescribeInfo(updDescInfo);
        }
        
        // For update method 1 this overrides the setCancelable(true) from onCreate, so Back and
        // outside touches do not close the dialog.
        if (1 == upgrade.getUpdMethod())
        {
            setCancelable(false);
        }
        
        /*按键信息*/
        btnOk = (Button)view.findViewById(R.id.update_app_ok);
        btnCancel = (Button)view.findViewById(R.id.update_app_cancel);
        btnIgnore = (Button)view.findViewById(R.id.update_app_ignore);
        
        // Focus goes to OK, so a D-pad user lands on confirm.
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();
        btnOk.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Each button dismisses first and then sends its code: 8 for OK, 9 for Cancel, 10
                // for Ignore.
                dismiss();
                if (upgrade != null)
                {
                    upgrade.sendMessage(8);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
                if (upgrade != null)
                {
                    upgrade.sendMessage(9);
                }
            }
        });
        btnIgnore.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
                if (upgrade != null)
                {
                    upgrade.sendMessage(10);
                }
            }
        });
        
        return view;
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
        Common.Logv(TAG, "onCreate() is called!");
    	super.onCreate(savedInstanceState);
    	// Cancelable by default; onCreateView may turn this off afterwards.
    	setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog){
    	Common.Logv(TAG, "onCancel() is called");
    	super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        Common.Logv(TAG, "onDismiss() is called");
    	super.onDismiss(dialog);
    }
    
}
