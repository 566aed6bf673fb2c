/*
 * Stand-in for the TCL TV platform's input-source enum (com.tcl.tvmanager.vo), which only TCL TV
 * firmware carries. Only the source the app switches to, and the TV's own tuner, are named.
 */
package com.tcl.tvmanager.vo;

public enum EnTCLInputSource {
    EN_TCL_ATV,
    EN_TCL_STORAGE
}
