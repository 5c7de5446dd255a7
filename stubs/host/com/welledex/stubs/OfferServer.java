package com.welledex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's offer and config server, on 127.0.0.1 at a free port.
 * GET /config serves the scene config; GET /offers?count=n the first n offers as
 * {"retCode":0,"retMsg":"ok","data":[...]}, each with an iconUrl pointing here; GET /icons/NAME
 * the files of stubs/data (404 for others); GET /click?pkg= and /show?pkg= record the reports.
 */
public final class OfferServer {
    public static final File DATA_DIR = new File("stubs/data");
    private final HttpServer server;
    private final JSONArray offers;
    private final String sceneConfig;
    /** The status /config and /offers answer with; anything but 200 sends no body. */
    public volatile int configStatus = 200;
    public volatile int offerStatus = 200;
    public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public OfferServer(String offersJson, String sceneConfigJson) throws Exception {
        offers = new JSONArray(offersJson);
        sceneConfig = sceneConfigJson;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server with the offers and scene config of stubs/data. */
    public static OfferServer fromDataFiles() throws Exception {
        return new OfferServer(read("offers.json"), read("scene-config.json"));
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(path);
        try {
            if (path.equals("/config")) {
                reply(exchange, configStatus, sceneConfig.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/offers")) {
                reply(exchange, offerStatus, offerList(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/icons/")) {
                File file = new File(DATA_DIR, path.substring("/icons/".length()));
                reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            } else if (path.equals("/click") || path.equals("/show")) {
                (path.equals("/click") ? clicks : shows).add(query.get("pkg"));
                reply(exchange, 200, "{\"retCode\":0,\"retMsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, new byte[0]);
        }
    }

    private String offerList(Map<String, String> query) throws Exception {
        int count = Integer.parseInt(query.getOrDefault("count", "1"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < offers.length() && i < count; i++) {
            JSONObject offer = new JSONObject(offers.getJSONObject(i).toString());
            offer.put("iconUrl", url() + "/icons/" + offer.optString("icon"));
            String download = offer.optString("downloadUrl");
            if (download.startsWith("/")) {
                offer.put("downloadUrl", url() + download);
            }
            data.put(offer);
        }
        return new JSONObject().put("retCode", 0).put("retMsg", "ok").put("data", data).toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (status != 200) {
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
