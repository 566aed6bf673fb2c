package com.vellatro.dvb;

/**
 * This is a class of tuner status.<br>
 * @ingroup GroupDVBAPI_OUTDATATYPES_Status
 */
public class CDVBTunerStatus
{
/** 信号电平，范围：0~100. The signal level.*/
	int	level;

/** 信号质量，范围：0~100. The signal quality.*/
	int	snr;

/**
 * 是否Lock住，0：未锁住；1：锁住.
 */
	int bLock;

/** 当前调谐频点.*/
	int	frequency;
/** 对应的符号率.*/
	int	symbol_rate;
/** 对应的调制方式.*/
	int	modulation;
}
