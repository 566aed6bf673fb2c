/*
 * Wraps a single pjsua2 endpoint for the app. The constructor records the port and the transport
 * choice. init creates and configures the library, opens transports, registers the accounts
 * already listed along with their buddies, and starts the library; deinit destroys the library and
 * releases the configs. The callback given to init lives in a static field, shared by all
 * instances, because MyEndpoint reads it for transport events. addAcc, modifyAcc and delAcc manage
 * accounts in between; after deinit the fields are null, so the instance is not reusable.
 */
package com.vellatro.tools.pjsua2;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class RongheSIPApp {
    /**
     * Written by init and read by MyEndpoint; it stays null until init runs.
     */
    public static PushSIPCallbackInterface pushSIPCallbackInterface = null;
    private MyEndpoint endpoint = null;
    private ArrayList<MyAccount> accountList = null;
    private ArrayList<MyAccountConfig> accountConfigList = null;

    private EpConfig epConfig = null;
    private TransportConfig sipTransportConfig = null;
    private MyLogWriter logWriter = null;
    /**
     * Applied to both the writer level and the console level in init.
     */
    private final int LOG_LEVEL = 4;
    private int SIP_PORT = 0;
    private String transport = "TCP";

    public RongheSIPApp(int iPort, String strTransport) {
        SIP_PORT = iPort;
        transport = strTransport;

        this.endpoint = new MyEndpoint();
        accountList = new ArrayList<MyAccount>();
        accountConfigList = new ArrayList<MyAccountConfig>();

        epConfig = new EpConfig();
        sipTransportConfig = new TransportConfig();
    }

    public void init(final PushSIPCallbackInterface pushSIPCallbackInterface) {
        init(pushSIPCallbackInterface, false);
    }

    public void init(final PushSIPCallbackInterface pushSIPCallbackInterface, boolean own_worker_thread) {
        // Stored before anything else so the endpoint's transport callbacks have a target as soon
        // as the library exists.
        RongheSIPApp.pushSIPCallbackInterface = pushSIPCallbackInterface;

        /* Create endpoint */
        try {
            this.endpoint.libCreate();
        } catch (Exception e) {
            // A failed libCreate ends init quietly: no transports, no accounts and no start, and
            // the caller gets no error.
            return;
        }

        sipTransportConfig.setPort(SIP_PORT);

        // Override log level setting
        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);

        // Set log config.
        LogConfig log_cfg = epConfig.getLogConfig();
        logWriter = new MyLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the CR and newline flags from the decoration bitmask, so entries handed to
        // MyLogWriter carry no trailing line break before LogUtil logs them.
        log_cfg.setDecor(log_cfg.getDecor()
                & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        // Set ua config.
        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent("Pjsua2 Android " + endpoint.libVersion().getFull());
        // Requests zero library worker threads and main-thread-only operation.
        if (own_worker_thread) {
            ua_cfg.setThreadCnt(0);
            ua_cfg.setMainThreadOnly(true);
        }

        // Init endpoint.
        try {
            this.endpoint.libInit(epConfig);
        } catch (Exception e) {
            // As with libCreate, a failed libInit returns silently.
            return;
        }

        // Transport names match case-insensitively; an explicit udp or tcp opens only that
        // transport, and any failure propagates as a RuntimeException.
        if (this.transport.equalsIgnoreCase("udp")) {
            try {
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTransportConfig);
            } catch (Exception e) {
                System.out.println(e);
                throw new RuntimeException(e);
            }
        } else if (this.transport.equalsIgnoreCase("tcp")) {
            try {
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTransportConfig);
            } catch (Exception e) {
                System.out.println(e);
                throw new RuntimeException(e);
            }
        } else {
            // Any other value tries UDP and then TCP on the same port. A UDP error is only
            // remembered, so if UDP fails but TCP opens, init carries on with TCP alone.
            Exception udpError = null;
            try {
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTransportConfig);
            } catch (Exception e) {
                System.out.println(e);
                udpError = e;
            }
            try {
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTransportConfig);
            } catch (Exception e) {
                System.out.println(e);
                // Throws only when both transports failed, wrapping the TCP error; a TCP failure
                // after a working UDP is just printed.
                if (udpError != null) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Add accounts.
        System.out.println("accountList.size() = " + this.accountList.size());
        for (int i = 0; i < this.accountList.size(); i++) {
            MyAccountConfig my_cfg = this.accountConfigList.get(i);

            /* Create the account */
            MyAccount acc = addAcc(my_cfg.accCfg);
            // An account that fails to create is skipped along with its buddies.
            if (acc == null) {
                continue;
            }

            /* Add Buddies */
            for (int j = 0; j < my_cfg.buddyCfgs.size(); j++) {
                BuddyConfig bud_cfg = my_cfg.buddyCfgs.get(j);
                acc.addBuddy(bud_cfg);
            }
        }

        // Start.
        try {
            this.endpoint.libStart();
        } catch (Exception e) {
            // Unlike the earlier steps, a failed start is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 注册账号
     * @param cfg
     * @return
     */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg);
        try {
            // Returns null when creation throws, so only created accounts reach accountList.
            acc.create(cfg);
        } catch (Exception e) {
            return null;
        }
        accountList.add(acc);
        return acc;
    }

    /**
     * 修改账号
     * @param account
     * @param cfg
     */
    public void modifyAcc(Account account, AccountConfig cfg) {
        try {
            account.modify(cfg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除账号
     * @param acc
     */
    public void delAcc(MyAccount acc) {
        // Only drops the account from the list; the account object itself is left as it is.
        accountList.remove(acc);
    }

    /**
     * 获取账号
     * @return
     */
    public ArrayList<MyAccount> getAccountList() {
        // Hands out the live list, so changes made by the caller change this instance's list.
        return accountList;
    }

    /**
     * 销毁操作
     */
    public void deinit() {
        Runtime.getRuntime().gc();
        try {
            // Errors from libDestroy are ignored, and the endpoint wrapper is deleted regardless.
            this.endpoint.libDestroy();
        } catch (Exception e) {
        }
        this.endpoint.delete();
        this.endpoint = null;

        try {
            // Each release sits in its own try so one failure cannot stop the rest, and the field
            // is nulled either way.
            this.accountList.clear();
            this.accountList = null;
        } catch (Exception e) {
            this.accountList = null;
        }

        try {
            this.accountConfigList.clear();
            this.accountConfigList = null;
        } catch (Exception e) {
            this.accountConfigList = null;
        }

        try {
            this.epConfig.delete();
            this.epConfig = null;
        } catch (Exception e) {
            this.epConfig = null;
        }

        try {
            this.sipTransportConfig.delete();
            this.sipTransportConfig = null;
        } catch (Exception e) {
            this.sipTransportConfig = null;
        }
    }
}
