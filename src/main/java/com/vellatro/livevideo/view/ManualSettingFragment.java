/*
 * Shows a manual-tuning screen where frequency and symbol rate are edited digit by digit and the
 * modulation is cycled, all with remote-control keys. The view is built from saved preferences,
 * and the stored numbers are split into per-digit arrays. One key listener on the three rows
 * switches between focus mode and edit mode, and it changes the digits or the modulation in place.
 * Leaving edit mode rebuilds the numbers, saves them and pushes them to the host activity's tuner
 * callback. The search button sends the same values to start a search instead.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class ManualSettingFragment extends Fragment {
	final static String LOGTAG = "MannulSearchFragment_java";

	Bar pgBarSignStrength;
	Bar pgBarSignQuality;
	/**
	 * Three digits of frequency, most significant first: 498 is held as {4,9,8}.
	 */
	int manuaFrequency = 0;
	int manuaKbps = 0;
	/**
	 * Four digits of symbol rate, most significant first: 6875 is held as {6,8,7,5}.
	 */
	private int mManualFreq[] = new int[3];
	private int mManualSymbol[] = new int[4];

	public int frequency = 0;
	public int kbpsymbol = 0;
	public int mManualMod = 0;

	SharedPreferences prefs;

	OnMannulSearchClickListener mannulClickListener;

	/**
	 * The host activity must implement this, because onAttach casts the activity to it.
	 */
	public interface OnMannulSearchClickListener {
		void startManualSearchClicked(int freq, int kbps, int modulation);

		void cancelManualSearch();

		void setTunerFreqParam(int freq, int symbol, int modulation);
	}

	public ManualSettingFragment() {

		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the activity does not implement the listener.
		mannulClickListener = (OnMannulSearchClickListener) activity;
	}

	public View ManuulSettingFrequency;
	RelativeLayout rManuallFreq;
	RelativeLayout rlManualSymbol;
	RelativeLayout rlManualMod;
	RelativeLayout tkb;
	RelativeLayout tx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Index of the child view being edited inside mCurRl; it starts at 1 because child 0 is
	 * skipped, so digit arrays are read at mCurChildIndex - 1.
	 */
	private int mCurChildIndex;
	private RelativeLayout mCurRl;
	private int mChildEleNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOGTAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_manual_search_setting,
				container, false);

		pgBarSignStrength = (Bar) view
				.findViewById(R.id.SignalStrengthBarView);
		pgBarSignQuality = (Bar) view
				.findViewById(R.id.SignalQualityBarView);
		rManuallFreq = (RelativeLayout) view.findViewById(R.id.rlFreq);
		rlManualSymbol = (RelativeLayout) view.findViewById(R.id.rlSymbol);
		rlManualMod = (RelativeLayout) view.findViewById(R.id.rlMod);

		Button btn = (Button) view.findViewById(R.id.searchManualButton);

		rManuallFreq.setFocusable(true);
		rManuallFreq.requestFocus();
		rManuallFreq.requestFocusFromTouch();

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds frequency and kbpsymbol from the digit arrays first, so the search uses
				// what is shown on screen.
				updateDataFromUI();
				mannulClickListener.startManualSearchClicked(frequency, kbpsymbol, mManualMod);

				Log.v(LOGTAG, "mannulClickListener.startClicked()");
			}
		});
		int child_count = rManuallFreq.getChildCount();

		prefs = this.getActivity().getSharedPreferences("icast",
				Context.MODE_PRIVATE);

		// Defaults apply on first run; the same keys are written by storeSearchInfo.
		frequency = prefs.getInt("manual_search_freq", 498);
		kbpsymbol = prefs.getInt("manual_search_sym", 6875);
		mManualMod = prefs.getInt("manual_search_qam", 64);
		if (frequency<0){
			frequency = 0;
		}

		// split the stored frequency into one digit per text view
		int freq = frequency;
		// Fills children from last to first with the lowest digit first, and skips child 0. For
		// 498 on a row with four children, children 3, 2 and 1 get 8, 9 and 4. The arrays are
		// sized for exactly four children per frequency row and five per symbol row.
		for (int i = child_count - 1; i > 0; i--) {
			TextView tv = (TextView) rManuallFreq.getChildAt(i);
			mManualFreq[i - 1] = (int) (freq % 10);
			tv.setText(Integer.toString(mManualFreq[i - 1]));
			freq = freq / 10;
		}
		// rlManualSymbol
		child_count = rlManualSymbol.getChildCount();
		if (kbpsymbol<0){
			kbpsymbol = 0;
		}
		// Unlike the frequency loop, this divides kbpsymbol itself, so after it kbpsymbol holds
		// only digits beyond the fourth until updateDataFromUI rebuilds it.
		for (int i = child_count - 1; i > 0; i--) {
			TextView tv = (TextView) rlManualSymbol.getChildAt(i);
			mManualSymbol[i - 1] = (int) (kbpsymbol % 10);
			tv.setText(Integer.toString(mManualSymbol[i - 1]));
			kbpsymbol = kbpsymbol / 10;
		}
		// rlManualMod
		child_count = rlManualMod.getChildCount();
		if (mManualMod<0){
			mManualMod = 64;
		}
		TextView tv = (TextView) rlManualMod.getChildAt(1);
		tv.setText(Integer.toString(mManualMod) + "QAM");

		/*
		 * manual search key controller
		 */
		View.OnKeyListener onKeyLis = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Key-up events are always consumed; all decisions are made on key-down.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					ret = true;
				}else{

					// Enter or centre on a focused row starts edit mode: the cursor goes to child
					// 1 and the other children are marked unselected. The modulation row uses a
					// different highlight for its single field.
					if (mIsInput == false
							&& ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
						mIsInput = true;
						int id = v.getId();
						// The row is looked up again through the activity by the key source's id.
						mCurRl = (RelativeLayout) getActivity().findViewById(id);
						mChildEleNum = mCurRl.getChildCount();
						mCurChildIndex = 1;
						if (v.getId() == R.id.rlMod){
							mCurRl.getChildAt(1).setBackgroundResource(
									R.drawable.manual_setting_input_unselect_bg);
						} else {
							mCurRl.getChildAt(1).setBackgroundResource(
									R.drawable.manual_setting_num_bg);
						}
						for (int i = 2; i < mChildEleNum; i++) {
							mCurRl.getChildAt(i).setBackgroundResource(
									R.drawable.manual_setting_input_unselect_item);
						}
						ret = true;
					} else {
						if (mIsInput == true) {
							// Enter while editing ends edit mode, clears highlights, then
							// rebuilds, saves and sends the values to the tuner in that order.
							if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
								mIsInput = false;
								for (int i = 1; i < mChildEleNum; i++) {
									mCurRl.getChildAt(i).setBackgroundResource(
											android.R.color.transparent);
								}

								updateDataFromUI();
								storeSearchInfo();
								mannulClickListener.setTunerFreqParam(frequency, kbpsymbol, mManualMod);
							} else {
								if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
								TextView tv = (TextView)mCurRl.getChildAt(mCurChildIndex);
								if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
									// Left and right move the cursor only within children 1 to
									// mChildEleNum - 1 and stop at either end.
									if (mCurChildIndex > 1) {
										tv.setBackgroundResource(R.drawable.manual_setting_input_unselect_item);
										mCurChildIndex--;
										mCurRl.getChildAt(mCurChildIndex)
												.setBackgroundResource(
														R.drawable.manual_setting_num_bg);
									}
								} else {
									if (mCurChildIndex < mChildEleNum-1) {
										tv.setBackgroundResource(R.drawable.manual_setting_input_unselect_item);
										mCurChildIndex++;
										mCurRl.getChildAt(mCurChildIndex)
												.setBackgroundResource(
														R.drawable.manual_setting_num_bg);
									}
								}
								}
								if((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)){
									
									TextView tw = (TextView)mCurRl.getChildAt(mCurChildIndex);
									if (v.getId() == R.id.rlMod) {
										if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
											// Modulation doubles or halves and wraps around: 256
											// up becomes 512, which goes back to 16; 16 down
											// becomes 8, which goes to 256.
											mManualMod = (mManualMod << 1);
										} else {
											mManualMod = (mManualMod >> 1);
										}
										if (mManualMod > 256) {
											mManualMod = 16;
										} else if (mManualMod < 16) {
											mManualMod = 256;
										}
										tw.setText(mManualMod + "QAM");
									} else if (v.getId() == R.id.rlFreq) {
										if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
											mManualFreq[mCurChildIndex - 1] = mManualFreq[mCurChildIndex - 1] + 1;
										} else {
											mManualFreq[mCurChildIndex - 1] = mManualFreq[mCurChildIndex - 1] - 1;
										}
										// Each digit wraps within 0 to 9, so 9 up gives 0 and 0
										// down gives 9.
										if (mManualFreq[mCurChildIndex - 1] > 9) {
											mManualFreq[mCurChildIndex - 1] = 0;
										} else if (mManualFreq[mCurChildIndex - 1] < 0) {
											mManualFreq[mCurChildIndex - 1] = 9;
										}
										tw.setText(Integer.toString(mManualFreq[mCurChildIndex - 1]));
									} else if (v.getId() == R.id.rlSymbol) {
										if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
											mManualSymbol[mCurChildIndex - 1] = mManualSymbol[mCurChildIndex - 1] + 1;
										} else {
											mManualSymbol[mCurChildIndex - 1] = mManualSymbol[mCurChildIndex - 1] - 1;
										}
										if (mManualSymbol[mCurChildIndex - 1] > 9) {
											mManualSymbol[mCurChildIndex - 1] = 0;
										} else if (mManualSymbol[mCurChildIndex - 1] < 0) {
											mManualSymbol[mCurChildIndex - 1] = 9;
										}
										tw.setText(Integer.toString(mManualSymbol[mCurChildIndex - 1]));
									}
								}
							}
							// Every key-down in edit mode is consumed, so directional keys cannot
							// move focus away while editing. When not editing, keys other than
							// Enter return false and normal focus handling goes on.
							ret = true;
						}
					}
				}
				return ret;
			}

		};

		rManuallFreq.setOnKeyListener(onKeyLis);

		rlManualSymbol.setOnKeyListener(onKeyLis);

		rlManualMod.setOnKeyListener(onKeyLis);

		return view;

	}

	boolean enable = true;
	private boolean mIsInput = false;

	/**
	 * Joins the digits back into numbers by multiplying by ten and adding: {4,9,8} gives 498, and
	 * {6,8,7,5} gives 6875.
	 */
	public void updateDataFromUI() {

		frequency = 0;
		for (int i = 0; i < 3; i++) {
			frequency = frequency * 10;
			frequency = frequency + mManualFreq[i];
		}
		kbpsymbol = 0;
		for (int j = 0; j < 4; j++) {
			kbpsymbol = kbpsymbol * 10;
			kbpsymbol = kbpsymbol + mManualSymbol[j];
		}

	}

	/**
	 * Back clears any edit highlight, leaves edit mode and cancels the search, returning 0. Any
	 * other key returns 2. If no row was ever edited, mChildEleNum is 0 and the loop is skipped.
	 */
	public int onKeyDown(int keyCode, KeyEvent keyEvent) {
		int ret = 0;

		if (keyCode == KeyEvent.KEYCODE_BACK) {// back
				for (int i = 1; i < mChildEleNum; i++) {
					mCurRl.getChildAt(i).setBackgroundResource(
							android.R.color.transparent);
				}
				mIsInput = false;
			ret = 0;
			mannulClickListener.cancelManualSearch();
		} else {
			ret = 2;
		}

		return ret;
	}

	public void setSignalProgress(int progStrength, int progSQuality) {
		// The bars exist only after onCreateView, so calls made earlier are ignored.
		if (pgBarSignStrength != null && pgBarSignQuality != null) {
			pgBarSignStrength.setSignalProgress(progStrength);
			pgBarSignQuality.setSignalProgress(progSQuality);
		}
	}

	private void storeSearchInfo() {
		
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("manual_search_freq", frequency);
		editor.putInt("manual_search_sym", kbpsymbol);
		editor.putInt("manual_search_qam", mManualMod);

		// apply commits to memory at once and writes to disk in the background.
		editor.apply();
	}

}
