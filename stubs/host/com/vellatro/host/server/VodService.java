/*
 * Stand-in for the EPG web service's video-on-demand endpoints and the video sites behind them:
 * topics and their movies (epg_SubmenuInfo.php, epg_SubmenuContent.php), a movie's details, sources
 * and episodes (epg_MovieInfo.php, epg_SourceInfo.php, epg_DiversityInfo.php,
 * epg_DiversityInfo_mutisource.php), the movies related to a channel's programme
 * (epg_RelatedProgram.php), the page-parser script and its version (epg_JsUpgrate.php), the reports
 * of pages that could not be parsed (epg_FalseUrl.php, kept in WebServer.requests()), each
 * episode's page on its source's site, which names the episode's stream, and that stream's HLS
 * playlists. Every answer is computed
 * from the catalogue stubs/server/vod.json; only an apik that devices.json lists is answered.
 * Posters are one placeholder picture (files/vod/poster.png).
 */
package com.vellatro.host.server;

import static com.vellatro.host.server.WebServer.EPG;
import static com.vellatro.host.server.WebServer.data;
import static com.vellatro.host.server.WebServer.reply;

import com.vellatro.host.server.WebServer.Endpoint;
import com.vellatro.host.server.WebServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class VodService {

    private VodService() {
    }

    static void register() throws Exception {
        JSONObject parser = data("vod.json").getJSONObject("parser");
        WebServer.add(EPG + "epg_SubmenuInfo.php", licensed(VodService::topics));
        WebServer.add(EPG + "epg_SubmenuContent.php", licensed(VodService::topicMovies));
        WebServer.add(EPG + "epg_MovieInfo.php", licensed(VodService::movieInfo));
        WebServer.add(EPG + "epg_SourceInfo.php", licensed(VodService::sources));
        WebServer.add(EPG + "epg_DiversityInfo.php", licensed(r -> episodes(r, r.get("sid"))));
        WebServer.add(EPG + "epg_DiversityInfo_mutisource.php", licensed(r -> episodes(r, r.get("source"))));
        WebServer.add(EPG + "epg_RelatedProgram.php", licensed(VodService::related));
        WebServer.add(EPG + "epg_JsUpgrate.php", licensed(r -> reply("T", "v", parser.getString("v"), "u", parser.getString("u"))));
        WebServer.add(EPG + "epg_FalseUrl.php", licensed(r -> reply("T")));
        WebServer.add(new URL(parser.getString("u")).getPath(), r -> new String(
                Files.readAllBytes(new File(parser.getString("file")).toPath()), StandardCharsets.UTF_8));
        // the episodes' pages on the sources' sites
        JSONArray movies = data("vod.json").getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            JSONArray sources = movie.getJSONArray("sources");
            for (int s = 0; s < sources.length(); s++) {
                JSONArray albums = albums(movie, sources.getString(s), "");
                for (int a = 0; a < albums.length(); a++) {
                    JSONArray vl = albums.getJSONObject(a).getJSONArray("vl");
                    for (int e = 0; e < vl.length(); e++) {
                        String page = vl.getJSONObject(e).getString("u");
                        String stream = movie.optBoolean("gone") ? "" : stream(vl.getJSONObject(e).getString("v"));
                        WebServer.add(new URL(page).getPath(), r -> "<html><body>"
                                + (stream.isEmpty() ? "该视频已下架" : "<video src=\"" + stream + "\"></video>") + "</body></html>");
                        if (!stream.isEmpty()) {
                            streams(new URL(stream).getPath(), movie.getInt("len"));
                        }
                    }
                }
            }
        }
    }

    /**
     * An episode's stream as HLS: its one variant (the picture's size) and that variant's playlist,
     * ten-second segments for the episode's length in minutes.
     */
    private static void streams(String path, int minutes) {
        String variant = path.replace(".m3u8", "_720.m3u8");
        WebServer.add(path, r -> "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n"
                + variant.substring(variant.lastIndexOf('/') + 1) + "\n");
        WebServer.add(variant, r -> {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            for (int i = 0; i < minutes * 6; i++) {
                playlist.append("#EXTINF:10.0,\n").append(i).append(".ts\n");
            }
            return playlist.append("#EXT-X-ENDLIST\n").toString();
        });
    }

    /** An endpoint that answers only an apik devices.json lists. */
    private static Endpoint licensed(Endpoint endpoint) {
        return r -> EpgService.device(r) == null ? EpgService.refuse(r) : endpoint.answer(r);
    }

    /** The stream of an episode (by its id), on the site of its pages. */
    public static String stream(String episode) {
        return "http://v.youku.com/vod/" + episode + ".m3u8";
    }

    private static String poster(Request r) {
        return WebServer.url(r, "vod/poster.png");
    }

    private static JSONObject movie(String id) throws Exception {
        JSONArray movies = data("vod.json").getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            if (movies.getJSONObject(i).getString("i").equals(id)) {
                return movies.getJSONObject(i);
            }
        }
        return null;
    }

    /** A movie as a topic or a related programme lists it. */
    private static JSONObject item(Request r, JSONObject movie) throws Exception {
        String p = poster(r);
        return new JSONObject().put("i", movie.getString("i")).put("t", movie.getString("t")).put("n", movie.getString("n"))
                .put("p", p).put("h", p).put("w", p).put("c", movie.getString("c"));
    }

    /** tid "" lists every topic. */
    static Object topics(Request r) throws Exception {
        JSONArray topics = data("vod.json").getJSONArray("topics");
        JSONArray l = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (r.get("tid").isEmpty() || r.get("tid").equals(topic.getString("i"))) {
                l.put(new JSONObject().put("i", topic.getString("i")).put("t", topic.getString("t"))
                        .put("n", topic.getString("n")).put("p", poster(r)).put("des", topic.getString("des")));
            }
        }
        return l.length() == 0 ? reply("F", "c", "no topic " + r.get("tid"))
                : reply("T", "v", "1", "to", String.valueOf(l.length()), "c", "", "l", l);
    }

    /** The movies sta.. sta+num-1 of topic tid. */
    static Object topicMovies(Request r) throws Exception {
        JSONArray topics = data("vod.json").getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (topic.getString("i").equals(r.get("tid"))) {
                JSONArray ids = topic.getJSONArray("movies");
                int sta = Integer.parseInt(r.get("sta"));
                JSONArray l = new JSONArray();
                for (int k = sta; k < ids.length() && k < sta + Integer.parseInt(r.get("num")); k++) {
                    l.put(item(r, movie(ids.getString(k))));
                }
                return reply("T", "to", String.valueOf(ids.length()), "l", l);
            }
        }
        return reply("F", "c", "no topic " + r.get("tid"));
    }

    static Object movieInfo(Request r) throws Exception {
        JSONObject movie = movie(r.get("mid"));
        if (movie == null) {
            return reply("F", "c", "no movie " + r.get("mid"));
        }
        JSONObject da = new JSONObject();
        for (String key : new String[] {"director", "maker", "mainActor", "actor", "songwriter", "composer", "host", "guest",
                "dubber", "stars", "producer", "writer"}) {
            da.put(key, movie.optString(key));
        }
        String p = poster(r);
        return reply("T", "c", movie.getString("c"), "t", movie.getString("t"), "n", movie.getString("n"), "p", p, "w", p,
                "h", p, "mt", "", "ma", "", "mc", "", "ms", movie.getString("ms"), "mp", "", "da", da);
    }

    static Object sources(Request r) throws Exception {
        JSONObject movie = movie(r.get("mid"));
        if (movie == null) {
            return reply("F", "c", "no movie " + r.get("mid"));
        }
        JSONArray l = new JSONArray();
        JSONArray sids = movie.getJSONArray("sources");
        for (int i = 0; i < sids.length(); i++) {
            JSONObject source = data("vod.json").getJSONObject("sources").getJSONObject(sids.getString(i));
            l.put(new JSONObject().put("i", sids.getString(i)).put("n", source.getString("n")).put("u", source.getString("u")));
        }
        return reply("T", "to", String.valueOf(l.length()), "l", l);
    }

    /** The movie's episodes on source sid, album by album. */
    static Object episodes(Request r, String sid) throws Exception {
        JSONObject movie = movie(r.get("mid"));
        if (movie == null || !movie.getJSONArray("sources").toString().contains("\"" + sid + "\"")) {
            return reply("F", "c", "no source " + sid + " for movie " + r.get("mid"));
        }
        JSONArray al = albums(movie, sid, poster(r));
        JSONObject source = data("vod.json").getJSONObject("sources").getJSONObject(sid);
        return reply("T", "su", source.getString("u"), "sn", source.getString("n"), "sc", sid, "al", al);
    }

    /** albums {ai, an, ac, vl: [{v, t, p, u, vrs}]}: a movie without albums is one album of e episodes. */
    private static JSONArray albums(JSONObject movie, String sid, String poster) throws Exception {
        JSONArray albums = movie.optJSONArray("albums");
        if (albums == null) {
            albums = new JSONArray().put(new JSONObject().put("ai", movie.getString("i")).put("an", movie.getString("n"))
                    .put("e", movie.getInt("e")));
        }
        String site = data("vod.json").getJSONObject("sources").getJSONObject(sid).getString("u");
        JSONArray al = new JSONArray();
        for (int a = 0; a < albums.length(); a++) {
            JSONObject album = albums.getJSONObject(a);
            int count = album.getInt("e");
            JSONArray vl = new JSONArray();
            for (int k = 1; k <= count; k++) {
                String v = album.getString("ai") + "_" + k;
                String title = count == 1 && albums.length() == 1 ? movie.getString("n") : album.getString("an") + " 第" + k + "集";
                vl.put(new JSONObject().put("v", v).put("t", title).put("p", poster).put("u", site + "/v_show/id_" + v + ".html").put("vrs", v));
            }
            al.put(new JSONObject().put("ai", album.getString("ai")).put("an", album.getString("an"))
                    .put("ac", String.valueOf(count)).put("vl", vl));
        }
        return al;
    }

    /** The movies related to the programme on channel cn. */
    static Object related(Request r) throws Exception {
        JSONObject channels = data("vod.json").getJSONObject("channels");
        if (!channels.has(r.get("cn"))) {
            return reply("F", "c", "nothing related to " + r.get("cn"));
        }
        JSONArray ids = channels.getJSONArray(r.get("cn"));
        JSONArray l = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject movie = movie(ids.getString(i));
            l.put(item(r, movie).put("u", albums(movie, movie.getJSONArray("sources").getString(0), "")
                    .getJSONObject(0).getJSONArray("vl").getJSONObject(0).getString("u")));
        }
        return reply("T", "to", String.valueOf(l.length()), "l", l);
    }
}
