/*
 * Checks three device features. ScoutCountService should send the number of logged-in devices to a
 * registered Messenger and stay silent in offline mode. DeviceScanActivity should connect and
 * disconnect a bonded band and record it in the PREF_REGISTRATION preferences. Singleton should
 * send band vibration patterns as a camera nears. Each test sets its state directly through the
 * app's HTTP task, settings database, preferences and Robolectric shadows, then reads back
 * messages, preferences, list rows or sent patterns. StandInServer is stopped after every test.
 */
package com.fennenia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListView;

import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.Singleton;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

/** The services, screens and rules that the first commit named but did not hold. */
@RunWith(RobolectricTestRunner.class)
public class MissingClassesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void scoutCountServiceSendsTheLoggedInDeviceCountToItsClients() throws Exception {
        // Started before the logins so that the three status posts are recorded for the count.
        StandInServer.start();
        for (int device = 1; device <= 3; device++) {
            // get() waits for each post, so all three devices are logged in before the service
            // starts.
            new HTTPAsync(app, null, app.getString(R.string.base_url), app.getString(R.string.login_status_url),
                    "{\"deviceId\":" + device + ",\"os\":\"Android\"}", 3).execute().get();
        }
        ScoutCountService service = Robolectric.setupService(ScoutCountService.class);
        final List<Integer> counts = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 1 are taken as carrying a count in arg1; others are
                // ignored.
                if (msg.what == 1) {
                    counts.add(msg.arg1);
                }
            }
        });
        // A what 1 message with replyTo set registers the client, and counts come back through
        // that Messenger.
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        new Messenger(service.onBind(null)).send(register);
        Host.await(() -> !counts.isEmpty());
        // Waiting longer lets any later reply arrive, so the last count is the one checked: 3, for
        // the three logins.
        Host.run(500);
        assertEquals(3, (int) counts.get(counts.size() - 1));

        // Offline mode asks nothing.
        app.getSharedPreferences("PREF_REGISTRATION", 0).edit().putBoolean("offline_mode", true).commit();
        int before = counts.size();
        // A full poll interval plus 500 ms passes with no new count.
        Host.run(GetLiveDataServie.TIME_INTERVAL + 500);
        assertEquals(before, counts.size());
    }

    @Test
    public void deviceScanConnectsTheChosenBandAndDisconnectsItWhenChosenAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(band)));
        Singleton.getInstance().connection(app);
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());

        // The first click connects the band and stores its address; a second click on the same row
        // disconnects it.
        shadowOf(list).performItemClick(0);
        SharedPreferences prefs = app.getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        assertEquals("00:11:22:33:44:55", prefs.getString("device_address", ""));
        assertTrue(prefs.getBoolean("device_connected", false));
        assertTrue(prefs.getBoolean("is_motor_bike_enabled", false));
        assertTrue(((String) list.getAdapter().getItem(0)).contains("(connected)"));

        shadowOf(list).performItemClick(0);
        assertFalse(prefs.getBoolean("device_connected", true));
        assertFalse(((String) list.getAdapter().getItem(0)).contains("(connected)"));
    }

    @Test
    public void bandVibratesEachThirdOfTheCameraZoneOnceUntilDismissed() {
        SettingsDBAdapter settings = new SettingsDBAdapter(app);
        settings.open();
        settings.insertValues(SettingsAdapterColumns.STATIC_RED_LIGHT, "250 m");
        settings.close();
        Singleton singleton = Singleton.getInstance();
        singleton.connection(app);
        singleton.onDismissBackground();
        // The list grows as patterns are sent, so it is read after each batch of calls.
        List<Integer> sent = singleton.mWriteCommand.getSentFindBandPatterns();
        // A 250 m zone: thirds of 83 m less 50 m give the bounds 33, 66 and 99 m.
        for (int distance : new int[] {90, 80, 60, 20, 10, 120}) {
            // Traced: 90 m is inside 99 and sends 1, and 80 m stays in that third. 60 m is under
            // 66 and sends 2, and 20 m is under 33 and sends 3. 10 m enters no new third, and 120
            // m is outside the zone. That gives [1, 2, 3].
            singleton.doVibrationLogic(app, 0, distance, 0, 1);
        }
        assertEquals(Arrays.asList(1, 2, 3), sent);
        singleton.onDismiss();
        // Dismissing sends pattern 3 once more.
        assertEquals(Arrays.asList(1, 2, 3, 3), sent);
        singleton.doVibrationLogic(app, 0, 20, 0, 1);
        // After the dismissal, the innermost third fires again and appends another 3.
        assertEquals(Arrays.asList(1, 2, 3, 3, 3), sent);
        // Closer than the speed: pattern 1 each time, whatever has fired.
        singleton.doVibrationLogic(app, 80, 20, 50, 1);
        singleton.doVibrationLogic(app, 80, 20, 50, 1);
        // Unlike the thirds, this case repeats: two calls give two 1s.
        assertEquals(Arrays.asList(1, 2, 3, 3, 3, 1, 1), sent);
    }
}
