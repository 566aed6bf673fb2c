/*
 * Runs the smart channel filter behind a round progress bar. An AsyncTask loads every stored
 * channel, asks DVBAdapter whether each non-IP channel can be descrambled, splits the channels
 * into visible and hidden lists, then renumbers and saves them. Progress flows through
 * onProgressUpdate into setSmartFilterProgress. Reaching 100 posts a message that shows the hidden
 * count and, 1.5 s later, another that leaves through onFilterFinish. hiddenProgram is written on
 * the background thread and read on the main thread after the last progress update; canceling
 * stops the task, drops queued messages and reopens the filter prompt.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SearchController;
import com.vellatro.livevideo.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SmartFilterProgressDialog extends BaseDialogFragment implements Handler.Callback {
	private static final String TAG = SmartFilterProgressDialog.class.getSimpleName();
	private static final int MSG_FILTER_FINISH = 1;
	private static final int MSG_SET_HIDDEN_PROGRAM_TEXT = 2;
	//views
	private TextView progressMsgTextViewLabel1;
	private TextView progressMsgTextViewLabel2;
	private RoundProgressBar roundProgressBar;

	//Fields
	private Activity activity;
	private SmartFilterTask smartFilterTask;
	private DVBAdapter dvbAdapter;
	private Handler msgHandler;
	/**
	 * Count of channels put in the hidden list, shown once progress reaches 100.
	 */
	private int hiddenProgram = 0;

	public SmartFilterProgressDialog() {
		dvbAdapter = DVBAdapter.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.trace(TAG,"onAttach~~~");
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreate~~~");
		super.onCreate(savedInstanceState);
		msgHandler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreateView~~~");
		View view = inflater.inflate(R.layout.dialog_smart_filter_progress_for_channel_edit, container, false);
		int color = getResources().getColor(R.color.start_dialog_back_black);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getDecorView().setBackgroundColor(color);
		progressMsgTextViewLabel1 = (TextView) view.findViewById(R.id.smart_filter_progress_label1);
		progressMsgTextViewLabel2 = (TextView) view.findViewById(R.id.smart_filter_progress_label2);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.smart_filter_progress_bar);
		smartFilterTask = new SmartFilterTask();
		// The task starts as soon as the view is created; doInBackground does not read the
		// parameter.
		smartFilterTask.execute("FilterTask");
		return view;
	}

	public void setSmartFilterProgress(int pos) {
		LogUtil.debug(TAG, "setSmartFilterProgress:" + pos);
		roundProgressBar.setProgress(pos);
		updateProgressMsg(pos);
		// Only the task's final 101 update maps to 100, so the hidden count and finish step run
		// once, after saving.
		if(pos == 100) {
			msgHandler.sendEmptyMessage(MSG_SET_HIDDEN_PROGRAM_TEXT);
		}
	}

	private void updateProgressMsg(int pos) {
		// Example: 85 shows msg4, anything from 100 up shows msg6, and negative values fall under
		// msg3.
		if(pos < 80) {
			progressMsgTextViewLabel1.setText(getString(R.string.smartfilter_round_progress_msg3));
		} else if (pos >= 80 && pos < 90) {
			progressMsgTextViewLabel1.setText(getString(R.string.smartfilter_round_progress_msg4));
		} else if (pos >= 90 && pos < 100){
			progressMsgTextViewLabel1.setText(getString(R.string.smartfilter_round_progress_msg5));
		} else {
			progressMsgTextViewLabel1.setText(getString(R.string.smartfilter_round_progress_msg6));
		}
	}

	private void onFilterFinish() {
		LogUtil.debug(TAG,"onFilterFinish~~~");
		// Launcher and ordinary live-video runs reload the channel list and restart live video; a
		// channel-settings run only reclassifies the settings fragment's channels. Other hosts
		// only lose their dialogs.
		DialogFragmentUtil.dismissAllDialogFragment();
		if(activity instanceof LauncherActivity) {
			ChannelHelper.getInstance().resetAndload();
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			LiveVideoApplication.getInstance().startLiveVideoActivity();
			activity.finish();
		} else if(activity instanceof LiveVideoActivity) {
			if(SearchController.isFromChannelSettings()) {
				ChannelSettingFragment fragment = (ChannelSettingFragment) FragmentUtil.getChannelSettingsFragment();
				fragment.classifyChannels();
			} else {
				ChannelHelper.getInstance().resetAndload();
				FragmentUtil.popAllBackStack(activity.getFragmentManager());
				LiveVideoApplication.getInstance().startLiveVideoActivity();
			}
		}
	}

	private void setHiddenProgramText() {
		String hiddenProgramText = String.format(getString(R.string.smartfilter_round_progress_msg8), hiddenProgram);
		progressMsgTextViewLabel2.setText(hiddenProgramText);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtil.trace(TAG,"onCancel~~~");
		smartFilterTask.cancel(true);
		// Clearing messages keeps a pending finish step from running after the prompt reappears.
		msgHandler.removeCallbacksAndMessages(null);
		showSmartFilterNotifyDialog();
		super.onCancel(dialog);
	}

	@Override
	public void onStop() {
		// The DVB service is stopped on every stop, not only after a completed filter.
		dvbAdapter.ServiceStop();
		super.onStop();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_FILTER_FINISH:
			onFilterFinish();
			break;
		case MSG_SET_HIDDEN_PROGRAM_TEXT:
			setHiddenProgramText();
			// The 1.5 s delay keeps the hidden count on screen before the dialog closes.
			msgHandler.sendEmptyMessageDelayed(MSG_FILTER_FINISH, 1500);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
		public void onDismiss(DialogInterface dialog) {
			LogUtil.trace(TAG,"onDismiss~~~");
			// cancel(true) is also issued on dismiss; the loop checks isCancelled for each channel
			// and then skips saving.
			smartFilterTask.cancel(true);
			super.onDismiss(dialog);
		}

	/**智能搜索task**/
	private class SmartFilterTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			LogUtil.debug(TAG,"doInBackground is in");
			List<HyChannel> channelList = HyChannelDAO.getInstance().loadAll();
			List<HyChannel> authList = new ArrayList<HyChannel>();
			List<HyChannel> unauthList = new ArrayList<HyChannel>();
			int size = channelList.size();
			LogUtil.debug(TAG,"channelList:" + size);
			// With no channels it publishes 0, shown as -1, and returns without saving; no finish
			// message follows.
			if(size < 1) {
				publishProgress(0);
				return null;
			}

			for (int i = 0; i < size; i++) {
				if (isCancelled()) {
					LogUtil.debug(TAG, "isCancelled!");
					break;
				}

				HyChannel hc = channelList.get(i);
				LogUtil.debug(TAG, "channel is : " + hc);
				// IP channels always count as visible; other channels count as visible only when
				// the adapter returns 1 for index+1.
				if (hc.type == HyChannel.Type.IP || dvbAdapter.ServiceDescrambleCheckByIndex(hc.index+1) == 1) {
					//Normal Channel
					LogUtil.debug(TAG, "channel can be descrambled");
					authList.add(hc);
				}else{
					//Hidden Channel
					LogUtil.debug(TAG, "Channel is encrypt");
					unauthList.add(hc);
					hiddenProgram++;
				}

				// Example with 4 channels: progress 0, 25, 50 and 75, shown as -1, 24, 49 and 74.
				int m = (i *100) / size;
				publishProgress(m);

			}

			if (!isCancelled()) {
				LogUtil.debug(TAG, "doInBackground is cancelled");
				SPUtil.putInt("channel_curr_index", 0);
				dvbAdapter.ServiceStop();
				saveSmartList(authList, unauthList);
				// 101 becomes 100 after onProgressUpdate subtracts one, which starts the finish
				// sequence.
				publishProgress(101);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			LogUtil.debug(TAG,"onProgressUpdate is in:" + values[0]);
			for (int i = 0; i < values.length; i++) {
				LogUtil.debug(TAG,"value:" + values[i]);
			}
			// Only the first value is used.
			setSmartFilterProgress(values[0] - 1);
			super.onProgressUpdate(values);
		}

		private void saveSmartList(List<HyChannel> authList, List<HyChannel> unauthList) {
			// Descramblable channels go first, and each list is numbered on its own. With 3
			// visible and 2 hidden channels, the numbers are 1, 2, 3 and then 1, 2, and newIndex
			// restarts at 0. The saved list type is then set to the smart type.
			int totalSize = authList.size() + unauthList.size();
			List<HyChannel> tempList = new ArrayList<HyChannel>(totalSize);
			for (int i = 0; i < authList.size(); i++) {
				HyChannel hc = authList.get(i);
				hc.channelNumber = i + 1;
				hc.newIndex = i;
				hc.hideFlag = 0;
				hc.authFlag = 1;	//可解扰
				tempList.add(hc);
			}
			for (int i = 0; i< unauthList.size(); i++) {
				HyChannel hc = unauthList.get(i);
				hc.channelNumber = i + 1;
				hc.newIndex = i;
				hc.hideFlag = 1;
				hc.authFlag = 0;	//不可解扰
				tempList.add(hc);
			}
			HyChannelDAO.getInstance().saveListToDB(tempList);
			ChannelUtil.saveChannelListType(Tables.Defines.SMART_TYPE);
		}

	}

	private void showSmartFilterNotifyDialog() {
		LogUtil.debug(TAG,"showSmartFilterNotifyDialog is in");
		//显示智能搜索提示框
		SmartFilterNotifyDialog smartFilterNotifyDialog = new SmartFilterNotifyDialog();
		smartFilterNotifyDialog.show(activity.getFragmentManager(), "smart_filter_notify");
	}
}
