/*
 * Accepts a TLS host name only when it equals the session's peer host and the platform's default
 * HttpsURLConnection verifier also accepts it; any other case returns false.
 */
package com.vellatro.dvb.upgrade;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SmitHostnameVerifier implements HostnameVerifier
{

    public boolean verify(String hostname, SSLSession session)
    {
        if (hostname.equals(session.getPeerHost())
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
