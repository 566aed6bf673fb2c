/*
 * Shows a non-cancelable dialog that polls the CamUsb smart card state and acts on the result.
 * onCreateView draws the first state and posts a poll after 3 s. handleMessage rereads the state
 * through updateSmartCardStatus and reposts itself every second while the card is still being
 * detected or missing, until detectTimes runs out. notifySmartCardStatusChanged restarts or stops
 * that poll chain from outside, and onStop and onStart pause and resume it through detectPaused.
 * Once the card installs OK, the dialog opens the smart filter prompt when channels exist, and
 * otherwise starts the live video activity.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.utils.LogUtil;

public class SmartCardDetectDialog extends BaseDialogFragment implements View.OnClickListener, Handler.Callback {
	private static final String TAG = SmartCardDetectDialog.class.getSimpleName();
	private final int SMARTCARD_IS_DETECTING = 100;
	private final int SMARTCARD_NOT_FOUND = 101;		//智能卡不存在，或者未插入
	private final int SMARTCARD_INVALID = 102;			//智能卡存在，但是无效
	private final int SMARTCARD_INSTALL_WRONG = 103;	//智能卡检测错误
	private final int SMARTCARD_INSTALL_OK = 104;		//智能卡有效，检测成功
	/**
	 * Counts poll rounds, not seconds: the first poll runs 3 s after onCreateView and the rest
	 * follow 1 s apart, so the tenth and last poll comes about 12 s in.
	 */
	private final int DETECT_TIME_OUT_COUNT = 10;		//10秒钟超时
	private final int MSG_DETECT_SMART_CARD = 1;		//启动智能卡检测命令
	private final int MSG_UPDATE_DIALOG_VIEW = 2;		//更新智能卡检测样式
	
	//Views
	private Button detectButton;
	private Button startPlayButton;
	private FrameLayout dialogBackLayout;	//dialog背景
	private TextView titleTextView;			//提示文本

	private Activity activity;
	private Handler msgHandler; 
	private int detectTimes = DETECT_TIME_OUT_COUNT; //当前剩余检测次数
	/**
	 * Stays -1 until initDialogView reads the card; updateViewStatus does nothing for values
	 * outside the five states.
	 */
	private int smartCardStatus = -1;
	private boolean detectPaused = false;	//onStop时是否有待执行的检测
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The handler is bound to the looper of the thread that attaches the fragment, so every
		// poll and view update runs there.
		msgHandler = new Handler(this);
		CamUsb.setDetachTimeOut(8000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreate start>>>");
		super.onCreate(savedInstanceState);
		setCancelable(false);
		LogUtil.trace(TAG,"onCreate end<<<");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.trace(TAG,"onCreateView start>>>");
		View view = inflater.inflate(R.layout.dialog_smartcard_base, container,false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.start_dialog_back_black));
		dialogBackLayout = (FrameLayout) view.findViewById(R.id.smartcard_not_plugin_framelayout);
		detectButton = (Button) view.findViewById(R.id.dialog_button_detect);
		startPlayButton = (Button) view.findViewById(R.id.dialog_button_live);
		detectButton.setOnClickListener(this);
		startPlayButton.setOnClickListener(this);
		titleTextView = (TextView)view.findViewById(R.id.old_hardware_not_plugin_title);
		initDialogView();
		detectTimes = DETECT_TIME_OUT_COUNT;
		// The first poll waits 3 s, and the counter is reset here so that a recreated view gets a
		// full set of rounds.
		msgHandler.sendEmptyMessageDelayed(MSG_DETECT_SMART_CARD, 3000);
		LogUtil.trace(TAG,"onCreateView end<<<");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes the poll chain that onStop interrupted.
		if(detectPaused) {
			detectPaused = false;
			CamUsb.setDetachTimeOut(8000);
			msgHandler.sendEmptyMessage(MSG_DETECT_SMART_CARD);
		}
	}

	@Override
	public void onStop() {
		// Stops any pending poll so no detection result acts on a stopped fragment. onStart
		// resumes it.
		detectPaused = detectPaused || msgHandler.hasMessages(MSG_DETECT_SMART_CARD);
		msgHandler.removeCallbacksAndMessages(null);
		// onStart, the detect button and notifySmartCardStatusChanged each set it back to 8000.
		CamUsb.setDetachTimeOut(0);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.dialog_button_detect:
			LogUtil.trace(TAG,"start to detect");
			// Marking the state as detecting first takes focus away from both buttons while the
			// retry runs.
			smartCardStatus = SMARTCARD_IS_DETECTING;
			updateViewStatus();
			detectTimes = DETECT_TIME_OUT_COUNT;
			// The immediate poll starts a fresh chain of ten rounds; handleMessage drops any older
			// queued poll.
			msgHandler.sendEmptyMessage(MSG_DETECT_SMART_CARD);
			if(!CamUsb.isDTCheck()) {
				//检测没有结果时，重置CamUsb后再次检测
				CamUsb.setThreadDelayTimes(3);
				CamUsb.setResetStatus(CamUsb.RESETTING);
				CamUsb.setDetachTimeOut(8000);
				CamUsb.resetCamUsb();
			}
			break;

		case R.id.dialog_button_live:
			// Leaves without waiting for the card: every dialog and back-stack entry is cleared
			// before live video starts, and only a LauncherActivity host is finished.
			DialogFragmentUtil.dismissAllDialogFragment();
			FragmentUtil.popAllBackStack(activity.getFragmentManager());
			LiveVideoApplication.getInstance().startLiveVideoActivity();
			if (activity instanceof LauncherActivity) {
				activity.finish();
			}
			break;
		default:
			break;
		}
	}

	private void initDialogView() {
		int dongleType = CamUsb.getDeviceModel();
		setDialogBackground(dongleType);
		updateSmartCardStatus();
		updateViewStatus();
	}

	/**对话框背景**/
	private void setDialogBackground(int dongleType) {
		LogUtil.debug(TAG,"setDialogBackground~~~dongleType="+dongleType);
		// Models other than the three listed keep the layout's own background.
		switch(dongleType) {
			case CamUsb.MODEL_OLD:
				dialogBackLayout.setBackgroundResource(R.drawable.smartcardoldhardware);
				break;
			case CamUsb.MODEL_SC01:
				dialogBackLayout.setBackgroundResource(R.drawable.smartcardtipssc01);
				break;
			case CamUsb.MODEL_86BOX01:
				dialogBackLayout.setBackgroundResource(R.drawable.smartcardtips86box01);
				break;
			default:
				break;
		}
	}

	/**接收智能卡状态改变信息**/
	public void notifySmartCardStatusChanged(int status) {
		LogUtil.debug(TAG,"notifySmartCardStatusChanged~~~"+"status="+status);
		CamUsb.setDetachTimeOut(8000);
		// Status 1 restarts detection with a full counter, with the first poll after 5 s. Any
		// other value cancels every queued message, so polling stops and the not-found view is
		// shown. View updates go through msgHandler instead of being drawn directly here.
		if(status==1) {
			smartCardStatus = SMARTCARD_IS_DETECTING;
			detectTimes = DETECT_TIME_OUT_COUNT;
			msgHandler.sendEmptyMessage(MSG_UPDATE_DIALOG_VIEW);
			msgHandler.sendEmptyMessageDelayed(MSG_DETECT_SMART_CARD, 5000);
		} else {
			smartCardStatus = SMARTCARD_NOT_FOUND;
			msgHandler.removeCallbacksAndMessages(null);
			msgHandler.sendEmptyMessage(MSG_UPDATE_DIALOG_VIEW);
		}
	}

	/**更新界面样式和提示信息**/
	private void updateViewStatus() {
		LogUtil.debug(TAG,"updateViewStatus~~~"+"smartCardStatus="+smartCardStatus);
		// Focus is first restored on visible buttons, so leaving the detecting state makes them
		// selectable again.
		if(detectButton.getVisibility() == View.VISIBLE) {
			detectButton.setFocusable(true);
		}
		if(startPlayButton.getVisibility() == View.VISIBLE) {
			startPlayButton.setFocusable(true);
		}
		// A missing card shows both buttons with focus on retry; an invalid or wrongly installed
		// card hides retry and focuses live playback. INSTALL_OK and unknown values leave the view
		// unchanged.
		switch(smartCardStatus) {
		case SMARTCARD_IS_DETECTING:		//正在检测
			if(detectButton.getVisibility() == View.VISIBLE) {
				detectButton.setFocusable(false);
			}
			if(startPlayButton.getVisibility() == View.VISIBLE) {
				startPlayButton.setFocusable(false);
			}
			titleTextView.setText(R.string.detecting_smartcard_title);
			break;
		case SMARTCARD_NOT_FOUND:			//未插入智能卡
			detectButton.setVisibility(View.VISIBLE);
			startPlayButton.setVisibility(View.VISIBLE);
			detectButton.requestFocus();
			titleTextView.setText(getString(R.string.unintrusive_smartcard_title));
			break;
		case SMARTCARD_INVALID:				//智能卡无效
			detectButton.setVisibility(View.GONE);
			startPlayButton.setVisibility(View.VISIBLE);
			startPlayButton.requestFocus();
			titleTextView.setText(getString(R.string.unrecognize_smartcard_title));
			break;
		case SMARTCARD_INSTALL_WRONG:		//智能卡插入错误
			detectButton.setVisibility(View.GONE);
			startPlayButton.setVisibility(View.VISIBLE);
			startPlayButton.requestFocus();
			titleTextView.setText(getString(R.string.pluginerror_smartcard_title));
			break;
		case SMARTCARD_INSTALL_OK:			//智能卡检测成功
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_DETECT_SMART_CARD:
				LogUtil.debug(TAG,"MSG_DETECT_SMART_CARD~~~"+"smartCardStatus="+smartCardStatus);
				// Clears any other queued poll so that only one chain runs, for example when the
				// detect button fires while a delayed poll is still pending.
				msgHandler.removeMessages(MSG_DETECT_SMART_CARD);
				updateSmartCardStatus();
				// Example: a detecting or missing card on rounds one to nine reposts the poll; on
				// the tenth, detectTimes hits 0 and the view switches to not found. The view is
				// not redrawn while rounds remain.
				if(smartCardStatus == SMARTCARD_IS_DETECTING ||
				   smartCardStatus == SMARTCARD_NOT_FOUND) {
					//检测超时处理
					if(--detectTimes>0) {
						msgHandler.sendEmptyMessageDelayed(MSG_DETECT_SMART_CARD, 1000);
					} else {
						smartCardStatus = SMARTCARD_NOT_FOUND;
						updateViewStatus();
					}
					break;
				}else if(smartCardStatus == SMARTCARD_INSTALL_OK) {
					if(ChannelHelper.getInstance().getSize() > 0) {
						DialogFragmentUtil.dismissAllDialogFragment();
						showSmartFilterNotifyDialog();
					} else {
						DialogFragmentUtil.dismissAllDialogFragment();
						LiveVideoApplication.getInstance().startLiveVideoActivity();
						if (activity instanceof LauncherActivity) {
							activity.finish();
						}
					}
					break;
				} 
				// Only invalid or wrongly installed cards reach here; the chain ends and the error
				// view is shown.
				updateViewStatus();
				break;
			case MSG_UPDATE_DIALOG_VIEW:
				updateViewStatus();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Checks run in priority order. A good install wins; an available check result is then split
	 * into wrong, invalid, not installed or still detecting. Without a result, a reported missing
	 * card counts as not found, and anything else means detection is still running.
	 */
	private void updateSmartCardStatus() {
		if(CamUsb.isSmartCardInstallOk()) {
			smartCardStatus = SMARTCARD_INSTALL_OK;
		} else if(CamUsb.isDTCheck()) {			/**智能卡检测有结果返回**/
			if(CamUsb.isSmartCardInstallWrong()) {
				smartCardStatus = SMARTCARD_INSTALL_WRONG;
			} else if(CamUsb.isSmartCardInvalid()) {
				smartCardStatus = SMARTCARD_INVALID;
			} else if(CamUsb.isSmartCardNotInstalled()) {
				smartCardStatus = SMARTCARD_NOT_FOUND;
			} else  {
				smartCardStatus = SMARTCARD_IS_DETECTING;
			}
		} else if(CamUsb.isNoSmartCard()) {
			smartCardStatus = SMARTCARD_NOT_FOUND;
		} else {
			smartCardStatus = SMARTCARD_IS_DETECTING;
		}
	}

	private void showSmartFilterNotifyDialog() {
		LogUtil.debug(TAG,"showSmartFilterNotifyDialog is in");
		//显示智能搜索提示框
		SmartFilterNotifyDialog smartFilterNotifyDialog = new SmartFilterNotifyDialog();
		smartFilterNotifyDialog.show(activity.getFragmentManager(), "smart_filter_notify");
	}
}
