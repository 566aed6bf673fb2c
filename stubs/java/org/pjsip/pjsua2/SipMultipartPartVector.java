/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): the parts of a multipart body. */
package org.pjsip.pjsua2;

public class SipMultipartPartVector extends java.util.ArrayList<SipMultipartPart> {
}
