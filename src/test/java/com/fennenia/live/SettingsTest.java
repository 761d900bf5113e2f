/*
 * Drives the settings screens from a free-version road view and checks their effects on alerts,
 * the speed display, backend calls and stored preferences, plus the Bluetooth headset receiver and
 * Logger. openSettings places the car with one fix and opens settings. choose picks a label in
 * whichever choice-list dialog is showing. approachTheSeatBeltCamera sends three eastward fixes
 * one second apart and returns the static alert if it shows. backToTheRoadView is used where an
 * effect appears only on the road view.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.live.logger.Logger;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.utils.BuyAlertDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.ViewStaticAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import standin.StandInServer;

/** Settings, the account screen, band pairing, the headset receiver and the logger. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Metres per degree of longitude at latitude 40.4168: 111320 × cos(40.4168°) ≈ 111320 × 0.7614
     * ≈ 84,760 m.
     */
    private static final double METRES_PER_DEGREE = 111320.0 * Math.cos(Math.toRadians(40.4168));

    private final Application app = Host.app();
    private StandInServer servers;
    private RoadViewActivity road;
    private Activity settings;

    @After
    public void stopServers() {
        StandInServer.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PREF_REGISTRATION", 0);
    }


    /** Picks the entry with the label in the choice list that shows. */
    private static void choose(String label) throws Exception {
        // Tries the camera list first and falls back to the language list, so one helper serves
        // both kinds of dialog. If neither is present, the loop throws NullPointerException.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cams_list);
        if (list == null) {
            list = ShadowDialog.getLatestDialog().findViewById(R.id.lang_list);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every matching row is clicked. A label not in the list clicks nothing, and the
            // caller's asserts then fail.
            if (label.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Host.settle() follows the click, so callers assert after its work.
        Host.settle();
    }

    /** A registered device's road view on the free version, west of the stand-in's seat belt camera; then its settings. */
    private void openSettings() throws Exception {
        road = Host.openFreeRoadView();
        servers = Host.servers;
        // A 14 m/s westward fix at longitude -3.7400 gives the road view a position before
        // settings opens.
        Host.fix(40.4168, -3.7400, 14f, 270);
        Host.tap(road, "Settings");
        settings = Host.next(road);
    }

    private void backToTheRoadView() throws Exception {
        Host.tap(settings, "Back");
        // Host.back returns the activity that the settings screen went back to, cast to the road
        // view.
        road = (RoadViewActivity) Host.back(settings);
    }

    /** Drives east towards the seat belt camera 406 m ahead; returns the static alert, if any. */
    private Dialog approachTheSeatBeltCamera() throws Exception {
        // Each step adds 14 m, about 14 / 84,760 ≈ 0.000165°, to match 14 m/s over the one-second
        // run. The fixes fall at 0, 14 and 28 m east.
        double longitude = -3.7038;
        for (int i = 0; i < 3; i++) {
            Host.fix(40.4168, longitude, 14f, 90);
            Host.run(1000);
            longitude += 14 / METRES_PER_DEGREE;
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing ViewStaticAlertDialog counts; any other latest dialog gives null.
        return latest instanceof ViewStaticAlertDialog && latest.isShowing() ? latest : null;
    }

    @Test
    public void aSmallerCameraRadiusStopsTheAlert() throws Exception {
        openSettings();
        Host.tap(settings, "Fixed cameras");
        Activity fixed = Host.next(settings);
        Host.tap(fixed, "Seat belt");
        // With the camera 406 m ahead and the drive covering 28 m, about 378 m still remain. That
        // is beyond 250 m, so no alert shows.
        choose("250 m");
        assertEquals("250 m", ((TextView) fixed.findViewById(R.id.st_seat_belt_pt)).getText().toString());
        // Steps back through the fixed-cameras screen and settings, so the new radius applies on
        // the road view.
        Host.tap(fixed, "Back");
        settings = Host.back(fixed);
        backToTheRoadView();
        assertEquals(null, approachTheSeatBeltCamera());
    }

    @Test
    public void milesPerHourShowsTheSpeedInMph() throws Exception {
        openSettings();
        Host.tap(settings, "Speed unit");
        choose("mph");
        backToTheRoadView();
        // 13.9 m/s × 2.23694 ≈ 31.09 mph, which shows as "31".
        Host.fix(40.4300, -3.7000, 13.9f, 90);
        assertEquals("31", ((TextView) road.findViewById(R.id.road_speed)).getText().toString());
        assertEquals("mi/hr", ((TextView) road.findViewById(R.id.road_speed_id)).getText().toString());
    }

    @Test
    public void aNewEmailIsPostedToTheBackend() throws Exception {
        openSettings();
        Host.tap(settings, "E-mail");
        Dialog change = ShadowDialog.getLatestDialog();
        EditText email = change.findViewById(R.id.reg_email);
        email.setText("not an address");
        // With a non-address, img_close leaves the dialog open. A valid address is then posted for
        // device 7.
        change.findViewById(R.id.img_close).performClick();
        assertTrue(change.isShowing());
        email.setText("new@example.com");
        change.findViewById(R.id.img_close).performClick();
        Host.await(() -> "new@example.com".equals(servers.backend.emails.get(7)));
    }

    @Test
    public void offlineModeDownloadsTheAreaAndStopsTheServerCalls() throws Exception {
        openSettings();
        // The static camera table is given an empty GetStaticDataResult before offline mode is
        // chosen.
        new StaticDBAdapter(app).insertValues("{\"GetStaticDataResult\":[]}");
        Host.tap(settings, "Offline mode");
        choose("50 km");
        Host.settle();
        StaticDBAdapter cameras = new StaticDBAdapter(app);
        cameras.open();
        // After the 50 km choice the table holds 16 records, and offline_mode is stored as true.
        assertEquals(16, cameras.getRecordsCount());
        cameras.close();
        assertTrue(prefs().getBoolean("offline_mode", false));
        assertEquals("50 km", ((TextView) settings.findViewById(R.id.offline_mode_text)).getText().toString());
        backToTheRoadView();
        // Back from settings the device stays offline: no login status is posted.
        Host.run(2000);
        // Two seconds pass on the road view without device 7 going online.
        assertFalse(servers.backend.isOnline(7));
    }

    @Test
    public void languageChoiceRestartsSettingsInThatLanguage() throws Exception {
        openSettings();
        Host.tap(settings, "Language");
        choose("English");
        // English sits at index 2 of the language list. Choosing it stores the index and name,
        // switches the locale and finishes settings.
        assertEquals(2, prefs().getInt("language_selected_index", -1));
        assertEquals("English", prefs().getString("reg_language", ""));
        assertTrue(settings.isFinishing());
        assertEquals(Locale.ENGLISH.getLanguage(), app.getResources().getConfiguration().locale.getLanguage());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The road view that opened settings gets the restarted screen's result.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void accountShowsTheExpiredFreePlanAndPayGoesToBilling() throws Exception {
        openSettings();
        Host.tap(settings, "Account");
        Activity account = Host.next(settings);
        // The account text fills in asynchronously, so the test waits for it before reading.
        Host.await(() -> ((TextView) account.findViewById(R.id.version_type)).getText().length() > 0);
        assertEquals("Free version", ((TextView) account.findViewById(R.id.version_type)).getText().toString());
        // Only the year of yesterday is checked, formatted with the US locale. On 1 January that
        // is the previous year.
        String yesterday = new SimpleDateFormat("yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        assertTrue(((TextView) account.findViewById(R.id.servie_expire_val)).getText().toString().contains(yesterday));
        Host.tap(account, "Pay");
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_continue).performClick();
        Host.await(() -> "Purchase Canceled".equals(ShadowToast.getTextOfLatestToast()));
        // Only the road view's free choice was posted; nothing was paid.
        assertEquals(1, servers.backend.paymentChoices.size());
    }

    @Test
    public void aBandPairedFromSettingsVibratesForAlerts() throws Exception {
        openSettings();
        // The Robolectric adapter is made to report one bonded device, which the scan list shows
        // at row 0.
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(band)));
        Host.tap(settings, "Vibration: pair a band");
        Activity scan = Host.next(settings);
        // Picking row 0 and pressing back returns to settings with the band chosen.
        shadowOf((ListView) scan.findViewById(R.id.device_list)).performItemClick(0);
        scan.onBackPressed();
        settings = Host.back(scan);
        backToTheRoadView();
        // The road view connects the paired band 3 seconds after it starts.
        Host.run(3000);
        assertTrue(approachTheSeatBeltCamera() != null);
        // Two find-band writes, each with pattern 1, are recorded during the approach.
        assertEquals(Arrays.asList(1, 1), Singleton.getInstance().mWriteCommand.getSentFindBandPatterns());
    }

    @Test
    public void headsetConnectionBroadcastsAreRemembered() throws Exception {
        // BLUETOOTH_CONNECT is granted before the broadcasts are sent.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // ACL connected stores is_bluetooth_connected as true and shows a toast. ACL disconnected
        // stores false, checked against a default of true.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Host.settle();
        assertTrue(prefs().getBoolean("is_bluetooth_connected", false));
        assertEquals("device connected", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        Host.settle();
        assertFalse(prefs().getBoolean("is_bluetooth_connected", true));
    }

    @Test
    public void loggerWritesToLogcatUnlessSwitchedOff() {
        Logger logger = Logger.getInstance();
        // Logger.e writes under the given tag. Between setLogCatOff and setLogCatOn nothing
        // reaches logcat.
        logger.e("Band", "lost");
        assertTrue(ShadowLog.getLogsForTag("Band").stream().anyMatch(item -> "lost".equals(item.msg)));
        logger.setLogCatOff();
        logger.e("Band", "found");
        logger.setLogCatOn();
        assertFalse(ShadowLog.getLogsForTag("Band").stream().anyMatch(item -> "found".equals(item.msg)));
    }
}
