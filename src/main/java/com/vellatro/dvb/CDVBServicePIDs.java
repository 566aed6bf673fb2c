package com.vellatro.dvb;

/**
 * Video, PCR and audio PIDs, with the audio count kept separately.
 */
class CDVBServicePIDs {
	int vPID; //!<vedio PID
	int pcrPID; //!<PCR PID
	int[] aPID; //!<audio PID
	int aPIDCount; //!<audio count
}
