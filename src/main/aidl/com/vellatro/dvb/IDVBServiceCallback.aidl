package com.vellatro.dvb;

/**
 * DVBService's report of the CAM USB dongle state to its clients (BaseActivity, AdapterDVBService).
 */
interface IDVBServiceCallback {
    void onCamUsbAttach();
    void onCamUsbDetach();
    void onCamUsbInitOk();
    void onCamUsbInitFail(int errorCode);
}
