package com.vellatro.dvb;

/**
 * One channel group, with service entries and separate count fields.
 */
class CDVBGroupInfo {
	int Curno; //!<current no
	int Capacity; //!<total channel num
	int FavId; //!<refer emFavId
	String FavName; //!<name
	CDVBServiceData[] ServiceDatas; //!<service data
	int serviceCount;
}
