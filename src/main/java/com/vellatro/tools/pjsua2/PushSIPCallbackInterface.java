package com.vellatro.tools.pjsua2;

import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnTransportStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Sink for every pjsua2 event the app sees. RongheSIPApp.init stores it in a static field, and
 * MyEndpoint forwards transport state here. Because the field is static, one implementation serves
 * every RongheSIPApp instance.
 */
public interface PushSIPCallbackInterface {
    /**
     * Notify application when registration or unregistration has been
     * initiated.
     *
     * @param iCode          Status/error code.
     * @param strErrorReason Optional error/status message.
     * @param iExpires       Expiration interval.
     */
    public void notifyRegState(pjsip_status_code iCode, String strErrorReason, int iExpires);

    /**
     * Notify application about transport state changes
     *
     * @param notification
     */
    public void notifyTransportState(OnTransportStateParam notification);

    /**
     * Notify application on incoming call
     *
     * @param incomingCall
     */
    public void notifyIncomingCall(MyCall incomingCall);

    /**
     * Notify application that call state has changed. Application may then
     * query the call info to get the details.
     *
     * @param outgoingCall
     */
    public void notifyCallState(MyCall outgoingCall);

    /**
     * Notify application of buddy state changes.
     *
     * @param myBuddy
     */
    public void notifyBuddyState(MyBuddy myBuddy);

    /**
     * Notify application of incoming SIP message.
     *
     * @param prm
     */
    public void notifyInstantMessage(OnInstantMessageParam prm);
}
