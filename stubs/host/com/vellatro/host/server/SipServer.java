/*
 * Stand-in for the push service's SIP server (push.example, UDP port 5060; JAIN-SIP): the
 * registrar keeps each account's contact for the time its REGISTER asks, and the WeChat gateway
 * relays a WeChat user's message (stubs/server/push.json) to the device's account as a SIP
 * MESSAGE: a multipart body of the gateway's part (P-ICast-Message-Expire, P-ICast-WeiXin-NickName)
 * and WeChat's XML of the message and its sender. A message for an account that is not registered
 * waits and is delivered when it registers, marked msilo=yes (stored offline).
 */
package com.vellatro.host.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public final class SipServer implements SipListener {

    static final String DOMAIN = "push.example";
    private static SipServer server;
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private final Map<String, SipURI> contacts = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> waiting = new ConcurrentHashMap<>();
    private SipProvider provider;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;

    private SipServer() {
    }

    /** The SIP account of a device. */
    static String account(String did) {
        return "tv" + did.toLowerCase(Locale.ROOT);
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "push-server");
        javax.sip.SipStack stack = factory.createSipStack(properties);
        SipServer s = new SipServer();
        s.addresses = factory.createAddressFactory();
        s.headers = factory.createHeaderFactory();
        s.messages = factory.createMessageFactory();
        s.provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", 5060, ListeningPoint.UDP));
        s.provider.addSipListener(s);
        server = s;
    }

    /** A WeChat user of push.json sends the device did a message (MsgType, Content, MediaId, ...; expire: seconds it stays valid). */
    public static void wechat(String did, JSONObject message) throws Exception {
        String account = account(did);
        SipURI contact = server.contacts.get(account);
        if (contact == null) {
            server.queue(account, message);
        } else {
            server.send(account, contact, message, false);
        }
    }

    private void queue(String account, JSONObject message) {
        waiting.computeIfAbsent(account, a -> Collections.synchronizedList(new ArrayList<>())).add(message);
    }

    private void send(String account, SipURI contact, JSONObject message, boolean stored) throws Exception {
        JSONObject user = null;
        JSONArray users = WebServer.data("push.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("openid").equals(message.getString("from"))) {
                user = users.getJSONObject(i);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder xml = new StringBuilder("<xml><ToUserName><![CDATA[" + account + "]]></ToUserName>");
        xml.append("<FromUserName><![CDATA[").append(user.getString("openid")).append("]]></FromUserName>");
        xml.append("<CreateTime>").append(now).append("</CreateTime><MsgId>").append(ids.incrementAndGet()).append("</MsgId>");
        for (java.util.Iterator<String> names = message.keys(); names.hasNext(); ) {
            String field = names.next();
            if (!field.equals("to") && !field.equals("from") && !field.equals("expire")) {
                xml.append('<').append(field).append("><![CDATA[").append(message.get(field)).append("]]></").append(field).append('>');
            }
        }
        for (String field : new String[] {"sex", "country", "province", "city", "headimgurl"}) {
            xml.append('<').append(field).append("><![CDATA[").append(user.getString(field)).append("]]></").append(field).append('>');
        }
        xml.append("</xml>");
        String boundary = "icast" + ids.get();
        String body = "--" + boundary + "\r\nContent-Type: text/plain\r\n\r\nP-ICast-Message-Expire: " + (now + message.getLong("expire"))
                + "\r\nP-ICast-WeiXin-NickName: " + user.getString("nickname") + "\r\n--" + boundary
                + "\r\nContent-Type: application/xml\r\n\r\n" + xml + "\r\n--" + boundary + "--\r\n";
        Address from = addresses.createAddress("sip:wechat@" + DOMAIN);
        Request request = messages.createRequest(contact, Request.MESSAGE, provider.getNewCallId(),
                headers.createCSeqHeader(1L, Request.MESSAGE), headers.createFromHeader(from, "gw" + ids.get()),
                headers.createToHeader(addresses.createAddress("sip:" + account + "@" + DOMAIN), null),
                Collections.singletonList(headers.createViaHeader("127.0.0.1", 5060, ListeningPoint.UDP, null)),
                headers.createMaxForwardsHeader(70));
        ContentTypeHeader type = headers.createContentTypeHeader("multipart", "mixed");
        type.setParameter("boundary", boundary);
        request.setContent(body.getBytes(StandardCharsets.UTF_8), type);
        ContactHeader gateway = headers.createContactHeader(from);
        gateway.setParameter("msilo", stored ? "yes" : "no");
        request.addHeader(gateway);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        request.addHeader(headers.createHeader("P-Server-Date", date.format(new Date())));
        provider.getNewClientTransaction(request).sendRequest();
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            if (!Request.REGISTER.equals(request.getMethod())) {
                provider.sendResponse(messages.createResponse(Response.METHOD_NOT_ALLOWED, request));
                return;
            }
            String account = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
            ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
            // Only the Expires header sets the binding's time here. SIP also lets a REGISTER give
            // that time as an expires parameter on its Contact, which this stub ignores. A
            // REGISTER with no Expires header throws on this line, so the catch below prints the
            // error and no response is sent.
            int expires = ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
            Response response = messages.createResponse(Response.OK, request);
            response.addHeader(headers.createExpiresHeader(expires));
            if (expires == 0) {
                contacts.remove(account);
                provider.sendResponse(response);
                return;
            }
            // Each account keeps one contact: a later REGISTER replaces the earlier one, and it
            // stays until a REGISTER with Expires 0 removes it, because no timer drops it when its
            // time runs out. A SIP registrar, by contrast, can hold several contacts for one
            // address and drops each one when its expiry passes.
            contacts.put(account, (SipURI) contact.getAddress().getURI());
            response.addHeader(contact);
            provider.sendResponse(response);
            List<JSONObject> stored = waiting.remove(account);
            for (JSONObject message : stored == null ? new ArrayList<JSONObject>() : stored) {
                send(account, contacts.get(account), message, true);
            }
        } catch (Exception e) {
            System.out.println("SipServer: " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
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
