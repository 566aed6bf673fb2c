/*
 * Carries a network's name and numeric id through plain getters and setters;
 * AdapterDVBService.onScanOperatorFinish receives one.
 */
package com.vellatro.dvb;

public class CDVBNetworkInfo {
	
	String networkname;
	int networkid;
	public String getNetworkname() {
		return networkname;
	}
	public void setNetworkname(String networkname) {
		this.networkname = networkname;
	}
	public int getNetworkid() {
		return networkid;
	}
	public void setNetworkid(int networkid) {
		this.networkid = networkid;
	}
	
	
}
