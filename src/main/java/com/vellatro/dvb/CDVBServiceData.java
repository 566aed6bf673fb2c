package com.vellatro.dvb;

/**
 * Tuning data for one service; tunerTypeId DVB-C is 1<<8, i.e. 256.
 */
class CDVBServiceData {
	int Serviceh; //!<serive number, for example :1,2,3...
	int modId; //!< modulation(0:AUTO,1:QPSK,2:QAM16,3:QAM32,4:QAM64,5:QAM128,6:QAM256)

	int freqId; //!<frequency
	int tsId; //!<ts id
	int symId; //!<symbol rate(kbp)(just for digit tv)
	int netId; //!<net wrok id
	int tunerTypeId; //!<TUNER_TYPE_ANALOG   0
	//!<TUNER_TYPE_DVB_C   (1<<8)
	//!<TUNER_TYPE_DVB_T   (1<<9)
	//!<TUNER_TYPE_DVB_S   (1<<10)
	int serviceId; //!<servive  id
}
