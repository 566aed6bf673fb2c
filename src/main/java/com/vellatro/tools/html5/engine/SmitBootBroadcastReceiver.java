/*
 * Restarts the HTML engine when its restart broadcast arrives. It reads the "apik" and "dev"
 * extras and resets the engine's temporary state. It then starts the engine again with the
 * application instance, but only if the engine reports that it is closed.
 */
package com.vellatro.tools.html5.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * 收听重启引擎广播，引擎关闭时重新启动引擎
 *
 */

public class SmitBootBroadcastReceiver extends BroadcastReceiver {
    /**
     * 重启引擎的广播动作
     */
    public static final String ACTION_SMIT_ENGINE_RESTARTENGINE = "com.vellatro.tools.html5.engine.RESTART_ENGINE";
    /**调试标志*/
    static final String TAG = SmitBootBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ACTION_SMIT_ENGINE_RESTARTENGINE.equals(intent.getAction()))
        {
            String apik = intent.getStringExtra("apik");
            String dev = intent.getStringExtra("dev");

            iCastHtmlEngine engine = iCastHtmlEngine.getInstance();
            LogUtil.debug(TAG, "engine.getEngineState() = " + engine.getEngineState());
            // The reset runs before the state check, so the decision to start uses the state seen
            // after the reset.
            engine.iCastAndroidReSetEngineTemp();
            if (iCastHtmlEngine.EngineState.STATE_CLOSE.equals(engine.getEngineState())) {
                engine.iCastAndroidStartEngine(LiveVideoApplication.getInstance(),apik, dev);
            }
        }
    }
}
