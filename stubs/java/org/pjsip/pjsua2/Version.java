/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): the library's version. */
package org.pjsip.pjsua2;

public class Version {
    private final String full;

    Version(String full) {
        this.full = full;
    }

    public String getFull() {
        return full;
    }
}
