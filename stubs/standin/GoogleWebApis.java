// Stand-in for Google's web APIs that the app calls: Directions, Places nearby search and Places
// autocomplete. Answers are computed from each request against the places data file it ships:
// routes are built from the coordinates (an L-shaped route each way round, and the straight one, when
// alternatives are asked for), with distances, durations at the mode's speed, manoeuvres from the
// bearing changes and encoded polylines. These streets have no highways or tolls, so every route keeps
// to a request's avoid.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoogleWebApis {
    /**
     * Gives five results per page, where Places nearby search gives up to twenty.
     */
    private static final int PAGE = 5;

    private final JSONArray places;
    /** The avoid values of the directions requests, oldest first. */
    public final List<String> avoided = new ArrayList<>();

    GoogleWebApis(JSONArray places) {
        this.places = places;
    }

    /**
     * Ignores any key parameter, while Google's web APIs refuse a request without a valid key.
     */
    JSONObject answer(String path, Map<String, String> query) throws Exception {
        if (path.endsWith("/directions/json")) {
            return directions(query);
        } else if (path.endsWith("/place/search/json")) {
            return nearby(query);
        } else if (path.endsWith("/place/autocomplete/json")) {
            return autocomplete(query);
        }
        return new JSONObject().put("status", "INVALID_REQUEST");
    }

    private static String vicinity(JSONObject place) throws Exception {
        return place.getString("vicinity");
    }

    private static double[] latLng(JSONObject place) throws Exception {
        return new double[] {place.getDouble("lat"), place.getDouble("lng")};
    }

    /** "lat,lng", or the place whose name or street the text names (as an address or "name, vicinity" does); null if unknown. */
    private double[] resolve(String text) throws Exception {
        String[] parts = text.split(",");
        try {
            if (parts.length == 2) {
                return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            }
        } catch (NumberFormatException e) {
            // a place name or an address
        }
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String street = vicinity(place).split(",")[0].toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && (wanted.contains(place.getString("name").toLowerCase(Locale.ROOT)) || wanted.contains(street))) {
                return latLng(place);
            }
        }
        return null;
    }

    private static double bearing(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]), dLng = Math.toRadians(to[1] - from[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static String maneuver(double turn) {
        String side = turn > 0 ? "right" : "left";
        double size = Math.abs(turn);
        if (size < 20) {
            return "straight";
        } else if (size < 60) {
            return "turn-slight-" + side;
        } else if (size < 120) {
            return "turn-" + side;
        } else if (size < 170) {
            return "turn-sharp-" + side;
        }
        return "uturn-" + side;
    }

    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private static JSONObject amount(long value, String text) throws Exception {
        return new JSONObject().put("value", value).put("text", text);
    }

    private static JSONObject distance(double metres) throws Exception {
        return amount(Math.round(metres), metres < 1000 ? Math.round(metres) + " m"
                : String.format(Locale.US, "%.1f km", metres / 1000));
    }

    private static JSONObject duration(double seconds) throws Exception {
        // Always gives whole minutes with the plural "mins", where Google writes "1 min" and
        // splits off hours, as in "1 hour 5 mins".
        return amount(Math.round(seconds), Math.max(1, Math.round(seconds / 60)) + " mins");
    }

    private static JSONObject point(double[] p) throws Exception {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    /** The points of a straight segment, about every 50 m, without its end. */
    private static void sample(double[] from, double[] to, List<double[]> into) {
        int n = Math.max(1, (int) (StandInServer.metres(from[0], from[1], to[0], to[1]) / 50));
        for (int i = 0; i < n; i++) {
            into.add(new double[] {from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n});
        }
    }

    /** Google's encoded polyline format: zig-zag, 5-bit chunks, offset 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static JSONObject route(List<double[]> corners, String mode, String from, String to) throws Exception {
        double speed = mode.equals("walking") ? 5 / 3.6 : mode.equals("bicycling") ? 15 / 3.6 : mode.equals("transit") ? 30 / 3.6 : 50 / 3.6;
        JSONArray steps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        StringBuilder summary = new StringBuilder();
        double total = 0;
        double lastBearing = 0;
        for (int i = 0; i + 1 < corners.size(); i++) {
            double[] a = corners.get(i), b = corners.get(i + 1);
            double length = StandInServer.metres(a[0], a[1], b[0], b[1]);
            double heading = bearing(a, b);
            String compass = COMPASS[(int) Math.round(heading / 45) % 8];
            List<double[]> points = new ArrayList<>();
            sample(a, b, points);
            all.addAll(points);
            points.add(b);
            JSONObject step = new JSONObject().put("distance", distance(length)).put("duration", duration(length / speed))
                    .put("start_location", point(a)).put("end_location", point(b))
                    .put("polyline", new JSONObject().put("points", encode(points)))
                    .put("travel_mode", mode.toUpperCase(Locale.ROOT));
            if (i == 0) {
                step.put("html_instructions", "Head <b>" + compass + "</b>");
            } else {
                String turn = maneuver(((heading - lastBearing + 540) % 360) - 180);
                step.put("maneuver", turn).put("html_instructions", turn.replace('-', ' ') + " to head <b>" + compass + "</b>");
            }
            summary.append(summary.length() == 0 ? "" : ", then ").append(compass);
            steps.put(step);
            total += length;
            lastBearing = heading;
        }
        all.add(corners.get(corners.size() - 1));
        JSONObject leg = new JSONObject().put("distance", distance(total)).put("duration", duration(total / speed))
                .put("start_address", from).put("end_address", to)
                .put("start_location", point(corners.get(0))).put("end_location", point(corners.get(corners.size() - 1)))
                .put("steps", steps);
        return new JSONObject().put("summary", summary.toString()).put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", encode(all)));
    }

    private static String address(String text, double[] p) {
        return text.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*") ? p[0] + "," + p[1] : text;
    }

    private JSONObject directions(Map<String, String> query) throws Exception {
        String from = query.getOrDefault("origin", ""), to = query.getOrDefault("destination", "");
        avoided.add(query.getOrDefault("avoid", ""));
        double[] a = resolve(from), b = resolve(to);
        if (a == null || b == null) {
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        }
        List<List<double[]>> ways = new ArrayList<>();
        ways.add(List.of(a, new double[] {b[0], a[1]}, b));
        if ("true".equals(query.get("alternatives"))) {
            ways.add(List.of(a, new double[] {a[0], b[1]}, b));
            ways.add(List.of(a, b));
        }
        String mode = query.getOrDefault("mode", "driving");
        JSONArray routes = new JSONArray();
        for (List<double[]> way : ways) {
            List<double[]> corners = new ArrayList<>();
            for (double[] p : way) {
                if (corners.isEmpty() || StandInServer.metres(p[0], p[1], corners.get(corners.size() - 1)[0], corners.get(corners.size() - 1)[1]) > 1) {
                    corners.add(p);
                }
            }
            if (corners.size() > 1) {
                routes.put(route(corners, mode, address(from, a), address(to, b)));
            }
        }
        return new JSONObject().put("status", routes.length() == 0 ? "ZERO_RESULTS" : "OK").put("routes", routes);
    }

    private List<JSONObject> near(Map<String, String> query, double radius) throws Exception {
        double[] here = resolve(query.getOrDefault("location", "0,0"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double[] p = latLng(place);
            if (StandInServer.metres(here[0], here[1], p[0], p[1]) <= radius) {
                found.add(place.put("_distance", StandInServer.metres(here[0], here[1], p[0], p[1])));
            }
        }
        // Sorts nearest first, whereas nearby search ranks by prominence by default.
        found.sort((x, y) -> Double.compare(x.optDouble("_distance"), y.optDouble("_distance")));
        return found;
    }

    private JSONObject nearby(Map<String, String> query) throws Exception {
        List<String> types = List.of(query.getOrDefault("types", "").split("\\|"));
        List<JSONObject> matches = new ArrayList<>();
        // Takes a missing radius as 50 km here, while the real nearby search refuses a request
        // with neither a radius nor rankby=distance.
        for (JSONObject place : near(query, Double.parseDouble(query.getOrDefault("radius", "50000")))) {
            JSONArray placeTypes = place.getJSONArray("types");
            for (int t = 0; t < placeTypes.length(); t++) {
                if (types.contains(placeTypes.getString(t))) {
                    matches.add(place);
                    break;
                }
            }
        }
        int start = query.containsKey("pagetoken") ? Integer.parseInt(query.get("pagetoken").substring(5)) : 0;
        JSONArray results = new JSONArray();
        for (int i = start; i < Math.min(start + PAGE, matches.size()); i++) {
            JSONObject place = matches.get(i);
            // Gives no place_id, though each Places result carries one.
            JSONObject result = new JSONObject().put("name", place.getString("name")).put("vicinity", vicinity(place))
                    .put("types", place.getJSONArray("types")).put("icon", "http://127.0.0.1:" + StandInServer.PORT + "/icon.png")
                    .put("geometry", new JSONObject().put("location", point(latLng(place))));
            if (place.has("rating")) {
                result.put("rating", place.getDouble("rating"));
            }
            results.put(result);
        }
        JSONObject reply = new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
        if (start + PAGE < matches.size()) {
            // Gives a readable token that works at once, while Google's token is opaque and is
            // refused for a short while after it is issued.
            reply.put("next_page_token", "page-" + (start + PAGE));
        }
        return reply;
    }

    private JSONObject autocomplete(Map<String, String> query) throws Exception {
        String input = query.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        JSONArray predictions = new JSONArray();
        for (JSONObject place : near(query, Double.MAX_VALUE)) {
            String text = (place.getString("name") + ", " + vicinity(place));
            if (!input.isEmpty() && text.toLowerCase(Locale.ROOT).contains(input)) {
                JSONArray terms = new JSONArray();
                for (String term : text.split(", ")) {
                    terms.put(new JSONObject().put("value", term));
                }
                predictions.put(new JSONObject().put("description", text).put("terms", terms));
            }
        }
        return new JSONObject().put("status", predictions.length() == 0 ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
    }
}
