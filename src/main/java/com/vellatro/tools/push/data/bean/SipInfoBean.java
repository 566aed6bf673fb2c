package com.vellatro.tools.push.data.bean;

/**
 * The SIP account of iCast_PushGetSipInfo.php: s (T/F), c (error), account sipa at domain sipd
 * (port dport), proxy sipp (port pport), the local port lport, the transport and the registration
 * time in seconds.
 */
public class SipInfoBean {
	private String s, c, sipa, sipd, dport, sipp, pport, lport, transport;
	private int time;

	public String getS() { return s; }
	public void setS(String s) { this.s = s; }
	public String getC() { return c; }
	public void setC(String c) { this.c = c; }
	public String getSipa() { return sipa; }
	public void setSipa(String sipa) { this.sipa = sipa; }
	public String getSipd() { return sipd; }
	public void setSipd(String sipd) { this.sipd = sipd; }
	public String getDport() { return dport; }
	public void setDport(String dport) { this.dport = dport; }
	public String getSipp() { return sipp; }
	public void setSipp(String sipp) { this.sipp = sipp; }
	public String getPport() { return pport; }
	public void setPport(String pport) { this.pport = pport; }
	public String getLport() { return lport; }
	public void setLport(String lport) { this.lport = lport; }
	public String getTransport() { return transport; }
	public void setTransport(String transport) { this.transport = transport; }
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
}
