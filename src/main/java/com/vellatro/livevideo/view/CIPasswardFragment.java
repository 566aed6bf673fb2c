package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.R;

/**
 * A Fragment that shows the dialog_mmienq layout for a LiveVideoActivity host. The OK button asks
 * the host to hide it with showMmiEnq(false). A back key that the host forwards also clears the
 * host's password first.
 */
public class CIPasswardFragment extends Fragment {
	LiveVideoActivity liveVideoActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		liveVideoActivity = (LiveVideoActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_mmienq, container, false);

		Button enqOkBtn = (Button) v.findViewById(R.id.enqOk);
		enqOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveVideoActivity.showMmiEnq(false);
			}
		});

		return v;
	}

	public int onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			liveVideoActivity.clearPassword();
			liveVideoActivity.showMmiEnq(false);
		}
		// Returns 2 for every key, back or not.
		return 2;
	}
}
