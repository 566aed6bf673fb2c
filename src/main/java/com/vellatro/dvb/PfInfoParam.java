/*
 * Holds the current and next programme for one channel: programme names, start and end times, plus
 * identifiers. toString prints the channel, then each programme's start as hour:minute (via
 * StrUtil) followed by its name.
 */
package com.vellatro.dvb;

import android.text.format.Time;

import com.vellatro.livevideo.utils.StrUtil;

public class PfInfoParam {
	public boolean hasOnNetFlag = true;
	public int progNum;
	public int cId;
	public String channelName;//频道号+频道名称
	public Time timeCurStart = new Time();
	public Time timeCurEnd 	 = new Time();
	public Time timeNextStart= new Time();
	public Time timeNextEnd  = new Time();
	public String  curProgmName, nextProgmName;
	
	@Override
	public String toString(){
		String str = "\r\n" + "PfInfoParam: " + 
				channelName + "\r\n" + StrUtil.getHourMinStr(timeCurStart) +" " + curProgmName+ 
				 "\r\n" + StrUtil.getHourMinStr(timeNextStart) + " "+nextProgmName;
		return str;
	}
}
