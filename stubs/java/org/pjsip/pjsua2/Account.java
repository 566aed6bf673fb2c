/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): an account; MyAccount overrides its callbacks. */
package org.pjsip.pjsua2;

public class Account {
    AccountConfig cfg;
    javax.sip.header.CallIdHeader callId;
    long cseq;

    public void create(AccountConfig cfg) throws Exception {
        this.cfg = cfg;
        Endpoint.instance.accounts.add(this);
        if (cfg.getRegConfig().getRegisterOnAdd()) {
            setRegistration(true);
        }
    }

    public void modify(AccountConfig cfg) throws Exception {
        this.cfg = cfg;
        setRegistration(true);
    }

    /** Registers for the configured time (true) or unregisters (false). */
    public void setRegistration(boolean renew) throws Exception {
        Endpoint.instance.register(this, renew ? cfg.getRegConfig().getTimeoutSec() : 0);
    }

    /** Unregisters the account, which gets no more messages. */
    public void delete() {
        try {
            setRegistration(false);
        } catch (Exception e) {
            System.out.println("pjsua2: " + e);
        }
        Endpoint.instance.accounts.remove(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
