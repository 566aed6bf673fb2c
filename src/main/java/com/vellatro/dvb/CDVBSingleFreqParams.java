/*
 * Pairs a freq value with a band value as package-private fields.
 */
package com.vellatro.dvb;

class CDVBSingleFreqParams {
	int freq;
	int band;
}
