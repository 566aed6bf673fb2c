/* Stand-in for the velreren video SDK (no registry serves it): the user accounts: the default user is the device, named from its MAC address and Android id. */
package com.velreren.user.account;

public class UserManager {
    private static final UserManager instance = new UserManager();

    public static void init() { }
    public static UserManager getInstance() { return instance; }

    public String getDefaultUserId(String mac, String androidId) { return mac + "_" + androidId; }
}
