/*
 * Optional-update dialog that shows the latest version from UpgradeStartThread and a list of
 * changes read from the "update_apk_info" preferences. OK sends message 8 to that thread and
 * Cancel sends message 9, then either one dismisses the dialog. newInstance returns one static
 * instance, so every caller shares the same fragment. onCreateView must fetch the thread before
 * setNewVersion reads it, and must find and clear linearLayout before setScrollViewDescInfo adds
 * rows to it. The up and down keys on either button scroll the description instead of moving
 * focus.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.vellatro.livevideo.upgrade.UpgradeStartThread;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class BootDetectDialogFragment extends DialogFragment
{
    static final String TAG = BootDetectDialogFragment.class.getSimpleName();
    
    /**
     * Cached instance handed out by newInstance; nothing in this class resets it to null.
     */
    private static BootDetectDialogFragment updateDialogFragment = null;
    
    /**
     * Set in onAttach and cleared in onDismiss; passed along with each message to the upgrade
     * thread.
     */
    private Activity activity;
    
    /**
     * Fetched in onCreateView; the click handlers and setNewVersion check it for null before use.
     */
    private UpgradeStartThread upgradeStartThread;
    
    Button btnOk;
    Button btnCancel;
    
    ScrollView scrollView = null;
    private LinearLayout linearLayout = null;
    
    public static BootDetectDialogFragment newInstance()
    {
        if (updateDialogFragment == null)
        {
            updateDialogFragment = new BootDetectDialogFragment();
        }
        
        return updateDialogFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.Logv(TAG, "onCreate() is called!");
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
        // The second setStyle call overrides the first, so the dialog uses the full-screen black
        // no-title theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.Logv(TAG, "onCreateView is called!");
        View view = inflater.inflate(R.layout.dialog_bootupdate, container, false);
        
        upgradeStartThread = UpgradeStartThread.getInstance();
        
        linearLayout = (LinearLayout) view.findViewById(R.id.scrollview_llyt_txtzone);
        // Removes any children the layout defines, so only rows added by setScrollViewDescInfo
        // appear.
        linearLayout.removeAllViews();
        
        /* 设置最新软件的版本号 */
        setNewVersion(view);
        
        /* 设置升级软件的描述信息 */
        setScrollViewDescInfo();
        
        scrollView = (ScrollView) view.findViewById(R.id.boot_update_scrollView);
        
        // A non-focusable scroll view keeps D-pad focus on the buttons, where the key listeners do
        // the scrolling.
        scrollView.setFocusable(false);
        
        btnOk = (Button) view.findViewById(R.id.find_new_ok);
        btnCancel = (Button) view.findViewById(R.id.find_new_cancel);
        
        btnOk.setVisibility(View.VISIBLE);
        
        btnOk.setFocusable(true);
        
        btnOk.requestFocus();
        btnOk.requestFocusFromTouch();
        
        btnOk.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN scrolls, so one press scrolls 254 px. Returning true consumes
                // up and down so focus does not move between the buttons.
                boolean ret = false;
                
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
                {
                    LogUtil.Logv(TAG, "scrollView btnOk onkeyDown");
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, 254);
                    ret = true;
                }
                else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
                {
                    LogUtil.Logv(TAG, "scrollView btnOk onkeyUp");
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, -254);
                    ret = true;
                }
                
                return ret;
            }
        });
        
        // Same scrolling as on OK, so the description scrolls whichever button has focus.
        btnCancel.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean ret = false;
                
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
                {
                    LogUtil.Logv(TAG, "scrollView btnCancel onkeyDown");
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, 254);
                    ret = true;
                }
                else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
                {
                    LogUtil.Logv(TAG, "scrollView btnCancel onkeyUp");
                    if (KeyEvent.ACTION_DOWN == event.getAction())
                        scrollView.scrollBy(0, -254);
                    ret = true;
                }
                
                return ret;
            }
        });
        
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // upgrade thread message 8: accept the update
                if (upgradeStartThread != null)
                {
                    // The message is sent before dismiss, because onDismiss sets activity to null.
                    upgradeStartThread.sendMessage(8, activity);
                }
                
                BootDetectDialogFragment.this.dismiss();
            }
            
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // upgrade thread message 9: decline the update
                if (upgradeStartThread != null)
                {
                    upgradeStartThread.sendMessage(9, activity);
                }
                BootDetectDialogFragment.this.dismiss();
            }
        });
        
        return view;
    }
    
    /**
     * Builds one horizontal, centered row holding a title TextView followed by a content TextView,
     * both with the same size and color, and appends it to linearLayout. It only logs when
     * linearLayout is null. It uses getActivity(), so the fragment must be attached.
     */
    private void setLinearLayout(String descTitle, String descContent)
    {
        if (linearLayout == null)
        {
            LogUtil.Logv(TAG, "setLinearLayout setLinearLayout is null");
        }
        else
        {
            LinearLayout.LayoutParams thirdPartyTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            ColorStateList colorWhite = getActivity().getResources().getColorStateList(R.color.update_title_color);
            
            TextView textView3 = new TextView(getActivity());
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.update_value_text_size));
            textView3.setTextColor(colorWhite);
            textView3.setText(descTitle);
            
            LinearLayout llLayoutTxt = new LinearLayout(getActivity());
            
            llLayoutTxt.setOrientation(LinearLayout.HORIZONTAL);
            llLayoutTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            llLayoutTxt.addView(textView3);
            
            TextView textView4 = new TextView(getActivity());
            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.update_value_text_size));
            textView4.setTextColor(colorWhite);
            textView4.setText(descContent);
            
            // Adds 6 px of extra spacing between lines; the multiplier 1 keeps normal line height.
            textView4.setLineSpacing(6, 1);
            llLayoutTxt.addView(textView4);
            
            linearLayout.addView(llLayoutTxt, thirdPartyTextParams);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Items are separated by "@", and each item's title and content by "#". For example,
     * "Fix#Crash fixed@New#Menu" splits into "Fix#Crash fixed" and "New#Menu", and each of these
     * adds one row. Text with no "#" at all shows nothing. Only the first two pieces of an item
     * are used, so "a#b#c" shows a and b.
     */
    private void setScrollViewDescInfo()
    {
        SharedPreferences spf = getActivity().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE);
        // A missing key returns "", which the check below treats as nothing to show.
        String updDescInfo = spf.getString("desc", "");
        
        LogUtil.Logv(TAG, "updDescInfo:" + updDescInfo);
        
        if (updDescInfo.length() > 0 && !StrUtil.isNullOrEmpty(updDescInfo))
        {
            if (-1 != updDescInfo.indexOf("#"))
            {
                // With no "@", the whole string is treated as a single item.
                if (-1 == updDescInfo.indexOf("@"))
                {
                    /* 只有一个更新项需要向用户呈现 */
                    LogUtil.Logv(TAG, "updDescInfo length@:" + ((int) updDescInfo.indexOf("@")));
                    String[] updInfoText = null;
                    
                    updInfoText = updDescInfo.split("#");
                    // split drops trailing empty strings, so "Fix#" yields one piece and that item
                    // is skipped.
                    if (updInfoText.length > 1)
                    {
                        setLinearLayout(updInfoText[0], updInfoText[1]);
                    }
                }
                else
                {
                    /* 有多个更新项需要像用户呈现 */
                    String[] updInfo = updDescInfo.split("@");
                    
                    for (int i = 0; i < updInfo.length; i++)
                    {
                        LogUtil.Logv(TAG, "updDescInfo length:" + i);
                        String[] updInfoText = null;
                        
                        updInfoText = updInfo[i].split("#");
                        if (updInfoText.length > 1)
                        {
                            setLinearLayout(updInfoText[0], updInfoText[1]);
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * The version text is set only when the thread exists, the fragment is attached and the
     * version is not empty. Otherwise the TextView keeps the text from the layout.
     */
    private void setNewVersion(View view)
    {
        TextView updateVersion = (TextView) view.findViewById(R.id.bootUpdateNewVersion);
        
        if (upgradeStartThread == null)
        {
            LogUtil.Logv(TAG, "upgradeStartThread is null");
        }
        else if (getActivity() == null)
        {
            LogUtil.Logv(TAG, "getActivity() is null");
        }
        else
        {
            String pinfo = upgradeStartThread.getLastestVersion();
            if (!StrUtil.isNullOrEmpty(pinfo))
            {
                updateVersion.setText(pinfo);
            }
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
        LogUtil.Logv(TAG, "onCancel() is called");
        super.onCancel(dialog);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        LogUtil.Logv(TAG, "onDismiss() is called");
        // Dropping the activity here stops the shared static instance from holding the activity
        // after the dialog closes.
        activity = null;
        super.onDismiss(dialog);
    }
}
