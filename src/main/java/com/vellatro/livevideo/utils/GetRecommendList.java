package com.vellatro.livevideo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendList {
    static int thisCount = 1;

    public GetRecommendList() {
        super();
    }

    /**
     * The first element holds "s" and the optional "to". Each following element holds one entry of
     * "l" with keys i, n, t, c, p, h, w, u. If "l" is absent, only the header is returned. A null
     * json, a missing "s" or an item missing a key gives null.
     */
    public static List<HashMap<String, String>> parse(JSONObject json) {
        List<HashMap<String, String>> retList = new ArrayList<>();

        try {
            JSONObject item;
            HashMap<String, String> childItem;
            String paraInfo;

            paraInfo = json.getString("s");
            childItem = new HashMap<>();
            childItem.put("s", paraInfo);
            try {
                paraInfo = json.getString("to");
                childItem.put("to", paraInfo);
            } catch (JSONException e1) {
                // "to" is optional
            }

            retList.add(childItem);

            try {
                JSONArray items = json.getJSONArray("l");
                for (int i = 0; i < items.length(); i++) {
                    // A non-object element makes this cast throw, and the whole result becomes
                    // null.
                    item = (JSONObject) items.opt(i);
                    childItem = new HashMap<>();
                    childItem.put("i", item.getString("i"));
                    childItem.put("n", item.getString("n"));
                    childItem.put("t", item.getString("t"));
                    childItem.put("c", item.getString("c"));
                    childItem.put("p", item.getString("p"));
                    childItem.put("h", item.getString("h"));
                    childItem.put("w", item.getString("w"));
                    childItem.put("u", item.getString("u"));
                    retList.add(childItem);
                }
            } catch (JSONException e2) {
                if (json.has("l")) {
                    retList = null;
                }
            }
        } catch (Exception e) {
            retList = null;
        }

        return retList;
    }
}
