/*
 * Fills a fullscreen dialog from stored preferences: the two version strings go into text fields,
 * and the stored description is parsed into one horizontal row per entry inside the scroll area.
 * The OK button keeps focus throughout. Its key listener turns D-pad up and down into scroll
 * steps, and its click listener hands the install to the upgrade detection thread. onCreateView
 * must assign linearLayout before calling setScrollViewDescInfo, because addDescRow adds every row
 * to that field.
 */
package com.vellatro.livevideo.fragment;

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
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

/**
 * Upgrade prompt opened from the about menu when a new version has been downloaded. It shows the
 * current and the new version with the stored description; OK installs, BACK closes.
 */
public class ManualUpgradeDialogFragment extends BaseDialogFragment implements View.OnKeyListener
{
    static final String TAG = ManualUpgradeDialogFragment.class.getSimpleName();
    
    private ScrollView scrollView = null;
    private LinearLayout linearLayout = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreate() is called!");
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A black theme with no title bar, so the dialog layout fills the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreateView is called!");
        View view = inflater.inflate(R.layout.dialog_manualupdate, container, false);
        
        ((TextView)view.findViewById(R.id.manualCurVersion)).setText(AppUtil.getCurrentVersionName());
        ((TextView)view.findViewById(R.id.manualNewVersion)).setText(
                SPUtil.getString("downloaded_version", "0.0.0.0"));
        
        linearLayout = (LinearLayout)view.findViewById(R.id.scrollview_llyt_txtzone);
        // Clears any children from the layout XML, so the area holds only the rows built from the
        // stored description.
        linearLayout.removeAllViews();
        setScrollViewDescInfo();
        
        scrollView = (ScrollView)view.findViewById(R.id.manual_update_scrollView);
        // Focus stays on the button; up and down on it scroll the description.
        scrollView.setFocusable(false);
        
        okButton = (Button)view.findViewById(R.id.manual_upgrade_ok);
        // Focus must land on OK, because its key listener is what scrolls the description;
        // requestFocusFromTouch also takes focus when the device is in touch mode.
        okButton.requestFocus();
        okButton.requestFocusFromTouch();
        okButton.setOnKeyListener(this);
        okButton.setOnClickListener(this);
        return view;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Up and down are consumed for both press and release, so focus never leaves OK. The
        // scroll happens only on ACTION_DOWN, so one press moves 254 px once, and ScrollView stops
        // the scroll at either end of the content. Other keys return false, so center and enter
        // still reach the click listener.
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                scrollView.scrollBy(0, 254);
            }
            return true;
        }
        else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                scrollView.scrollBy(0, -254);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
        LogUtil.debug(TAG, "manual upgrade install");
        // Closes the menu screens, asks the upgrade thread to install with the activity passed
        // along, then dismisses this dialog together with any others still open.
        FragmentUtil.popAllBackStack(activity.getFragmentManager());
        UpgradeDetectionThread.getInstance().sendMessage(UpgradeDetectionThread.UPGRADE_INSTALL_OK, activity);
        DialogFragmentUtil.dismissAllDialogFragment();
    }
    
    /**
     * The stored description holds entries separated by '@', each written "title#content"; one
     * row is added per entry that has both parts.
     */
    private void setScrollViewDescInfo()
    {
        // With the default empty string, split("@") gives one empty entry, and split("#") on that
        // gives one part, so no row is added.
        String description = SPUtil.getString("apk_description", "");
        LogUtil.trace(TAG, "description:" + description);
        
        for (String entry : description.split("@"))
        {
            // For example, "Fix#Crash@New#Guide" gives two rows. In "a#b#c" only a and b are used.
            // "#b" gives a row with an empty title. "a#" gives only ["a"], because split drops
            // trailing empty parts, so it is skipped.
            String[] updInfoText = entry.split("#");
            if (updInfoText.length > 1)
            {
                addDescRow(updInfoText[0], updInfoText[1]);
            }
        }
    }
    
    private void addDescRow(String descTitle, String descContent)
    {
        // The dimension is already in pixels and is set with COMPLEX_UNIT_PX, so it is not scaled
        // a second time.
        int textSize = getResources().getDimensionPixelSize(R.dimen.px22);
        int textColor = getResources().getColor(R.color.update_title_color);
        
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        title.setTextColor(textColor);
        title.setText(descTitle);
        row.addView(title);
        
        TextView content = new TextView(activity);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        content.setTextColor(textColor);
        content.setText(descContent);
        // Adds 6 px between lines with a multiplier of 1, for descriptions that wrap.
        content.setLineSpacing(6, 1);
        row.addView(content);
        
        linearLayout.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
