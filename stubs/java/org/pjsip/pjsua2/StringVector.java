/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a list of strings. */
package org.pjsip.pjsua2;

public class StringVector extends java.util.ArrayList<String> {
}
