/*
 * Handles program-reminder, text-reminder and boot-completed broadcasts. A program reminder
 * updates its schedule entry by event ID and decides whether a prompt is needed. If so, it shows a
 * system-alert TimerDialog that counts down for the program's length and offers to switch to the
 * booked channel. A text reminder shows the given text with a single button, and boot completion
 * calls ScheduleUtil.resetSchedule. The dialog is an inner class that reads the receiver's
 * liveAppInfo and timerDialog fields, so onReceive must set them before the dialog is shown.
 */
package com.vellatro.tools.html5.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.BaseActivity;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.utils.ScheduleUtil;

/**
 * 收听节目预定、消息预定及开机广播
 *
 */
@SuppressLint("SimpleDateFormat")
public class SmitTimerBroadcastReceiver extends BroadcastReceiver {
    /**
     * 节目预定广播
     */
    public static final String ACTION_SMIT_PROGRAM_SCHEDULE_TIMER = "smit.intent.action.PROGRAM_SCHEDULE_TIMER";
    /**
     * 消息预定广播
     */
    public static final String ACTION_SMIT_TEXT_SCHEDULE_TIMER = "smit.intent.action.TEXT_SCHEDULE_TIMER";
    /**
     * 节目预定弹出框显示时间
     */
    public static final long SMIT_PROGRAM_SCHEDULE_SHOW_TIME = 30000L;
    /**
     * 跟踪和预定到时间提前时间
     */
    public static final long TIMER_ADVANCE = 500L;
    /**
     * 调试标志
     */
    private static final String TAG = SmitTimerBroadcastReceiver.class.getSimpleName();

    /**
     * This field is replaced on each program or text broadcast, and the dialog's cancelTimer
     * cancels whatever dialog it holds, which is the dialog this receiver instance created last.
     */
    private TimerDialog timerDialog = null;
    private LiveAppInfo liveAppInfo = null;
    private ScheduleUtil scheduleUtil = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both helpers are rebuilt from the incoming context on every broadcast.
        liveAppInfo = new LiveAppInfo(context);
        scheduleUtil = new ScheduleUtil(context);

        LogUtil.debug("SmitTimerBroadcastReceiver", "action = " + action);

        // 节目预定提示框
        if (ACTION_SMIT_PROGRAM_SCHEDULE_TIMER.equals(intent.getAction())) {
            // 正在播放的频道名称
            String channleName = liveAppInfo.getCurChannelInfo().getServiceName();
            // 预定频道名称
            String cn = intent.getStringExtra("cn");
            // 预定节目名称
            String pro = intent.getStringExtra("pro");
            // 开始时间
            String ts = intent.getStringExtra("time");
            // 结束时间
            String te = intent.getStringExtra("te");
            // 事件ID
            String eventId = intent.getStringExtra("eventId");

            ChannelInfo channelInfo1 = new ChannelInfo();
            channelInfo1.setServiceName(channleName);
            ChannelInfo channelInfo2 = new ChannelInfo();
            channelInfo2.setServiceName(cn);

            String tempCn1 = liveAppInfo.getChannelStandardName(channelInfo1);
            String tempCn2 = liveAppInfo.getChannelStandardName(channelInfo2);

            // The entry is updated before any decision, so the update happens even when no prompt
            // is shown.
            scheduleUtil.updateScheduleByEventId(eventId);
            // With no live activity the prompt is still shown; this branch only logs. Inside the
            // app, the prompt is skipped when the channel list is empty, when the booked name is
            // missing, or when the current and booked channels map to the same standard name.
            if (BaseActivity.activityList.size() < 1) {
                LogUtil.debug(TAG, "不在应用内，弹出预定提示框，频道名称：" + tempCn2);
            } else if (liveAppInfo.getChannelList().size() == 0 || "".equals(cn) || cn == null || tempCn1.equals(tempCn2)) {
                LogUtil.debug(TAG, "不弹出预定提示框，频道名称：" + tempCn2);
                return;
            } else {
                LogUtil.debug(TAG, "弹出预定提示框，频道名称：" + tempCn2);
            }

            // te is in seconds; it is turned into milliseconds and compared with now. A program
            // that has already ended, or an end time that is missing or not a number, produces no
            // prompt. Example: te "100" becomes 100000 ms, which is long past.
            try {
                long endTime = Long.parseLong(te) * 1000;
                long currentDate = System.currentTimeMillis();
                if (endTime < currentDate) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            timerDialog = new TimerDialog(context);
            // A system alert window type is set because a receiver context has no activity window
            // for the dialog to attach to.
            timerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Argument order matters here, because setDialog reads channel, program, start time
            // and end time by position.
            timerDialog.setDialog(ACTION_SMIT_PROGRAM_SCHEDULE_TIMER, cn, pro, ts, te);
            timerDialog.show();
            // 消息预定提示框
        } else if (ACTION_SMIT_TEXT_SCHEDULE_TIMER.equals(intent.getAction())) {
            timerDialog = new TimerDialog(context);
            timerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // 预定提示
            String proStr = intent.getStringExtra("proStr");
            // Only one argument is passed, which matches the text branch of setDialog.
            timerDialog.setDialog(ACTION_SMIT_TEXT_SCHEDULE_TIMER, proStr);
            timerDialog.show();
            // 收听开机广播，开机重置预约
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A fresh ScheduleUtil is used for the boot reset, and no dialog is shown in this
            // case.
            ScheduleUtil scheduleUtil = new ScheduleUtil(context);
            scheduleUtil.resetSchedule();
        }

    }

