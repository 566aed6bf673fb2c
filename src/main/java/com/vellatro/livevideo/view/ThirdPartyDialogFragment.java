/*
 * Shows a full-screen dialog with the app's installed version name and the latest version reported
 * by UpgradeStartThread, closed by one button. newInstance reuses one static instance, and the
 * button clears the whole fragment back stack before dismissing.
 */
package com.vellatro.livevideo.view;

import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.upgrade.UpgradeStartThread;
import com.vellatro.livevideo.utils.GetPackageInfo;
import com.vellatro.livevideo.utils.LogUtil;

public class ThirdPartyDialogFragment extends DialogFragment {
	static final String TAG = ThirdPartyDialogFragment.class.getSimpleName();
	private static ThirdPartyDialogFragment updateDialogFragment = null;
	/**
	 * Creates the instance lazily; later calls return the same object, even after it has been
	 * dismissed.
	 */
	public static ThirdPartyDialogFragment newInstance() {
		if (updateDialogFragment == null) {
			updateDialogFragment = new ThirdPartyDialogFragment();
		}
		return updateDialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.Logv(TAG, "onCreate() is called!");
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// The second setStyle call replaces the style and theme set by the first, so the dialog
		// uses STYLE_NORMAL with the full-screen no-title theme.
		setStyle(STYLE_NO_TITLE, R.style.dialog);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.Logv(TAG,"onCreateView is called!");
		// The version texts are filled in first; then the OK button takes focus at once.
		View view = inflater.inflate(R.layout.fragment_third_party, container, false);
		setUpdThdPty(view);
		btnOk = (Button)view.findViewById(R.id.thirdPtyButton);
		btnOk.setFocusable(true);
		btnOk.requestFocus();
		btnOk.requestFocusFromTouch();
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back stack entries are popped first, then the dialog is dismissed.
				FragmentUtil.popAllBackStack(getFragmentManager());
				dismiss();
			}
			
		});
		return view;
	}
	
	/**
	 * Each text is set only when a value exists: the current version when package info is present,
	 * and the latest version when it is non-null and non-empty. Otherwise the layout's text stays.
	 */
	private void setUpdThdPty(View view) {
		TextView curVer = (TextView) view.findViewById(R.id.updateThdPtyCurVersion);
		PackageInfo pinfo = GetPackageInfo.getVersionInfo();
		if(pinfo != null) {
			curVer.setText(pinfo.versionName);
		}
		String lastver = UpgradeStartThread.getInstance().getLastestVersion();
		LogUtil.Logv(TAG, "setUpdThdPty:" + lastver);
		if( lastver != null && !lastver.equals("")) {
			TextView newVer = (TextView) view.findViewById(R.id.updateThirdParty4);
			newVer.setText(lastver);
		}
	}

	Button btnOk;
}
