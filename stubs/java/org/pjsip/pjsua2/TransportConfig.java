/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a transport's settings. */
package org.pjsip.pjsua2;

public class TransportConfig {
    private int port;

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void delete() {
    }
}
