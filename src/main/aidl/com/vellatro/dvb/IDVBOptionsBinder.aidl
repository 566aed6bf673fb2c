package com.vellatro.dvb;

/**
 * AdapterDVBService's binder for action com.vellatro.dvb.DVB_OPTIONS (DVBOptionBinder).
 */
interface IDVBOptionsBinder {
    String getParameter(int id, String key);
    String setParameter(int id, String parameter);
}
