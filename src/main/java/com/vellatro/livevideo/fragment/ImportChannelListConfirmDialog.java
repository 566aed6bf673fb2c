package com.vellatro.livevideo.fragment;

import android.view.View;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.ImportChannelListController;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * Shown when a channel list file is found on a USB disk. OK imports it.
 */
public class ImportChannelListConfirmDialog extends BaseDialogFragment {
	static final String TAG = ImportChannelListConfirmDialog.class.getSimpleName();

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_check_channel_file_msg1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The import runs in the background and reports its result with a toast.
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "import channel list");
			ImportChannelListController.start(activity, ImportChannelListController.IMPORT_CHANNEL_LIST);
		}
		dismiss();
	}
}
