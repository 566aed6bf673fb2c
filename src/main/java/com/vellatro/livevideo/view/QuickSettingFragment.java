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

/**
 * Fragment body driving a D-pad quick-search form: three rows (frequency digits, symbol-rate
 * digits, QAM mode) are loaded from preferences, edited with the remote keys, and handed to the
 * hosting activity through OnQuickSearchClickListener.
 */
public class QuickSettingFragment extends Fragment {

    static final String LOGTAG = "MannulSearchFragment_java";
    public View QuickSettingFrequency;
    RelativeLayout rlQuickFreq, rlQuickSymbol, rlQuickMod, tx, tkb;
    RelativeLayout mCurRl;
    OnQuickSearchClickListener quickClickListener;
    int manuaFrequency = 0;
    int manuaKbps = 0;
    /**
     * One-based position of the highlighted child in mCurRl; digit rows map it to array slot
     * mCurChildIndex - 1 because child 0 of each row is not a digit.
     */
    private int mCurChildIndex;
    /**
     * True while a row is in edit mode; the key listener then consumes every key instead of
     * letting focus move between rows.
     */
    private boolean mIsInput = false;
    private int mChildEleNum;
    /**
     * Frequency digits, most significant first; three slots, so values above 999 cannot be shown
     * or rebuilt.
     */
    private int[] mQuickFreq = new int[3];
    /**
     * Symbol-rate digits, most significant first; four slots.
     */
    private int[] mQuickSymbol = new int[4];
    public int frequency = 0;
    public int kbpsymbol = 0;
    public int mQuickMod = 0;
    SharedPreferences prefs;

    boolean enable = true;

    /**
     * Callbacks the hosting activity must implement; the fragment keeps no search logic of its
     * own.
     */
    public interface OnQuickSearchClickListener {
        public void showQuickSetting(boolean flag);

        public void showDlgQuickSearch();

        public void startQuickSearchClicked(int freq, int sym,int qam);

        public void cancelManualSearch();

