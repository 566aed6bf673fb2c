/*
 * Plain holder of group, platform, manufacturer and third-party ids plus a version string.
 */
package com.vellatro.dvb.upgrade;

public class Group {
	public int groupId;
	public int platformId;
	public int manufacturerId;
	public int thirdParty;
	public String version;
}
