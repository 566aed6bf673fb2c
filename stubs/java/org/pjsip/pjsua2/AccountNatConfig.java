/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): an account's NAT settings (loopback needs no ICE). */
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled;

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }
}
