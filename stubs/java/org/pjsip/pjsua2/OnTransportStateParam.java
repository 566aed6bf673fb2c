/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a transport's state change (the stand-in reports none). */
package org.pjsip.pjsua2;

public class OnTransportStateParam {
    private int state;

    public int getState() {
        return state;
    }
}
