/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a log writer, extended by the app. */
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
