/*
 * Callback that HttpGet.run fires once its download reaches FINISH status.
 */
package com.vellatro.dvb.upgrade;

public interface INotify {
	
	public void callback();
	
}
