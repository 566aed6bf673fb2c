/*
 * Stand-in for the web service's HTML template list (html_GetInfo.php?apik=&device=): a licensed
 * device (devices.json) gets the template modules of stubs/server/html.json, each with its version
 * and the address of its zip, made from the module's folder into target/server/files/html/ when
 * first asked for and downloaded under /files/.
 */
package com.vellatro.host.server;

import static com.vellatro.host.server.WebServer.EPG;
import static com.vellatro.host.server.WebServer.data;
import static com.vellatro.host.server.WebServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class HtmlService {

    private HtmlService() {
    }

    static void register() {
        WebServer.add(EPG + "html_GetInfo.php", r -> {
            if (EpgService.device(r) == null) {
                return EpgService.refuse(r);
            }
            JSONObject html = data("html.json");
            JSONArray modules = html.getJSONArray("modules");
            JSONArray list = new JSONArray();
            for (int i = 0; i < modules.length(); i++) {
                String n = modules.getJSONObject(i).getString("n"), v = modules.getJSONObject(i).getString("v");
                String name = "html/" + n + "-" + v + ".zip";
                zip(new File(html.getString("dir"), n), new File(WebServer.FILES[1], name));
                list.put(new JSONObject().put("n", n).put("v", v).put("u", WebServer.url(r, name)));
            }
            return reply("T", "l", list);
        });
    }

    private static synchronized void zip(File dir, File zip) throws Exception {
        if (zip.exists()) {
            return;
        }
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : dir.listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
    }
}
