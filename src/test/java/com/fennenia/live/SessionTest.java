/*
 * Exercises start-up and session flows against StandInServer, whose backend records emails by
 * device id, online state and payment choices. Most tests begin with openRoadView, which leaves a
 * registered device's road view with the buy dialog showing. They then drive clicks, GPS fixes and
 * lifecycle steps through Host. Host.await polls for effects that arrive asynchronously. The
 * "PREF_REGISTRATION" preferences carry the device id, email, offline flag and rating that the
 * assertions read. Servers are stopped after every test.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenia.live.utils.BuyAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Start and session: splash, registration, road view, presence, licence check, ads and exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = Host.app();
    /**
     * Servers of the current test, taken from Host.prepare() or, after openRoadView, from
     * Host.servers.
     */
    private StandInServer servers;

    @After
    public void stopServers() {
        StandInServer.stop();
    }

    /**
     * The registration preferences; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("PREF_REGISTRATION", 0);
    }

    /** A registered device's road view, once the licence reply has shown the buy dialog. */
    private RoadViewActivity openRoadView() throws Exception {
        RoadViewActivity road = Host.openRoadView();
        // Copied after the open, so the backend checks below look at the servers that opening
        // used.
        servers = Host.servers;
        return road;
    }

    @Test
    public void firstStartRegistersTheDeviceAndOpensTheRoadView() throws Exception {
        // Servers are prepared before the splash starts, because registration posts to the
        // backend.
        servers = Host.prepare();
        SplashScreenActivity splash = Host.launch(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        // Turned during its wait, the splash screen waits anew and opens registration once.
        Thread firstWait = ReflectionHelpers.getField(splash, "launcher");
        splash = Host.recreate(splash);
        firstWait.join();
        // Once the old thread has ended, no activity has been started, so the dropped wait did not
        // open registration.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The recreated splash's own wait opens registration, and the splash then finishes.
        RegistrationActivity registration = (RegistrationActivity) Host.next(splash);
        assertTrue(splash.isFinishing());
        ((EditText) registration.findViewById(R.id.reg_email)).setText("driver@example.com");
        registration.findViewById(R.id.register_button).performClick();
        RoadViewActivity road = (RoadViewActivity) Host.next(registration);
        // The default 0 stands for an unregistered device, so a positive id proves that
        // registration stored one.
        int deviceId = prefs().getInt("device_id", 0);
        assertTrue(deviceId > 0);
        assertEquals("driver@example.com", prefs().getString("reg_email", ""));
        // The backend keyed the email by the same id that the app stored.
        assertEquals("driver@example.com", servers.backend.emails.get(deviceId));
        assertTrue(registration.isFinishing());
        // Going online happens asynchronously, so the test polls instead of asserting at once.
        Host.await(() -> servers.backend.isOnline(deviceId));
        assertNotNull(road.findViewById(R.id.road_speed));
    }

    @Test
    public void registrationRefusesBadAddressesAndIsSkippedOnceRegistered() throws Exception {
        servers = Host.prepare();
        RegistrationActivity registration = Host.launch(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        EditText email = registration.findViewById(R.id.reg_email);
        // Both an empty field and a non-address get an inline error on the field.
        for (String bad : new String[] {"", "not-an-address"}) {
            email.setText(bad);
            registration.findViewById(R.id.register_button).performClick();
            assertNotNull(email.getError());
        }
        // Lets half a second pass before checking that no request reached the backend and no
        // screen opened.
        Host.run(500);
        assertTrue(servers.backend.emails.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // commit() writes synchronously, so the next launch already sees a stored id. It finishes
        // at once and forwards to the road view.
        prefs().edit().putInt("device_id", 3).commit();
        RegistrationActivity again = Host.launch(RegistrationActivity.class, new Intent(app, RegistrationActivity.class));
        assertTrue(again.isFinishing());
        assertEquals(RoadViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roadViewShowsTheSpeedOfEachFix() throws Exception {
        RoadViewActivity road = openRoadView();
        // The arguments are latitude, longitude, speed in m/s and bearing. 13.9 m/s × 3.6 = 50.04
        // km/h, which shows as "50".
        Host.fix(40.4168, -3.7038, 13.9f, 0);
        assertEquals("50", ((TextView) road.findViewById(R.id.road_speed)).getText().toString());
        assertEquals("km/hr", ((TextView) road.findViewById(R.id.road_speed_id)).getText().toString());
        // A standstill shows only on every third fix.
        Host.fix(40.4168, -3.7038, 0, 0);
        // After the zero-speed fix the display still reads the previous 50.
        assertEquals("50", ((TextView) road.findViewById(R.id.road_speed)).getText().toString());
    }

    @Test
    public void presenceFollowsTheRoadViewLifecycle() throws Exception {
        RoadViewActivity road = openRoadView();
        // Device 7 is the id that the road view opened by openRoadView reports as online.
        assertTrue(servers.backend.isOnline(7));
        // Pausing takes the device offline and resuming brings it back online, each observed by
        // polling.
        Host.controller(road).pause();
        Host.await(() -> !servers.backend.isOnline(7));
        Host.controller(road).resume();
        Host.await(() -> servers.backend.isOnline(7));
        // The scout counter, stopped with the pause, runs again.
        assertTrue(Host.isRunning(ScoutCountService.class));
    }

    @Test
    public void refusedLicenceOffersBuyAndFreeChoosesAdsWithoutPaying() throws Exception {
        RoadViewActivity road = openRoadView();
        // The licence reply shows a BuyAlertDialog, which is the latest dialog once the road view
        // is open.
        BuyAlertDialog buy = (BuyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subscribe for 12 months for 4.99", ((TextView) buy.findViewById(R.id.pay_txt)).getText().toString());
        // Choosing free takes two clicks, free_button and then free_continue.
        buy.findViewById(R.id.free_button).performClick();
        buy.findViewById(R.id.free_continue).performClick();
        Host.await(() -> !buy.isShowing());
        assertEquals(1, servers.backend.paymentChoices.size());
        // Exactly one choice is posted, with paymentMode 3, and the ads layout becomes visible.
        assertEquals(3, servers.backend.paymentChoices.get(0).getInt("paymentMode"));
        assertEquals(View.VISIBLE, road.findViewById(R.id.addsLayout).getVisibility());
    }

    @Test
    public void buyGoesToBillingWhichSellsNothing() throws Exception {
        RoadViewActivity road = openRoadView();
        // buy_continue leads to billing, which ends with a "Purchase Canceled" toast. No choice is
        // posted and the ads stay gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_continue).performClick();
        Host.await(() -> "Purchase Canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.backend.paymentChoices.isEmpty());
        assertEquals(View.GONE, road.findViewById(R.id.addsLayout).getVisibility());
    }

    @Test
    public void exitLogsOutStopsTheServicesAndAsksForARating() throws Exception {
        RoadViewActivity road = openRoadView();
        // TRACK_IS_START is set to true first, so the test can see exit clear it.
        app.getSharedPreferences("TRACK_CONTROL", 0).edit().putBoolean("TRACK_IS_START", true).commit();
        // The buy dialog is dismissed before back is pressed, so the latest dialog afterwards is
        // the exit confirmation.
        ShadowDialog.getLatestDialog().dismiss();
        road.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming exit logs the device out and stops ScoutCountService.
        Host.await(() -> !servers.backend.isOnline(7));
        assertFalse(Host.isRunning(ScoutCountService.class));
        // The default true would pass only if exit wrote false, so this proves the write. The
        // second check shows the key never lands in PREF_REGISTRATION.
        assertFalse(app.getSharedPreferences("TRACK_CONTROL", 0).getBoolean("TRACK_IS_START", true));
        assertFalse(prefs().contains("TRACK_IS_START"));
        // Never rated: the rating prompt comes before the app closes.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the neutral click's pending work before the rating and the process kill are
        // checked.
        Host.run(0);
        // The neutral answer stores rating 1, and the app kills its own process.
        assertEquals(1, prefs().getInt("rating", -1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitInOfflineModeClosesTheApp() throws Exception {
        RoadViewActivity road = openRoadView();
        // With offline_mode stored, confirming exit goes straight to killing the process and
        // finishing the road view.
        prefs().edit().putBoolean("offline_mode", true).commit();
        road.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(road.isFinishing());
    }

    @Test
    public void roadViewPromptsForLocationAndBatterySettings() throws Exception {
        servers = Host.prepare();
        // GPS is disabled so that the road view shows its location-settings dialog.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Registered as device 7 directly, without going through openRoadView.
        prefs().edit().putInt("device_id", 7).commit();
        Host.launch(RoadViewActivity.class, new Intent(app, RoadViewActivity.class));
        // The first activity started is the battery-optimisation request.
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(app).getNextStartedActivity().getAction());
        AlertDialog gpsOff = null;
        // Scans every shown dialog for the one whose positive button reads "Location settings". If
        // none matches, gpsOff stays null and the click below throws.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "Location settings".contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                gpsOff = (AlertDialog) dialog;
            }
        }
        gpsOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(0);
        // That button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
