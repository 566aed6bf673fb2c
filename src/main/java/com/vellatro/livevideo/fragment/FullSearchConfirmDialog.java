package com.vellatro.livevideo.fragment;

import android.view.View;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SearchController;

/**
 * confirm dialog to search every frequency of the band
 */
public class FullSearchConfirmDialog extends BaseDialogFragment {
	static final String TAG = FullSearchConfirmDialog.class.getSimpleName();

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_autosearch_1, R.string.dialog_autosearch_2);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// OK leaves the menus for the progress screen, which starts the search when it resumes.
		// Playback and the DVB service are stopped first, so the tuner is free.
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "start full search");
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			SearchController.setSearchType(SearchController.SEARCH_FULL);
			FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(),
					R.id.fl_livevideo_search_progress_container, true);
			((ILiveVideo) activity).stopPlayer();
			DVBAdapter.getInstance().ServiceStop();
		}
	}
}
