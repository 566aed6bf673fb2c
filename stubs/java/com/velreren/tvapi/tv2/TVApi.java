/* Stand-in for the velreren video SDK (no registry serves it): the TV API client; it keeps the settings it is given. */
package com.velreren.tvapi.tv2;

import android.content.Context;

import com.velreren.tvapi.type.PlatformType;

public class TVApi {
    private static final TVApi instance = new TVApi();
    static String apiKey, userId, deviceInfo, appVersion, uuid;
    static PlatformType platformType;

    public static void init(Context context) { }
    public static TVApi getInstance() { return instance; }
    public void setup() { }
    public static void initialize() { }
    public static void setApiKey(String key) { apiKey = key; }
    public static void setUserId(String id) { userId = id; }
    public static void setPlatformType(PlatformType type) { platformType = type; }

    public static void setDeviceInfo(String device, String version, String id) {
        deviceInfo = device;
        appVersion = version;
        uuid = id;
    }
}
