/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a received message as text. */
package org.pjsip.pjsua2;

public class SipRxData {
    private final String wholeMsg;

    SipRxData(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }

    public String getWholeMsg() {
        return wholeMsg;
    }
}
