/*
 * Public fields for a found service: name, service id, type, and an int encryption flag.
 */
package com.vellatro.dvb;

public class CDVBSearchServiceInfo {
	public String szName;

	public int serviceId;

	public int serviceType; // result.ScndServices

	public int bEncrypt;
}
