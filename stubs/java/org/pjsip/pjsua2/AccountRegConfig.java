/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): an account's registration settings (the stand-in registers once, for timeoutSec). */
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri;
    /**
     * Of these ints only timeoutSec is ever read, so this stub registers once and never refreshes
     * or retries, unlike pjsua2, which does both by these values.
     */
    private int timeoutSec, retryIntervalSec, delayBeforeRefreshSec, firstRetryIntervalSec, proxyUse;
    private boolean registerOnAdd;

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public void setRetryIntervalSec(int retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
    }

    public void setDelayBeforeRefreshSec(int delayBeforeRefreshSec) {
        this.delayBeforeRefreshSec = delayBeforeRefreshSec;
    }

    public void setFirstRetryIntervalSec(int firstRetryIntervalSec) {
        this.firstRetryIntervalSec = firstRetryIntervalSec;
    }

    public void setProxyUse(int proxyUse) {
        this.proxyUse = proxyUse;
    }

    public void setRegisterOnAdd(boolean registerOnAdd) {
        this.registerOnAdd = registerOnAdd;
    }

    public boolean getRegisterOnAdd() {
        return registerOnAdd;
    }
}
