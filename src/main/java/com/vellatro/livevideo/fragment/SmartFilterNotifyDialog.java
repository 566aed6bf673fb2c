/*
 * Shows a non-cancelable prompt asking whether to run the smart channel filter. Confirming closes
 * every dialog and opens SmartFilterProgressDialog. Declining returns to live video, or only
 * closes the dialogs when the search was started from channel settings inside LiveVideoActivity.
 * Back closes the prompt only in that channel-settings case.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SearchController;

public class SmartFilterNotifyDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
	private static final String TAG = SmartFilterNotifyDialog.class.getSimpleName();
	//views
	private Button startFilterButton;
	private Button cancelFilterButton;

	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		LogUtil.debug(TAG,"onAttach"+" "+"activity="+activity);
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreate~~~");
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreateView is called!");
		View view = inflater.inflate(R.layout.dialog_smart_filter_process, container, false);
		int color = getResources().getColor(R.color.start_dialog_back_black);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getDecorView().setBackgroundColor(color);
		// Because setCancelable(false) blocks the normal cancel, this listener is how Back can
		// still close the dialog.
		getDialog().setOnKeyListener(this);
		startFilterButton = (Button)view.findViewById(R.id.dialog_smart_filter_process_ok);
		cancelFilterButton = (Button)view.findViewById(R.id.dialog_smart_filter_process_cancel);
		startFilterButton.setVisibility(View.VISIBLE);
		startFilterButton.setFocusable(true);
		startFilterButton.requestFocus();
		// Also takes focus in touch mode, so the OK button is selected as soon as the prompt
		// appears.
		startFilterButton.requestFocusFromTouch();

		startFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All dialogs, this one included, are dismissed before the progress dialog is
				// shown on the same fragment manager.
				DialogFragmentUtil.dismissAllDialogFragment();
				SmartFilterProgressDialog progressBarDialog = new SmartFilterProgressDialog();
				progressBarDialog.show(activity.getFragmentManager(), "smart_filter_detect");
			}
		});

		cancelFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A LauncherActivity host is finished after live video starts. In
				// LiveVideoActivity, a channel-settings search only closes the dialogs and leaves
				// the back stack untouched. Other hosts get no action.
				if (activity != null && activity instanceof LauncherActivity) {
					FragmentUtil.popAllBackStack(activity.getFragmentManager());
					DialogFragmentUtil.dismissAllDialogFragment();
					LiveVideoApplication.getInstance().startLiveVideoActivity();
					activity.finish();
				} else if(activity != null && activity instanceof LiveVideoActivity) {
					if((SearchController.isFromChannelSettings())) {
						DialogFragmentUtil.dismissAllDialogFragment();
					} else {
						FragmentUtil.popAllBackStack(activity.getFragmentManager());
						DialogFragmentUtil.dismissAllDialogFragment();
						LiveVideoApplication.getInstance().startLiveVideoActivity();
					}
				}
			}
		});
		return view;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Any other key, or Back outside channel settings, returns false and gets the dialog's
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && SearchController.isFromChannelSettings() ) {
			dismiss();
			consumed = true;
		}
		return consumed;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
