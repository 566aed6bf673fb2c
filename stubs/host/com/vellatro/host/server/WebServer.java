/*
 * Stand-in for the app's servers (the EPG/content web service, statistics and heartbeat, upgrade
 * and plugin downloads): one small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1
 * port 80, and HTTPS on port 443 with the server key stubs/server/server.p12 that asks for the
 * app's client key (it trusts stubs/server/client.cer). The app's host names reach it through
 * stubs/server/hosts (-Djdk.net.hosts.file). Every answer is computed by an endpoint from the data
 * files in stubs/server and the request's parameters; /files/... serves the files of
 * stubs/server/files and target/server/files (with Range, for resumed downloads). An endpoint is a
 * small handler added with add(path, endpoint), its reply a JSON object, text or a File; the ones
 * here are in EpgService, Statistics, VodService, PushService and HtmlService.
 * Starting it also gives the TV (Robolectric) a connected network.
 */
package com.vellatro.host.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class WebServer {

    /** The web service's folder on every host name */
    public static final String EPG = "/ottrep/webservice/epg/";
    static final File DIR = new File("stubs/server");
    static final File[] FILES = {new File(DIR, "files"), new File("target/server/files")};

    /** What the app sent: host name, path, query and form parameters. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Computes the reply: a JSONObject, a String or a number (sent as text). */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static boolean started;

    private WebServer() {
    }

    /**
     * Starts the server (once per JVM) and links the TV to the network it is on, so the app sees
     * a connected network.
     */
    public static synchronized void start() throws Exception {
        if (!started) {
            EpgService.register();
            Statistics.register();
            VodService.register();
            PushService.register();
            HtmlService.register();
            HttpServer http = HttpServer.create();
            HttpsServer https = HttpsServer.create();
            bind(http, 80);
            bind(https, 443);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()) {
                @Override
                public void configure(HttpsParameters params) {
                    params.setNeedClientAuth(true);
                }
            });
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", WebServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "WebServer");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            started = true;
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the TV's Wi-Fi adapter, whose MAC address the about screens show
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:1a:2b:3c:4d:5e");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // as on a device, the connectivity broadcast is sticky: a receiver registered later gets it at once
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Binds the port on loopback, waiting up to 30 s while another run (a start, other tests) holds it. */
    private static void bind(HttpServer server, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 0);
                return;
            } catch (BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Adds an endpoint at a path (the same on every host name). */
    public static void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The requests received so far, as "host/path?query", then form parameters and Range if sent. */
    public static List<String> requests() {
        return requests;
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        try (InputStream in = new FileInputStream(new File(DIR, "client.cer"))) {
            trust.setCertificateEntry("client", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "Conscrypt");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            parse(query, params);
            parse(form, params);
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(host + path + (query == null ? "" : "?" + query) + (form.isEmpty() ? "" : " " + form)
                    + (range == null ? "" : " " + range));
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply = endpoint.answer(new Request(host, path, params));
            if (reply instanceof File) {
                send(exchange, 200, URLConnection.guessContentTypeFromName(((File) reply).getName()), Files.readAllBytes(((File) reply).toPath()));
                return;
            }
            send(exchange, 200, reply instanceof JSONObject ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
                    String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A file download; "Range: bytes=N-" gets the rest from byte N (206). */
    private static void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = file(name);
        if (file == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
        }
        byte[] body = new byte[(int) Math.max(0, file.length() - from)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file the server offers under /files/, or null. */
    static File file(String name) {
        for (File dir : FILES) {
            File file = new File(dir, name);
            if (!name.contains("..") && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** The address the app downloads a file of /files/ from, on the host it asked. */
    static String url(Request request, String name) {
        return "http://" + request.host + "/files/" + name;
    }

    static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A data file of stubs/server. */
    static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject reply(String status, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put("s", status);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        return json;
    }
}
