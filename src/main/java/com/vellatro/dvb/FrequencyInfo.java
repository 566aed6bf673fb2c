/*
 * Serializable holder for one table entry's channel number, frequency, symbol rate, modulation and
 * bandwidth, with a toString for logging.
 */
package com.vellatro.dvb;

import java.io.Serializable;

public class FrequencyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int	Channel;		
	public int	Frequency;		
	public int	SymbolRate;		
	public int	Modulation;		
	public int	Bandwidth;		
	/**
	 * Type starts at 1 and is not set by the constructor; toString leaves it out.
	 */
	public int	Type = 1;	

	public FrequencyInfo(int channel, int frequency, int symbolrate, int modulation, int bandwitdh) {
		this.Channel = channel;
		this.Frequency = frequency;
		this.SymbolRate = symbolrate;
		this.Modulation = modulation;
		this.Bandwidth = bandwitdh;
	}

	@Override
	public String toString() {
		return "FrequencyInfo [Channel=" + Channel + ", Frequency="
				+ Frequency + ", SymbolRate=" + SymbolRate + ", Modulation="
				+ Modulation + ", Bandwidth=" + Bandwidth + "]";
	}
	
}
