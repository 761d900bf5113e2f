/*
 * End-to-end tests that drive the road view with simulated GPS fixes through the Host helpers,
 * against a local HTTP server that each test uses and stopServers shuts down. A test opens the
 * road view, moves the device with driveEast, and checks the dialogs shown, the clip names
 * recorded in Host.played, the preferences, and what the server returns. liveData and
 * otherDriverReports talk to the same server through HTTPAsync with no listener, as a second
 * client would. Steps share state through the "PREF_REGISTRATION" and "TRACK_CONTROL" preferences
 * and the camera and live databases.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.utils.AvgSpeedDialog;
import com.fennenia.live.utils.BuyAlertDialog;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.ReportDirectionDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.ViewLiveAlertDialog;
import com.fennenia.live.utils.ViewStaticAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.StandInServer;

/** Cameras and incidents: downloads, the alert engine, sounds, vibration, reports and the background service. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /** Metres per degree of longitude around the stand-in's streets. */
    private static final double METRES_PER_DEGREE = 111320.0 * Math.cos(Math.toRadians(40.4168));

    private final Application app = Host.app();
    private RoadViewActivity road;

    @After
    public void stopServers() {
        // @After runs whether the test passed or failed, so the server is stopped after every
        // test.
        StandInServer.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PREF_REGISTRATION", 0);
    }

    private void openRoadView() throws Exception {
        road = Host.openFreeRoadView();
    }

    /** A fix a second at 14 m/s eastwards from the given longitude; returns where it ends. */
    private double driveEast(double latitude, double longitude, int seconds) throws Exception {
        // Each step posts a fix at 14 m/s heading 90 and runs the main looper for a second. It
        // then moves 14 m east: 14 / (111320 × cos 40.4168°) ≈ 14 / 84,780 ≈ 0.000165°. The
        // returned longitude is one step past the last fix, so a chained call goes on without
        // repeating a point.
        for (int i = 0; i < seconds; i++) {
            Host.fix(latitude, longitude, 14f, 90);
            Host.run(1000);
            longitude += 14 / METRES_PER_DEGREE;
        }
        return longitude;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String liveData() throws Exception {
        // Request code 7 with no listener. The reply is read through get(), so the caller blocks
        // until the request ends.
        return new HTTPAsync(app, null, app.getString(R.string.base_url), app.getString(R.string.live_data_url),
                "{\"latitude\":40.4168,\"longitude\":-3.7038,\"radius\":15}", 7).execute().get();
    }

    /** Another device reports an accident at the longitude; returns the report's id. */
    private int otherDriverReports(double longitude) throws Exception {
        // Type 42 is the accident type that the report grid in the second test also looks for.
        return new JSONObject(new HTTPAsync(app, null, app.getString(R.string.base_url), app.getString(R.string.scout_report_url),
                "{\"typeId\":42,\"latitude\":40.4300,\"longitude\":" + longitude + ",\"direction\":90}", 8).execute().get())
                .getJSONObject("InsertScoutReportResult").getInt("Report_Id");
    }

    @Test
    public void cameraAheadIsDownloadedAlertedAndSpokenThenClosedWhenPassed() throws Exception {
        openRoadView();
        // A reset of the road view leaves its sounds on.
        Host.tap(road.getWindow().getDecorView(), "Reset");
        double longitude = driveEast(40.4168, -3.7038, 1);
        StaticDBAdapter cameras = new StaticDBAdapter(app);
        cameras.open();
        // A single fix is enough to fill the camera database, and the position of that download is
        // stored as text in static_latitude.
        assertTrue(cameras.getRecordsCount() > 0);
        cameras.close();
        assertEquals("40.4168", prefs().getString("static_latitude", ""));

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof ViewStaticAlertDialog && alert.isShowing());
        assertEquals("Seat belt control", text(alert, R.id.header_text));
        // The same 406 m as in AlertRulesTest: fix at -3.7038, seat belt camera at -3.6990.
        assertEquals("406m ", text(alert, R.id.view_alert_distance));
        assertEquals("50", text(alert, R.id.alert_camera_speed));
        // One clip after the other, each half a second long.
        Host.await(() -> Arrays.asList("back_alert", "voice003", "one_speed", "voice075").equals(Host.played) || !Host.run(500));

        // The ten fixes start one step past the first, so the last one is 10 × 14 = 140 m further
        // on: 406 − 140 = 266 m. The dialog already showing updates in place.
        driveEast(40.4168, longitude, 10);
        assertEquals("266m ", text(alert, R.id.view_alert_distance));
    }

    @Test
    public void reportedIncidentComesBackAsALiveAlertAndNotThereDeactivatesIt() throws Exception {
        openRoadView();
        // A street with no camera, so that no other alert comes first.
        driveEast(40.4300, -3.7000, 1);
        // Opens the report grid. Its items are JSON objects whose "id" is the report type.
        Host.tap(road.getWindow().getDecorView(), "Report");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        shadowOf(grid).populateItems();
        int accident = -1;
        // Finds the grid position of type 42. If several match, the last one is used.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((JSONObject) grid.getAdapter().getItem(i)).getInt("id") == 42) {
                accident = i;
            }
        }
        shadowOf(grid).performItemClick(accident);
        // Lets the item click open the direction dialog before the latest dialog is read.
        Host.settle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDirectionDialog);
        report.findViewById(R.id.report_button).performClick();
        // The direction dialog closes once the report has been sent.
        Host.await(() -> !report.isShowing());
        JSONArray live = new JSONObject(liveData()).getJSONArray("GetDynamicDataResult");
        // The new report is taken to be the last entry in the server's list.
        JSONObject reported = live.getJSONObject(live.length() - 1);
        assertEquals(42, reported.getInt("TypeId"));
        assertEquals(90, reported.getInt("Direction"));
        // The live poll that follows the report stores it, with its opposite-lane copy.
        Host.await(() -> new LiveDBAdapter(app).isTruthRecord(reported.getInt("Report_Id")) == 1);

        // Starts 300 m west of the report at -3.7000 on its latitude, heading east towards it with
        // two fixes.
        driveEast(40.4300, -3.7000 - 300 / METRES_PER_DEGREE, 2);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof ViewLiveAlertDialog && alert.isShowing());
        assertEquals("Accident", text(alert, R.id.header_text));
        // Answering no to a live alert takes the report off the server. await keeps polling until
        // the report's id no longer appears in the live data.
        alert.findViewById(R.id.view_no).performClick();
        Host.await(() -> !liveData().contains("\"Report_Id\":" + reported.getInt("Report_Id") + ","));
        // Closed with Back during its countdown, a report is not sent.
        int reports = new JSONObject(liveData()).getJSONArray("GetDynamicDataResult").length();
        // A second report of the same type, this time dismissed with Back before it is sent.
        Host.tap(road.getWindow().getDecorView(), "Report");
        GridView again = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        shadowOf(again).populateItems();
        shadowOf(again).performItemClick(accident);
        Host.settle();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Seven seconds on the looper, so a countdown shorter than that would have finished and
        // sent the report.
        Host.run(7000);
        assertEquals(reports, new JSONObject(liveData()).getJSONArray("GetDynamicDataResult").length());
    }
    @Test
    public void averageSpeedSectionRunsFromItsStartCameraToItsEndCamera() throws Exception {
        openRoadView();
        // 100 m before the section's start camera.
        double longitude = driveEast(40.4168, -3.6880 - 100 / METRES_PER_DEGREE, 1);
        // The single fix 100 m before the start camera brings up the section-start alert.
        assertEquals("Average speed section start", text(ShadowDialog.getLatestDialog(), R.id.header_text));
        // Nine more fixes, 126 m, take the device past the start camera, where the section begins
        // and records 50 as its speed.
        longitude = driveEast(40.4168, longitude, 9);
        SharedPreferences track = app.getSharedPreferences("TRACK_CONTROL", 0);
        assertTrue(track.getBoolean("TRACK_IS_TRACKING", false));
        assertEquals(50f, track.getFloat("TRACK_SPEED", 0), 0f);
        Dialog section = ShadowDialog.getLatestDialog();
        assertTrue(section instanceof AvgSpeedDialog && section.isShowing());
        // The start camera's alert holds for 20 seconds; then the section's end camera comes in reach.
        Thread.sleep(20500);
        // Cleared so that only the clips played at the section's end are checked.
        Host.played.clear();
        // Twelve more fixes, 168 m, reach the end camera, which stops tracking and closes the
        // section dialog.
        driveEast(40.4168, longitude, 12);
        assertFalse(track.getBoolean("TRACK_IS_TRACKING", true));
        assertFalse(section.isShowing());
        assertEquals("Average speed section end", text(ShadowDialog.getLatestDialog(), R.id.header_text));
        Host.await(() -> Host.played.containsAll(Arrays.asList("track_end", "voice019")) || !Host.run(500));
    }

    @Test
    public void motorbikeModeVibratesThePhoneForAnAlert() throws Exception {
        openRoadView();
        // The same flag that DeviceScanActivity sets when it pairs a band. With it set, an alert
        // vibrates the phone for 800 ms.
        prefs().edit().putBoolean("is_motor_bike_enabled", true).commit();
        driveEast(40.4168, -3.7038, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void inTheBackgroundTheOverlayAlertsAndReportsAndItsNotificationSwitchesTheAppOff() throws Exception {
        openRoadView();
        // One fix on the camera-free street, so that no alert gets in the way of the screen taps.
        driveEast(40.4300, -3.7000, 1);
        // The app's own screens keep it in the foreground.
        for (String screen : new String[] {"Settings", "Navigation"}) {
            // Opening Settings or Navigation from the road view must not start
            // BackgroundGPSService. Each screen is closed with its own Back tap and then the
            // system back.
            Host.tap(road, screen);
            Activity opened = Host.next(road);
            assertFalse(Host.isRunning(BackgroundGPSService.class));
            Host.tap(opened, "Back");
            Host.back(opened);
        }
        // Another app comes to the front (Home): the background service takes over, and the live
        // poll goes on: another driver's report arrives within its two minutes.
        Host.controller(road).pause();
        Host.settle();
        assertTrue(Host.isRunning(BackgroundGPSService.class));
        // Another client reports on the camera-free street, at -3.6990.
        int reportId = otherDriverReports(-3.6990);
        // await retries, running the looper 5 s at a time, until the background side has stored
        // the report.
        Host.await(() -> new LiveDBAdapter(app).isTruthRecord(reportId) == 1 || !Host.run(5000));
        // Back in the road view the background service stops, and the live poll still goes on.
        Host.controller(road).resume();
        Host.settle();
        assertFalse(Host.isRunning(BackgroundGPSService.class));
        int laterId = otherDriverReports(-3.6980);
        Host.await(() -> new LiveDBAdapter(app).isTruthRecord(laterId) == 1 || !Host.run(5000));
        Host.controller(road).pause();
        Host.settle();
        BackgroundGPSService service = Host.service(BackgroundGPSService.class);
        // The service's overlay is read from its private field "myview".
        View overlay = ReflectionHelpers.getField(service, "myview");
        // Back on the seat belt camera's street, with two fixes heading east towards it.
        driveEast(40.4168, -3.7038, 2);
        // The overlay shows the camera's speed of 50 and makes its alert panel visible.
        assertEquals("50", ((TextView) overlay.findViewById(R.id.speedTxt)).getText().toString());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.alert_layout).getVisibility());
        Host.await(() -> Host.played.contains("voice003") || !Host.run(500));

        // Quick report from the overlay: a radar, sent when its countdown ends.
        overlay.findViewById(R.id.radarSelectLayout).performClick();
        // Choosing radar opens the overlay's report countdown.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.radarReportLayout).getVisibility());
        // Seven seconds lets the countdown end, so a radar report of type 40 reaches the server.
        Host.run(7000);
        assertTrue(liveData().contains("\"TypeId\":40"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("Kaza Live"));
        // The service runs in the foreground with notification id 5 on its own channel, and the
        // notification carries an icon.
        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Kaza Live", notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
        // The notification's first action switches the app off and stops the background service.
        notification.actions[0].actionIntent.send();
        Host.settle();
        assertFalse(Host.isRunning(BackgroundGPSService.class));
        // The road view hears the switch-off and logs out.
        assertEquals("0", prefs().getString("static_latitude", ""));
    }

    @Test
    public void phoneChannelAlertWaitsForTheHeadsetLink() throws Exception {
        openRoadView();
        // Bluetooth on, audio_mode 2 and is_bluetooth_connected route the alert through the phone
        // channel to the headset.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        prefs().edit().putInt("audio_mode", 2).putBoolean("is_bluetooth_connected", true).commit();
        driveEast(40.4168, -3.7038, 2);
        // The clip after the first waits for the headset's link, then plays.
        Host.await(() -> Host.played.contains("back_alert") || !Host.run(500));
        // Simulates the headset's SCO link coming up, which releases the clip that was waiting.
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        Host.await(() -> Host.played.contains("voice003") || !Host.run(500));
    }

    @Test
    public void mapKeepsTheStreetAddressForReports() throws Exception {
        openRoadView();
        Host.tap(road.getWindow().getDecorView(), "Map");
        MapViewActivity map = (MapViewActivity) Host.next(road);
        // By the pharmacy at Puerta del Sol 14.
        driveEast(40.4170, -3.7030, 2);
        // Tapping Radar on the map opens the report dialog, which shows the street address for the
        // current position.
        Host.tap(map.getWindow().getDecorView(), "Radar");
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDirectionDialog);
        assertEquals("Address: Puerta del Sol 14 Madrid", text(report, R.id.address_msg));
    }
    @Test
    public void averageSpeedSectionWarnsAboveItsLimitAndEndsAfterTenMinutes() throws Exception {
        openRoadView();
        SharedPreferences track = app.getSharedPreferences("TRACK_CONTROL", 0);
        // Starts the test already inside a section: tracking and started, limit 40, entered 60 s
        // ago.
        track.edit().putBoolean("TRACK_IS_TRACKING", true).putBoolean("TRACK_IS_START", true)
                .putFloat("TRACK_SPEED", 40).putLong("TRACK_TIME", System.currentTimeMillis() - 60000).commit();
        // 14 m/s is 50.4 km/h, above the limit of 40, so the over-speed clips play.
        driveEast(40.4300, -3.7000, 2);
        Dialog section = ShadowDialog.getLatestDialog();
        assertTrue(section instanceof AvgSpeedDialog && section.isShowing());
        Host.await(() -> Host.played.containsAll(Arrays.asList("over", "speed")) || !Host.run(500));
        // Moving the entry time back 601 s passes the ten-minute limit of 600 s, so the next fix
        // ends the section and closes its dialog.
        track.edit().putLong("TRACK_TIME", System.currentTimeMillis() - 601000).commit();
        driveEast(40.4300, -3.6990, 1);
        assertFalse(track.getBoolean("TRACK_IS_TRACKING", true));
        assertFalse(section.isShowing());
    }
}
