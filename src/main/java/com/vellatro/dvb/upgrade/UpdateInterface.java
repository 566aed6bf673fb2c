/*
 * Two calls an update source answers: fill a buffer, then finish.
 */
package com.vellatro.dvb.upgrade;

public interface  UpdateInterface {
    public int UpdateSdlRequest(byte[] responseBuffer);

    public int DownloadFinish();
}
