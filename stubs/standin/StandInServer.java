// Stand-in server for the three servers the app talks to and that cannot be had here: the app maker's
// backend (Backend), Google's web APIs (GoogleWebApis) and TinyURL (TinyUrl). It listens on
// 127.0.0.1:18089, the address that the app's settings (base_url, google_maps_host, tinyurl_host)
// name, and keeps its state in memory. NanoHTTPD serves it, as it takes the request lines with a raw
// '|' that the app sends, which the JDK's HttpServer refuses. Tests and the start launch it in-process;
// alone it runs with
// mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
package standin;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    public static final int PORT = 18089;

    private static StandInServer running;

    private final NanoHTTPD server;
    public final Backend backend = new Backend(load("cameras.json"));
    public final GoogleWebApis google = new GoogleWebApis(places());
    public final TinyUrl tinyUrl = new TinyUrl();

    private StandInServer() throws Exception {
        server = new NanoHTTPD("127.0.0.1", PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    String path = session.getUri();
                    Map<String, String> query = query(session.getQueryParameterString());
                    if (path.startsWith("/maps/api/")) {
                        return reply(200, google.answer(path, query).toString());
                    } else if (path.equals("/api-create.php")) {
                        // The long URL is the raw query minus its first four characters, not
                        // decoded, whereas TinyURL's api-create reads and decodes its url
                        // parameter.
                        return reply(200, tinyUrl.create(session.getQueryParameterString().substring(4)));
                    } else if (path.startsWith("/t/") && tinyUrl.find(path) != null) {
                        Response moved = reply(302, "");
                        moved.addHeader("Location", tinyUrl.find(path));
                        return moved;
                    } else if (Method.POST.equals(session.getMethod())) {
                        byte[] body = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
                        new DataInputStream(session.getInputStream()).readFully(body);
                        JSONObject answer = backend.answer(path.substring(1), new JSONObject(new String(body, StandardCharsets.UTF_8)));
                        return reply(answer == null ? 404 : 200, answer == null ? "" : answer.toString());
                    } else {
                        return reply(404, "");
                    }
                } catch (Exception e) {
                    return reply(500, String.valueOf(e));
                }
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    /** Starts the servers with their data as shipped, replacing any that run in this process. */
    public static synchronized StandInServer start() throws Exception {
        stop();
        running = new StandInServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop();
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

    private static NanoHTTPD.Response reply(int status, String body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(status), "application/json", body);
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
