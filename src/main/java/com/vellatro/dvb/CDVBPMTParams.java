/*
 * Groups the pidtype and pids arrays with the count and ret integers, as bare fields.
 */
package com.vellatro.dvb;

class CDVBPMTParams {
	int[] pidtype;
	int[] pids;
	int count;
	int ret;
}
