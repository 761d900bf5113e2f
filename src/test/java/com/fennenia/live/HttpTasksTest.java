/*
 * Exercises HTTPAsync, StaticDataHTTPAsync, SelectBestRouteDirectionTask and
 * GetDistanceTimeDirectionsTask against a JDK HttpServer on a loopback port, created before and
 * stopped after each test. The server picks its reply by path suffix and logs every request. The
 * tasks report through listeners that log each outcome, so assertions read both logs by index in
 * call order. Every task is run to completion with execute().get(), and the main looper is then
 * idled so callbacks posted to it have run before anything is checked.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.GetDistanceTimeDirectionsTask;
import com.fennenia.live.navigation.utils.SelectBestRouteDirectionTask;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** HTTPAsync's JSON post and GetDistanceTimeDirectionsTask's reduction of a Directions reply. */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread, one "METHOD URI body" entry per request; it is read
     * only after a task's get() has returned.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Each listener call appends "serviceType:result", or "cancelled", so tests read outcomes by
     * call index.
     */
    private final List<String> results = new ArrayList<>();
    private String base;

    private final AsyncTaskListener listener = new AsyncTaskListener() {
        @Override public void onTaskComplete(String result, int serviceType) { results.add(serviceType + ":" + result); }
        @Override public void onTaskCancelled(String result) { results.add("cancelled"); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String path = exchange.getRequestURI().getPath();
            String reply = path.endsWith("/three/json") ? threeRoutes()
                    : path.endsWith("/directions/json")
                    ? "{\"routes\":[{\"summary\":\"A-5\",\"legs\":[{\"distance\":{\"text\":\"12 km\",\"value\":12000},"
                      + "\"duration\":{\"text\":\"10 mins\",\"value\":600}}]}]}"
                    : path.endsWith("/empty") ? "{\"routes\":[]}" : "{\"ok\":" + body + "}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A path ending in /broken gets status 500 with the echo body, which the first test
            // expects HTTPAsync to report as fail.
            exchange.sendResponseHeaders(path.endsWith("/broken") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Route i leaves towards bearing {0, 90, 100}[i] and is {5000, 3000, 4000}[i] m long. */
    private static String threeRoutes() {
        // Every step starts at (40.0, -3.0). Route 0 ends 0.01 north, route 1 ends 0.01 east, and
        // route 2 ends 0.01 east and 0.002 south, which gives the three leaving bearings.
        double[][] ends = {{40.01, -3.0}, {40.0, -2.99}, {39.998, -2.99}};
        int[] metres = {5000, 3000, 4000};
        StringBuilder routes = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            routes.append(i == 0 ? "" : ",").append("{\"legs\":[{\"distance\":{\"value\":").append(metres[i])
                    .append("},\"steps\":[{\"start_location\":{\"lat\":40.0,\"lng\":-3.0},\"end_location\":{\"lat\":")
                    .append(ends[i][0]).append(",\"lng\":").append(ends[i][1]).append("}}]}]}");
        }
        return "{\"routes\":[" + routes + "]}";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void finish(android.os.AsyncTask<Void, Void, String> task) throws Exception {
        // get() returns once the background work is done, but the listener callback is posted to
        // the main looper, so idle() runs it before any assertion.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsJsonAndHandsTheReplyOrFailToTheListener() throws Exception {
        finish(new HTTPAsync(RuntimeEnvironment.getApplication(), listener, base, "UpdateEmail", "{\"email\":\"a@b.es\"}", 9));
        assertEquals("POST /UpdateEmail {\"email\":\"a@b.es\"}", bodies.get(0));
        assertEquals("9:{\"ok\":{\"email\":\"a@b.es\"}}", results.get(0));

        finish(new HTTPAsync(RuntimeEnvironment.getApplication(), listener, base, "broken", "{}", 3));
        assertEquals("3:fail", results.get(1));

        // With the server stopped the connection fails, and this is reported as fail for service
        // type 4.
        server.stop(0);
        finish(new HTTPAsync(RuntimeEnvironment.getApplication(), listener, base, "UpdateEmail", "{}", 4));
        assertEquals("4:fail", results.get(2));
        // An address that is no URI is answered as a wrong host name.
        finish(new com.fennenia.live.utils.StaticDataHTTPAsync(RuntimeEnvironment.getApplication(), listener, base + "bad path/", "x", "{}", 6));
        assertEquals("6:WRONG_HOSTNAME", results.get(3));
    }

    @Test
    public void bestRouteIsTheNearestThatLeavesTowardsTheHeading() throws Exception {
        // A one-element array lets the anonymous listener record the index; -1 shows it was never
        // called.
        final int[] chosen = {-1};
        DirectionsAsyncTaskListener choice = new DirectionsAsyncTaskListener() {
            @Override public void onTaskComplete(String result, int serviceType, int selectedIndex, int totalRoutes,
                    String routeAngle, int directionAngle) { chosen[0] = selectedIndex; }
            @Override public void onTaskCancelled(String result) { }
        };
        // Heading 95: routes 1 and 2 leave within 90 degrees of it, and route 1 is the nearer.
        new SelectBestRouteDirectionTask(RuntimeEnvironment.getApplication(), base + "three/json", choice, 11, 95).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nearer means the smaller leg distance: 3000 m for route 1 against 4000 m for route 2.
        assertEquals(1, chosen[0]);
        // Heading 200: none does, and the first route is taken.
        new SelectBestRouteDirectionTask(RuntimeEnvironment.getApplication(), base + "three/json", choice, 11, 200).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen[0]);
    }

    @Test
    public void distanceTimeTaskReducesTheFirstRoute() throws Exception {
        finish(new GetDistanceTimeDirectionsTask(RuntimeEnvironment.getApplication(),
                base + "maps/api/directions/json?origin=1,2", listener, 111));
        // substring(4) drops the "111:" prefix, leaving the reduced JSON.
        JSONObject reduced = new JSONObject(results.get(0).substring(4));
        assertEquals("A-5", reduced.getString("routeName"));
        assertEquals("12 km", reduced.getString("routeDistance"));
        assertEquals("12000", reduced.getString("routeDistanceVal"));
        assertEquals("10 mins", reduced.getString("routeDuration"));

        finish(new GetDistanceTimeDirectionsTask(RuntimeEnvironment.getApplication(), base + "empty", listener, 111));
        // With no routes, the task hands on the reply unchanged.
        assertEquals("111:{\"routes\":[]}", results.get(1));
    }
}
