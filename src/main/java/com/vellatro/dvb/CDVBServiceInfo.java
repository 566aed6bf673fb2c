package com.vellatro.dvb;

/**
 * Per-service settings, with tuning data kept in ServiceData.
 */
class CDVBServiceInfo { //!<service information
	int SerType; //!<#define TYPE_ALL       0xffff
	String ServiceName; //!<service name
	int  bUsed; //!<used number
	int  bLock; //!<lock number 
	int  StereoMode; //!<stereo mode
	int  volume; //!<volume
	CDVBServiceData ServiceData; //!<service data
}
