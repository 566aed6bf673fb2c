package com.vellatro.dvb;

/**
 * Provider and service name for one channel number.
 */
class CDVBServiceNameInfo { //!<service name informaion
	String Provider;
	String Sname;
	int channelNum;
}
