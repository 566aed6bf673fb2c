/*
 * Forwards every transport state change from the endpoint to the static callback that
 * RongheSIPApp.init stores.
 */
package com.vellatro.tools.pjsua2;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnTransportStateParam;

public class MyEndpoint extends Endpoint {
    @Override
    public void onTransportState(OnTransportStateParam prm) {
        RongheSIPApp.pushSIPCallbackInterface.notifyTransportState(prm);
    }
}
