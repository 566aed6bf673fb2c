/*
 * Data holder for one channel row, carrying its names, stream URL, numbering, type, flags and
 * viewing statistics. All fields are public and are read and written directly by code such as
 * ChannelHelper. The constructor sets the three name fields to empty strings, so name comparisons
 * on a new object do not start from null.
 */
package com.vellatro.livevideo.biz;

public class HyChannel {

	public String channelName;
	public String channelNameSimple;
	public String channelNameExtra;
	public String url;
	public int channelNumber;
	public int newIndex; //注，这里不是指channel列表的index,而是与channelId相对应的值
	public int index; //DVB频道的序号
	public int type;
	public int id;
	public int group;
	public int authFlag;
	public int hideFlag;
	public int oid;
	public int playTimes;
	public int score;
	public int watchTime;
	
	public static final String DVB_TS_URL = "http://127.0.0.1:51818/10.ts";
	/**
	 * Values for the type field; ChannelHelper.getChannelByJniIndex matches only DVB.
	 */
	public static final class Type {
		public static final int DVB = 1;
		public static final int IP = 2;
	}
	
	public HyChannel() {
		channelName = "";
		channelNameSimple = "";
		channelNameExtra = "";
	}

	@Override
	public String toString() {
		return "HyChannel [simple=" + channelNameSimple + ", name=" + channelName + ", extra=" + channelNameExtra + ", url=" + url 
		+ ", channelNumber=" + channelNumber + ", newIndex=" + newIndex + ", index=" + index+ ", type=" + type + ", id=" + id + ", group=" + group + ", authFlag=" + authFlag 
        + ", hideFlag=" + hideFlag + ", oid=" + oid + ", playTimes=" + playTimes + ", score=" + score + ", watchTime=" + watchTime + "]";
	}
}
