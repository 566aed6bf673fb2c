/*
 * Holds one program event: its ids, start and end times, duration, name, descriptions and
 * language.
 */
package com.vellatro.dvb;

class CDVBEITInfo {
	int event_id;
	int running_status;
	CDVBSystemTime StartTime;
	CDVBSystemTime EndTime;
	int duration;
	String EventName;
	String Desc;
	String ExtendDesc;
	String lang;
}
