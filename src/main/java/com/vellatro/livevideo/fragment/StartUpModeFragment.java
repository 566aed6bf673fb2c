/*
 * Shows and edits a two-state startup mode on a key-driven screen. onCreateView inflates the
 * layout, gives focus to the mode row and calls updateSettingOptions. That method loads the int
 * "boot_mode" from the "icast" preferences into startSubs and shows the matching label. Left and
 * right keys flip startSubs between the two labels. Back calls saveSettingOptions to write
 * startSubs back before popping the fragment, so a change is stored only when Back is pressed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

public class StartUpModeFragment extends BaseFragment {

	final static String TAG = StartUpModeFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares the index; it selects the label in startMode, and the
	 * toggle's modulo keeps it at 0 or 1.
	 */
	private static int startSubs = 0;						// 开机启动位置
	private RelativeLayout autoStartContainer;
	private View view;
	/**
	 * Labels indexed by startSubs: index 0 is the manual label and 1 the automatic one.
	 */
	private int[] startMode = { R.string.manual_startup, R.string.auto_startup,};
	private TextView startUpMode;
	private SharedPreferences prefs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_auto_start, container, false);
		autoStartContainer = (RelativeLayout) view
				.findViewById(R.id.rl_settings_startup_mode);
		autoStartContainer.requestFocus();

		startUpMode = (TextView) view
				.findViewById(R.id.tv_settings_startup_mode_set);
		
		updateSettingOptions();
		
		return view;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Saving comes before popping so the last toggled value is written while the fragment
			// is still attached.
			saveSettingOptions();
			FragmentUtil.popBackStack(getActivity().getFragmentManager());
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Both directions toggle the same way: from 1, (1 + 1) % 2 gives 0, and from 0 it
			// gives 1.
			startSubs = (startSubs + 1) % 2;
			startUpMode.setText(startMode[startSubs]);	
			break;
		default:
			break;
		}
		return 1;
	}
	
	public void updateSettingOptions() {
		prefs = activity.getApplicationContext().getSharedPreferences("icast", Context.MODE_PRIVATE);
		
		int modeIndex = 0;
		modeIndex = prefs.getInt("boot_mode", modeIndex);
		// A missing key yields the default 0, and a negative stored index also falls back to 0,
		// the manual label.
		if(modeIndex < 0)
			modeIndex = 0;
		
		startSubs = modeIndex;
		startUpMode.setText(startMode[startSubs]);
	}

	public void saveSettingOptions() {
		prefs = activity.getApplicationContext().getSharedPreferences("icast", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("boot_mode", startSubs);
		LogUtil.debug(TAG, "PREF_USER_BOOT_MODE = " + startSubs);
		// apply writes in the background, so this returns without waiting for the write to reach
		// storage.
		editor.apply();
	}

}
