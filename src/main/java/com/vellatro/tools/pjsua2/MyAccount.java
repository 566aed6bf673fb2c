package com.vellatro.tools.pjsua2;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * A SIP account of RongheSIPApp: keeps its config and buddies and hands its registration state and
 * the instant messages it receives to RongheSIPApp's callback.
 */
public class MyAccount extends Account {
    public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();
    public AccountConfig cfg;

    public MyAccount(AccountConfig config) {
        cfg = config;
    }

    public void addBuddy(BuddyConfig bud_cfg) {
        buddyList.add(new MyBuddy(bud_cfg));
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        RongheSIPApp.pushSIPCallbackInterface.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        RongheSIPApp.pushSIPCallbackInterface.notifyInstantMessage(prm);
    }
}