    /**
     * 预定弹出框
     */
    public class TimerDialog extends Dialog {
        private Context context = null;
        /**
         * This receiver is registered in onCreate on the application context, and unregistered in
         * onStop or on a Home press. receiverRegistered guards against a second unregister, which
         * would throw IllegalArgumentException.
         */
        private HomeBroadcastReceiver receiver = new HomeBroadcastReceiver();
        private AlertShowTime alertShowTime = null;
        /**
         * The value is 0 at first and after DPAD_LEFT, and 1 after DPAD_RIGHT; only 0 lets the
         * confirm action switch channels.
         */
        private int focusCount = 0;
        private String type = "";
        private String cn = "";
        private String pro = "";
        private String time = "";
        private String text = "";
        private String te = "";
        private TextView promptTitleView = null;
        private TextView contentView = null;
        private Button confirmButton = null;
        private Button cancelButton = null;
        private boolean receiverRegistered = false;

        public TimerDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        protected TimerDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.context = context;
        }

        /**
         * Only this constructor requests the title-less full-screen window, and it must do so
         * before onCreate calls setContentView.
         */
        public TimerDialog(Context context) {
            this(context, R.style.PushMessageNewAlterDialog);
            this.context = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        /**
         * Call this before show, since onCreate reads type and the fields set here. Program
         * reminders need four values in the order channel, program, start, end; text reminders
         * need one; any other type stores only the type. Passing fewer arguments than expected
         * throws ArrayIndexOutOfBoundsException.
         */
        public void setDialog(String type, String... args) {
            this.type = type;
            if (type.equals(ACTION_SMIT_PROGRAM_SCHEDULE_TIMER)) {
                cn = args[0];
                pro = args[1];
                time = args[2];
                te = args[3];
            } else if (type.equals(ACTION_SMIT_TEXT_SCHEDULE_TIMER)) {
                text = args[0];
            }
        }

        /**
         * The countdown lasts end minus start, with both given in seconds. Example: time "1000"
         * and te "4600" give 3,600,000 ms, one hour, after which onFinish closes the dialog. If
         * either value fails to parse, no timer starts and the dialog stays open until it is
         * dismissed.
         */
        private void setTimer() {
            try {
                long endTime = Long.parseLong(te) * 1000;
                long startTime = Long.parseLong(time) * 1000;
                alertShowTime = new AlertShowTime(endTime - startTime);
                alertShowTime.start();
            } catch (Exception e) {
                // 时间无法解析时不启动倒计时
            }

        }

        private void initViews() {
            promptTitleView = (TextView) findViewById(R.id.prompt_title);
            contentView = (TextView) findViewById(R.id.schedule_content);
            confirmButton = (Button) findViewById(R.id.schedule_confirm_button);
            cancelButton = (Button) findViewById(R.id.schedule_cancel_button);

            confirmButton.setOnClickListener(mOnClickListener);
            cancelButton.setOnClickListener(mOnClickListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_schedule);
            initViews();
            // 注册监听Home键的广播监听
            IntentFilter homeFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.getApplicationContext().registerReceiver(receiver,
                    homeFilter);
            receiverRegistered = true;

            // Any other type keeps the layout's own texts.
            if (type.equals(ACTION_SMIT_PROGRAM_SCHEDULE_TIMER)) {
                promptTitleView.setText("直播预约提示");
                String temp = "您预定的 " + pro + " 正在 " + cn + " 上播放，是否进行观看？";
                SpannableString spannableString = new SpannableString(temp);
                // The colour ranges follow the fixed parts of the template: 5 characters come
                // before pro, 3 follow it, and then a space plus cn is shown in white. Example
                // with pro of length 2 and cn of length 3: grey 0–5, white 5–7, grey 7–10, white
                // 10–14, grey to the end.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 5, 5 + pro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 5 + pro.length(), 8 + pro.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 8 + pro.length(), 9 + pro.length() + cn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 9 + pro.length() + cn.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spannableString);
            } else if (type.equals(ACTION_SMIT_TEXT_SCHEDULE_TIMER)) {
                promptTitleView.setText("消息预定提示");
                contentView.setText(text);
                // Text reminders offer only the confirm button.
                cancelButton.setVisibility(View.GONE);
            }

            // The countdown starts here, so it begins when show first creates the dialog, not when
            // setDialog is called.
            setTimer();
        }

        /**
         * On a program reminder, confirm sends a channelOpen request naming cn to
         * liveAppInfo.play; every other button path only dismisses the dialog.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.schedule_confirm_button:
                        if (type.equals(ACTION_SMIT_PROGRAM_SCHEDULE_TIMER)) {
                            if (focusCount == 0) {
                                String live = "{\"name\": \"" + cn + "\",\"action\": \"channelOpen\"}";
                                liveAppInfo.play(0, live);
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else if (type.equals(ACTION_SMIT_TEXT_SCHEDULE_TIMER)) {
                            dismiss();
                        } else {
                            dismiss();
                        }
                        break;
                    case R.id.schedule_cancel_button:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Keys are only observed here, and every event still reaches the default handling at the
         * end. Center and Enter stop the countdown and close the dialog first. Then, on a program
         * reminder with focusCount 0, they open the booked channel and hide the web view of the
         * first LiveVideoActivity found in activityList. BACK and HOME stop the countdown.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    cancelTimer();
                    if (focusCount == 0 && type.equals(ACTION_SMIT_PROGRAM_SCHEDULE_TIMER)) {
                        String live = "{\"name\": \"" + cn + "\",\"action\": \"channelOpen\"}";
                        liveAppInfo.play(0, live);

                        for (Activity activityItem : BaseActivity.activityList) {
                            if (activityItem instanceof LiveVideoActivity) {
                                ((LiveVideoActivity) activityItem).webViewContainer.iCastAndroidHideWebview(true);
                                break;
                            }
                        }

                        if (timerDialog != null) {
                            timerDialog.cancel();
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusCount = 0;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    focusCount = 1;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    cancelTimer();
                }
            }

            return super.dispatchKeyEvent(event);
        }

        @Override
        protected void onStop() {
            super.onStop();
            unregisterHomeReceiver();
        }

        /**
         * The flag is cleared before unregistering, so later calls from onStop or the Home
         * receiver do nothing.
         */
        private void unregisterHomeReceiver() {
            if (receiverRegistered) {
                receiverRegistered = false;
                context.getApplicationContext().unregisterReceiver(receiver);
            }
        }

        /**
         * Closes the dialog held by the receiver's timerDialog field and stops the countdown.
         * Because alertShowTime is set to null, repeated calls from keys, Home or onFinish do no
         * more than cancel the dialog again.
         */
        public void cancelTimer() {
            if (timerDialog != null) {
                timerDialog.cancel();
            }

            if (alertShowTime != null) {
                alertShowTime.cancel();
                alertShowTime = null;
            }
        }

        // 按下Home键时关闭弹出框的广播监听
        class HomeBroadcastReceiver extends BroadcastReceiver {
            /**
             * These are extras of ACTION_CLOSE_SYSTEM_DIALOGS. Only the reason "homekey" closes
             * the dialog; other reasons, or no reason, are ignored.
             */
            String SYSTEM_REASON = "reason";
            String SYSTEM_HOME_KEY = "homekey";

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (reason != null) {
                        if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                            cancelTimer();
                            unregisterHomeReceiver();
                        }
                    }
                }
            }
        }

        /**
         * 显示时间
         */
        class AlertShowTime extends CountDownTimer {

            /**
             * The timer ticks every 1000 ms with no work per tick; only the finish matters.
             */
            public AlertShowTime(long millisInFuture) {
                super(millisInFuture, 1000);
            }

            @Override
            public void onFinish() {
                LogUtil.debug("SmitTimerBroadcastReceiver", "onFinish");
                cancelTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }
    }

}
