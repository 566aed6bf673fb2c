/*
 * Callbacks for SIP events: registration result with status, reason and expiry, incoming calls,
 * call and buddy state changes, and instant messages.
 */
package com.vellatro.tools.pjsua2;

import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.pjsip_status_code;

public interface MyAppObserver {
    void notifyRegState(pjsip_status_code code, String reason,
                        int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);

    void notifyInstantMessage(OnInstantMessageParam prm);
}
