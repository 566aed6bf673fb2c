/*
 * Stand-in for the push service (http://push.example: iCast_PushGetSipInfo.php,
 * iCast_PushAccessToken.php, iCast_ScheduleSetServiceIp.php) and for the WeChat media host the
 * app names (file.api.weixin.qq.com/cgi-bin/media/get). A licensed device (devices.json) gets its
 * SIP account on the SIP server stand-in (SipServer) from the settings of stubs/server/push.json;
 * an access token is issued for two hours, and the media host hands out the files of push.json's
 * media only for a token it issued.
 */
package com.vellatro.host.server;

import static com.vellatro.host.server.WebServer.data;
import static com.vellatro.host.server.WebServer.reply;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PushService {

    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();

    private PushService() {
    }

    static void register() throws Exception {
        WebServer.add("/iCast_PushGetSipInfo.php", r -> {
            JSONObject device = EpgService.device(r);
            if (device == null) {
                return EpgService.refuse(r);
            }
            JSONObject sip = data("push.json").getJSONObject("sip");
            return new JSONObject(sip.toString()).put("s", "T").put("sipa", SipServer.account(device.getString("did")));
        });
        WebServer.add("/iCast_PushAccessToken.php", r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            long end = System.currentTimeMillis() + 2 * 3600 * 1000L;
            tokens.put(token, end);
            return reply("T", "at", token, "ot", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
        });
        WebServer.add("/iCast_ScheduleSetServiceIp.php", r -> EpgService.device(r) == null ? EpgService.refuse(r) : reply("T"));
        WebServer.add("/cgi-bin/media/get", r -> {
            Long end = tokens.get(r.get("access_token"));
            JSONObject media = data("push.json").getJSONObject("media");
            if (end == null || end < System.currentTimeMillis()) {
                return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
            }
            return media.has(r.get("media_id")) ? WebServer.file(media.getString(r.get("media_id")))
                    : new JSONObject().put("errcode", 40007).put("errmsg", "invalid media_id");
        });
        SipServer.start();
    }
}
