/* Stand-in for the velreren video SDK (no registry serves it): an ad slot of the ads client. */
package com.velreren.ads;

public class AdIndexItem {
    public int getType() { return 0; }
    public int getIndex() { return 0; }
}
