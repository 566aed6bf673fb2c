package com.vellatro.dvb;

/**
 * AdapterDVBService's report to other apps: DVB_STATUS_* / DVB_DONGLE_* values through
 * dvbStatusCallback, TS_STATUS_* values through tsStatusCallback.
 */
interface IDVBAndTSCallback {
    void dvbStatusCallback(int status);
    void tsStatusCallback(int status);
}
