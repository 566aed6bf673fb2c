/*
 * Plain data holder for one DVB program: its name plus tuner, frequency, symbol-rate, modulation
 * and network/service/stream identifiers, with integer codes for program groups and tuner types.
 */
package com.vellatro.dvb;

public class CDVBNetProgramInfo {

	// 节目分组
	public static final int DVB_GROUP_TV = 0;
	public static final int DVB_GROUP_RADIO = 1;
	public static final int DVB_GROUP_USER_DEFINE = 2;

	public static final String DVB_GROUP_TV_NAME = "TV";

	// 调谐器类型
	public static final int TUNER_T = 0;
	public static final int TUNER_C = 1;
	public static final int TUNER_S = 2;
	public String programName;
	public int    tunertype;
	public int    freq;
	public int    sym;
	public int    mod;
	public int    orgnetid;
	public int    serviceid;
	public int    tsid;
}
