/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a part of a multipart body. */
package org.pjsip.pjsua2;

public class SipMultipartPart {
    private final SipMediaType contentType;
    private final String body;

    SipMultipartPart(SipMediaType contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

    public SipMediaType getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }
}
