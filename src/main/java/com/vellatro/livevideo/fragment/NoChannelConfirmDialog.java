/*
 * Offers an automatic search when there are no channels. OK takes the same steps as the
 * auto-search confirm dialog. Any other button, and cancelling, both show the same small tip, so
 * every way out except OK leaves that reminder on screen.
 */
package com.vellatro.livevideo.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SearchController;

/**
 * Shown when there are no channels. OK searches all frequencies; cancel or BACK leaves the tip
 * to search with the MENU key.
 */
public class NoChannelConfirmDialog extends BaseDialogFragment {
	static final String TAG = NoChannelConfirmDialog.class.getSimpleName();

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_no_channel_msg1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "start search for no channel");
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			// The search type is set before the progress screen is shown, since that screen starts
			// the search when it resumes.
			SearchController.setSearchType(SearchController.SEARCH_AUTO);
			FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(),
					R.id.fl_livevideo_search_progress_container, true);
			((ILiveVideo) activity).stopPlayer();
			DVBAdapter.getInstance().ServiceStop();
		} else {
			FragmentUtil.showSmallTip((ILiveVideo) activity, R.string.tips_no_channel_msg);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		FragmentUtil.showSmallTip((ILiveVideo) activity, R.string.tips_no_channel_msg);
	}
}
