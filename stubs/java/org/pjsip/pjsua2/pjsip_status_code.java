/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): the SIP status of a registration: swigValue() is the status code (OTHER: any other outcome). */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_OK(200), PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407), PJSIP_SC_OTHER(-1);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    static pjsip_status_code swigToEnum(int value) {
        for (pjsip_status_code code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return PJSIP_SC_OTHER;
    }
}
