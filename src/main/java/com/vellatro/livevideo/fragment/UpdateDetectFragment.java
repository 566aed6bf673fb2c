/*
 * Shows the running version with a note that it is the newest, and leaves the page on BACK.
 */
package com.vellatro.livevideo.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.AppUtil;

/**
 * Version update page shown when no newer version is known: the current version and a note that
 * it is the newest.
 */
public class UpdateDetectFragment extends BaseFragment {
	static final String TAG = UpdateDetectFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The shared update layout is filled in here with the current version name and the
		// up-to-date message.
		View view = inflater.inflate(R.layout.fragment_update_common, container, false);
		((TextView) view.findViewById(R.id.updateCurVersion)).setText(AppUtil.getCurrentVersionName());
		((TextView) view.findViewById(R.id.updateDetect)).setText(R.string.dialog_apk_newest);
		return view;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		int ret = 1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FragmentUtil.popBackStack(activity.getFragmentManager());
			break;
		// MENU returns 1 like BACK but does nothing.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			// Other keys return 2, not the 0 that MenuFragment returns for keys it leaves to the
			// activity.
			ret = 2;
			break;
		}
		return ret;
	}
}
