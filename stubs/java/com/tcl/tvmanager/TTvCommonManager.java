/*
 * Stand-in for the TCL TV platform's TTvCommonManager (com.tcl.tvmanager), which only TCL TV
 * firmware carries. It keeps the TV's current input source; a new TV starts on its own tuner.
 */
package com.tcl.tvmanager;

import android.content.Context;

import com.tcl.tvmanager.vo.EnTCLInputSource;

public class TTvCommonManager {

    private static TTvCommonManager instance;

    private EnTCLInputSource inputSource = EnTCLInputSource.EN_TCL_ATV;

    public static synchronized TTvCommonManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTvCommonManager();
        }
        return instance;
    }

    public EnTCLInputSource getCurrentInputSource() {
        return inputSource;
    }

    public void setInputSource(EnTCLInputSource source, boolean save) {
        inputSource = source;
    }
}
