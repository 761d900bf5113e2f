/*
 * Drives the navigation screens through Host and Robolectric. A free-version road view gets a fix
 * near Puerta del Sol and opens the map, then its layers menu, from which the destination search
 * opens. Tests type or pick a destination and take the free option when the
 * NavigationBuyAlertDialog paywall shows. They then return through layers to the map to read the
 * polylines on its mMap field, whose last points show where the routes end. Other checks read the
 * history database, preferences, toasts, dialogs and started intents. The helpers assume screens
 * open and close in this order, and StandInServer is stopped after every test.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.live.navigation.NavigationSearchActivity;
import com.fennenia.live.navigation.db.HistoryDBAdapter;
import com.fennenia.live.navigation.db.HistoryDataColumns;
import com.fennenia.live.navigation.utils.NavigationBuyAlertDialog;
import com.fennenia.live.utils.AccountActivity;
import com.fennenia.live.utils.BuyAlertDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/** The navigation screens: layers menu, destination search, paywall, places, history, favourites, sharing. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Application app = Host.app();
    /**
     * These hold the current screen of each kind. The helpers reassign them as screens open and
     * close, so they are valid only along that order.
     */
    private MapViewActivity map;
    private Activity layers;
    private NavigationSearchActivity search;

    @After
    public void stopServers() {
        StandInServer.stop();
    }


    /** The map of a registered device on the free version, at the pharmacy by Puerta del Sol, with its layers menu open. */
    private void openLayers() throws Exception {
        RoadViewActivity road = Host.openFreeRoadView();
        // The first fix is for the road view, and a second one is given once the map is open. The
        // 2000 ms run lets it be handled before Layers is tapped.
        Host.fix(40.4170, -3.7030, 14f, 1);
        Host.tap(road, "Map");
        map = (MapViewActivity) Host.next(road);
        Host.fix(40.4170, -3.7030, 14f, 1);
        Host.run(2000);
        Host.tap(map, "Layers");
        layers = Host.next(map);
    }

    private void openSearch() throws Exception {
        openLayers();
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);
    }

    /** After a search screen has asked for directions: back through the layers menu to the map. */
    private List<Polyline> routesOnTheMap() throws Exception {
        // Each back returns the screen underneath, so this needs search to sit on layers and
        // layers on the map.
        layers = Host.back(search);
        map = (MapViewActivity) Host.back(layers);
        // These are read from the map's mMap field; a fresh search leaves three alternatives here,
        // as the tests assert.
        return ((GoogleMap) ReflectionHelpers.getField(map, "mMap")).getPolylines();
    }

    private static LatLng end(Polyline route) {
        // The last point is where the route ends, which is compared with the chosen destination.
        return route.getPoints().get(route.getPoints().size() - 1);
    }

    /** Takes the free navigation when the paywall shows. */
    private void passPaywall() throws Exception {
        Dialog paywall = ShadowDialog.getLatestDialog();
        // Nothing happens when the paywall is not showing; otherwise Free and then Continue free
        // are tapped, in that order.
        if (paywall instanceof NavigationBuyAlertDialog && paywall.isShowing()) {
            Host.tap(paywall.getWindow().getDecorView(), "Free");
            Host.tap(paywall.getWindow().getDecorView(), "Continue free");
        }
    }

    private void go(String destination) throws Exception {
        ((AutoCompleteTextView) search.findViewById(R.id.destinationTxt)).setText(destination);
        Host.tap(search, "Go");
    }

    @Test
    public void typingADestinationSuggestsMatchingPlaces() throws Exception {
        openSearch();
        AutoCompleteTextView destination = search.findViewById(R.id.destinationTxt);
        destination.requestFocus();
        destination.setText("farmacia");
        // Suggestions arrive asynchronously; the wait ends when both places matching farmacia are
        // listed.
        Host.await(() -> destination.getAdapter() != null && destination.getAdapter().getCount() == 2);
        assertEquals("Farmacia Sol", destination.getAdapter().getItem(0));
    }

    @Test
    public void paywallSendsBuyToTheSubscriptionAndFreeDrawsTheRouteAndKeepsTheSearch() throws Exception {
        openSearch();
        go("Hospital La Paz");
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall instanceof NavigationBuyAlertDialog);
        // Buy opens AccountActivity, whose purchase flow ends here with the Purchase Canceled
        // toast.
        Host.tap(paywall.getWindow().getDecorView(), "Buy");
        Activity account = Host.next(search);
        assertTrue(account instanceof AccountActivity);
        Host.await(() -> "Purchase Canceled".equals(ShadowToast.getTextOfLatestToast()));
        // Back from the account screen, without a subscription.
        account.onBackPressed();
        search = (NavigationSearchActivity) Host.back(account);
        search.onBackPressed();
        layers = Host.back(search);
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);

        go("Hospital La Paz");
        // No subscription was bought, so the paywall shows again on this search.
        Dialog again = ShadowDialog.getLatestDialog();
        Host.tap(again.getWindow().getDecorView(), "Free");
        Host.tap(again.getWindow().getDecorView(), "Continue free");
        assertEquals(3, routesOnTheMap().size());
        Cursor history = new HistoryDBAdapter(app).getRecords();
        history.moveToFirst();
        // The history row keeps the destination with a trailing comma.
        assertEquals("Hospital La Paz,", history.getString(history.getColumnIndex(HistoryDataColumns.DESTINATION)));
    }
    @Test
    public void historyRoutesAgainAndItsEntriesCanBeDeleted() throws Exception {
        openSearch();
        go("Hospital La Paz");
        passPaywall();
        routesOnTheMap();
        Host.tap(map, "Layers");
        layers = Host.next(map);
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);
        Host.tap(search, "History");
        ListView history = search.findViewById(R.id.historyList);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the only history entry searches it again, and its route ends at (40.481,
        // -3.687).
        shadowOf(history).performItemClick(0);
        Host.settle();
        List<Polyline> routes = routesOnTheMap();
        assertEquals(new LatLng(40.481, -3.687), end(routes.get(0)));

        Host.tap(map, "Layers");
        layers = Host.next(map);
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);
        Host.tap(search, "All history");
        Activity all = Host.next(search);
        ListView entries = all.findViewById(R.id.showAllHistoryList);
        assertEquals(1, entries.getAdapter().getCount());
        // populateItems lays out the rows so that getChildAt(0) has a view to click.
        shadowOf(entries).populateItems();
        // The cross deletes the entry from both the list and the history database, and both are
        // checked below.
        entries.getChildAt(0).findViewById(R.id.close_cross).performClick();
        Host.settle();
        assertEquals(0, entries.getAdapter().getCount());
        assertEquals(0, new HistoryDBAdapter(app).getRecords().getCount());
    }

    @Test
    public void favouriteSavedHereLaterRoutesBackHere() throws Exception {
        openSearch();
        ListView favourites = search.findViewById(R.id.favoriteList);
        // Home, Work, and the row to add one.
        assertEquals(3, favourites.getAdapter().getCount());
        // Row 0 is Home; tapping it opens a save dialog showing the address of the current
        // position.
        shadowOf(favourites).performItemClick(0);
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("Address: Puerta del Sol 14 Madrid", ((TextView) save.findViewById(R.id.fav_address)).getText().toString());
        // Saving stores Home at the current fix, (40.4170, -3.7030).
        save.findViewById(R.id.fav_add_button).performClick();
        Host.settle();
        search.onBackPressed();
        layers = Host.back(search);
        Host.tap(layers, "Back");
        map = (MapViewActivity) Host.back(layers);

        // Later, from elsewhere: Home is a tap away.
        Host.fix(40.4500, -3.6900, 14f, 1);
        Host.run(2000);
        Host.tap(map, "Layers");
        layers = Host.next(map);
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);
        favourites = search.findViewById(R.id.favoriteList);
        // Now that Home is saved, the same tap routes to it, ending where the fix was when it was
        // saved.
        shadowOf(favourites).performItemClick(0);
        Host.settle();
        passPaywall();
        List<Polyline> routes = routesOnTheMap();
        assertEquals(new LatLng(40.417, -3.703), end(routes.get(0)));
    }

    @Test
    public void aCategoryListsNearbyPlacesWithDistancesAndRoutesToTheChosenOne() throws Exception {
        openSearch();
        GridView categories = search.findViewById(R.id.grid_view);
        int pharmacies = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // The pharmacy category is found by its id 8, not by its place in the grid.
            if (((org.json.JSONObject) categories.getAdapter().getItem(i)).getInt("id") == 8) {
                pharmacies = i;
            }
        }
        shadowOf(categories).performItemClick(pharmacies);
        Activity places = Host.next(search);
        ListView list = places.findViewById(R.id.selectedPlaceList);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // populateItems gives the rows views so that row 1 can be checked.
        shadowOf(list).populateItems();
        assertEquals("Farmacia Gran Via", ((TextView) list.getChildAt(1).findViewById(R.id.tvSelectedPlaceName)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tvShortPrice)).getText().toString().endsWith(" km"));
        // Choosing a place closes the list and returns to the search screen, which then asks for
        // directions to it.
        shadowOf(list).performItemClick(1);
        search = (NavigationSearchActivity) Host.back(places);
        passPaywall();
        assertEquals(new LatLng(40.42, -3.70), end(routesOnTheMap().get(0)));
    }

    @Test
    public void layersMenuSetsTheMapTypeTrafficAndRouteAvoidances() throws Exception {
        openLayers();
        Host.tap(layers, "Satellite");
        Host.tap(layers, "Traffic");
        Host.tap(layers, "Avoid tolls");
        Host.tap(layers, "Avoid highways");
        Host.tap(layers, "Back");
        map = (MapViewActivity) Host.back(layers);
        GoogleMap googleMap = ReflectionHelpers.getField(map, "mMap");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertTrue(googleMap.isTrafficEnabled());
        // Avoid tolls is kept in the navigation_pref preferences as mode_tolls.
        assertTrue(app.getSharedPreferences("navigation_pref", 0).getBoolean("mode_tolls", false));
        Host.tap(map, "Layers");
        layers = Host.next(map);
        // Tapping Satellite a second time switches back to the normal map, which is checked at the
        // end.
        Host.tap(layers, "Satellite");
        Host.tap(layers, "Search a destination");
        search = (NavigationSearchActivity) Host.next(layers);
        go("Hospital La Paz");
        passPaywall();
        // Both avoidances go in one request, and its routes come back.
        assertEquals(3, routesOnTheMap().size());
        // A single recorded avoid value holding both means one directions request carried them.
        assertEquals(List.of("highways|tolls"), Host.servers.google.avoided);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, ((GoogleMap) ReflectionHelpers.getField(map, "mMap")).getMapType());
    }

    @Test
    public void shareSendsTheShortenedLocationLinkOrTheAppText() throws Exception {
        openLayers();
        // Others is looked up from the root view of the layers window.
        Host.tap(layers.findViewById(R.id.routes_dynamic).getRootView(), "Others");
        // The short link is fetched off the UI thread; the chooser opens once it is there.
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity takes intents off the queue one by one, so polling skips any
        // started before the chooser.
        Host.await(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String shortUrl = text.substring(text.indexOf("http://"));
        HttpURLConnection link = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        // The target carries the latitude and longitude of the fix the map was given.
        assertTrue(link.getHeaderField("Location").startsWith("http://maps-share.example/location.html?lat=40.417&lon=-3.703"));
    }

    @Test
    public void searchNeedsADestinationThatIsFound() throws Exception {
        openSearch();
        go("");
        // An empty destination stops at a dialog before any search.
        assertEquals("No destination", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        go("Nowhere at all");
        passPaywall();
        // A name the directions service cannot find gives the NOT_FOUND toast, and the search
        // screen stays open.
        assertEquals("NOT_FOUND", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
