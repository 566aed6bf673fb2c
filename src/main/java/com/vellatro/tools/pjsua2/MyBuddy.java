package com.vellatro.tools.pjsua2;

import org.pjsip.pjsua2.BuddyConfig;

/**
 * A buddy of a MyAccount (the push service subscribes to none).
 */
public class MyBuddy {
    public BuddyConfig cfg;

    public MyBuddy(BuddyConfig config) {
        cfg = config;
    }
}
