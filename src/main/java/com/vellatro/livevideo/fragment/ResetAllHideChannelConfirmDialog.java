package com.vellatro.livevideo.fragment;

import android.view.View;

import com.vellatro.livevideo.R;

/**
 * confirm dialog to show all hidden channels again
 */
public class ResetAllHideChannelConfirmDialog extends BaseDialogFragment {

	/**
	 * Called on OK. The listener closes the dialog once the channels are restored.
	 */
	public interface ResetHideChannelListener {
		void resetHideChannel();
	}

	private ResetHideChannelListener resetHideChannelListener;

	public void setResetHideChannelListener(ResetHideChannelListener listener) {
		resetHideChannelListener = listener;
	}

	@Override
	public void onResume() {
		super.setDialogContent(R.string.reset_channel_edit_data);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_dialog_btn_ok) {
			resetHideChannelListener.resetHideChannel();
		} else {
			dismiss();
		}
	}
}
