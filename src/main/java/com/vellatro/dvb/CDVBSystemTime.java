package com.vellatro.dvb;

/**
 * This is a class of system time.<br>
 * @ingroup GroupDVBAPI_OUTDATATYPES_Status
 */
class CDVBSystemTime
{
/**
 * 年，四个数字表示，更早期时间可能只有后两个数字<br>
 */
	int year;
/**
 * 月，1-12<br>
 */
	int month;
/**
 * 日，1-31<br>
 */
	int mday;
/**
 * 星期，1-7<br>
 */
	int wday;
/**
 * 时，0-23<br>
 */
	int hour;
/**
 * 分，0-59<br>
 */
	int minute;
/**
 * 秒，0-59<br>
 */
	int second;
}
