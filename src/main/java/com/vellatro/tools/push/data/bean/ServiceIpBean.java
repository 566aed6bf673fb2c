package com.vellatro.tools.push.data.bean;

/**
 * The answer of iCast_ScheduleSetServiceIp.php: s (T/F) and c (error).
 */
public class ServiceIpBean {
	private String s, c;

	public String getS() { return s; }
	public void setS(String s) { this.s = s; }
	public String getC() { return c; }
	public void setC(String c) { this.c = c; }
}
