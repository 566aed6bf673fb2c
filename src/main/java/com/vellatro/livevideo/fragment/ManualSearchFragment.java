/*
 * Lets the user enter one channel's tuning values with remote-control keys, retunes the device
 * when they change, and shows live signal strength and quality before starting a single-frequency
 * search. onCreateView loads the current frequency and the saved symbol rate, modulation and band
 * width into per-digit text views, then starts a SetTunerParam task. That task's onPostExecute
 * posts START_EXECUTE after one second, and the handler starts a new task that only rereads the
 * status, so polling repeats while isRunning is true. While a row is being edited its digits live
 * in arrays and are folded back into ints by updateDataFromUI when editing ends.
 */
package com.vellatro.livevideo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.dvb.ChannelParam;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SearchController;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.Bar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualSearchFragment extends BaseFragment {
    static final String TAG = ManualSearchFragment.class.getSimpleName();

    /**
     * Message code for the one-second signal poll; it is removed before leaving the screen so no
     * new poll task starts.
     */
    private static final int START_EXECUTE = 100;
    private Bar pgBarSignStrength; // 信号强度
    private Bar pgBarSignQuality; // 信号质量
    private RelativeLayout rManuallFreq, rlManualSymbol, rlManualMod, rlBandWidth;
    /**
     * True while a row is in edit mode; the key listener then consumes every key instead of
     * letting focus move.
     */
    private boolean mIsInput = false;

    /**
     * Frequency digits, most significant first; digit i is shown by child i+1 of the frequency
     * row.
     */
    private int[] mManualFreq = new int[6];
    private int[] mManualSymbol = new int[4];
    private int frequency = 0;
    private int kbpsymbol = 0;
    private int mManualMod = 0;
    private int bandWidth = 0;
    /**
     * Highlighted child in mCurRl while editing, kept between 1 and mChildEleNum-1.
     */
    private int mCurChildIndex;
    private int mChildEleNum;
    private RelativeLayout mCurRl;
    /**
     * Set in onResume and cleared in onPause and before leaving; polling continues only while it
     * is true.
     */
    private boolean isRunning = false;
    /** signal status from the tuner, a JSON array whose first object holds bLock, level and snr */
    private String signalGetStatus = null;
    /**
     * Latest tuner task; the handler starts a new poll only while this is non-null.
     */
    private SetTunerParam setTunerParam = null;
    /**
     * Task arguments: the first-time tag makes the task set the tuner before reading status, the
     * multiple tag only reads status.
     */
    private String FIRST_TIME_SET_TUNER = "first_time_set_tuner";
    private String MULTIPLE_SET_TUNER = "multiple_set_tuner";

    private Handler handler = null;

    @Override
    public void onAttach(Activity activity) {
        // Playback and the running service are stopped on attach; they come back only through
        // playLastService when Back is pressed with channels present.
        super.onAttach(activity);
        this.activity = activity;
        LogUtil.trace(TAG, "ServiceStop in manualsetting");
        ((ILiveVideo) activity).stopPlayer();
        adapter.ServiceStop();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so handleMessage runs there, which is where
        // AsyncTask.execute must be called.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case START_EXECUTE:
                        if (setTunerParam != null) {
                            // A new task is built each time because an AsyncTask instance can be
                            // executed only once.
                            setTunerParam = new SetTunerParam();
                            setTunerParam.execute(MULTIPLE_SET_TUNER);
                        }
                        break;
                    default:

                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_manual_search_setting, container,
                false);
        pgBarSignStrength = (Bar) v.findViewById(R.id.SignalStrengthBarView);
        pgBarSignQuality = (Bar) v.findViewById(R.id.SignalQualityBarView);

        rManuallFreq = (RelativeLayout) v.findViewById(R.id.rlFreq);
        rlManualSymbol = (RelativeLayout) v.findViewById(R.id.rlSymbol);
        rlManualMod = (RelativeLayout) v.findViewById(R.id.rlMod);
        rlBandWidth = (RelativeLayout) v.findViewById(R.id.rl_dtmb_band_width);
        Button btn = (Button) v.findViewById(R.id.searchManualButton);

        View line1 = v.findViewById(R.id.rlSymbolLine);
        View line2 = v.findViewById(R.id.rlModLine);
        View line3 = v.findViewById(R.id.v_dtmb_band_width_line);
        // for source type 0 show the band width row and hide the symbol rate and modulation rows
        if (AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
            if (rlBandWidth != null) {
                rlBandWidth.setVisibility(View.VISIBLE);
            }
            if (line3 != null) {
                line3.setVisibility(View.VISIBLE);
            }
            if (rlManualSymbol != null) {
                rlManualSymbol.setVisibility(View.GONE);
            }
            if (rlManualMod != null) {
                rlManualMod.setVisibility(View.GONE);
                // With the modulation row gone, pressing up from the search button must land on
                // the band width row instead.
                btn.setNextFocusUpId(R.id.rl_dtmb_band_width);
            }
            if (line1 != null) {
                line1.setVisibility(View.GONE);
            }
            if (line2 != null) {
                line2.setVisibility(View.GONE);
            }
        }

        rManuallFreq.setFocusable(true);
        rManuallFreq.requestFocus();
        rManuallFreq.requestFocusFromTouch();
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing isRunning stops a pending task's onPostExecute from scheduling another
                // poll.
                ManualSearchFragment.this.isRunning = false;
                FragmentUtil.popAllBackStack(activity.getFragmentManager());
                SearchProgressFragment searchProgressFragment =
                        (SearchProgressFragment) FragmentUtil.getSearchProgressFragment();
                // Built from the fields, which hold the values committed when edit mode last
                // ended, not digits still being edited.
                ChannelParam param = new ChannelParam();
                param.band = bandWidth;
                param.freq = frequency;
                param.mod = mManualMod;
                param.sym = kbpsymbol;
                SearchController.setSingleSearchParam(param);
                SearchController.setSearchType(SearchController.SEARCH_SINGLE);
                FragmentUtil.showFragment(activity, searchProgressFragment,
                        R.id.fl_livevideo_search_progress_container, true);
                LogUtil.trace(TAG, "frequency:" + frequency + "kbpsymbol:" + kbpsymbol + "mManualMod:"
                        + mManualMod);
                ILiveVideo liveVideo = (ILiveVideo) activity;
                handler.removeMessages(START_EXECUTE);
                liveVideo.stopPlayer();
                adapter.ServiceStop();
                LogUtil.trace(TAG, "SearchSingleFreq");

            }

        });

        // Frequency comes from the tuner; the others from preferences with defaults 6875, 64 and
        // 8. Negative frequency and symbol rate become 0 and negative modulation becomes 64; band
        // width is not clamped.
        frequency = adapter.GetCurrentFrequency();
        kbpsymbol = SPUtil.getInt("manual_search_sym", 6875);
        mManualMod = SPUtil.getInt("manual_search_qam", 64);
        bandWidth = SPUtil.getInt("manual_search_band", 8);
        frequency = frequency < 0 ? 0 : frequency;
        kbpsymbol = kbpsymbol < 0 ? 0 : kbpsymbol;
        mManualMod = mManualMod < 0 ? 64 : mManualMod;

        LogUtil.trace(TAG, "frequency:" + frequency + "kbpsymbol:" + kbpsymbol + "mManualMod:"
                + mManualMod + "bandWidth:" + bandWidth);

        // The frequency row shows six digits, so a value above 999999 keeps only its last six.
        initViewData(rManuallFreq, mManualFreq, frequency);
        initViewData(rlManualSymbol, mManualSymbol, kbpsymbol);
        ((TextView) rlBandWidth.getChildAt(1)).setText(Integer.toString(bandWidth));
        ((TextView) rlManualMod.getChildAt(1)).setText(Integer.toString(mManualMod) + "QAM");

        // Bars read zero until the first status arrives.
        setSignalProgress(0, 0);

        setTunerParam = new SetTunerParam();
        setTunerParam.execute(FIRST_TIME_SET_TUNER);
        View.OnKeyListener listener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Key releases are consumed so only key-down events drive editing.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                // Center or Enter on a row enters edit mode and highlights the first value child,
                // child 1, greying the rest.
                if ((!mIsInput) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mIsInput = true;

                    int id = v.getId();

                    // The row is fetched by id from the activity; mChildEleNum then bounds cursor
                    // movement and the highlight-clearing loops.
                    mCurRl = (RelativeLayout) getActivity().findViewById(id);
                    mChildEleNum = mCurRl.getChildCount();
                    mCurChildIndex = 1;

                    if (v.getId() == R.id.rlMod) {
                        mCurRl.getChildAt(1)
                                .setBackgroundResource(
                                        R.drawable.manual_setting_input_unselect_bg);
                    } else {
                        mCurRl.getChildAt(1).setBackgroundResource(
                                R.drawable.manual_setting_num_bg);
                    }

                    for (int i = 2; i < mChildEleNum; i++)
                        mCurRl.getChildAt(i).setBackgroundResource(
                                R.drawable.manual_setting_input_unselect_item);

                    return true;
                } else if (mIsInput) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_BACK
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        mIsInput = false;

                        for (int i = 1; i < mChildEleNum; i++) {
                            mCurRl.getChildAt(i).setBackgroundResource(
                                    android.R.color.transparent);
                        }

                        // 跟新数据
                        updateDataFromUI();

                        // New values are compared with the stored ones; 498 is the frequency
                        // default used only when none has been stored.
                        int freq = SPUtil.getInt("manual_search_freq", 498);
                        int kbps = SPUtil.getInt("manual_search_sym", 6875);
                        int mod = SPUtil.getInt("manual_search_qam", 64);
                        int band = SPUtil.getInt("manual_search_band", 8);
                        LogUtil.debug(TAG, "freq:" + freq + "kbps:" + kbps + "mod:" + mod);
                        LogUtil.debug(TAG, "frequency:" + frequency + "kbpsymbol:" + kbpsymbol
                                + "mManualMod:" + mManualMod);
                        LogUtil.debug(TAG, "band:" + band + "bandWidth:" + bandWidth);
                        // Only a change is saved and retuned; for example, editing the frequency
                        // from 498 to 506 stores it and runs a first-time task.
                        if (freq != frequency || kbps != kbpsymbol || mod != mManualMod
                                || band != bandWidth) {
                            // parameters changed: store them and retune
                            storeSearchInfo();
                            setTunerParam = new SetTunerParam();
                            setTunerParam.execute(FIRST_TIME_SET_TUNER);
                        }
                    }

                    // Left and right move the highlight between children 1 and mChildEleNum-1 and
                    // stop at either end.
                    if (((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mCurChildIndex > 1) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mCurChildIndex < mChildEleNum - 1))) {
                        mCurRl.getChildAt(mCurChildIndex)
                                .setBackgroundResource(R.drawable.manual_setting_input_unselect_item);
                        mCurChildIndex = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? mCurChildIndex - 1
                                : mCurChildIndex + 1);

                        mCurRl.getChildAt(mCurChildIndex)
                                .setBackgroundResource(R.drawable.manual_setting_num_bg);
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        TextView tv = (TextView) mCurRl.getChildAt(mCurChildIndex);

                        if (v.getId() == R.id.rlMod) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                // Up doubles and down halves the modulation, cycling 16, 32, 64,
                                // 128, 256; 256 doubled is 512, which wraps to 16, and 16 halved
                                // is 8, which wraps to 256.
                                mManualMod = mManualMod << 1;
                            } else {
                                mManualMod = mManualMod >> 1;
                            }
                            if (mManualMod > 256) {
                                mManualMod = 16;
                            } else if (mManualMod < 16) {
                                mManualMod = 256;
                            }
                            tv.setText(mManualMod + "QAM");
                        } else if (v.getId() == R.id.rl_dtmb_band_width) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                // Band width cycles through 6, 7 and 8, wrapping at both ends.
                                bandWidth++;
                                bandWidth = bandWidth > 8 ? 6 : bandWidth;
                            } else {
                                bandWidth--;
                                bandWidth = bandWidth < 6 ? 8 : bandWidth;
                            }
                            tv.setText(bandWidth + "");
                        } else {
                            if (v.getId() == R.id.rlFreq) {
                                // The highlighted child index maps to digit index
                                // mCurChildIndex-1.
                                changeDataByKey(mManualFreq, mCurChildIndex, keyCode);
                                tv.setText(Integer.toString(mManualFreq[mCurChildIndex - 1]));
                            } else if (v.getId() == R.id.rlSymbol) {
                                changeDataByKey(mManualSymbol, mCurChildIndex, keyCode);
                                tv.setText(Integer.toString(mManualSymbol[mCurChildIndex - 1]));
                            }

                        }

                    }

                    return true;
                }
                // Outside edit mode, keys other than Center or Enter fall through so normal focus
                // navigation works.
                return false;
            }
        };
        rManuallFreq.setOnKeyListener(listener);
        rlManualSymbol.setOnKeyListener(listener);
        rlManualMod.setOnKeyListener(listener);
        rlBandWidth.setOnKeyListener(listener);
        return v;
    }

    /**
     * Splits value into decimal digits from the rightmost child leftward, skipping child 0; 498 on
     * the six-digit frequency row gives 0,0,0,4,9,8. The row must have no more than
     * tempArray.length+1 children.
     */
    private void initViewData(RelativeLayout view, int[] tempArray, int value) {
        TextView tv = null;
        for (int i = view.getChildCount() - 1; i > 0; i--) {
            tv = (TextView) view.getChildAt(i);
            tempArray[i - 1] = (value % 10);
            tv.setText(String.valueOf(tempArray[i - 1]));
            value /= 10;
        }
    }

    /**
     * Up adds one to the digit and any other key subtracts one, wrapping 9 to 0 and 0 to 9.
     */
    private void changeDataByKey(int[] tempArray, int index, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            tempArray[index - 1] += 1;
        } else {
            tempArray[index - 1] -= 1;
        }

        if (tempArray[index - 1] > 9)
            tempArray[index - 1] = 0;
        else if (tempArray[index - 1] < 0)
            tempArray[index - 1] = 9;
    }

    @Override
    public void onResume() {
        this.isRunning = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        this.isRunning = false;
        super.onPause();
    }

    /**
     * Folds the digit arrays back into ints, most significant first: frequency digits 0,0,0,4,9,8
     * give 498 and symbol digits 6,8,7,5 give 6875.
     */
    public void updateDataFromUI() {
        // read data
        frequency = 0;
        for (int i = 0; i < mManualFreq.length; i++) {
            frequency = mManualFreq[i] + 10 * frequency;
        }

        kbpsymbol = 0;
        for (int i = 0; i < 4; i++) {
            kbpsymbol = mManualSymbol[i] + 10 * kbpsymbol;
        }
    }

    /**
     * Back cancels the tuner task, leaves edit mode and stops polling before popping this
     * fragment; returns 1 for Back and 2 for any other key.
     */
    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (setTunerParam != null) {
                setTunerParam.cancel(true);
            }

            // If no row has entered edit mode, mChildEleNum is still 0 and this loop does nothing.
            for (int i = 1; i < mChildEleNum; i++)
                mCurRl.getChildAt(i).setBackgroundResource(
                        android.R.color.transparent);
            mIsInput = false;
            isRunning = false;
            ILiveVideo liveVideo = (ILiveVideo) activity;
            // With channels stored, playback resumes on the last service; otherwise a no-channel
            // tip is shown.
            if(ChannelHelper.getInstance().getSize()>0){
                liveVideo.hideSmallTip();
                LogUtil.trace(TAG, "playLastProgram in manualsetting");
                handler.removeMessages(START_EXECUTE);
                adapter.playLastService();
            }else{
                liveVideo.showSmallTip(R.string.tips_no_channel_msg);
            }
            FragmentUtil.popBackStack(activity.getFragmentManager());
            return 1;
        }
        return 2;
    }

    /**
     * @Description：设置搜索进度，信号条进度。
     */
    public void setSignalProgress(int sigstrength_num, int sigquality_num) {
        // The bars exist only after onCreateView, so calls before that do nothing.
        if (pgBarSignStrength == null || pgBarSignQuality == null) {
            return;
        }
        pgBarSignStrength.setSignalRoundProgress(sigstrength_num);
        pgBarSignQuality.setSignalRoundProgress(sigquality_num);
    }

    /**
     * Saves all four values; apply writes them in the background, so the key listener's next
     * comparison reads the values just put.
     */
    private void storeSearchInfo() {
        SharedPreferences.Editor editor = SPUtil.getEditor();
        editor.putInt("manual_search_freq", frequency);
        editor.putInt("manual_search_sym", kbpsymbol);
        editor.putInt("manual_search_qam", mManualMod);
        editor.putInt("manual_search_band", bandWidth);
        editor.apply();
    }

    /**
     * Turns signalGetStatus into "level#snr", or null when the status is empty or fails to parse.
     */
    private String updateSignal() {
        int levelInt = 0;
        int snrInt = 0;
        String temp = null;
        if (StrUtil.isNullOrEmpty(signalGetStatus)) {
            LogUtil.trace(TAG, "signalGetStatus is null!");
            return temp;
        }
        try {
            JSONObject jsonObject = new JSONArray(signalGetStatus).getJSONObject(0);
            int bLockInt = jsonObject.getInt("bLock");
            levelInt = jsonObject.getInt("level");
            snrInt = jsonObject.getInt("snr");

            // An unlocked signal shows zero on both bars whatever level and snr report.
            if (bLockInt == 0) {
                levelInt = 0;
                snrInt = 0;
            } else {
                // Both values are clamped to 0..100; level 130 with snr 45 gives "100#45".
                levelInt = levelInt > 100 ? 100 : levelInt;
                snrInt = snrInt > 100 ? 100 : snrInt;
                levelInt = levelInt < 0 ? 0 : levelInt;
                snrInt = snrInt < 0 ? 0 : snrInt;
                LogUtil.debug("LOGTAG", "levelInt:" + levelInt + "snrInt:" + snrInt);
            }

            temp = levelInt + "#" + snrInt;
        } catch (JSONException e) {
            LogUtil.trace(TAG, "updateSignal" + " JSONException!");
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Runs the tuner calls off the main thread; doInBackground sets or reads the tuner, then
     * onPostExecute updates the bars on the main thread and schedules the next poll.
     */
    private class SetTunerParam extends AsyncTask<String, Integer, String> {

        /**
         * Written in doInBackground and read in onPostExecute; stays null when polling has stopped
         * or the status could not be parsed.
         */
        private String strSign = null;

        public SetTunerParam() {

            LogUtil.trace(TAG, "in SetTunerParam1 construct!");
        }

        @Override
        protected String doInBackground(String... params) {
            LogUtil.trace(TAG, "params[0]" + params[0]);

            if (isCancelled()) {
                LogUtil.debug(TAG, "SetTunerParam is cancelled");
            } else {
                // Only the first-time tag clears the old status and sends the new frequency,
                // symbol rate, modulation and band width to the tuner.
                if (params[0] == FIRST_TIME_SET_TUNER) {
                    signalGetStatus = null;
                    LogUtil.trace(TAG, "frequency:" + frequency + "-kbpsymbol:" + kbpsymbol
                            + "-mManualMod:" + mManualMod);

                    adapter.SetDvbTuner(frequency, kbpsymbol, mManualMod, bandWidth);
                    // Waits one second after tuning before reading status.
                    SystemClock.sleep(1000);
                }
                signalGetStatus = adapter.SignalGetStatus();

                if (isRunning) {
                    strSign = updateSignal();
                }

                LogUtil.debug(TAG, "isRunning:" + isRunning + "strSign:" + strSign
                        + "signalGetStatus:" + signalGetStatus);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.trace(TAG, "in SetTunerParam onPostExecute!");
            super.onPostExecute(result);

            // Both branches schedule another poll in one second; an unreadable status shows zero
            // bars instead.
            if (isRunning) {
                if (strSign == null) {
                    setSignalProgress(0, 0);
                    handler.sendEmptyMessageDelayed(START_EXECUTE, 1000L);
                } else {

                    // Splits "level#snr" as built by updateSignal, which always contains both
                    // parts.
                    String[] signInfoStr = strSign.split("#");

                    setSignalProgress(StrUtil.parseInt(signInfoStr[0]),
                            StrUtil.parseInt(signInfoStr[1]));

                    handler.sendEmptyMessageDelayed(START_EXECUTE, 1000L);
                }

            }
        }

    }

}
