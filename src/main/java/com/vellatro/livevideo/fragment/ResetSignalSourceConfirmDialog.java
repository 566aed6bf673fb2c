/*
 * Confirms a switch to a new signal source and, on OK, wipes channel state and applies that
 * source. The caller sets the type with setSourceType before showing the dialog, otherwise it
 * stays 0. OK persists the type, mirrors it in AppData, stops often-watch updates and clears
 * channels. It then restores the DVB factory settings, applies the source type and clears DVB
 * data, ending with a no-channel tip. Any other button only dismisses.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.biz.OftenWatchHelper;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

/**
 * confirm dialog to reset signal source
 */
public class ResetSignalSourceConfirmDialog extends BaseDialogFragment {
	static final String TAG = ResetSignalSourceConfirmDialog.class.getSimpleName();
	private int mSignalSourceType = 0;
	
	public void setSourceType(int type){
		mSignalSourceType = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_reset_signal_text,R.string.dialog_reset_signal_text2);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_dialog_btn_ok) {
			dismiss();
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			// The type is stored under "signal_source" and also copied into
			// AppData.userSelectSourceType.
			SPUtil.putInt("signal_source",mSignalSourceType);
			AppData.userSelectSourceType = mSignalSourceType;
			OftenWatchHelper.getInstance().stopUpdateOftenWatch();
			ChannelHelper.getInstance().clearChannelData();
			DVBAdapter.getInstance().ServiceStop();
			// The new source type is applied only after the factory restore has run.
			DVBAdapter.getInstance().SystemRestoreFactorySetting();
			LogUtil.debug(TAG, "setInSourceType:"+mSignalSourceType);
			DVBAdapter.getInstance().setInSourceType(mSignalSourceType);
			DVBAdapter.getInstance().clearData();
			// Channel data was just cleared, so the no-channel tip is shown rather than resuming
			// playback.
			FragmentUtil.showSmallTip((ILiveVideo)activity,R.string.tips_no_channel_msg);
		} else {
			dismiss();
		}
	}
}
