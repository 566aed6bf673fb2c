/*
 * Pairs an audio PID with its language code string.
 */
package com.vellatro.dvb;

class CDVBAudioLangInfo {
	int pid;
	String szLangCode;
}
