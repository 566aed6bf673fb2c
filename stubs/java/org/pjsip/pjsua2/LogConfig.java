/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): the log settings (JAIN-SIP logs through its own logger). */
package org.pjsip.pjsua2;

public class LogConfig {
    private int level, consoleLevel;
    private long decor = pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue();
    private LogWriter writer;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setConsoleLevel(int consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
