/*
 * Sends each library log entry's message to LogUtil at debug level, using SipUtil's simple class
 * name as the tag.
 */
package com.vellatro.tools.pjsua2;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.utils.SipUtil;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class MyLogWriter extends LogWriter {
    private static final String TAG = SipUtil.class.getSimpleName();

    public void write(LogEntry entry) {
        LogUtil.debug(TAG, entry.getMsg());
    }
}
