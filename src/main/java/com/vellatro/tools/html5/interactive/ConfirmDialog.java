/*
 * Shows a two-button confirmation dialog for a request from another user. The type "add", "del" or
 * "control" picks the prompt text, the button labels and the click handler. The choice is passed
 * back to the WebViewContainer as "y" or "n" with the user's ID, except that a deletion is
 * reported only when it is confirmed. The back key counts as a refusal for add and control
 * requests, and only closes the dialog otherwise.
 */
package com.vellatro.tools.html5.interactive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellatro.livevideo.R;

public class ConfirmDialog extends Dialog {

    private String type;
    /** 关注者的userID**/
    private String userId;
    /** 关注者的userName **/
    private String userName;
    private WebViewContainer wvc;
    /**
     * type must be non-null, because initViews and dispatchKeyEvent call equals on it. The
     * title-less feature is requested here because requestWindowFeature has to come before
     * setContentView, which onCreate calls later.
     */
    public ConfirmDialog(Context context, WebViewContainer wvc, String type, String userId, String userName) {
        super(context, R.style.PushMessageNewAlterDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.wvc = wvc;
        this.type = type;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must contain the title, content and two button IDs that initViews looks up;
        // the timer dialog uses the same layout.
        setContentView(R.layout.dialog_schedule);
        initViews();
    }

    private void initViews() {
        TextView promptTitleView = (TextView)findViewById(R.id.prompt_title);
        TextView contentView = (TextView) findViewById(R.id.schedule_content);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Button confirmButton = (Button) findViewById(R.id.schedule_confirm_button);
        Button cancelButton = (Button) findViewById(R.id.schedule_cancel_button);

        // Any other type leaves the layout's own texts and attaches no listeners, so neither
        // button reacts.
        if(type.equals("add")) {
            promptTitleView.setText("提示");
            contentView.setText("\r\n\"" + userName + "\"请求关注本设备，是否同意？\r\n");
            confirmButton.setText("同意");
            cancelButton.setText("拒绝");
            confirmButton.setOnClickListener(onAddClickListener);
            cancelButton.setOnClickListener(onAddClickListener);
        } else if(type.equals("del")) {
            promptTitleView.setText("提示");
            contentView.setText("\r\n即将删除\"" + userName + "\"，是否继续？\r\n");
            confirmButton.setText("删除");
            cancelButton.setText("取消");
            confirmButton.setOnClickListener(onDelClickListener);
            cancelButton.setOnClickListener(onDelClickListener);
        } else if(type.equals("control")) {
            promptTitleView.setText("提示");
            contentView.setText("\r\n\"" + userName + "\"请求控制本设备，是否同意？\r\n");
            confirmButton.setText("同意");
            cancelButton.setText("拒绝");
            confirmButton.setOnClickListener(onControlClickListener);
            cancelButton.setOnClickListener(onControlClickListener);
        }
    }
    /**
     * Both buttons share each listener, which tells them apart by view ID; every handled branch
     * dismisses the dialog after reporting.
     */
    private View.OnClickListener onAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.schedule_confirm_button:
                    wvc.addConfirm(userId,"y");
                    dismiss();
                    break;
                case R.id.schedule_cancel_button:
                    wvc.addConfirm(userId,"n");
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Declining a deletion sends nothing back to the container; only the confirm button calls
     * delConfirm.
     */
    private View.OnClickListener onDelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.schedule_confirm_button:
                    wvc.delConfirm(userId);
                    dismiss();
                    break;
                case R.id.schedule_cancel_button:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener onControlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.schedule_confirm_button:
                    wvc.controlConfirm(userId,"y");
                    dismiss();
                    break;
                case R.id.schedule_cancel_button:
                    wvc.controlConfirm(userId,"n");
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a BACK key-down is consumed here. Every type dismisses, and add and control also report
     * "n" as if the request were refused. Every other event, including the BACK key-up, goes to
     * the default Dialog handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandle = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(type.equals("add")) {
                wvc.addConfirm(userId,"n");
                dismiss();
                isHandle = true;
            } else if(type.equals("control")) {
                wvc.controlConfirm(userId,"n");
                dismiss();
                isHandle = true;
            } else {
                dismiss();
                isHandle = true;
            }
        }
        if(!isHandle) {
            isHandle = super.dispatchKeyEvent(event);
        }
        return isHandle;
    }
}
