/*
 * Menu with a read entry and a write entry for USB settings files. ENTER, CENTER or RIGHT on an
 * entry saves its id as the focus item, registers a one-shot back-stack listener and shows the
 * matching fragment in its own container. When that fragment is popped and this one is on top
 * again, the listener removes itself and focuses the saved entry. BACK pops this fragment.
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

public class SettingReadWriteUsbFileFragment extends BaseFragment {
	private static final String LOG_TAG = SettingReadWriteUsbFileFragment.class.getSimpleName();
	
	private LinearLayout rlSettingsReadFile,rlSettingsWriteFile;
	
	@Override
	public void onAttach(Activity activity){
		LogUtil.trace(LOG_TAG, activity.getClass().toString());
		super.onAttach(activity);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.fragment_settings_read_write_usb, container, false);

		rlSettingsReadFile = (LinearLayout) view.findViewById(R.id.tv_read_usb_file);
		rlSettingsWriteFile = (LinearLayout) view.findViewById(R.id.tv_write_usb_file);

		// The read entry gets initial focus, so D-pad navigation works as soon as the menu opens.
		if (rlSettingsReadFile != null) {
			rlSettingsReadFile.setFocusable(true);
			rlSettingsReadFile.setFocusableInTouchMode(true);
			rlSettingsReadFile.requestFocus();
		}

		View.OnKeyListener onKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean isProcessed = false;
				// Key-ups and BACK fall through as unhandled. BACK then goes to onKeyDown, and
				// other unhandled keys such as up and down keep normal focus movement between the
				// two entries.
				if (event.getAction() != KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) {
					int playPosition = view.getId();
					if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						// The listener and the focus id must be set before the child fragment is
						// shown, so returning from it restores focus to the entry that opened it.
						addOnBackStackChanged();
						setFocusItemId(playPosition);
						isProcessed = processSendMsg(playPosition);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						// LEFT is consumed so focus cannot leave the menu sideways.
						isProcessed = true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						addOnBackStackChanged();
						setFocusItemId(playPosition);
						isProcessed = processSendMsg(playPosition);
					} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						isProcessed = processSendMsg(playPosition);
					}
				}
				return isProcessed;
			}
		};


		rlSettingsReadFile.setOnKeyListener(onKeyListener);
		rlSettingsWriteFile.setOnKeyListener(onKeyListener);
		return view;	
	}

	/**
	 * A new listener is added on every open. Each one removes itself on the first back-stack
	 * change that leaves this fragment on top.
	 */
	private void addOnBackStackChanged() {
		activity.getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						if (FragmentUtil.getLastFragment() == FragmentUtil.getReadWriteUsbFileSettingsFragment()) {
							activity.getFragmentManager()
									.removeOnBackStackChangedListener(this);
							int currentFocusId = getFocusItemId();
							if (currentFocusId == R.id.tv_read_usb_file) {
								rlSettingsReadFile.requestFocus();
							} else if ( currentFocusId == R.id.tv_write_usb_file) {
								rlSettingsWriteFile.requestFocus();
							}
						}
					}
				});
	}

	/**
	 * Returns true for any id. An id matching neither entry opens nothing.
	 */
	public boolean processSendMsg(int rId) {
		boolean ret = true;

		if (rId == R.id.tv_read_usb_file){
			FragmentUtil.showFragment(activity, FragmentUtil.getReadUsbFileSettingsFragment(),
					R.id.fl_livevideo_read_usb_container, true);
			ret = true;
		}else {
			if (rId == R.id.tv_write_usb_file){
				FragmentUtil.showFragment(activity, FragmentUtil.getWriteUsbFileSettingsFragment(),
						R.id.fl_livevideo_write_usb_container, true);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Center, enter and menu return 1 here without action, since the row key listener already
		// handles selection.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return 1;
		case KeyEvent.KEYCODE_ENTER:
			return 1;
		case KeyEvent.KEYCODE_MENU:
			return 1;
		case KeyEvent.KEYCODE_BACK:
			FragmentUtil.popBackStack(activity.getFragmentManager());
			return 1;
		default:
			return 2;
		}
	}

}
