package com.vellatro.dvb;

public class ChannelInfoParam {

	public String progName; // 节目名称
	public String progType; // 节目类型
	public String progStartTime; // 节目开始时间
	public String OTTID; // 媒体OTTID
	public int cTotal;

	public String EPGDate; // 日期
}
