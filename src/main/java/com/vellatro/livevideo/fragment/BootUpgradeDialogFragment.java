/*
 * Full-screen upgrade prompt that shows the downloaded version and a list of change notes, both
 * read from stored preferences through SPUtil. The notes string is split into title and content
 * pairs, and each pair is added as a row inside a scroll view. Focus stays on the OK and cancel
 * buttons, whose up and down keys scroll the notes instead of moving focus. A click sends
 * UPGRADE_INSTALL_OK or UPGRADE_INSTALL_CANCEL to the upgrade detection thread and then dismisses
 * every open dialog.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class BootUpgradeDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        View.OnKeyListener
{
    static final String TAG = BootUpgradeDialogFragment.class.getSimpleName();
    
    /**
     * Buttons of the upgrade layout, wired in onCreateView to this class's key and click
     * listeners.
     */
    Button btnOk;
    Button btnCancel;
    ScrollView scrollView = null;
    private LinearLayout linearLayout = null;
    
    /**
     * Own copy of the attached activity, set in onAttach and cleared in onDismiss, so after
     * dismissal the OK branch of onClick does nothing.
     */
    private Activity activity;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreate() is called!");
        super.onCreate(savedInstanceState);
        // The back key can dismiss the dialog, which runs onCancel and onDismiss without sending
        // any upgrade message.
        setCancelable(true);
        
        // The second setStyle replaces the first and the base class's, so the dialog uses
        // STYLE_NORMAL with a full-screen black theme.
        setStyle(android.app.DialogFragment.STYLE_NO_TITLE, R.style.dialog);
        setStyle(android.app.DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreateView is called!");
        
        View view = inflater.inflate(R.layout.dialog_bootupdate, container, false);
        
        linearLayout = (LinearLayout)view.findViewById(R.id.scrollview_llyt_txtzone);
        // Placeholder children from the layout are removed so only the parsed note rows appear.
        linearLayout.removeAllViews();
        
        scrollView = (ScrollView)view.findViewById(R.id.boot_update_scrollView);
        // The scroll view cannot take focus, so up and down keys reach the buttons' key listener.
        scrollView.setFocusable(false);

        btnOk = (Button)view.findViewById(R.id.boot_upgrade_ok);
        btnCancel = (Button)view.findViewById(R.id.boot_upgrade_cancel);

        btnOk.setVisibility(View.VISIBLE);
        btnOk.setFocusable(true);
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();

        btnOk.setOnKeyListener(this);
        btnCancel.setOnKeyListener(this);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
      
        // Both run after the layout is inflated and linearLayout is set, which setLinearLayout
        // needs.
        setNewVersion(view);
        setScrollViewDescInfo();
        
        return view;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-down event scrolls, so one DOWN press and release scrolls 254 px.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
        {
            // The release of up or down is consumed too, so the default focus change never runs
            // for those keys. Other keys fall through with false.
            return KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode;
        }
        // Both buttons scroll the same way. ScrollView clamps the scroll position, so repeated
        // presses stop at the top or bottom.
        switch (v.getId())
        {
            case R.id.boot_upgrade_ok:
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
                {

                    LogUtil.trace(TAG, "scrollView btnOk onkeyDown");
                    scrollView.scrollBy(0, 254);
                    return true;
                }
                else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
                {
                    LogUtil.trace(TAG, "scrollView btnOk onkeyUp");
                    scrollView.scrollBy(0, -254);
                    return true;
                }
                break;

            case R.id.boot_upgrade_cancel:
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
                {
                    LogUtil.trace(TAG, "scrollView btnCancel onkeyDown");
                    scrollView.scrollBy(0, 254);
                    return true;
                }
                else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
                {
                    LogUtil.trace(TAG, "scrollView btnCancel onkeyUp");
                    scrollView.scrollBy(0, -254);
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.boot_upgrade_ok:
                // OK pops the whole back stack and sends UPGRADE_INSTALL_OK only while attached.
                // Cancel sends UPGRADE_INSTALL_CANCEL even when activity is null.
                if (activity != null)
                {
                    FragmentUtil.popAllBackStack(activity.getFragmentManager());
                    UpgradeDetectionThread.getInstance().sendMessage(UpgradeDetectionThread.UPGRADE_INSTALL_OK, activity);
                }
                break;
            case R.id.boot_upgrade_cancel:
                UpgradeDetectionThread.getInstance().sendMessage(UpgradeDetectionThread.UPGRADE_INSTALL_CANCEL, activity);
                break;
            default:
                break;
        }
        
        // Runs after either message is sent, and also for any other view id.
        DialogFragmentUtil.dismissAllDialogFragment();
    }


    /**
     * Adds one notes row: a horizontally centered line with the title text followed by the content
     * text, both at the px24 size in update_title_color, then makes the container visible. If
     * linearLayout is null, it only logs.
     */
    private void setLinearLayout(String descTitle, String descContent)
    {
        if(linearLayout == null)
        {
            LogUtil.trace(TAG, "setLinearLayout setLinearLayout is null");
        }
        else
        {
            LinearLayout.LayoutParams thirdPartyTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            ColorStateList colorWhite = getActivity().getResources()
                    .getColorStateList(R.color.update_title_color);

            TextView textView3 = new TextView(getActivity());
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.px24));
            textView3.setTextColor(colorWhite);

            textView3.setText(descTitle);

            LinearLayout llLayoutTxt = new LinearLayout(getActivity());
            llLayoutTxt.setOrientation(LinearLayout.HORIZONTAL);
            llLayoutTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            llLayoutTxt.addView(textView3);

            TextView textView4 = new TextView(getActivity());
            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.px24));
            textView4.setTextColor(colorWhite);
            textView4.setText(descContent);
            // Adds 6 px between lines with a multiplier of 1.
            textView4.setLineSpacing(6, 1);
            llLayoutTxt.addView(textView4);
            linearLayout.addView(llLayoutTxt, thirdPartyTextParams);

            linearLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the notes from "apk_description", empty if absent, and parses them only when the text
     * contains at least one '#'.
     */
    private void setScrollViewDescInfo()
    {
        String description = SPUtil.getString("apk_description", "");
        
        LogUtil.trace(TAG, "description:" + description);
        
        // Entries are separated by '@', title and content of an entry by '#'
        if ((description.length() > 0) && !StrUtil.isNullOrEmpty(description)
                && (-1 != description.indexOf("#")))
        {
            if (-1 == description.indexOf("@"))
            {
                LogUtil.trace(TAG, "updDescInfo length@:" + -1);
                
                // For "Fixes#Faster start", split gives ["Fixes", "Faster start"] and one row; any
                // parts after the second are dropped.
                String[] updInfoText = description.split("#");
                
                if (updInfoText.length > 1)
                {
                    setLinearLayout(updInfoText[0], updInfoText[1]);
                }
            }
            else
            {
                // For "A#x@B#y", the pieces "A#x" and "B#y" give rows (A, x) and (B, y). A piece
                // without '#', or one like "A#" whose trailing empty string split drops, has one
                // part and is skipped.
                String[] updInfo = description.split("@");
                
                for (int i = 0; i < updInfo.length; i++)
                {
                    LogUtil.trace(TAG, "updDescInfo length:" + i);
                    
                    String[] updInfoText = updInfo[i].split("#");
                    if (updInfoText.length > 1)
                    {
                        setLinearLayout(updInfoText[0], updInfoText[1]);
                    }
                }
            }
        }
    }

    private void setNewVersion(View view)
    {
        TextView updateVersion = (TextView)view.findViewById(R.id.bootUpdateNewVersion);

        if (getActivity() == null)
        {
            LogUtil.trace(TAG, "getActivity() is null");
        }
        else
        {
            String pinfo = SPUtil.getString("downloaded_version", "0.0.0.0");
            updateVersion.setText(pinfo);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onCancel(DialogInterface dialog)
    {
        LogUtil.trace(TAG, "onCancel() is called");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        LogUtil.trace(TAG, "onDismiss() is called");
        // Cleared before super.onDismiss, which pops this dialog from DialogFragmentUtil's stack
        // when it is on top.
        activity = null;
        super.onDismiss(dialog);
    }
}
