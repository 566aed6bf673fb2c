/* Stand-in for the velreren video SDK (no registry serves it): the TV API's domain setting. */
package com.velreren.tvapi;

public class DomainConfig {
    public static String domainName;

    public static void setDomainName(String name) { domainName = name; }
}
