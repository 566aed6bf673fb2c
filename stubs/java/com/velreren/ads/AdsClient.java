/* Stand-in for the velreren video SDK (no registry serves it): the ads client. It answers every request with no ad: the reports go nowhere. */
package com.velreren.ads;

import java.util.ArrayList;
import java.util.List;

public class AdsClient {
    public AdsClient(String deviceId, String userId, String albumId, String appVersion, String cookie) {
    }

    public static String getSdkVersion() { return ""; }
    public static void init(String appKey) { }
    public void init() { }
    public void parseAdResponse(String response, String tvId, String extra, String version) { }
    public List<AdGroup> getAdGroups() { return new ArrayList<AdGroup>(); }
    public List<AdIndexItem> getAdIndexItems() { return new ArrayList<AdIndexItem>(); }
    public List<AdInfo> getAdsOfGroup(int groupId) { return new ArrayList<AdInfo>(); }
    public void onEmptyResponse() { }
    public void onAdImpression(int adId) { }
    public void onAdClick(int adId) { }
    public void onAdComplete(int adId) { }
    public void onAdFirstQuartile(int adId) { }
    public void onAdMidpoint(int adId) { }
    public void onAdThirdQuartile(int adId) { }
    public void onAdLike(int adId, int time) { }
    public void onAdUnlike(int adId, int time) { }
    public void onVideoComplete() { }
}
