/*
 * Declares a single command sender taking an integer and returning a boolean.
 */
package com.vellatro.dvb.upgrade;

public interface ICaller {
	
	public boolean sendMsg(int cmd);
	
}
