/*
 * Shows a search's progress as a bar with a percent label, a frequency label and a running program
 * count, and offers a Stop button. The host activity must implement OnSearchProgressClickListener,
 * since onAttach casts it; both the Stop button and the Back key call stopSearchClicked.
 * setSearchProgramNum adds to a total that persists until clearProgramNum resets it.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.livevideo.R;

@SuppressLint("DefaultLocale")
public class SearchProgressFragment extends Fragment {

	static final String LOGTAG = "SearchProgressFragment_java";
	
	OnSearchProgressClickListener searchProgressClickListener;
	Bar pgBarSearchBar;
	TextView percentTextView;
	TextView programsTextView;
	TextView searchfreqTextView;
	/**
	 * Running total across calls to setSearchProgramNum; clearProgramNum resets it to 0.
	 */
	int progNum = 0;


	public interface OnSearchProgressClickListener {
		public void stopSearchClicked();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		searchProgressClickListener = (OnSearchProgressClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOGTAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_search_progress, container, false);

		pgBarSearchBar = (Bar) view.findViewById(R.id.search_progress_bar);
		percentTextView = (TextView) view.findViewById(R.id.tv_search_progress_percent);
		programsTextView = (TextView) view.findViewById(R.id.tv_search_progress_program_num);
		searchfreqTextView = (TextView) view.findViewById(R.id.tv_search_progress_program_freq);
		Button stop = (Button) view.findViewById(R.id.btn_search_progress_stop_search);
		stop.setFocusable(true);
		// The Stop button takes focus at creation so a remote's center key can stop the search at
		// once.
		stop.requestFocus();
		stop.requestFocusFromTouch();

		stop.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchProgressClickListener.stopSearchClicked();
			}
		});

		return view;
	}

	/**
	 * Returns 1 for every key, so all keys are consumed while this fragment handles them; only
	 * Back has an effect.
	 */
	public int onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			searchProgressClickListener.stopSearchClicked();
		}
		return 1;
	}

	public void setSearchProgress(int pos) {
		pgBarSearchBar.setSearchProgress(pos);

		// The doubled percent sign prints a literal %, so 42 becomes "42%".
		String percent = String.format("%d%%", pos);
		percentTextView.setText(percent);
	}

	public void setSearchFreq(int pos) {
		// Uses a local copy, so the running program total is not changed.
		int progNum = pos;
		String program = String.format(getString(R.string.searched_program_freq), progNum);
		searchfreqTextView.setText(program);
	}

	public void setSearchProgramNum(int num) {
		// Adds to the total instead of replacing it: calls with 3 then 5 show 8.
		progNum += num;
		String program = String.format(getString(R.string.searched_program_num), progNum);
		programsTextView.setText(program);
	}

	public void clearProgramNum() {
		progNum = 0;
	}
}
