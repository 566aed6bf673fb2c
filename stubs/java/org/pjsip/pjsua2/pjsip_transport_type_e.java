/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): transport types. */
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP
}
