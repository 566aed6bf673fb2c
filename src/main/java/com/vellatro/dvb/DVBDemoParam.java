/*
 * Plain holder of public tuning and file fields, with no behavior.
 */
package com.vellatro.dvb;

public class DVBDemoParam {
	public int tuner;
	public int freq;
	public int rate;
	public int mod;
	public int sym;
	public int bandwidth;
	public String file;
	public String path;

}
