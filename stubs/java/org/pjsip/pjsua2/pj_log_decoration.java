/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): log decorations. */
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    PJ_LOG_HAS_NEWLINE(1024), PJ_LOG_HAS_CR(2048);

    private final int value;

    pj_log_decoration(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
