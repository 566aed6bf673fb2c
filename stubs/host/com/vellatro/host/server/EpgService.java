/*
 * Stand-in for the EPG web service's device and data endpoints (HttpUrl's epg_* and dvb_* kinds
 * the app calls): device authentication (always refused: this stand-in makes no key), operator
 * binding, dongle firmware, DVB plugin data and channel aliases. Each answer is computed from the
 * request's parameters and the data files devices.json, area.json, firmware.json, plugins.json
 * and aliases.json in stubs/server.
 */
package com.vellatro.host.server;

import static com.vellatro.host.server.WebServer.EPG;
import static com.vellatro.host.server.WebServer.data;
import static com.vellatro.host.server.WebServer.reply;

import com.vellatro.host.server.WebServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

final class EpgService {

    private EpgService() {
    }

    static void register() {
        WebServer.add(EPG + "epg_DeviceAuth.php", r -> reply("F", "c",
                "device " + r.get("did") + " (" + r.get("dt") + ") is not licensed by this service"));
        WebServer.add(EPG + "epg_DeviceInfo.php", EpgService::bindOperator);
        WebServer.add(EPG + "epg_DeviceUpgrate.php", EpgService::firmware);
        WebServer.add(EPG + "dvb_plugin_config.php", r -> device(r) == null ? refuse(r) : pluginList());
        WebServer.add(EPG + "dvb_dvbplugin.php", EpgService::plugin);
        WebServer.add(EPG + "epg_channel_nickver.php", r -> device(r) == null ? refuse(r)
                : reply("T", "c", String.valueOf(data("aliases.json").getInt("v"))));
        WebServer.add(EPG + "epg_channel_nickname.php", r -> device(r) == null ? refuse(r)
                : reply("T", "l", data("aliases.json").getJSONArray("l")));
    }

    /** The licence record of the request's apik, or null when it has none or it is revoked. */
    static JSONObject device(Request r) throws Exception {
        JSONArray devices = data("devices.json").getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("apik").equals(r.get("apik")) && !device.optBoolean("revoked")) {
                return device;
            }
        }
        return null;
    }

    static JSONObject refuse(Request r) throws Exception {
        return reply("F", "c", r.get("apik").isEmpty() ? "apik missing" : "apik not valid");
    }

    /** info = {"i":"<operator code>"}: bound when area.json lists the code. */
    static Object bindOperator(Request r) throws Exception {
        if (device(r) == null) {
            return refuse(r);
        }
        String code = new JSONObject(r.get("info")).optString("i");
        JSONArray provinces = data("area.json").getJSONArray("l");
        for (int p = 0; p < provinces.length(); p++) {
            JSONArray cities = provinces.getJSONObject(p).getJSONArray("f");
            for (int c = 0; c < cities.length(); c++) {
                JSONArray operators = cities.getJSONObject(c).getJSONArray("f");
                for (int o = 0; o < operators.length(); o++) {
                    if (operators.getJSONObject(o).getString("i").equals(code)) {
                        return reply("T", "c", operators.getJSONObject(o).getString("o"));
                    }
                }
            }
        }
        return reply("F", "c", "unknown operator " + code);
    }

    /** The newest firmware release for the device of the apik. */
    static Object firmware(Request r) throws Exception {
        JSONObject device = device(r);
        if (device == null) {
            return refuse(r);
        }
        JSONObject newest = null;
        JSONArray releases = data("firmware.json").getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (device.getString("did").startsWith(release.getString("id"))
                    && (newest == null || number(release) > number(newest))) {
                newest = release;
            }
        }
        if (newest == null) {
            return reply("F", "c", "no firmware for " + device.getString("did"));
        }
        File file = WebServer.file(newest.getString("file"));
        return reply("T", "v", newest.getString("v"), "d", newest.getString("d"),
                "u", WebServer.url(r, newest.getString("file")), "md5", WebServer.md5(file), "c", "");
    }

    private static long number(JSONObject release) throws Exception {
        String v = release.getString("v");
        return Long.parseLong(v.substring(v.length() - 8), 16);
    }

    static JSONObject pluginList() throws Exception {
        JSONObject plugins = data("plugins.json");
        JSONArray list = new JSONArray();
        JSONArray items = plugins.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            list.put(new JSONObject().put("name", item.getString("name")).put("index", item.getString("index"))
                    .put("nid", item.getString("nid")).put("v", item.getString("v"))
                    .put("opid", item.getString("opid")).put("desc", item.getString("desc")));
        }
        return reply("T", "v", plugins.getString("v"), "data", list);
    }

    /** The plugin of the network netname/netid. */
    static Object plugin(Request r) throws Exception {
        if (device(r) == null) {
            return refuse(r);
        }
        JSONArray items = data("plugins.json").getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("name").equals(r.get("netname")) && item.getString("nid").equals(r.get("netid"))) {
                return reply("T", "data", new JSONObject().put("netid", item.getString("nid"))
                        .put("netname", item.getString("name")).put("url", WebServer.url(r, item.getString("file")))
                        .put("md5", WebServer.md5(WebServer.file(item.getString("file")))).put("v", item.getString("v"))
                        .put("force", item.getString("force")).put("optional", item.getString("optional")));
            }
        }
        return reply("F", "c", "no plugin for " + r.get("netname") + "/" + r.get("netid"));
    }
}
