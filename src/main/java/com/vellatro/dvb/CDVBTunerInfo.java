package com.vellatro.dvb;

/**
 * This is a class of tuner information.<br>
 * It defines the parameter structure of CMD_DEMOD_TUNE.<br>
 * @ingroup GroupDVBAPI_INPARAMTYPES_Channel
 */

public class CDVBTunerInfo
{
/**
 * 调谐频点. The tuning frequency.<br>
 */
	int	frequency;

/**
 * 对应的符号率，仅对有线调谐有意义. The corresponding symbol rate, valid only for cable tuning.<br>
 */
	int	symbol_rate;

/**
 * 对应的调制方式. The mapping modulation type.<br>
 */
	int	modulation;

/**
 * 对应的信道带宽. The corresponding channel bandwidth.<br>
 */
	int	bandwidth;

	/**
	 * No documented meaning; as the symbol_rate note says, that field matters only for cable
	 * tuning.
	 */
	int	reserve;
}
