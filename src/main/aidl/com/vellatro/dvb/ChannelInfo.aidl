package com.vellatro.dvb;

parcelable ChannelInfo;
