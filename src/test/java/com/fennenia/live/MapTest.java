package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.live.navigation.utils.NavigationBuyAlertDialog;
import com.fennenia.live.navigation.utils.WrongDirectionAlertDialog;
import com.fennenia.live.utils.BuyAlertDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

/** The map screen: camera, markers, places, settings, routes and turn-by-turn guidance. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Application app = Host.app();
    private RoadViewActivity road;
    private MapViewActivity map;

    @After
    public void stopServers() {
        // The server is stopped after every test so the next one starts its own.
        StandInServer.stop();
    }

    /** The road view of a registered device on the free version, with a first fix, then its map. */
    private void openMap(double latitude, double longitude, float bearing) throws Exception {
        road = Host.openFreeRoadView();
        // The fix comes before the map opens, so the map starts with a position.
        Host.fix(latitude, longitude, 14f, bearing);
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        // Robolectric's engine is done at once, before the map attaches its listener after the
        // first speak; a real engine takes longer, so the listener is attached beforehand.
        ((TextToSpeech) ReflectionHelpers.getField(map, "tts")).setOnUtteranceCompletedListener(map);
        // This second fix reaches the map once its listener is in place. The run lets it handle
        // the fix and speak.
        Host.fix(latitude, longitude, 14f, bearing);
        Host.run(3000);
    }


    private GoogleMap googleMap() {
        // mMap is private and is read by reflection.
        return ReflectionHelpers.getField(map, "mMap");
    }

    /** The markers whose description ends with the text. */
    private long marked(String description) {
        // Markers without a snippet are skipped, so endsWith never runs on null.
        return googleMap().getMarkers().stream().filter(marker -> marker.getSnippet() != null && marker.getSnippet().endsWith(description)).count();
    }

    private List<String> spoken() {
        // The shadow keeps every spoken text in order. The tests compare its size before and after
        // an action.
        return shadowOf((TextToSpeech) ReflectionHelpers.getField(map, "tts")).getSpokenTextList();
    }

    /** Searches a destination through the layers menu, taking the free navigation; the map shows its routes. */
    private void searchRoute(String destination) throws Exception {
        Host.tap(map, "Layers");
        Activity layers = Host.next(map);
        Host.tap(layers, "Search a destination");
        Activity search = Host.next(layers);
        ((AutoCompleteTextView) search.findViewById(R.id.destinationTxt)).setText(destination);
        Host.tap(search, "Go");
        // The latest dialog may be left over from earlier, so it is tapped only if it is the
        // paywall and still showing.
        Dialog paywall = ShadowDialog.getLatestDialog();
        // Once free navigation is taken, the paywall does not show again.
        if (paywall instanceof NavigationBuyAlertDialog && paywall.isShowing()) {
            Host.tap(paywall.getWindow().getDecorView(), "Free");
            Host.tap(paywall.getWindow().getDecorView(), "Continue free");
        }
        layers = Host.back(search);
        // Two steps back: from search to layers, then from layers to a map, which replaces the
        // field.
        map = (MapViewActivity) Host.back(layers);
    }

    /** Chooses a route in the layers menu. */
    private void chooseRoute(int index) throws Exception {
        Host.tap(map, "Layers");
        Activity layers = Host.next(map);
        ((LinearLayout) layers.findViewById(R.id.routes_dynamic)).getChildAt(index).performClick();
        Host.tap(layers, "Back");
        map = (MapViewActivity) Host.back(layers);
        // This gives the map time to redraw with only the chosen route.
        Host.run(1000);
    }

    @Test
    public void chosenRouteIsDrawnAndGuidedByVoiceAndRecalculatedOffRoute() throws Exception {
        openMap(40.4300, -3.7000, 1);
        searchRoute("Hospital La Paz");
        // Three alternatives, each drawn, with a tab each.
        assertEquals(3, googleMap().getPolylines().size());
        assertEquals(3, ((LinearLayout) map.findViewById(R.id.multipleRoutesheader)).getChildCount());

        chooseRoute(0);
        List<Polyline> route = googleMap().getPolylines();
        // Choosing a route removes the other alternatives' lines.
        assertEquals(1, route.size());
        // The route starts at the car's fix.
        assertEquals(new LatLng(40.43, -3.70), route.get(0).getPoints().get(0));
        Host.await(() -> spoken().contains("Head north"));
        assertEquals("Head north", ((TextView) map.findViewById(R.id.tvRoute)).getText().toString());
        // The step list, and the arrows that step through it.
        map.findViewById(R.id.direction_icon).performClick();
        // Two steps, and the destination.
        assertEquals(3, ((ListView) map.findViewById(R.id.listView1)).getAdapter().getCount());
        Host.tap(map, ">");
        Host.await(() -> spoken().contains("turn right to head east"));
        // This steps back to the first step of the list.
        Host.tap(map, "<");

        // Near the corner, the turn is announced (the map handles a fix every 2 seconds).
        Thread.sleep(2100);
        // The current count marks where to look, so the assertion checks the first thing said
        // after the fix.
        int said = spoken().size();
        // The fix moves north along the start's longitude to where route 0 turns east.
        Host.fix(40.4800, -3.7000, 14f, 1);
        Host.run(2000);
        // Matching the element at index said requires the turn to be the very next utterance.
        Host.await(() -> spoken().size() > said && spoken().get(said).equals("turn right to head east"));

        // Four minutes on, the remaining distance and time are asked for again.
        Host.run(241000);
        assertEquals("east", ((TextView) map.findViewById(R.id.tvSingleRoute)).getText().toString());
        assertEquals("1.1 km", ((TextView) map.findViewById(R.id.tvSingleDistance)).getText().toString());

        // Far off the route: the wrong-direction notice, and a new route from here.
        Thread.sleep(5100);
        Host.fix(40.4500, -3.6500, 14f, 90);
        Host.run(3000);
        Dialog notice = null;
        // The last wrong-direction dialog shown is kept. If none showed, notice stays null and the
        // assertion below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            notice = shown instanceof WrongDirectionAlertDialog ? shown : notice;
        }
        // Shown until the new route arrived.
        assertFalse(notice.isShowing());
        // The new route starts at the off-route fix.
        assertEquals(new LatLng(40.45, -3.65), googleMap().getPolylines().get(0).getPoints().get(0));
        Host.await(() -> spoken().contains("Recalculating the route"));
    }

    @Test
    public void routeSurvivesTheScreenBeingRecreatedAndTheTrashButtonClearsIt() throws Exception {
        openMap(40.4300, -3.7000, 1);
        searchRoute("Hospital La Paz");
        chooseRoute(1);
        // recreate returns a new activity, and the old reference must not be used again.
        map = Host.recreate(map);
        // The restored route is drawn 3 seconds later.
        Host.run(4000);
        List<Polyline> route = googleMap().getPolylines();
        assertEquals(1, route.size());
        // Route 1 goes east first, turning at the destination's longitude.
        assertTrue(route.get(0).getPoints().contains(new LatLng(40.43, -3.687)));
        // Routes shown anew hide the map's side panels; the road view stays in reach, and the map
        // opened from it again shows the chosen route with Clear.
        searchRoute("Hospital La Paz");
        chooseRoute(0);
        Host.tap(map, "Road view");
        Host.back(map);
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        Host.run(4000);
        assertEquals(1, googleMap().getPolylines().size());
        Host.tap(map, "Clear");
        assertTrue(googleMap().getPolylines().isEmpty());
        // These are the stored values of a cleared route, which the reopened map is checked
        // against next.
        assertTrue(app.getSharedPreferences("navigation_pref", 0).getBoolean("resetAll", false));
        assertEquals(0, app.getSharedPreferences("navigation_pref", 0).getInt("routes_length", -1));
        // The reset lasts: the map opened again from the road view shows no route.
        Host.tap(map, "Road view");
        Host.back(map);
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        Host.run(4000);
        assertTrue(googleMap().getPolylines().isEmpty());
        // Clear is at hand as soon as a route is chosen.
        searchRoute("Hospital La Paz");
        chooseRoute(0);
        Host.tap(map, "Clear");
        assertTrue(googleMap().getPolylines().isEmpty());
    }
    @Test
    public void mapFollowsTheCarZoomsShowsNorthAndReturnsToTheRoadView() throws Exception {
        openMap(40.4300, -3.7000, 90);
        Marker car = null;
        // The car is the marker with the nav_arrow icon. If there were several, the last one would
        // win.
        for (Marker marker : googleMap().getMarkers()) {
            car = marker.getIconResource() == R.drawable.nav_arrow ? marker : car;
        }
        assertEquals(new LatLng(40.43, -3.70), car.getPosition());
        // The camera turns with the fix's bearing of 90.
        assertEquals(90f, googleMap().getCameraPosition().bearing, 0f);
        assertEquals("50", ((TextView) map.findViewById(R.id.map_speed)).getText().toString());

        Host.tap(map, "+");
        // One tap of + gives zoom 15, and the level is saved in PREF_REGISTRATION.
        assertEquals(15f, googleMap().getCameraPosition().zoom, 0f);
        assertEquals(15, app.getSharedPreferences("PREF_REGISTRATION", 0).getInt("map_zoom_level", 0));
        Host.tap(map, "N");
        assertEquals(new LatLng(40.43, -3.70), googleMap().getCameraPosition().target);
        // North keeps the car at the centre of the camera, tilted to 80.
        assertEquals(80f, googleMap().getCameraPosition().tilt, 0f);

        Host.tap(map, "Road view");
        assertTrue(Host.back(map) == road);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The map left behind takes no more fixes.
        Host.fix(40.4400, -3.7000, 14f, 90);
        // The map left behind keeps the latitude of the last fix it took, 40.43.
        assertEquals(40.43, (double) ReflectionHelpers.getField(map, "currLati"), 0);
    }

    @Test
    public void mapWithoutBluetoothOpensSettingsOnceLocatedAndSpeaksItsRoute() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        road = Host.openFreeRoadView();
        Host.fix(40.4300, -3.7000, 14f, 1);
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        Host.tap(map, "Settings");
        // Settings tapped before the map's own fix only shows this message.
        assertEquals("Location is not ready.", ShadowToast.getTextOfLatestToast());
        ((TextToSpeech) ReflectionHelpers.getField(map, "tts")).setOnUtteranceCompletedListener(map);
        Host.fix(40.4300, -3.7000, 14f, 1);
        searchRoute("Hospital La Paz");
        chooseRoute(0);
        Host.await(() -> spoken().contains("Head north"));
    }

    @Test
    public void camerasAndIncidentsAreMarkedWithTheirIcons() throws Exception {
        road = Host.openRoadView();
        Host.fix(40.4400, -3.6950, 14f, 90);
        // The live incidents come with the poll two minutes on.
        Host.run(121000);
        // This waits until the poll has stored record 1 in the live database.
        Host.await(() -> new com.fennenia.live.livedata.LiveDBAdapter(app).isTruthRecord(1) == 1);
        Host.controller(road).pause();
        Host.controller(road).resume();
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        Host.settle();
        java.util.Set<Integer> icons = new java.util.HashSet<>();
        for (Marker marker : googleMap().getMarkers()) {
            icons.add(marker.getIconResource());
        }
        assertTrue(icons.contains(R.drawable.mobile_map));
        assertTrue(icons.contains(R.drawable.accident_map_live));
        assertTrue(icons.contains(R.drawable.traffic_map_live));
        // Another driver's accident, reported while the map is open, is marked with the next poll.
        new com.fennenia.live.utils.HTTPAsync(app, null, app.getString(R.string.base_url), app.getString(R.string.scout_report_url),
                "{\"typeId\":42,\"latitude\":40.4400,\"longitude\":-3.6900,\"direction\":90}", 8).execute().get();
        // While the marker is missing, the condition itself advances the clock 5 seconds so the
        // next poll can come.
        Host.await(() -> googleMap().getMarkers().stream().anyMatch(marker -> marker.getIconResource() == R.drawable.accident_map_live
                && marker.getPosition().equals(new LatLng(40.44, -3.69))) || !Host.run(5000));
    }

    @Test
    public void pointsOfInterestChosenInTheLayersMenuAreMarked() throws Exception {
        openMap(40.4168, -3.7038, 90);
        Host.tap(map, "Layers");
        Activity layers = Host.next(map);
        layers.findViewById(R.id.pharmacy_cbx).performClick();
        layers.findViewById(R.id.police_cbx).performClick();
        Host.tap(layers, "Back");
        map = (MapViewActivity) Host.back(layers);
        Host.run(1000);
        List<String> places = new java.util.ArrayList<>();
        for (Marker marker : googleMap().getMarkers()) {
            if (marker.getIconResource() == R.drawable.map_pharma_icon || marker.getIconResource() == R.drawable.map_police_icon) {
                places.add(marker.getTitle());
            }
        }
        // Both categories in one request.
        assertEquals(3, places.size());
        assertTrue(places.containsAll(List.of("Farmacia Sol", "Comisaria Centro")));
    }

    @Test
    public void settingsFromTheMapChangeWhichCamerasAreMarked() throws Exception {
        openMap(40.4168, -3.7038, 90);
        assertEquals(2, marked("red light camera"));
        Host.tap(map, "Settings");
        Activity settings = Host.next(map);
        Host.tap(settings, "Red light cameras");
        Dialog choice = ShadowDialog.getLatestDialog();
        // Item 0 is the choice that stops red light cameras being marked, as the wait below
        // checks.
        shadowOf((ListView) choice.findViewById(R.id.cams_list)).performItemClick(0);
        Host.settle();
        Host.tap(settings, "Back");
        map = (MapViewActivity) Host.back(settings);
        // Both red light cameras go once the map has redrawn its markers; the other cameras stay.
        Host.await(() -> marked("red light camera") == 0);
        assertEquals(1, marked("seat belt control"));
    }
}
