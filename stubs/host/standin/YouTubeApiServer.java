// Stand-in for the YouTube Data API v3, which can't be reached here: a small HTTP server on this
// machine that answers /youtube/v3/videos and /youtube/v3/playlistItems from a catalogue it is
// given, and a route in this JVM that sends the app's https://www.googleapis.com requests to it.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's API calls from a given catalogue over loopback HTTP and records each request's
 * path and query.
 */
public class YouTubeApiServer {
    /** The catalogue: known API keys, videos in order of popularity, playlists as lists of video ids. */
    static class Catalogue {
        List<String> keys = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        Map<String, List<String>> playlists = new HashMap<>();
    }

    static class Video {
        String id, title, channelTitle, regionCode;
        int categoryId;
    }

    /** Path and query of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Catalogue catalogue;
    private final HttpServer server;

    public YouTubeApiServer(String catalogueJson) throws IOException {
        catalogue = new Gson().fromJson(catalogueJson, Catalogue.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.start();
        route(server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        requests.add(path + "?" + raw);
        // The part parameter is never read here, while the real API requires it.
        int max = Math.min(Integer.parseInt(query.getOrDefault("maxResults", "5")), 50);
        List<Object> items = new ArrayList<>();
        int status = 200;
        if (!catalogue.keys.contains(query.get("key"))) {
            status = 400;
        } else if (path.equals("/youtube/v3/videos") && "mostPopular".equals(query.get("chart"))) {
            for (Video v : catalogue.videos) {
                if (items.size() < max && v.regionCode.equals(query.getOrDefault("regionCode", v.regionCode))
                        && String.valueOf(v.categoryId).equals(query.getOrDefault("videoCategoryId", String.valueOf(v.categoryId)))) {
                    items.add(Map.of("id", v.id, "snippet", Map.of("title", v.title, "channelTitle", v.channelTitle)));
                }
            }
        } else if (path.equals("/youtube/v3/playlistItems") && catalogue.playlists.containsKey(query.get("playlistId"))) {
            for (String id : catalogue.playlists.get(query.get("playlistId"))) {
                Video v = catalogue.videos.stream().filter(c -> c.id.equals(id)).findFirst().get();
                if (items.size() < max) {
                    // Item ids are built as playlistId.index, and channelTitle is the video's
                    // channel, whereas the real API gives opaque ids and the playlist owner's
                    // channel there.
                    items.add(Map.of("id", query.get("playlistId") + "." + items.size(), "snippet", Map.of("title", v.title,
                            "channelTitle", v.channelTitle, "resourceId", Map.of("kind", "youtube#video", "videoId", v.id))));
                }
            }
        } else {
            status = 404;
        }
        // Unlike the real API, the body has only items, with no kind, etag, pageInfo or
        // nextPageToken, so a client never sees a further page.
        Object body = status == 200 ? Map.of("items", items)
                : Map.of("error", Map.of("code", status, "message", status == 400 ? "API key not valid." : "Not found."));
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends https://www.googleapis.com/... to this server; other https hosts can't be reached here. */
    private static synchronized void route(int port) {
        System.setProperty("standin.youtube.port", String.valueOf(port));
        if (System.getProperty("standin.youtube.routed") == null) {
            System.setProperty("standin.youtube.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!"www.googleapis.com".equals(url.getHost())) {
                        throw new UnknownHostException(url.getHost() + " (no network here)");
                    }
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                            Integer.getInteger("standin.youtube.port"), url.getFile()).openConnection();
                }
            });
        }
    }
}
