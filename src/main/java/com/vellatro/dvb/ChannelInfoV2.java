package com.vellatro.dvb;

/**
 * for multi-language channelNames<br>
 * @ingroup GroupDVBAPI_OUTDATATYPES
 */
public class ChannelInfoV2 extends ChannelInfo
{
	/**
	 * Extra and simplified variants of the channel name, kept next to the fields inherited from
	 * ChannelInfo; setters store what they are given.
	 */
	protected String serviceNameExtra; // extra part of the service name
	protected String serviceNameSimple; // simplified service name

	public String getServiceNameExtra() {
		return serviceNameExtra;
	}
	public void setServiceNameExtra(String serviceNameExtra) {
		this.serviceNameExtra = serviceNameExtra;
	}

	public String getServiceNameSimple() {
		return serviceNameSimple;
	}
	public void setServiceNameSimple(String serviceNameSimple) {
		this.serviceNameSimple = serviceNameSimple;
	}
}
