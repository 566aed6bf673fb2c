/*
 * Shows two focusable rows, one for importing and one for exporting the channel list, and turns a
 * center, Enter or right-arrow press on either into a one-key transfer. A press first records
 * which row was pressed and registers a back-stack listener. It then sets OneKeyController's
 * control type, shows the transfer fragment in the transfer container and starts the controller.
 * When the back stack later returns to this fragment, the listener puts focus back on the recorded
 * row and removes itself.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.OneKeyController;

public class SettingTransferChannelListFragment extends BaseFragment {

	private static final String LOG_TAG = SettingTransferChannelListFragment.class.getSimpleName();

	private LinearLayout llSettingsImportChannellist;
	private LinearLayout llSettingsExportChannellist;

	@Override
	public void onAttach(Activity activity) {

		LogUtil.trace(LOG_TAG, activity.getClass().toString());
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settings_channellist_transfer, container, false);
		llSettingsImportChannellist = (LinearLayout) view.findViewById(R.id.tv_import_channellist);
		llSettingsExportChannellist = (LinearLayout) view.findViewById(R.id.tv_export_channellist);
		
		// The import row takes initial focus, so D-pad navigation starts on it.
		if (llSettingsImportChannellist != null) {
			llSettingsImportChannellist.setFocusable(true);
			llSettingsImportChannellist.setFocusableInTouchMode(true);
			llSettingsImportChannellist.requestFocus();
		}
		
		View.OnKeyListener mLKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Key-up events and Back return false so other handlers can act on them. As a
				// result, each press acts once, on its down event.
				if (event.getAction() == KeyEvent.ACTION_UP || keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				}

				final int id = v.getId();

				switch (keyCode) {

					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// The listener is registered and the row id stored before processSendMsg
						// pushes the transfer fragment, so the back-stack callback knows which row
						// to refocus.
						addOnBackStackChanged();
						setFocusItemId(id);
						return processSendMsg(id);

					case KeyEvent.KEYCODE_DPAD_RIGHT:
						addOnBackStackChanged();
						setFocusItemId(id);
						return processSendMsg(id);
					// Left is consumed, so focus does not move out of these rows to the left.
					case KeyEvent.KEYCODE_DPAD_LEFT:
						return true;
					default:
						return false;
				}
			}
		};

		llSettingsImportChannellist.setOnKeyListener(mLKeyListener);
		llSettingsExportChannellist.setOnKeyListener(mLKeyListener);

		return view;
	}

	/**
	 * Registers a one-shot back-stack listener. It ignores changes until this fragment is on top
	 * again, compared by identity with FragmentUtil's instance. It then unregisters itself and
	 * refocuses whichever row id setFocusItemId stored.
	 */
	private void addOnBackStackChanged() {
		activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				if (FragmentUtil.getLastFragment() == FragmentUtil.getTransferChannellistSettingsFragment()) {
					activity.getFragmentManager().removeOnBackStackChangedListener(this);

					int currentFocusId = getFocusItemId();
					if (currentFocusId == R.id.tv_import_channellist) {
						llSettingsImportChannellist.requestFocus();
					} else if (currentFocusId == R.id.tv_export_channellist) {
						llSettingsExportChannellist.requestFocus();
					}
				}
			}
		});
	}

	/**
	 * Returns true for both rows and also for any other id, where it does nothing. The key
	 * listener passes this result on, so the press counts as consumed.
	 */
	public boolean processSendMsg(int rId) {
		boolean ret = true;
		if (rId == R.id.tv_import_channellist) {
			// The control type is set before start() is called, so the controller starts with the
			// direction chosen for this row.
			OneKeyController.setControlType(OneKeyController.ONE_KEY_TO_IMPORT);
			FragmentUtil.showFragment(activity, FragmentUtil.getOneKeyToImportFragment(), R.id.fl_livevideo_transfer_container, true);
			OneKeyController.start();
			ret = true;
		} else if (rId == R.id.tv_export_channellist) {
			OneKeyController.setControlType(OneKeyController.ONE_KEY_TO_EXPORT);
			FragmentUtil.showFragment(activity, FragmentUtil.getOneKeyToImportFragment(), R.id.fl_livevideo_transfer_container, true);
			OneKeyController.start();
			ret = true;
		}
		return ret;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// Returns 1 for Menu, center, Enter and Back, and 2 for every other key. Back pops the
		// back stack, which is what triggers the listener registered in addOnBackStackChanged.
		int ret = 1;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				break;
			case KeyEvent.KEYCODE_BACK:
				FragmentUtil.popBackStack(activity.getFragmentManager());
				break;
			default:
				ret = 2;
				break;
		}
		return ret;
	}
}
