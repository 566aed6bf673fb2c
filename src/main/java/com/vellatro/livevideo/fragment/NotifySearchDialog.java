package com.vellatro.livevideo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SearchController;

/**
 * Shown at launch when updated DVB data asks for a new search. A forced search offers only OK; an
 * optional one can be put off, and is offered again a day later.
 */
public class NotifySearchDialog extends BaseDialogFragment {
	static final String TAG = NotifySearchDialog.class.getSimpleName();

	private static final long NOTIFY_SEARCH_INTERVAL = 24 * 60 * 60 * 1000L;

	private boolean forceSearch = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		forceSearch = DVBDataManager.getInstance().isForceSearchOn();
		LogUtil.debug(TAG, "onCreateView forceSearch = " + forceSearch);
		// A forced search cannot be refused, so there is no cancel and BACK does nothing.
		cancelButton.setVisibility(forceSearch ? View.GONE : View.VISIBLE);
		setCancelable(!forceSearch);
		return view;
	}

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_dvb_data_change,
				forceSearch ? R.string.dialog_need_research_msg1 : R.string.dialog_need_research_msg2);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "start search");
			DVBDataManager.getInstance().clearForceSearchFlag();
			DVBDataManager.getInstance().clearNotifySearchFlag();
			SearchController.setSearchType(SearchController.SEARCH_AUTO);
			FragmentUtil.showFragment(activity, FragmentUtil.getSearchProgressFragment(),
					R.id.fl_launcher_new_search_progress_container, true);
		} else {
			searchLater();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		searchLater();
	}

	/**
	 * Keeps the optional search pending for the next notice and goes on to live video, as the
	 * launcher does without a notice.
	 */
	private void searchLater() {
		LogUtil.debug(TAG, "search later");
		DVBDataManager.getInstance().setNotifySearchInterval(NOTIFY_SEARCH_INTERVAL);
		FragmentUtil.popAllBackStack(activity.getFragmentManager());
		LiveVideoApplication.getInstance().startLiveVideoActivity();
		activity.finish();
	}
}
