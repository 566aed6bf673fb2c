/*
 * Holds a fixed table of three frequency entries, built by the instance initializer for each
 * object and returned as the same array, not a copy.
 */
package com.vellatro.dvb;

import java.io.Serializable;

public class DTMBFrequencyTable implements Serializable {

	private static final long serialVersionUID = 1L;
	private FrequencyInfo[] gFrequencyTable ;
	{
		gFrequencyTable= new FrequencyInfo[] {
				new FrequencyInfo(1, 794000, 6875, 64, 8),
				new FrequencyInfo(1, 802000, 6875, 64, 8),
				new FrequencyInfo(1, 754000, 6875, 64, 8), };

	}
	public FrequencyInfo[] getFrequencyInfo(){

		return gFrequencyTable ;
	}

}
