package com.vellatro.dvb;

/**
 * This is a parameter class for channel searching.<br>
 * It defines the parameter structure of CMD_DEMOD_SEARCHCHANNEL.<br>
 * @ingroup GroupDVBAPI_INPARAMTYPES_Channel
 */

public class ChannelParam
{
	/**
	 * Codes for tunertype below, matching its 0:T; 1:C; 2:S note.
	 */
	public static final int TUNER_T = 0;
	public static final int TUNER_C = 1;
	public static final int TUNER_S = 2;

	/**
	 * Label paired with group id 0 below.
	 */
	public static final String DVB_GROUP_TV_NAME = "TV";
	public static final int DVB_GROUP_TV = 0;
	public static final int DVB_GROUP_RADIO = 1;
	public static final int DVB_GROUP_USER_DEFINE = 2;

	public int freq;
	public int sym;
	public int mod;
	public String channelName;
	public int orgnetid;
	public int tsid;
	public int serviceid;
	public int tunertype; //0:T; 1:C; 2:S
	public int band;
}
