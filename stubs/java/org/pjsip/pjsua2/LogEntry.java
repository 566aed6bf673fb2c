/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a log entry. */
package org.pjsip.pjsua2;

public class LogEntry {
    private final String msg;

    public LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
