/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): an account's credentials and outbound proxies. */
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public void setProxies(StringVector proxies) {
        this.proxies = proxies;
    }
}
