/*
 * Stand-in for the dongle library's CAM menu session (MMI), which CIMenu.enter() opens: the menus
 * of the module in the CI slot (stubs/dongle/cam.json) and its smart card are handed to the app one
 * CIMenu at a time from the library's own thread. The app's dialog answers a menu with the chosen
 * row (1..n) or 0 for back, and an enquiry with the typed number; back from the first menu ends
 * the session (close).
 */
package com.vellatro.host.dongle;

import com.vellatro.livevideo.view.CIMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CamMenu {
    private static volatile Thread session;

    private CamMenu() {
    }

    static synchronized void enter() {
        if (!Dongle.plugged || (session != null && session.isAlive())) {
            return;
        }
        session = new Thread(() -> {
            try {
                JSONObject cam = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/dongle/cam.json")), StandardCharsets.UTF_8));
                List<String> names = new ArrayList<>();
                for (int i = 0; i < cam.getJSONArray("items").length(); i++) {
                    names.add(cam.getJSONArray("items").getJSONObject(i).getString("name"));
                }
                show(cam, cam.getString("title"), names, cam.getJSONArray("items")).close(1);
            } catch (Exception e) {
                throw new IllegalStateException("cam menu", e);
            }
        }, "dongle-cam");
        session.setDaemon(true);
        session.start();
    }

    static void close() {
        session = null;
    }

    /** Shows a menu until the user goes back from it; items says what its rows do (none: they only inform). */
    private static CIMenu show(JSONObject cam, String title, List<String> rows, JSONArray items) throws Exception {
        while (true) {
            CIMenu menu = new CIMenu();
            menu.title = title;
            menu.subTitle = cam.getString("subtitle");
            menu.btmTitle = cam.getString("bottom");
            menu.items.addAll(rows);
            menu.show();
            int chosen = ReflectionHelpers.getField(menu, "selectedItemIndex");
            if (chosen <= 0 || session != Thread.currentThread()) {
                return menu;
            }
            JSONObject item = items == null ? null : items.getJSONObject(chosen - 1);
            if (item != null && item.has("enquiry")) {
                CIMenu enquiry = new CIMenu();
                enquiry.enqInfo = item.getString("enquiry");
                enquiry.blindAnswer = 1;
                enquiry.answerTextLen = item.getString("pin").length();
                enquiry.showMmiEnq();
                String answer = item.getString(item.getString("pin").equals(enquiry.answer) ? "right" : "wrong");
                show(cam, item.getString("name"), Collections.singletonList(answer), null);
            } else if (item != null && item.optString("show").equals("card")) {
                show(cam, item.getString("name"), card(), null);
            }
        }
    }

    /** The smart card in the slot: its id and the services it is entitled to. */
    private static List<String> card() throws Exception {
        List<String> rows = new ArrayList<>();
        if (!Dongle.cardIn()) {
            rows.add("No smart card");
            return rows;
        }
        rows.add(Dongle.data().getJSONObject("smartcard").optString("id"));
        JSONArray streams = Dongle.data().getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONArray services = streams.getJSONObject(i).getJSONArray("services");
            for (int k = 0; k < services.length(); k++) {
                if (Dongle.entitled(services.getJSONObject(k).getInt("id"))) {
                    rows.add(services.getJSONObject(k).getString("name"));
                }
            }
        }
        return rows;
    }
}
