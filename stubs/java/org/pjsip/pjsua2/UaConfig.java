/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): the user agent's settings. */
package org.pjsip.pjsua2;

public class UaConfig {
    private String userAgent;
    private int threadCnt = 1;
    private boolean mainThreadOnly;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setThreadCnt(int threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
        this.mainThreadOnly = mainThreadOnly;
    }
}
