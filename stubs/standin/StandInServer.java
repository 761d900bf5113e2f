// Stand-in server for the three servers the app talks to and that cannot be had here: the app maker's
// backend (Backend), Google's web APIs (GoogleWebApis) and TinyURL (TinyUrl). It listens on
// 127.0.0.1:18089, the address that the app's settings (base_url, google_maps_host, tinyurl_host)
// name, and keeps its state in memory. Tests and the start launch it in-process; alone it runs with
// mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    public static final int PORT = 18089;

    private static StandInServer running;

    private final HttpServer server;
    public final Backend backend = new Backend(load("cameras.json"));
    public final GoogleWebApis google = new GoogleWebApis(places());
    public final TinyUrl tinyUrl = new TinyUrl();

    private StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (path.startsWith("/maps/api/")) {
                    reply(exchange, 200, google.answer(path, query).toString());
                } else if (path.equals("/api-create.php")) {
                    reply(exchange, 200, tinyUrl.create(exchange.getRequestURI().getRawQuery().substring(4)));
                } else if (path.startsWith("/t/") && tinyUrl.find(path) != null) {
                    exchange.getResponseHeaders().add("Location", tinyUrl.find(path));
                    reply(exchange, 302, "");
                } else if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JSONObject answer = backend.answer(path.substring(1), new JSONObject(body));
                    reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
                } else {
                    reply(exchange, 404, "");
                }
            } catch (Exception e) {
                reply(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    /** Starts the servers with their data as shipped, replacing any that run in this process. */
    public static synchronized StandInServer start() throws Exception {
        stop();
        running = new StandInServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers listening on http://127.0.0.1:" + PORT + "/");
    }

    /** The places data that the Google web APIs stand-in answers from. */
    public static JSONArray places() throws Exception {
        return load("places.json");
    }

    static JSONArray load(String name) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
