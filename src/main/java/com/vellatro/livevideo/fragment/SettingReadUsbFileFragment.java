/*
 * Shows progress while settings are read from a USB file. On attach it stops the player and the
 * DVB service, and onCreateView then starts ReadWriteUsbFile.startReadFile with the activity.
 * Progress text arrives through setReadUsbFileText, which can be called from any thread. BACK
 * resumes the last program, or shows a no-channel tip when the channel list is empty.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.ReadWriteUsbFile;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;

public class SettingReadUsbFileFragment extends BaseFragment {

	private static String TAG = SettingReadUsbFileFragment.class.getSimpleName();

	private View view;
	private TextView textView;
	/**
	 * Static, so it is shared by every instance and replaced by each attach. onKeyDown and
	 * setReadUsbFileText both post through it.
	 */
	private static Activity activity;

	private DVBAdapter dvbAdapter = DVBAdapter.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		SettingReadUsbFileFragment.activity = activity;
		((ILiveVideo) activity).stopPlayer();
		dvbAdapter.ServiceStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_read_usb_file, container, false);
		// Clearing the cached TextView makes setReadUsbFileText look it up again in the newly
		// inflated layout instead of writing to an old view.
		textView = null;
		startReadUsbFile();

		return view;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// MENU leaves the switch and reaches the final return 1, so it is consumed without
			// doing anything.
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				ILiveVideo liveVideo = (ILiveVideo) activity;
				if (dvbAdapter.getChannelListSize() > 0) {
					liveVideo.hideSmallTip();
					LogUtil.trace(TAG, "playLastProgram in SettingReadUsbFileFragment");
					dvbAdapter.playLastProgram();
				} else {
					LogUtil.trace(TAG, "showSmallTip in SettingReadUsbFileFragment");
					liveVideo.showSmallTip(R.string.tips_no_channel_msg);
				}

				FragmentUtil.popBackStack(activity.getFragmentManager());
				return 1;
			default:
				return 2;
		}
		return 1;
	}

	/**
	 * showText is passed to TextView.setText(int), so it is a string resource id. The view is
	 * looked up only when this fragment is on top and visible; otherwise the update is dropped.
	 * After one successful lookup the view is cached.
	 */
	public void setReadUsbFileText(final int showText) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textView == null) {
					if (FragmentUtil.getLastFragment() != FragmentUtil.getReadUsbFileSettingsFragment()) {
						LogUtil.trace(TAG, "is not ReadUsbFileSettingsFragment");
						return;
					}

					if (!FragmentUtil.getReadUsbFileSettingsFragment().isVisible()) {
						LogUtil.trace(TAG, "ReadUsbFileSettingsFragment is not visible");
						return;
					}

					textView = (TextView) FragmentUtil.getLastFragment().getView()
						.findViewById(R.id.readusbfile);
				}
				textView.setText(showText);
			}
		});
	}

	private void startReadUsbFile() {
		ReadWriteUsbFile.startReadFile(activity);
	}
}
