/*
 * Holds four dongle description strings and formats them as one space-separated key=value line,
 * printing unset fields as null.
 */
package com.vellatro.livevideo.utils;

class DongleInfo {
	String id;
	String type;
	String firmwareVersion;
	String hardwareInfo;

	@Override
	public String toString() {
		return String.format("id=%s type=%s firmwareVersion=%s hardwareInfo=%s", id, type, firmwareVersion,
				hardwareInfo);
	}
}
