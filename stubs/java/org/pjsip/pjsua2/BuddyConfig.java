/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a buddy's settings. */
package org.pjsip.pjsua2;

public class BuddyConfig {
}
