/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a media type. */
package org.pjsip.pjsua2;

public class SipMediaType {
    private final String type, subType;

    SipMediaType(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }
}
