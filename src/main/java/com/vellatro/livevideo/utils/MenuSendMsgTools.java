package com.vellatro.livevideo.utils;

import android.os.Handler;

/**
 * 向菜单的Handler发送消息
 */
public class MenuSendMsgTools {

    public static void sendMsg(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
