/*
 * Stand-in for pjsip's pjsua2 Java binding (org.pjsip.pjsua2 over libpjsua2.so, which no registry
 * serves): only the members the app calls. The SIP work is done by JAIN-SIP (javax.sip, reference
 * implementation gov.nist): the transports are its listening points on 127.0.0.1, an account
 * registers with its registrar (through its proxy) and gets the instant messages sent to it.
 */
package org.pjsip.pjsua2;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Endpoint implements SipListener {

    static Endpoint instance;

    SipStack stack;
    SipProvider provider;
    AddressFactory addresses;
    HeaderFactory headers;
    MessageFactory messages;
    final List<Account> accounts = new CopyOnWriteArrayList<Account>();

    public void libCreate() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua2-" + System.identityHashCode(this));
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        instance = this;
    }

    public Version libVersion() {
        return new Version("JAIN-SIP " + SipFactory.class.getPackage().getImplementationVersion());
    }

    /**
     * The config is ignored here, unlike pjsua2, which applies its log and user-agent settings in
     * libInit.
     */
    public void libInit(EpConfig config) {
    }

    public void transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        ListeningPoint point = stack.createListeningPoint("127.0.0.1", config.getPort(),
                type == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP ? ListeningPoint.UDP : ListeningPoint.TCP);
        if (provider == null) {
            provider = stack.createSipProvider(point);
            provider.addSipListener(this);
        } else {
            provider.addListeningPoint(point);
        }
    }

    public void libStart() throws Exception {
        stack.start();
    }

    public void libDestroy() {
        stack.stop();
        instance = null;
    }

    public void delete() {
    }

    public void onTransportState(OnTransportStateParam prm) {
    }

    /** Sends the account's REGISTER for expires seconds (0 unregisters) to its registrar, through its proxy. */
    void register(Account account, int expires) throws Exception {
        AccountConfig cfg = account.cfg;
        Address id = addresses.createAddress(cfg.getIdUri());
        SipURI registrar = (SipURI) addresses.createURI(cfg.getRegConfig().getRegistrarUri());
        ListeningPoint point = provider.getListeningPoint(registrar.getTransportParam() == null ? "udp" : registrar.getTransportParam());
        SipURI contact = addresses.createSipURI(((SipURI) id.getURI()).getUser(), "127.0.0.1");
        contact.setPort(point.getPort());
        contact.setTransportParam(point.getTransport());
        Request request = messages.createRequest(registrar, Request.REGISTER,
                account.callId == null ? account.callId = provider.getNewCallId() : account.callId,
                headers.createCSeqHeader(++account.cseq, Request.REGISTER), headers.createFromHeader(id, "pj" + account.cseq),
                headers.createToHeader(id, null), java.util.Collections.singletonList(
                        headers.createViaHeader("127.0.0.1", point.getPort(), point.getTransport(), null)),
                headers.createMaxForwardsHeader(70));
        request.addHeader(headers.createContactHeader(addresses.createAddress(contact)));
        request.addHeader(headers.createExpiresHeader(expires));
        if (!cfg.getSipConfig().proxies.isEmpty()) {
            request.addHeader(headers.createRouteHeader(addresses.createAddress(cfg.getSipConfig().proxies.get(0) + ";lr")));
        }
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(account);
        transaction.sendRequest();
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            if (Request.MESSAGE.equals(request.getMethod())) {
                String user = ((SipURI) request.getRequestURI()).getUser();
                for (Account account : accounts) {
                    if (user.equals(((SipURI) addresses.createAddress(account.cfg.getIdUri()).getURI()).getUser())) {
                        provider.sendResponse(messages.createResponse(Response.OK, request));
                        account.onInstantMessage(new OnInstantMessageParam(request));
                        return;
                    }
                }
            }
            provider.sendResponse(messages.createResponse(Response.NOT_FOUND, request));
        } catch (Exception e) {
            System.out.println("pjsua2: " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction transaction = event.getClientTransaction();
        // Every final response to a REGISTER, a 401 or 407 challenge included, goes to onRegState
        // as it stands; pjsua2 would answer the challenge with the account's credentials and send
        // the REGISTER again.
        if (transaction == null || response.getStatusCode() < 200
                || !Request.REGISTER.equals(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod())) {
            return;
        }
        ExpiresHeader expires = (ExpiresHeader) transaction.getRequest().getHeader(ExpiresHeader.NAME);
        ((Account) transaction.getApplicationData()).onRegState(new OnRegStateParam(
                pjsip_status_code.swigToEnum(response.getStatusCode()), response.getReasonPhrase(), expires.getExpires()));
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        // A timed-out REGISTER is reported as PJSIP_SC_OTHER here, where pjsua2 reports status
        // 408.
        if (transaction != null && transaction.getApplicationData() instanceof Account) {
            ((Account) transaction.getApplicationData()).onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OTHER,
                    "Request Timeout", ((ExpiresHeader) transaction.getRequest().getHeader(ExpiresHeader.NAME)).getExpires()));
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
