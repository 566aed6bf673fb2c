package com.vellatro.tools.push.utils;

/**
 * A programme reminder as stored in program_schedule: begin and end in seconds, alertFlag "true"
 * once reminded, scheduleId the request code of its alarm, body the page's JSON of it.
 */
public class ProgramSchedule {
	private String eventId, channelName, programName, programType, alertFlag, body;
	private long beginTime, endTime;
	private int scheduleId;

	public String getEventId() { return eventId; }
	public void setEventId(String eventId) { this.eventId = eventId; }
	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public String getProgramName() { return programName; }
	public void setProgramName(String programName) { this.programName = programName; }
	public String getProgramType() { return programType; }
	public void setProgramType(String programType) { this.programType = programType; }
	public long getBeginTime() { return beginTime; }
	public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public String getAlertFlag() { return alertFlag; }
	public void setAlertFlag(String alertFlag) { this.alertFlag = alertFlag; }
	public int getScheduleId() { return scheduleId; }
	public void setScheduleId(int scheduleId) { this.scheduleId = scheduleId; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
}
