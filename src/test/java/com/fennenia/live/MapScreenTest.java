package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The map screen, merged from its pieces, as the road view opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void mapOpensWithTheStaticCameraMarkers() throws Exception {
        Host.prepare();
        SettingsDBAdapter settings = new SettingsDBAdapter(app);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.STATIC_FIXED_RADAR, "700 m");
        settings.insertValues(SettingsAdapterColumns.STATIC_RED_LIGHT, "OFF");
        settings.close();
        new StaticDBAdapter(app).insertValues("{\"GetStaticDataResult\":["
                + "{\"Report_Id\":1,\"TypeId\":5,\"Latitude\":40.42,\"Longitude\":-3.70,\"Direction\":0,\"IsActive\":1,\"Speed\":50,\"Description\":\"Radar\"},"
                + "{\"Report_Id\":2,\"TypeId\":1,\"Latitude\":40.43,\"Longitude\":-3.70,\"Direction\":0,\"IsActive\":1,\"Speed\":50,\"Description\":\"Red light\"}]}");

        // The extras RoadViewActivity.showMap puts on its intent.
        Intent intent = new Intent(app, MapViewActivity.class).putExtra("isAddsDisplaying", false)
                .putExtra("address", "").putExtra("lat", 0).putExtra("lon", 0);
        MapViewActivity activity = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(maps::add);
        GoogleMap map = maps.get(0);
        List<String> snippets = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            snippets.add(marker.getSnippet());
        }
        // The red light camera's radius is OFF, so only the radar is drawn.
        assertEquals(1, snippets.size());
        assertEquals(" Speed: 50.0 km/h::Radar", snippets.get(0));
        assertSame(map, maps.get(0));
    }
}
