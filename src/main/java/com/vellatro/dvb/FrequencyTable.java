/*
 * Serializable fixed list of 20 FrequencyInfo entries for channels 1 to 20, held in a per-instance
 * array and handed out by getFrequencyInfo.
 */
package com.vellatro.dvb;

import java.io.Serializable;

public class FrequencyTable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Entries are in channel order, not frequency order, and all share the same symbol rate,
	 * modulation and bandwidth.
	 */
	private FrequencyInfo[] gFrequencyTable = {

			new FrequencyInfo(1, 459000, 6875, 64, 8),
			new FrequencyInfo(2, 371000, 6875, 64, 8),
			new FrequencyInfo(3, 267000, 6875, 64, 8),
			new FrequencyInfo(4, 363000, 6875, 64, 8),
			new FrequencyInfo(5, 355000, 6875, 64, 8),
			new FrequencyInfo(6, 682000, 6875, 64, 8),
			new FrequencyInfo(7, 634000, 6875, 64, 8),
			new FrequencyInfo(8, 474000, 6875, 64, 8),
			new FrequencyInfo(9, 347000, 6875, 64, 8),
			new FrequencyInfo(10,403000, 6875, 64, 8),
			new FrequencyInfo(11,762000, 6875, 64, 8),
			new FrequencyInfo(12,506000, 6875, 64, 8),
			new FrequencyInfo(13,498000, 6875, 64, 8),
			new FrequencyInfo(14,387000, 6875, 64, 8),
			new FrequencyInfo(15,395000, 6875, 64, 8),
			new FrequencyInfo(16,299000, 6875, 64, 8),
			new FrequencyInfo(17,379000, 6875, 64, 8),
			new FrequencyInfo(18,427000, 6875, 64, 8),
			new FrequencyInfo(19,259000, 6875, 64, 8),
			new FrequencyInfo(20,419000, 6875, 64, 8),
	};

	/**
	 * Returns the array itself, so a caller's changes to it or its entries show up in this table.
	 */
	public FrequencyInfo[] getFrequencyInfo() {
		return gFrequencyTable;
	}
}
