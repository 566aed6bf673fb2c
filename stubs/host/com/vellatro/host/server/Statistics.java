/*
 * Stand-in for the statistics server (http://statistic.media.example): it takes the app's usage
 * reports (?style=t|o|c|sp1..5|vod1..5, kept in WebServer.requests()) and answers the heartbeat
 * (?style=hb) with the next interval in seconds from stubs/server/statistic.json, or -1 when the
 * apik is not a valid licence of devices.json (the app then stops and switches its HTML engine
 * off).
 */
package com.vellatro.host.server;

final class Statistics {

    private Statistics() {
    }

    static void register() {
        WebServer.add("/", r -> !"hb".equals(r.get("style")) ? "ok"
                : EpgService.device(r) == null ? -1 : WebServer.data("statistic.json").getInt("ttl"));
    }
}
