/*
 * Checks the static-camera alert rules through StaticDataAsync, without any screen. Before each
 * test, cameras() sets two radius settings and stores two cameras facing east on one street.
 * alert() builds a fix on that street, runs the task to the end, and returns the controls passed
 * to onTaskComplete, or null when that callback did not run. The tests then change a radius or the
 * alert already showing and check which camera wins. The last test checks the Utils unit
 * conversions on their own.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.fennenia.live.livedata.LiveDataAlertControls;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.staticdata.StaticDataAsync;
import com.fennenia.live.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the alert engine rests on: radius, direction and priority windows, and the unit conversions. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {
    private final Application app = Host.app();

    @Before
    public void cameras() {
        // Both radii start at 700 m, which is wider than either camera's distance from the fix at
        // -3.7038: about 406 m to the seat belt camera and 200 m to the radar.
        SettingsDBAdapter settings = new SettingsDBAdapter(app);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.STATIC_SEAT_BELT, "700 m");
        settings.insertValues(SettingsAdapterColumns.STATIC_FIXED_RADAR, "700 m");
        settings.close();
        // A seat belt camera (priority 5) 406 m east and a fixed radar (priority 1) 200 m east, both facing east.
        new StaticDBAdapter(app).insertValues("{\"GetStaticDataResult\":["
                + "{\"Report_Id\":1,\"TypeId\":3,\"Latitude\":40.4168,\"Longitude\":-3.6990,\"Direction\":90,\"IsActive\":1,\"Speed\":50,\"Description\":\"belt\"},"
                + "{\"Report_Id\":2,\"TypeId\":5,\"Latitude\":40.4168,\"Longitude\":-3.70144,\"Direction\":90,\"IsActive\":1,\"Speed\":50,\"Description\":\"radar\"}]}");
    }

    /**
     * previousType and previousReport describe the alert already showing, with -1 for both meaning
     * none. The bearing goes on the Location and also, rounded, as an int argument.
     */
    private LiveDataAlertControls alert(double longitude, float bearing, int previousType, int previousReport) throws Exception {
        Location location = new Location("gps");
        location.setLatitude(40.4168);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        final LiveDataAlertControls[] result = new LiveDataAlertControls[1];
        new StaticDataAsync(app, new LiveDataAsyncTaskListener() {
            @Override public void onTaskComplete(LiveDataAlertControls controls, boolean issued) { result[0] = controls; }
            @Override public void onTaskCancelled(String message, boolean repeat) { }
        }, location, previousType, previousReport, Math.round(bearing), false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private void setting(String key, String value) {
        SettingsDBAdapter settings = new SettingsDBAdapter(app);
        settings.open();
        settings.updateKeyValue(key, value);
        settings.close();
    }

    @Test
    public void firstAlertIsTheFarthestCameraAheadWithinItsRadiusAndHeading() throws Exception {
        // From -3.7038 heading 90, both cameras are ahead. The seat belt camera at 406 m wins over
        // the radar at 200 m.
        LiveDataAlertControls first = alert(-3.7038, 90, -1, -1);
        assertEquals(3, first.getCameraType());
        // The distance text keeps a trailing space.
        assertEquals("406m ", first.getDistance());
        assertEquals(5, first.getPriority());
        // Heading another way, or with the cameras behind, nothing alerts.
        assertNull(alert(-3.7038, 180, -1, -1));
        // -3.6950 lies east of both cameras, at -3.6990 and -3.70144, so a driver heading east has
        // passed them.
        assertNull(alert(-3.6950, 90, -1, -1));
        // A smaller radius leaves only the nearer radar.
        setting(SettingsAdapterColumns.STATIC_SEAT_BELT, "250 m");
        assertEquals(5, alert(-3.7038, 90, -1, -1).getCameraType());
        // "OFF" converts to 0 m, as the last test checks, so the radar falls out too.
        setting(SettingsAdapterColumns.STATIC_FIXED_RADAR, "OFF");
        assertNull(alert(-3.7038, 90, -1, -1));
    }

    @Test
    public void aMoreImportantCameraReplacesTheCurrentAlertButNotTheOtherWayRound() throws Exception {
        // With the seat belt camera (type 3, report 1) showing, the radar, whose priority number 1
        // is lower than 5, replaces it.
        LiveDataAlertControls replacement = alert(-3.7038, 90, 3, 1);
        assertEquals(5, replacement.getCameraType());
        assertEquals(1, replacement.getPriority());
        // With the radar (type 5, report 2) showing, the seat belt camera's priority 5 does not
        // win, so no alert is issued.
        assertNull(alert(-3.7038, 90, 5, 2));
    }

    @Test
    public void aCameraFacingNorthAlertsADriverHeadingJustWestOfNorth() throws Exception {
        // A seat belt camera 356 m north, facing 10 degrees.
        new StaticDBAdapter(app).insertValues("{\"GetStaticDataResult\":["
                + "{\"Report_Id\":3,\"TypeId\":3,\"Latitude\":40.4200,\"Longitude\":-3.7038,\"Direction\":10,\"IsActive\":1,\"Speed\":50,\"Description\":\"belt\"}]}");
        // The camera is 0.0032° of latitude north, about 356 m. A heading of 355 and a facing of
        // 10 differ by 15 degrees only across the wrap at 360. A plain subtraction would give 345.
        assertEquals(3, alert(-3.7038, 355, -1, -1).getReportId());
    }

    @Test
    public void distancesAndSpeedsConvertByTheirUnits() {
        // The number is scaled by its unit. For "2 mi", 2 × 1609.344 = 3218.69 comes back as 3218,
        // so the fraction is dropped.
        assertEquals(300, Utils.converToMeters("300 m"));
        assertEquals(2000, Utils.converToMeters("2 km"));
        assertEquals(3218, Utils.converToMeters("2 mi"));
        SettingsDBAdapter settings = new SettingsDBAdapter(app);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL, "2 km");
        settings.close();
        // Camera type 41 is expected to take its radius from the LIVE_HELICOPTER_CONTROL value
        // just stored.
        assertEquals(2000, Utils.getRadiusBasedOnCamera(app, 41));
        assertEquals(0, Utils.converToMeters("OFF"));
        // Metres per second to km/h: 13.9 × 3.6 = 50.04. To mph: 13.9 × 2.2369 = 31.09.
        assertEquals(50.04, Utils.convertSpeed(13.9), 0.01);
        assertEquals(31.09, Utils.convertSpeedMiles(13.9), 0.01);
    }
}
