package com.vellatro.dvb;

import com.vellatro.dvb.IDVBServiceCallback;

/**
 * DVBService's binder (DVBService.SmitDVBService): starts the dongle init and registers the
 * clients that hear its result.
 */
interface ISmitDVB {
    boolean initDVBService();
    void addCallback(IDVBServiceCallback callback);
    void removeCallback(IDVBServiceCallback callback);
}
