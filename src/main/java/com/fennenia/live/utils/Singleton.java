/*
 * Keeps one process-wide holder for the wristband SDK objects and the three vibration pattern
 * flags. connection must run first: it builds the BLE service, write command, Updates and
 * preference objects, and registers mHandler with Updates. Until then mWriteCommand is null and
 * the vibration methods send nothing. doVibrationLogic sends each distance pattern once as the
 * distance shrinks, and onDismiss or onDismissBackground clear the flags for the next camera.
 * mHandler reconnects to the last stored device on its disconnect message and starts a
 * once-per-second RSSI read on its connected message.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.GlobalVariable;

public class Singleton {

    /**
     * Created when the class loads. getInstance returns this same object every time.
     */
    private  static Singleton singleton = new Singleton();
    /**
     * Each flag stops its pattern from being sent again until onDismiss or onDismissBackground
     * clears it. The flags are public, so other code can also read or reset them.
     */
    public boolean isPattern1Fired = false;
    public boolean isPattern2Fired = false;
    public boolean isPattern3Fired = false;
    public Activity activity;
    public SharedPreferences preferences = null; // Used for storing the data shared preferences
    public BLEServiceOperate mBLEServiceOperate;
    public BluetoothLeService mBluetoothLeService;
    public SharedPreferences settingSPpref;
    public WriteCommandToBLE mWriteCommand;
    public UTESQLOperate mySQLOperate;
    public Updates mUpdates;
    private boolean isVibrationPlaying = false;
    public Context mContext;
    private final int DISCONNECT_MSG = 0x12;
    private final int CONNECTED_MSG = 0x13;

    private Singleton() {
    }

    public static Singleton getInstance() {
        return singleton;
    }

    public void connection(Context context) {
        this.mContext = context;
        try {
            // Installs whose versionCode is 39 or lower have pedometer.db deleted before the SDK
            // objects are built. A NameNotFoundException only prints its stack trace, and setup
            // continues.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode <= 39) {
                mContext.deleteDatabase("pedometer.db");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        mWriteCommand = new WriteCommandToBLE(mContext);
        mUpdates = Updates.getInstance(mContext);
        // mHandler is an instance field set at construction, so it already exists when it is
        // registered here.
        mUpdates.setHandler(mHandler);
        settingSPpref = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        preferences = mContext.getSharedPreferences(
                "PREF_REGISTRATION", Context.MODE_PRIVATE);
    }

    public void doVibrationLogic(Context context, int currentSpeed, int cameraDistance, float cameraSpeed, int cameraType) {
        // Once currentSpeed exceeds the rounded camera speed (and that is above 0), pattern 1 plays
        // and the zone logic is skipped. This check does not consult the fired flags, so it can repeat on
        // every call.
        if (currentSpeed > Math.round(cameraSpeed) && Math.round(cameraSpeed) > 0) {
            if (mWriteCommand != null)
                mWriteCommand.findBand(1);

            return;
        }
        //reminding the device
        int zoneDistance = (Utils.getRadiusBasedOnCamera(context, cameraType))/3;
        // Worked case: if the camera radius were 900, zoneDistance is 300 and patternZoneDistance
        // is 250. That gives pattern 3 at 0–250, pattern 2 at 251–500 and pattern 1 at 501–750.
        // Distances above 750 or below 0 send nothing.
        int diff = 50;
        int patternZoneDistance = zoneDistance - diff;
        // The closest zone is tested first, so a distance that jumps straight into it sends
        // pattern 3 even if the farther patterns never fired.
        if (cameraDistance >= 0 && cameraDistance <= patternZoneDistance) {
            if (isPattern3Fired)
                return;

            isPattern3Fired = true;
            if (mWriteCommand != null)
                mWriteCommand.findBand(3);

        } else if (cameraDistance > patternZoneDistance && cameraDistance <= patternZoneDistance*2) {
            if (isPattern2Fired)
                return;

            isPattern2Fired = true;
            if (mWriteCommand != null)
                mWriteCommand.findBand(2);

        } else if (cameraDistance > patternZoneDistance*2 && cameraDistance <= patternZoneDistance*3) {
            if (isPattern1Fired)
                return;

            isPattern1Fired = true;
            if (mWriteCommand != null)
                mWriteCommand.findBand(1);
        }
    }

    /**
     * Runs only the overspeed check from doVibrationLogic, with no distance zones or fired flags,
     * so it can send on every call.
     */
    public void doVibrationLogicTrackControl(int currentSpeed, float cameraSpeed) {
        if (currentSpeed > Math.round(cameraSpeed) && Math.round(cameraSpeed) > 0) {
            if (mWriteCommand != null)
                mWriteCommand.findBand(1);
        }
    }

    /**
     * Clears all flags so that the next approach sends every pattern again, then sends pattern 3
     * through doVibrationOnClose. Any exception is swallowed.
     */
    public void onDismiss() {
        try {
            isPattern1Fired = false;
            isPattern2Fired = false;
            isPattern3Fired = false;
            isVibrationPlaying = false;

            doVibrationOnClose(mContext);
            Log.d("SingleTon", "vibration closed");
        }catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * Does the same reset as onDismiss but sends nothing to the band.
     */
    public void onDismissBackground() {
        try {
            isPattern1Fired = false;
            isPattern2Fired = false;
            isPattern3Fired = false;
            isVibrationPlaying = false;
            Log.d("SingleTon", "vibration closed");
        }catch(Exception e) {
            e.getMessage();
        }
    }

    public void doVibrationOnClose(Context context) {
        try {
            if (mWriteCommand != null)
                mWriteCommand.findBand(3);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISCONNECT_MSG:{
                    if (rssiThread != null)
                        rssiThread.interrupt();
                    // After polling stops, the band is reconnected using the address saved under
                    // last_connect_device_address in the SDK settings store.
                    String buf = settingSPpref.getString("last_connect_device_address", "");
                    int connectResultO = mBLEServiceOperate.connect(buf);
                    Log.i("Singleton", "connectResute0=" + connectResultO);
                    break;
                }
                case CONNECTED_MSG:
                    mBluetoothLeService.setRssiHandler(mHandler);
                    // One RSSI polling thread, one read per second, runs while the band is
                    // connected: a disconnect or a new connection interrupts it, and it ends.
                    if (rssiThread != null)
                        rssiThread.interrupt();
                    rssiThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Thread.interrupted also clears the flag. An interrupt that arrives
                            // during sleep ends the run through the catch instead.
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    return;
                                }
                                if (mBluetoothLeService != null)
                                    mBluetoothLeService.readRssi();
                            }
                        }
                    });
                    rssiThread.start();
                    break;
            }
        }

    };

    // The band's RSSI polling thread, while it is connected.
    private Thread rssiThread;

    /**
     * Sends pattern 1 directly and ignores the fired flags.
     */
    public void playBandVibration() {
        try {
            if (mWriteCommand != null)
                mWriteCommand.findBand(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
