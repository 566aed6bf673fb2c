/*
 * Posts messages to a Handler: either an empty message with just what, or one whose arg1 and obj
 * carry an int and a list of string maps, with arg2 set to 0.
 */
package com.vellatro.livevideo.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

/**
 * 向菜单的Handler发送消息
 */
public class MenuSendMsgTools {

    public static void sendMsg(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMsg(Handler handler, int what, int arg1, List<HashMap<String, String>> list) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, list));
    }
}
