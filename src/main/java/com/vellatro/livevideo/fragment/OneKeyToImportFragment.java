/*
 * Shows the progress text of a one-key import and closes the import screen on Back. Attaching
 * registers this fragment as the OneKeyToImportData listener and halts the player and the DVB
 * service. transferCompletion receives each result string and puts it in the content view inflated
 * by onCreateView. onStop removes the listener again. Back switches import off, then resumes the
 * last service if channels exist or shows a no-channel tip, and pops the back stack.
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
import com.vellatro.dvb.OneKeyToImportData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.OneKeyController;

/**
 * fragment of OneKeyToImport content
 */
public class OneKeyToImportFragment extends BaseFragment implements
		OneKeyToImportData.OneKeyToImportListener{
	private static String TAG = OneKeyToImportFragment.class.getSimpleName();
	/**
	 * Static, so it holds the host from the latest attach, shared by every instance; onKeyDown
	 * relies on it for the ILiveVideo calls and the fragment manager.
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
		OneKeyToImportFragment.activity = activity;
		OneKeyToImportData.setOneKeyToImportListener(this);
		// The host has to implement ILiveVideo, otherwise this cast throws ClassCastException;
		// nothing plays while the import screen is open.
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
		view = inflater.inflate(R.layout.fragment_one_key_to_import, container,
				false);
		textViewContent = (TextView) view.findViewById(R.id.rwusbfilecontent);
		textViewTitle = (TextView) view.findViewById(R.id.rwusbfiletitle);
		textViewTitle.setText(R.string.settings_one_key_to_import);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.trace(TAG, "onStop~~~");
		// After this, import results stop reaching this fragment.
		OneKeyToImportData.setOneKeyToImportListener(null);
	}

	/**
	 * @return 1 when the key is consumed, 2 otherwise
	 */
	@Override
	public int onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Import is switched off on the shared OneKeyController data before leaving.
			OneKeyController.oneKeyToImportData.setOneKeyToImportEnable(false);
			ILiveVideo liveVideo = (ILiveVideo) activity;
			// If one or more channels exist, the last service plays again; with none, the
			// no-channel tip appears instead.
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
		// Menu is swallowed without doing anything on this screen.
		case KeyEvent.KEYCODE_MENU:
			return 1;
		default:
			return 2;
		}
	}

	@Override
	public void transferCompletion(String text) {
		LogUtil.trace(TAG,"transferCompletion:"+text);
		// Each result overwrites the previous text.
		textViewContent.setText(text);
	}

}
