/* Stand-in for the velreren video SDK (no registry serves it): the sign-in service; nobody signs in here. */
package com.velreren.user.passport;

public class Passport {
    public static void init(String appKey) { }
}
