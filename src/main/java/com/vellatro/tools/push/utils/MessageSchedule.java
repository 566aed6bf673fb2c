/*
 * Mutable holder for one scheduled message: an event id, content and body strings, an int schedule
 * id and a long alarm time, each read and written through a getter and setter pair. Strings start
 * empty and numbers at zero, so an instance made with the no-argument constructor returns no null
 * until a setter stores one.
 */
package com.vellatro.tools.push.utils;

public class MessageSchedule {

	private String eventId = "";
	
	private String content = "";
	
	private long alarmTime = 0;
	
	private int scheduleId = 0;
	
	private String body = "";
	
	public MessageSchedule() {
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	public int getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	
}