        public void setTunerFreqParam(int freq, int tkbsymbol,int qam);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement
        // OnQuickSearchClickListener.
        quickClickListener = (OnQuickSearchClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int num;
        Log.v(LOGTAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_quick_search_setting, container, false);
        rlQuickFreq = (RelativeLayout) rootView.findViewById(R.id.rlQuickFreq);
        rlQuickSymbol = (RelativeLayout) rootView.findViewById(R.id.rlQuickSymbol);
        rlQuickMod = (RelativeLayout) rootView.findViewById(R.id.rlQuickMod);
        Button startSearch = (Button) rootView.findViewById(R.id.searchQuickButton);
        // Giving the frequency row focus first means D-pad navigation starts on it.
        rlQuickFreq.setFocusable(true);
        rlQuickFreq.requestFocus();
        rlQuickFreq.requestFocusFromTouch();
        // Rebuilding frequency and kbpsymbol from the digit arrays before hiding the panel means a
        // later startQuickSearch call passes what is on screen.
        startSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDataFromUI();
                quickClickListener.showQuickSetting(false);
                quickClickListener.showDlgQuickSearch();
                Log.v(LOGTAG, "mannulClickListener.startClicked()");
            }
        });
        num = rlQuickFreq.getChildCount();
        prefs = getActivity().getSharedPreferences("icast", Context.MODE_PRIVATE);
        // Keys and defaults here must match those written by storeSearchInfo.
        frequency = prefs.getInt("quick_search_freq", 498);
        kbpsymbol = prefs.getInt("quick_search_sym", 6875);
        mQuickMod = prefs.getInt("quick_search_qam", 64);
        if (frequency < 0)
            frequency = 0;
        // Split the stored frequency into one digit per text view, last digit last
        int frequencyTmp = frequency;
        // Example with four children and 498: i=3 stores 8 in slot 2, i=2 stores 9 in slot 1, i=1
        // stores 4 in slot 0; child 0 is skipped.
        for (int i = num - 1; i > 0; --i) {
            TextView tv = (TextView) rlQuickFreq.getChildAt(i);
            mQuickFreq[i - 1] = frequencyTmp % 10;
            tv.setText(Integer.toString(mQuickFreq[i - 1]));
            frequencyTmp /= 10;
        }

        num = rlQuickSymbol.getChildCount();
        if (kbpsymbol < 0)
            kbpsymbol = 0;
        // Same split for the symbol rate; 6875 with five children fills slots 0..3 with 6, 8, 7,
        // 5.
        for (int i = num - 1; i > 0; --i) {
            TextView tv = (TextView) rlQuickSymbol.getChildAt(i);
            mQuickSymbol[i - 1] = kbpsymbol % 10;
            tv.setText(Integer.toString(mQuickSymbol[i - 1]));
            kbpsymbol /= 10;
        }

        num = rlQuickMod.getChildCount();
        // A negative stored mode falls back to 64.
        if (mQuickMod < 0)
            mQuickMod = 64;
        // The QAM row shows its whole value in child 1 rather than one digit per view.
        TextView tv = (TextView) rlQuickMod.getChildAt(1);
        tv.setText(Integer.toString(mQuickMod) + "QAM");

        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                TextView tv = null;
                boolean isRusult = false;
                // Key-up events are always consumed so they never reach other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    isRusult = true;
                } else {
                    // Outside edit mode only centre/enter is handled; other keys return false so
                    // normal focus navigation between rows works.
                    if (!mIsInput) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER) {
                            mIsInput = true;
                            int resID = v.getId();
                            // The row is looked up again in the activity by the id of the view
                            // that received the key, so mCurRl is the row being edited.
                            mCurRl = (RelativeLayout) getActivity()
                                    .findViewById(resID);
                            mChildEleNum = mCurRl.getChildCount();
                            mCurChildIndex = 1;
                            // The cursor starts on child 1; the QAM row and digit rows use
                            // different highlight backgrounds for it.
                            if (v.getId() == R.id.rlQuickMod)
                                mCurRl.getChildAt(1)
                                        .setBackgroundResource(
                                                R.drawable.manual_setting_input_unselect_bg);
                            else
                                mCurRl.getChildAt(1)
                                        .setBackgroundResource(
                                                R.drawable.manual_setting_num_bg);
                            // Remaining digits get the unselected background so only the cursor
                            // position stands out.
                            for (int i = 2; i < mChildEleNum; ++i) {
                                mCurRl.getChildAt(i)
                                        .setBackgroundResource(
                                                R.drawable.manual_setting_input_unselect_item);
                            }
                            isRusult = true;
                        }
                    } else {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Pressing centre/enter again leaves edit mode, clears every
                            // highlight, then rebuilds the values and persists them.
                            mIsInput = false;
                            for (int i = 1; i < mChildEleNum; ++i) {
                                mCurRl.getChildAt(i)
                                        .setBackgroundResource(
                                                android.R.color.transparent);
                            }
                            updateDataFromUI();
                            storeSearchInfo();
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            tv = (TextView) mCurRl
                                    .getChildAt(mCurChildIndex);
                            // QAM moves by powers of two: up from 64 gives 128, 256, then 512
                            // wraps to 16; down from 16 gives 8, which wraps to 256.
                            if (v.getId() == R.id.rlQuickMod) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                                    mQuickMod = mQuickMod << 1;
                                else
                                    mQuickMod = mQuickMod >> 1;
                                if (mQuickMod > 256)
                                    mQuickMod = 16;
                                else if (mQuickMod < 16)
                                    mQuickMod = 256;

                                tv.setText(mQuickMod + "QAM");
                            } else if (v.getId() == R.id.rlQuickFreq) {
                                // The selected digit wraps within 0..9, so down from 0 gives 9 and
                                // up from 9 gives 0.
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                                    mQuickFreq[mCurChildIndex - 1]++;
                                else
                                    mQuickFreq[mCurChildIndex - 1]--;
                                if (mQuickFreq[mCurChildIndex - 1] > 9)
                                    mQuickFreq[mCurChildIndex - 1] = 0;
                                else if (mQuickFreq[mCurChildIndex - 1] < 0)
                                    mQuickFreq[mCurChildIndex - 1] = 9;
                                tv.setText(Integer
                                        .toString(mQuickFreq[mCurChildIndex - 1]));
                            } else if (v.getId() == R.id.rlQuickSymbol) {
                                // Symbol digits follow the same wrap rule as frequency digits.
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                                    mQuickSymbol[mCurChildIndex - 1]++;
                                else
                                    mQuickSymbol[mCurChildIndex - 1]--;
                                if (mQuickSymbol[mCurChildIndex - 1] > 9)
                                    mQuickSymbol[mCurChildIndex - 1] = 0;
                                else if (mQuickSymbol[mCurChildIndex - 1] < 0)
                                    mQuickSymbol[mCurChildIndex - 1] = 9;
                                tv.setText(Integer
                                        .toString(mQuickSymbol[mCurChildIndex - 1]));
                            }
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            tv = (TextView) mCurRl
                                    .getChildAt(mCurChildIndex);
                            // Left and right move the cursor only within children
                            // 1..mChildEleNum-1, swapping the highlight from the old child to the
                            // new one; at either end the key is ignored.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                if (mCurChildIndex > 1) {
                                    tv.setBackgroundResource(R.drawable.manual_setting_input_unselect_item);
                                    --mCurChildIndex;
                                    tv = (TextView) mCurRl
                                            .getChildAt(mCurChildIndex);
                                    tv.setBackgroundResource(R.drawable.manual_setting_num_bg);

                                }
                            } else {
                                if (mCurChildIndex < mChildEleNum - 1) {
                                    tv.setBackgroundResource(R.drawable.manual_setting_input_unselect_item);
                                    ++mCurChildIndex;
                                    tv = (TextView) mCurRl
                                            .getChildAt(mCurChildIndex);
                                    tv.setBackgroundResource(R.drawable.manual_setting_num_bg);
                                }
                            }
                        }

                        // Every key pressed in edit mode is consumed, so the D-pad cannot move
                        // focus away from the row until centre/enter ends editing.
                        isRusult = true;
                    }
                }
                return isRusult;
            }
        };

        // One listener serves all three rows and tells them apart by v.getId().
        rlQuickFreq.setOnKeyListener(keyListener);
        rlQuickSymbol.setOnKeyListener(keyListener);
        rlQuickMod.setOnKeyListener(keyListener);

        return rootView;
    }

    /**
     * Passes the current field values, which reflect edits only after updateDataFromUI has run.
     */
    public void startQuickSearch() {
        quickClickListener.startQuickSearchClicked(frequency,
                kbpsymbol, mQuickMod);
    }

    /**
     * Digits are folded most significant first: {4,9,8} gives 4, 49, 498; {6,8,7,5} gives 6875.
     * mQuickMod is already a whole value and is not touched.
     */
    public void updateDataFromUI() {
        frequency = 0;
        for (int i = 0; i < 3; ++i)
            frequency = frequency * 10 + mQuickFreq[i];
        kbpsymbol = 0;
        for (int i = 0; i < 4; ++i)
            kbpsymbol = kbpsymbol * 10 + mQuickSymbol[i];
    }

    /**
     * apply() writes asynchronously under the keys read in onCreateView.
     */
    private void storeSearchInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quick_search_freq", frequency);
        editor.putInt("quick_search_sym", kbpsymbol);
        editor.putInt("quick_search_qam", mQuickMod);
        editor.apply();
    }

    /**
     * Called by the host for key presses; returns 0 when back was handled here and 2 for any other
     * key, leaving that key to the caller.
     */
    public int onKeyDown(int keyCode, KeyEvent event) {
        int isResult = 0;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before any row has entered edit mode mChildEleNum is 0, so this loop touches no
            // view.
            for (int i = 1; i < mChildEleNum; ++i) {
                mCurRl.getChildAt(i).setBackgroundResource(
                        android.R.color.transparent);
            }
            mIsInput = false;
            // Back leaves edit mode without calling updateDataFromUI or storeSearchInfo, then asks
            // the activity to cancel the search.
            quickClickListener.cancelManualSearch();
        } else {
            isResult = 2;
        }
        return isResult;
    }
}
