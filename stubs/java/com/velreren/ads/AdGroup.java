/* Stand-in for the velreren video SDK (no registry serves it): an ad group of the ads client. */
package com.velreren.ads;

public class AdGroup {
    public int getType() { return 0; }
    public int getId() { return 0; }
}
