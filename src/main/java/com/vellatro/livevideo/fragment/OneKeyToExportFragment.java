/*
 * Shows the progress text of a one-key export and leaves the export screen on Back. On attach it
 * registers itself with OneKeyToExportData as the listener, then stops the player and the DVB
 * service. Results arrive through transferCompletion, which writes into the content view built in
 * onCreateView. onStop unregisters the listener. Back turns export off, then either resumes the
 * last service or shows a no-channel tip, and pops the back stack.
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
import com.vellatro.dvb.OneKeyToExportData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.OneKeyController;

/**
 * fragment of OneKeyToExport content
 */
public class OneKeyToExportFragment extends BaseFragment implements
		OneKeyToExportData.OneKeyToExportListener {
	private static String TAG = OneKeyToExportFragment.class.getSimpleName();
	/**
	 * Static, so it holds the host from the most recent attach, shared across instances; onKeyDown
	 * casts it to ILiveVideo and takes its fragment manager from it.
	 */
	private static Activity activity;
	private TextView textViewContent;
	private TextView textViewTitle;
	private View view;

	public static final int MSG_IMPORT_SUCCESS = 101;
	public static final int MSG_IMPORT_FAIL = 102;
	public static final int MSG_EXPORT_SUCCESS = 103;
	public static final int MSG_EXPORT_FAIL = 104;

	private DVBAdapter dvbAdapter = DVBAdapter.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		OneKeyToExportFragment.activity = activity;
		OneKeyToExportData.setOneKeyToExportListener(this);
		// The host must implement ILiveVideo or this cast throws ClassCastException; playback and
		// the DVB service stay stopped while this screen is up.
		ILiveVideo liveVideo = (ILiveVideo) activity;
		liveVideo.stopPlayer();
		dvbAdapter.ServiceStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_one_key_to_export, container,
				false);
		textViewContent = (TextView) view.findViewById(R.id.onekeytoexportcontent);
		textViewTitle = (TextView) view.findViewById(R.id.rwusbfiletitle);
		textViewTitle.setText(R.string.settings_one_key_to_export_title);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// With the listener cleared, later export results are no longer delivered to this
		// fragment.
		OneKeyToExportData.setOneKeyToExportListener(null);
	}

	/**
	 * @return 1 when the key is consumed, 2 otherwise
	 */
	@Override
	public int onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Turns export off on the shared OneKeyController data before the screen is left.
			OneKeyController.oneKeyToExportData.setOneKeyToExportEnable(false);
			ILiveVideo liveVideo = (ILiveVideo) activity;
			// With at least one stored channel, playback resumes at the last service; with zero
			// channels there is nothing to play, so the no-channel tip is shown instead.
			if (ChannelHelper.getInstance().getSize() > 0) {
				liveVideo.hideSmallTip();
				LogUtil.trace(TAG, "playLastProgram in TransferChannelListFragment");
				dvbAdapter.playLastService();
			} else {
				LogUtil.trace(TAG, "showSmallTip in TransferChannelListFragment");
				liveVideo.showSmallTip(R.string.tips_no_channel_msg);
			}
			FragmentUtil.popBackStack(activity.getFragmentManager());
			return 1;
		// Menu is consumed with no action while this screen is shown.
		case KeyEvent.KEYCODE_MENU:
			return 1;
		default:
			return 2;
		}
	}

	@Override
	public void transferCompletion(String text) {
		LogUtil.trace(TAG,"transferCompletion:"+text);
		// Replaces the content text rather than appending, so only the latest message stays
		// visible.
		textViewContent.setText(text);
	}

}
