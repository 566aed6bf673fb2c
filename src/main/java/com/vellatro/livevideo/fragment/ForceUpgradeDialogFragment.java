/*
 * Shows a full-screen dialog that cannot be cancelled and asks the user to install a newly
 * downloaded version. When the view is built, it shows the version string stored under
 * "downloaded_version" and fills a scrollable area with rows parsed from the stored
 * "apk_description". The single OK button keeps focus: D-pad up and down scroll the description,
 * and a click pops every back-stack fragment and sends UPGRADE_INSTALL_OK with the activity to
 * UpgradeDetectionThread. The activity field is set in onAttach and cleared in onDismiss, so the
 * message is sent only while the dialog is attached and not yet dismissed.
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

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class ForceUpgradeDialogFragment extends BaseDialogFragment implements
		View.OnKeyListener, View.OnClickListener {
	
	static final String TAG = ForceUpgradeDialogFragment.class.getSimpleName();
	
	LiveVideoApplication liveApp = LiveVideoApplication.getInstance();
	private Activity activity;
	
	Button btnOk;
	
	private LinearLayout linearLayout = null;
	ScrollView scrollView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.trace(TAG, "onCreate() is called!");
		super.onCreate(savedInstanceState);
		// Because the dialog is not cancelable, the back key and outside touches do not close it;
		// only the OK click closes it.
		setCancelable(false);
		setStyle(STYLE_NO_TITLE, R.style.dialog);
		// This later setStyle call replaces the style and theme from the call above, so the dialog
		// uses the full-screen black theme with no title bar.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.trace(TAG, "onCreateView is called!");
		View view = inflater.inflate(R.layout.dialog_forceupdate, container, false);
		/**
		 * add for show description info for update.
		 */
		linearLayout = (LinearLayout) view.findViewById(R.id.scrollview_llyt_txtzone);
		// Clears the container so it holds only the rows that setScrollViewDescInfo adds below.
		linearLayout.removeAllViews();
		
		scrollView = (ScrollView) view.findViewById(R.id.force_update_scrollView);
		// The scroll view cannot take focus, so focus stays on OK and scrolling is driven by onKey
		// instead.
		scrollView.setFocusable(false);
		
		btnOk = (Button) view.findViewById(R.id.force_upgrade_ok);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		btnOk.setOnKeyListener(this);
		btnOk.setOnClickListener(this);
		
		setNewVersion(view);
		
        setScrollViewDescInfo();
		
		return view;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Up and down keys on OK are consumed for both press and release, but the scroll happens
		// only on ACTION_DOWN, so each press moves 254 px once; other keys return false and get
		// the default handling, including the click.
		boolean ret = true;
		switch (v.getId()) {
			case R.id.force_upgrade_ok:
				if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode){
					LogUtil.trace(TAG, "scrollView btnOk onkeyDown");
					if (KeyEvent.ACTION_DOWN == event.getAction()) scrollView.scrollBy(0, 254);
				}
				else if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
				{
					LogUtil.trace(TAG, "scrollView btnOk onkeyUp");
					if (KeyEvent.ACTION_DOWN == event.getAction()) scrollView.scrollBy(0, -254);
				}
				else
				{
					ret = false;
				}
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.force_upgrade_ok:
				// The activity is null before attach or after onDismiss, and in that case the
				// click only dismisses the dialogs.
				if(null != activity){
					FragmentUtil.popAllBackStack(activity.getFragmentManager());
					UpgradeDetectionThread.getInstance().sendMessage(UpgradeDetectionThread.UPGRADE_INSTALL_OK, activity);
				}
				break;
			default:
				break;
		}
		DialogFragmentUtil.dismissAllDialogFragment();
	}
	
	/**
	 * add for show description info for update.
	 */
	private void setLinearLayout(String descTitle ,String descContent)
	{
		// Adds one centred horizontal row to the scroll container, holding the title text followed
		// by the content text, both at the px24 size and the update_title_color colour.
		if (null == linearLayout)
		{
			LogUtil.trace(TAG, "setLinearLayout setLinearLayout is null");
			return;
		}
		
		LinearLayout.LayoutParams thirdPartyTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ColorStateList colorWhite = getActivity().getResources().getColorStateList(R.color.update_title_color);
		
		//add descTitle
		TextView textView3 = new TextView(getActivity());
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.px24));
		textView3.setTextColor(colorWhite);
		textView3.setText(descTitle);
		
		LinearLayout llLayoutTxt = new LinearLayout(getActivity());
		llLayoutTxt.setOrientation(LinearLayout.HORIZONTAL);
		llLayoutTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		llLayoutTxt.addView(textView3);
		
		//add descContent
		TextView textView4 = new TextView(getActivity());
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.px24));
		textView4.setTextColor(colorWhite);
		textView4.setText(descContent);
		// This adds 6 px of extra spacing between lines, with the line height multiplier left at
		// 1.
		textView4.setLineSpacing(6, 1);
		llLayoutTxt.addView(textView4);
		
		linearLayout.addView(llLayoutTxt,thirdPartyTextParams);
		linearLayout.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Expects '@' between entries and '#' inside each entry, in the form title#content. For
	 * example, "Fixes#Bug A@New#Feature B" gives two rows, and "Fixes#Bug A" gives one. If there
	 * is no '#', nothing is shown. An entry is skipped when its split yields fewer than two parts,
	 * for example "Title#", because split drops trailing empty strings. Any text after a second
	 * '#' is ignored.
	 */
	private void setScrollViewDescInfo()
	{
		String description = SPUtil.getString("apk_description", ""); // 获取APK的描述信息
	    LogUtil.trace(TAG, "description:" + description);
	    if (!StrUtil.isNullOrEmpty(description) && description.length() > 0) 
		{
	    	if (-1 != description.indexOf("#")) 
		    {
			    if(-1 == description.indexOf("@"))
	            {
			    	LogUtil.trace(TAG, "updDescInfo length@:-1");
			    	String[] updInfoText = description.split("#");
			    	if (updInfoText.length > 1) 
			    	{
			    		setLinearLayout(updInfoText[0],updInfoText[1]);
			    	}
	            }
	            else 
	            {
				    String[] updInfo = description.split("@");
				    for (int i = 0; i < updInfo.length; i++) 
				    {
				    	LogUtil.trace(TAG, "updDescInfo length:" + i);
					    String[] updInfoText = updInfo[i].split("#");
				    	if (updInfoText.length > 1) 
				    	{
				    		setLinearLayout(updInfoText[0],updInfoText[1]);
				    	}
				    }
	            }
		    }
		}
	}
	
	  /**
		 * 设置Version
		 * @param view
		 */
		private void setNewVersion(View view) {
			TextView updateVersion = (TextView) view.findViewById(R.id.bootUpdateNewVersion);
			// When the fragment is not attached, the version text keeps whatever the layout sets.
			if (null == getActivity()) 
			{
				LogUtil.trace(TAG, "getActivity() is null");
				return;
			}
			else 
			{
			    String pinfo = SPUtil.getString("downloaded_version", "0.0.0.0");
			    updateVersion.setText(pinfo);
			}
		}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtil.trace(TAG, "onCancel() is called");
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.trace(TAG, "onDismiss() is called");
		// Clearing the activity here means any later click skips the back-stack pop and the
		// install message.
		activity = null;
		super.onDismiss(dialog);
	}

}
