/*
 * Full-screen, keep-screen-on activity that draws a QR code from the "code" intent extra. It
 * closes itself when it receives a "live" broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.vellatro.livevideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vellatro.livevideo.tools.VideoTools;

public class UserInteractActivity extends Activity {

    private MyBroadcastReceiver receiver;

    ImageView imgCode;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are set before setContentView, which is the order
        // the platform requires for requestWindowFeature.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interact);
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("live");
        registerReceiver(receiver, filter);
        imgCode = (ImageView) findViewById(R.id.imgHudongCode);

        code = getIntent().getStringExtra("code");
        // The string concatenation turns a missing extra into the text "null", so createQrcode is
        // never passed a null string.
        VideoTools.createQrcode(""+code, imgCode);
    }

    /**
     * Inner class, so finish acts on the enclosing activity.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("live".equals(action)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate stopped before the receiver was created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
