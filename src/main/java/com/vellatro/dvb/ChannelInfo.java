package com.vellatro.dvb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel as handed to other apps through AIDL lists and as the Intent extra
 * "play_channel_info"/"channelInfo" that asks the player to open a channel.<br>
 * @ingroup GroupDVBAPI_OUTDATATYPES
 */
public class ChannelInfo implements Parcelable
{
	protected byte channelDBId; // channel database id (always 1 here)
	protected int channelId; // position in the channel list
	protected short channelNumber; // logical channel number
	protected String serviceName; // channel name
	protected int optionMask; // 0x7FFFFFFE: open in-process without UI

	public ChannelInfo() {
	}

	protected ChannelInfo(Parcel in) {
		channelDBId = in.readByte();
		channelId = in.readInt();
		channelNumber = (short) in.readInt();
		serviceName = in.readString();
		optionMask = in.readInt();
	}

	public void setchannelDBId(byte channelDBId) {
		this.channelDBId = channelDBId;
	}

	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public short getChannelNumber() {
		return channelNumber;
	}
	public void setChannelNumber(short channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getOptionMask() {
		return optionMask;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(channelDBId);
		dest.writeInt(channelId);
		dest.writeInt(channelNumber);
		dest.writeString(serviceName);
		dest.writeInt(optionMask);
	}

	public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
		@Override
		public ChannelInfo createFromParcel(Parcel in) {
			return new ChannelInfo(in);
		}

		@Override
		public ChannelInfo[] newArray(int size) {
			return new ChannelInfo[size];
		}
	};

	@Override
	public String toString() {
		return "ChannelInfo [channelDBId=" + channelDBId + ", channelId=" + channelId + ", channelNumber="
				+ channelNumber + ", serviceName=" + serviceName + ", optionMask=" + optionMask + "]";
	}
}
