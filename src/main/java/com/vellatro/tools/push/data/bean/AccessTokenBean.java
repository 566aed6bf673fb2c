package com.vellatro.tools.push.data.bean;

/**
 * The answer of iCast_PushAccessToken.php: s (T/F), c (error), the access token at and its end
 * ot (ms).
 */
public class AccessTokenBean {
	private String s, c, at, ot;

	public String getS() { return s; }
	public void setS(String s) { this.s = s; }
	public String getC() { return c; }
	public void setC(String c) { this.c = c; }
	public String getAt() { return at; }
	public void setAt(String at) { this.at = at; }
	public String getOt() { return ot; }
	public void setOt(String ot) { this.ot = ot; }
}
