/*
 * Runs the foreground road view. Each GPS or network fix goes from LocationListener into
 * onLocationUpdated, which shows the adjusted speed, runs section-speed tracking and closes alert
 * dialogs the car has passed by comparing bearings. It then fetches nearby static reports and
 * hands the fix to StaticDataAsync, whose result returns through onTaskComplete into throwAlert.
 * Alerts open dialogs and queue voice clips on m_queue, which the m_background thread plays with
 * MediaPlayer. The isCalculating flag lets one fix at a time through the alert logic. onResume
 * starts location, services and audio, and onPause stops them and starts BackgroundGPSService.
 */
package com.fennenia.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.livedata.LiveDataAlertControls;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.logger.AdapterService;
import com.fennenia.live.logger.Logger;
import com.fennenia.live.navigation.LayersActivity;
import com.fennenia.live.navigation.utils.GetPlaceInformationHttpAsync;
import com.fennenia.live.navigation.utils.PlaceDetailsModel;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.settings.DirectionDataBase;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDataAsync;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.AvgSpeedDialog;
import com.fennenia.live.utils.BuyAlertDialog;
import com.fennenia.live.utils.CameraTypesDummyDialog;
import com.fennenia.live.utils.Constants;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.ReportDirectionDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.StaticDataHTTPAsync;
import com.fennenia.live.utils.Utils;
import com.fennenia.live.utils.ViewLiveAlertDialog;
import com.fennenia.live.utils.ViewStaticAlertDialog;
import com.yc.pedometer.info.CustomTestStatusInfo;
import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadViewActivity extends ParentActivity implements AsyncTaskListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LiveDataAsyncTaskListener, SensorEventListener, PlacesAsyncTaskListener,
        DeviceScanInterfacer, ICallback, PurchasesUpdatedListener {

    /**
     * Both zero values go to requestLocationUpdates, so the providers deliver every fix they
     * produce, with no minimum distance or time between updates.
     */
    private static final float LOCATION_DISTANCE = 0.0F;
    private static final int LOCATION_INTERVAL = 0;

    /**
     * scountCount shows the count that ScoutCountService sends in msg.arg1; road_speed shows the
     * adjusted speed from onLocationUpdated, and road_speed_textview shows the unit label chosen
     * from the speed_type preference.
     */
    private TextView scountCount = null, address_msg = null, road_speed = null, road_speed_textview = null;
    private static final String TAG = "RoadViewActivity";
    private WriteCommandToBLE mWriteCommand;
    private Context mContext;
    private CameraTypesDummyDialog cameraTypeDialog = null;
    private Messenger mService = null;
    private LatLng latlong = null;
    private String address = "";
    /**
     * Current speed in km/h or mi/h after SPEED_ADJUST is applied; -1 until the first fix. It is
     * passed to the report dialogs, and handleSpeedCam only shows its dialog when it is above 20.
     */
    private int speed = -1;
    private ViewStaticAlertDialog viewAlertDialog = null;
    private ViewLiveAlertDialog viewLiveAlertDialog = null;
    private LocationManager mLocationManager = null;

    /**
     * Report id and camera type of the alert currently on screen, or -1 when none is open;
     * throwAlert and onLocationUpdated set them and they are passed to StaticDataAsync.
     */
    private int currentAlertReportId = -1;
    private int currentAlertCameraType = -1;
    /**
     * Id of the last alert that closeStaticAlert or closeLiveAlert let through; for 20 seconds
     * after an alert opens, the same id is refused so one report does not replace itself.
     */
    private int previousAlertReportId = -1;
    PowerManager pm = null;
    /**
     * Screen-bright wake lock taken in onCreate without a timeout and released only in onLogout.
     */
    PowerManager.WakeLock wakeLock = null;

    boolean mUpdatesRequested = true;

    /**
     * Gate for the alert pipeline: onLocationUpdated sets it and returns early while it is set,
     * and it is cleared by throwAlert, the task callbacks, the dialog dismiss listeners,
     * loadServicesOnResume and each early return.
     */
    private boolean isCalculating = false;
    /**
     * Handed to both bound services as replyTo, so their messages reach IncomingHandler on the
     * thread that created it.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private float heading;
    private ReportDirectionDialog reportDialogDirection = null;
    /**
     * True while a static data request is outstanding; GetStaticData returns at once while it is
     * set, and onTaskComplete case 6 or onTaskCancelled clears it.
     */
    private boolean isUpdatedData = false;

    private MediaPlayer mediaPlayer = null;
    /**
     * Snapshot of bearingAngle taken when the user starts a report; 0 means no bearing has been
     * seen yet, and the report dialogs then do not open.
     */
    private int directionAngle = 0;
    /**
     * Last fix that reached the end of the alert checks in onLocationUpdated; handleSettings needs
     * it to pass coordinates, and throwAlert passes it when a track section ends.
     */
    private Location previousLocation = null;

    /**
     * When isDebug is true, fixes and static data requests use these fixed coordinates instead of
     * the real position.
     */
    private boolean isDebug = false;
    private double debug_latitiude = 40.6248115, debug_lontitude = -4.0321381;
    /**
     * Set from the settings screen result; it makes the next GetStaticData call fetch regardless
     * of how far the car has moved since the last fetch.
     */
    private boolean radiusChanged = false;

    private SharedPreferences preferences;
    private Logger logger = Logger.getInstance();
    /**
     * Time in milliseconds when the last alert dialog opened; the close methods refuse to replace
     * an alert for 7, 10 or 20 seconds after this, depending on the method.
     */
    private long alertWakeUpTime = 0;

    /**
     * Volatile because the audio thread sets it and the main thread clears it; while it is true
     * the audio thread loops without taking the next clip.
     */
    private volatile boolean isPlayingAudio = false;
    private StaticDataHTTPAsync staticDataHTTPAsync = null;
    /**
     * Last non-zero GPS bearing rounded to whole degrees; fixes that report bearing 0 leave it
     * unchanged, so it keeps the previous heading while stopped.
     */
    private int bearingAngle = 0;

    /**
     * isSpeeding makes the speeding sound play once per static alert and is reset when a new
     * static alert opens; isLiveUpdated is passed to StaticDataAsync so it knows new live data
     * arrived.
     */
    private boolean isSpeeding = false;
    private boolean isLiveUpdated = false;
    /**
     * Counts closed live alerts whose report has a stored direction; when it is exactly 3,
     * IncomingHandler stops setting isLiveUpdated.
     */
    private int helicopterReportCount = 0;

    private int logoutCount = 0;
    private boolean isLogoff = false;

    /**
     * postData drops a clip when the queue already holds more than this many entries.
     */
    public int MAX_QUEUE_SIZE = 2000;
    /**
     * m_audioThread runs m_background and m_queue holds clips as "type==resourceId" strings; both
     * are created fresh in loadServicesOnResume, and the thread is started again in
     * handleResetRoad.
     */
    private Thread m_audioThread;
    private BlockingQueue<String> m_queue = null;
    private AvgSpeedDialog avgSpeedDialog = null;
    /**
     * Millisecond time of the last 15-second tick in onLocationUpdated while the network is
     * available.
     */
    private long addressUpdateTime = 0l;

    private BluetoothLeService mBluetoothLeService;

    private BLEServiceOperate mBLEServiceOperate;
    private Handler gpsHandler = null;
    private double staticDataLatitude = 0, staticDataLongitude = 0;
    /**
     * -20 is a sentinel meaning the SPEED_ADJUST setting has not been read; onLocationUpdated
     * replaces it from the settings database, and onResume and onPause reset it so a changed
     * setting is read again.
     */
    private int adjustSpeedval = -20;
    private AdView adView = null;
    private InterstitialAd interstitial;
    private BuyAlertDialog buyAlertDialog = null;

    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String MY_FULLSCREEN_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Passed to the map and layers screens so they know whether ads are showing here.
     */
    private boolean isAddsDisplaying = false;
    private StringBuilder placesURL = null;
    private Activity mainActivity = null;
    /**
     * Set by showMap so the onPause that follows does not report logout status or start the
     * background service; onPause clears it again.
     */
    private boolean isMapClicked = false;
    /** Settings or Navigation was opened: the app stays in the foreground. */
    private boolean isOwnScreenOpened = false;

    /**
     * -1 means no route is selected; the map screen's result with request code 7 fills both fields
     * and showMap sends them back.
     */
    private int selectedRouteIndex = -1;
    private String routeDirections = "";

    private AudioManager audioManager = null;
    /**
     * isAudioPlaying records whether other music was playing, so it can be paused and resumed
     * around alert clips; isSCOConnected follows the SCO broadcast and the audio thread waits on
     * it in phone-channel mode.
     */
    private volatile boolean isAudioPlaying = false, isSCOConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private int tempararyspeed = 0;
    /**
     * Request code for a phone state permission result; onRequestPermissionsResult has a case for
     * it.
     */
    private final static int REQUEST_READ_PHONE_STATE = 101;
    /**
     * Message codes posted to the Singleton handler: band status 19 posts DISCONNECT_MSG (18) and
     * status 20 posts CONNECTED_MSG (19).
     */
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    /**
     * Play Billing client; built in serviceConnection, handlePayment or checkLoginMode, and set to
     * null when the billing binding disconnects.
     */
    private BillingClient billingClient;

    ServiceConnection serviceConnection;

    /**
     * Binding to GetLiveDataServie; on connect it registers mMessenger with the service.
     */
    ServiceConnection liveConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // mService is shared with mConnection, so whichever service connects last is the one
            // mService points to.
            mService = new Messenger(service);
            Log.e(TAG, "Main::Message Received.. liveConnection");

            try {
                // register this activity as a client of the live data service
                Message msg = Message.obtain(null, GetLiveDataServie.UPDATE_LIVE_DATA);
                // replyTo tells the service where to send its updates: IncomingHandler through
                // mMessenger.
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected
            Log.e(TAG, "Service disconnected");
            // Clearing mService leaves no stale Messenger pointing at a dead service.
            mService = null;
        }
    };

    /**
     * Binding to ScoutCountService; on connect it asks the service for scout count updates, which
     * arrive at IncomingHandler as UPDATE_SCOUT_COUNT.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established.
            mService = new Messenger(service);
            Log.e(TAG, "Main::Message Received.. mConnection");

            try {
                // register this activity as a client of the scout count service
                Message msg = Message.obtain(null, ScoutCountService.UPDATE_SCOUT_COUNT);
                // Without replyTo the service would have no Messenger to send the count back to.
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected
            mService = null;

        }
    };

    @Override
    public void OnResultCustomTestStatus(boolean arg0, int arg1, final CustomTestStatusInfo arg2) {

    }

    /**
     * Band SDK status callback registered in connectBand. It only forwards statuses while the
     * device_connected preference is true: status 19 posts DISCONNECT_MSG and 20 posts
     * CONNECTED_MSG, and any other status is just logged. When the preference is false it
     * disconnects the band, unbinds its service and drops its receiver through the Singleton.
     */
    @Override
    public void OnResult(final boolean result, final int status) {
        Log.i(TAG, "result=" + result + ",status=" + status);
        if (preferences.getBoolean("device_connected", false)) {

            if (status == 19) {
                Log.d(TAG, "status :: RoadView " + status + " DISCONNECT_MSG");
                Singleton.getInstance().mHandler.sendEmptyMessage(DISCONNECT_MSG);
            } else if (status == 20) {
                Log.d(TAG, "status :: RoadView " + status + " CONNECTED_MSG");
                Singleton.getInstance().mHandler.sendEmptyMessage(CONNECTED_MSG);
            }

        } else {
            // Teardown only runs if the Singleton already holds a BLE operator; otherwise there is
            // nothing to disconnect.
            if (Singleton.getInstance().mBLEServiceOperate != null) {
                Singleton.getInstance().mBLEServiceOperate.disConnect();
                Singleton.getInstance().mBLEServiceOperate.unBindService();
                Singleton.getInstance().mUpdates.unRegisterBroadcastReceiver();
            }
        }
    }

    @Override
    public void OnResultHeartRateHeadset(boolean arg0, int arg1, int arg2, int arg3, HeartRateHeadsetSportModeInfo arg4) {

    }

    @Override
    public void OnDataResult(boolean arg0, int arg1, byte[] arg2) {

    }

    @Override
    public void OnResultSportsModes(boolean arg0, int arg1, int arg2, int arg3, SportsModesInfo arg4) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSportsTimeCallback(boolean arg0, String arg1, int arg2, int arg3) {
    }

    @Override
    public void onControlDialCallback(boolean arg0, int arg1, int arg2) {
    }

    @Override
    public void onCharacteristicWriteCallback(int arg0) {
    }

    @Override
    public void onIbeaconWriteCallback(boolean arg0, int arg1, int arg2, String arg3) {
    }

    @Override
    public void onQueryDialModeCallback(boolean arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void LeScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Purchase flow result. OK with a list goes to handlePurchases; ITEM_ALREADY_OWNED re-reads
     * the cached subscriptions and handles those; a user cancel shows a toast. Any other code,
     * including OK with a null list, shows the debug message as an error.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // queryPurchases returns the Play Billing library's cached subscription purchases
            // synchronously, so the owned item can be granted without a new flow.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null) {
                handlePurchases(alreadyPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            // Handle any other error codes.
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Only purchases whose SKU equals Constants.IN_APP_ID are handled: PURCHASED grants access,
     * PENDING and UNSPECIFIED_STATE show a toast, and any other state or SKU is skipped with no
     * message.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {

            if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Grant entitlement to the user.
                saveSubscribeValueToPref(purchase);
            } else if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Grants a completed purchase: it reports a 12-month payment to the server (task 13), reloads
     * data, then consumes the purchase token. The consume result is not acted on.
     */
    private void saveSubscribeValueToPref(Purchase purchase) {

        updatePaymentInfo();
        loadData();

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                }
            }
        };

        // consumeAsync runs in the background and reports to the listener above.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Binds the scout count service and then the live data service with BIND_AUTO_CREATE; each
     * bind is in its own try, so a failure in the first is logged and the second is still tried.
     */
    void doBindService() {
        Log.e(TAG, "doBindService == doBindService");
        try {
            Intent intent = new Intent(RoadViewActivity.this, ScoutCountService.class);
            intent.setPackage("com.android.vending");
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.e(TAG, "UNABLE TO BIND mConnection:: " + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            Intent intent = new Intent(RoadViewActivity.this, GetLiveDataServie.class);
            intent.setPackage("com.android.vending");
            bindService(intent, liveConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.e(TAG, "UNABLE TO BIND liveConnection:: " + ex.getMessage());
        }
    }

    /**
     * Takes the shared BLE operator, service and command writer from the Singleton, registers this
     * activity as the band callback so OnResult receives status codes, then connects to the stored
     * device_address. Any missing piece ends the attempt with a printed stack trace.
     */
    private void connectBand() {
        try {
            mBLEServiceOperate = Singleton.getInstance().mBLEServiceOperate;
            preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
            mBluetoothLeService = Singleton.getInstance().mBluetoothLeService;
            try {
                // setICallback must come before connect so the connection status reaches OnResult.
                mBluetoothLeService.setICallback(this);
            } catch (Exception ex) {
                ex.getMessage();
            }

            mWriteCommand = Singleton.getInstance().mWriteCommand;
            mBLEServiceOperate.connect(preferences.getString("device_address", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 23 and above, when the app is not yet exempt from battery optimisation, opens the
     * system prompt for this package; otherwise it does nothing.
     */
    private void actionIgnoreBatteryOptimizationSettings() {

        @SuppressLint("BatteryLife") String ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
        try {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setup order matters: views and fonts first, then ads, permissions and preferences, settings
     * defaults through checkSettings, the login status request, the wake lock, the billing
     * binding, navigation prefs, the SCO receiver, the logout broadcast receiver and finally the
     * delayed band connect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.road_view);

        // This loading dialog stays up until the first location fix or a connection callback calls
        // closeLoading.
        showLoading("", getString(R.string.loading_wait));

        scountCount = (TextView) findViewById(R.id.scountCount);
        address_msg = (TextView) findViewById(R.id.address_msg);
        address_msg.setVisibility(View.GONE);
        road_speed = (TextView) findViewById(R.id.road_speed);
        road_speed_textview = (TextView) findViewById(R.id.road_speed_id);

        Typeface face = Typeface.createFromAsset(getAssets(), "digital_italic.ttf");

        MobileAds.initialize(this, MY_AD_UNIT_ID);
        MobileAds.initialize(this, MY_FULLSCREEN_AD_UNIT_ID);

        road_speed.setTypeface(face);
        road_speed_textview.setTypeface(face);

        mContext = getApplicationContext();
        mainActivity = this;

        try {
            actionIgnoreBatteryOptimizationSettings();
            // Permissions are requested here only when both location permissions are missing;
            // devicePermissions checks again and asks for both if either is missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                devicePermissions(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            mBLEServiceOperate = BLEServiceOperate.getInstance(getApplicationContext());
        } catch (Exception ex) {
        }

        preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        // device_id is 0 when the device has not been registered; it is sent as deviceId in every
        // status request.
        int clientId = preferences.getInt("device_id", 0);
        String speedType = preferences.getString("speed_type", "");

        // The unit label follows speed_type: the miles string gives "mi/hr", anything else,
        // including an empty value, gives "km/hr".
        if (speedType.equalsIgnoreCase(getString(R.string.miles_hour))) {
            road_speed_textview.setText("mi/hr");
        } else {
            road_speed_textview.setText("km/hr");
        }

        // checkSettings seeds the settings database before GetStaticData or onLocationUpdated read
        // from it.
        checkSettings();

        // In offline mode no login status request is sent, so checkLoginMode does not run and
        // neither ads nor a buy dialog are decided here.
        if (!preferences.getBoolean("offline_mode", false)) {
            JSONObject params = new JSONObject();
            try {
                params.put("deviceId", clientId);
                params.put("os", "Android");
            } catch (Exception ex) {
                Log.e(TAG, "Exception occured .." + ex.getMessage());
            }

            HTTPAsync httpAsync = new HTTPAsync(RoadViewActivity.this,
                    RoadViewActivity.this, getString(R.string.base_url),
                    getString(R.string.login_status_url), params.toString(), 3);
            // HTTPAsync with task code 3 reports back to onTaskComplete, which passes the response
            // to checkLoginMode.
            httpAsync.execute();
        }

        try {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The wake lock keeps the screen bright while driving and is held until onLogout
            // releases it.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "powerWake");
            wakeLock.acquire();
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while creating POWER_SERVICE");
        }

        // The billing client is built only once the billing service binding connects, and it is
        // dropped when that binding disconnects.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingClient = null;
                Log.e(TAG, "service disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingClient = BillingClient.newBuilder(RoadViewActivity.this).enablePendingPurchases().setListener(RoadViewActivity.this).build();
                Log.e(TAG, "service connected");
            }
        };


        try {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Binding with BIND_AUTO_CREATE; onPause and closeAdds unbind this same connection.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("RoadViewActivitydev", ex.getMessage());
        }

        SharedPreferences.Editor navigationPrefs = getSharedPreferences("navigation_pref",
                Activity.MODE_PRIVATE).edit();
        // Each start clears stored routes and sets resetAll, so resetRoad may clear a route later.
        navigationPrefs.putInt("routes_length", 0);
        navigationPrefs.putBoolean("resetAll", true);
        navigationPrefs.commit();

        // Registers the SCO state receiver that the audio thread depends on in phone-channel mode.
        initializeBluetoothControls();

        myListener = new MyPhoneReceiver();
        // Any broadcast with this app-defined action logs the app out through onLogout; onDestroy
        // unregisters the receiver.
        registerReceiver(myListener, new IntentFilter("com.fennenia.live.DESTROY_INTENT"));

        // The band connection starts 3 seconds later so it does not run during the rest of
        // startup.
        connect();
    }

    private MyPhoneReceiver myListener;


    /**
     * Receiver for the app's destroy broadcast; on a matching action it runs the full logout.
     */
    private class MyPhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, " === Received  ==== " + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("com.fennenia.live.DESTROY_INTENT")) {
                onLogout();
            }
        }
    }

    /**
     * Requests fine and coarse location together with request code 0 when either is missing;
     * onRequestPermissionsResult has no case for code 0.
     */
    public static void devicePermissions(Activity context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(context, permissions, 0);
        }
    }

    /**
     * Fetches the default Bluetooth adapter, which is null on devices without Bluetooth, and
     * starts listening for SCO audio state changes.
     */
    private void initializeBluetoothControls() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //Register BroadcastReceiver to track bluetooth SCO connection change.
        IntentFilter scoFilter = new IntentFilter();
        scoFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        registerReceiver(mSCOHeadsetAudioState, scoFilter);
    }

    /**
     * Tracks the Bluetooth SCO link: CONNECTED sets isSCOConnected and DISCONNECTED clears it,
     * while other states such as connecting leave the flag as it is. The audio thread waits for
     * the flag in phone-channel mode.
     */
    private final BroadcastReceiver mSCOHeadsetAudioState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stateExtra = AudioManager.EXTRA_SCO_AUDIO_STATE;
            int state = intent.getIntExtra(stateExtra, -1);

            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                String message = "BT SCO Music is now enabled. Play song in Media Player";
                displayToast(message);
                isSCOConnected = true;
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                String message = "BT SCO Music is now disabled";
                displayToast(message);
                isSCOConnected = false;
            }
        }
    };

    /**
     * Only logs the message; no toast is shown.
     */
    private void displayToast(String message) {
        Log.e(TAG, "Audio state.." + message);
    }


    /**
     * Re-applies settings defaults and, only in debug mode and when online, requests static data
     * with radius 10 around the debug coordinates as task 6; in normal mode static data comes from
     * GetStaticData on each fix.
     */
    private void loadData() {
        checkSettings();

        if (isDebug) {
            Log.e(TAG, "Accessing data");
            if (!preferences.getBoolean("offline_mode", false)) {

                JSONObject params = new JSONObject();
                try {
                    params.put("radius", 10);
                    params.put("latitude", debug_latitiude);
                    params.put("longitude", debug_lontitude);
                } catch (Exception ex) {

                }

                staticDataHTTPAsync = new StaticDataHTTPAsync(RoadViewActivity.this,
                        RoadViewActivity.this, getString(R.string.base_url),
                        getString(R.string.static_data_url), params.toString(), 6);

                staticDataHTTPAsync.execute();
            }
        }
    }

    /**
     * Marks ads as shown, loads the banner and the full-screen ad with the same request, and makes
     * the ad area visible; the full-screen ad is shown later by displayInterstitial.
     */
    private void loadAdds() {
        isAddsDisplaying = true;
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        System.out.println("Device ID" + android_id);

        Log.e(TAG, "Loading adds...");

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(MY_FULLSCREEN_AD_UNIT_ID);
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Log.e(TAG, " == interstitial is loaded ==");
            }
        });

        Log.e(TAG, " ========= LOADING ADDS ============= ");

        RelativeLayout addsLayout = (RelativeLayout) findViewById(R.id.addsLayout);
        addsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Destroys the banner, unbinds the billing connection and hides the ad area.
     */
    private void closeAdds() {
        isAddsDisplaying = false;
        adView = (AdView) findViewById(R.id.adView);

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        RelativeLayout addsLayout = (RelativeLayout) findViewById(R.id.addsLayout);
        addsLayout.setVisibility(View.GONE);

    }

    /**
     * Shows the buy dialog once: while one is open further calls return. Only the twelve-month
     * price reaches the dialog. On dismiss, if the user chose to pay, billing starts, and the
     * field is cleared so a later call can show it again.
     */
    private void showBuyDialog(String six, String twelve) {
        if (buyAlertDialog != null)
            return;

        Log.e(TAG, " === showNewBuyDialog  ===");
        buyAlertDialog = new BuyAlertDialog(RoadViewActivity.this, twelve,mainActivity);
        buyAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                try {
                    if (buyAlertDialog.isPaymentSelected)
                        handlePayment();

                } catch (Exception ex) {

                }
                // Cleared after handling, so a new dialog can be created on the next login status
                // check.
                buyAlertDialog = null;

            }
        });

        try {
            buyAlertDialog.show();
            buyAlertDialog.setCancelable(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the purchase: with a ready client it goes straight to initiatePurchase; otherwise it
     * builds a new client, connects, and purchases only when setup returns OK, showing the debug
     * message on failure.
     */
    protected void handlePayment() {

        if (billingClient.isReady()) {
            initiatePurchase();
        } else {
            billingClient = BillingClient.newBuilder(RoadViewActivity.this).enablePendingPurchases().setListener(RoadViewActivity.this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }

    }

    /**
     * Asks Play for the Constants.IN_APP_ID subscription and launches the flow with the first
     * result; the outcome arrives in onPurchasesUpdated. If the device does not support
     * subscriptions nothing happens and no message is shown.
     */
    private void initiatePurchase() {

        List<String> skuList = new ArrayList<>();
        skuList.add(Constants.IN_APP_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An empty or null details list means the product is unknown to Play, so
                        // the user sees "Purchase Item not Found" instead of a flow.
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();

                            billingClient.launchBillingFlow(RoadViewActivity.this, flowParams);
                        } else {
                            Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Starts GetLiveDataServie as a started service; onPause and onLogout stop it through
     * stopLiveDataService.
     */
    private void callLiveDataService() {
        Intent serviceIntent = new Intent(this, GetLiveDataServie.class);
        startService(serviceIntent);
    }

    private void callLogService() {

        Log.e(TAG, "Starting service");

        Intent serviceIntent = new Intent(this, AdapterService.class);
        startService(serviceIntent);
    }

    private void stopLiveDataService() {
        Intent serviceIntent = new Intent(this, GetLiveDataServie.class);
        stopService(serviceIntent);
    }

    /**
     * Decides whether to fetch static reports around this fix. It skips in offline mode or while a
     * request is in flight. The radius comes from the first word of STATIC_DATA_REPORTS, and a
     * fetch happens when the car is at least half the radius from the last fetch point. Example:
     * "20 km" gives 20000 m and a 10000 m threshold; 12 km away fetches, 4 km away returns.
     */
    private void GetStaticData(Location location) {
        if (preferences.getBoolean("offline_mode", false)) {
            return;
        }

        if (isUpdatedData) {
            return;
        }

        // Reads the last fetch point stored by onTaskComplete case 6; "0" is stored on logout, so
        // a new session always fetches.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        double sLatitude = Double.parseDouble(preferences.getString("static_latitude", "0"));
        double sLongitude = Double.parseDouble(preferences.getString("static_longitude", "0"));

        SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(this);
        String data = settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);

        // The setting is stored as "N km", so splitting on the space leaves the number as the
        // first token.
        String[] distance = data.split(" ");
        String strDistance = distance[0];

        // An empty setting falls back to the default of 20 km.
        if (strDistance.isEmpty()) {
            strDistance = "20";
        }

        int actualDistance = 20;

        try {
            actualDistance = Integer.parseInt(strDistance);
            actualDistance = actualDistance * 1000;
        } catch (Exception ex) {

        }

        // Half the radius: moving that far from the last fetch point triggers a new fetch.
        int diff = actualDistance / 2;

        float[] results = new float[3];
        // results[0] receives the distance between the two points in metres.
        Location.distanceBetween(sLatitude, sLongitude, location.getLatitude(), location.getLongitude(), results);

        if (!radiusChanged) {

            // A stored coordinate of 0 means no fetch point yet, so the fetch always happens.
            if (Math.round(results[0]) >= diff || sLatitude == 0 || sLongitude == 0) {
                Log.e(TAG, "Load data from the server");
            } else {
                return;
            }

        }

        // The fetch point is kept in fields and only written to preferences when task 6 completes,
        // so a failed request does not move it.
        radiusChanged = false;
        staticDataLatitude = location.getLatitude();
        staticDataLongitude = location.getLongitude();

        if (!preferences.getBoolean("offline_mode", false)) {
            JSONObject params = new JSONObject();
            try {
                // The server takes the radius in km: 20000 m is sent as 20.
                params.put("radius", actualDistance / 1000);

                if (isDebug) {
                    params.put("latitude", debug_latitiude);
                    params.put("longitude", debug_lontitude);
                } else {
                    params.put("latitude", location.getLatitude());
                    params.put("longitude", location.getLongitude());
                }


            } catch (Exception ex) {

            }


            StaticDataHTTPAsync staticDataHTTPAsync = new StaticDataHTTPAsync(RoadViewActivity.this,
                    RoadViewActivity.this, getString(R.string.base_url),
                    getString(R.string.static_data_url), params.toString(), 6);
            staticDataHTTPAsync.execute();
        }
        // Blocks further fetches until the request completes or is cancelled.
        isUpdatedData = true;
    }

    /**
     * Starts the scout count service and then binds to it, so it keeps running as a started
     * service while this activity also holds a binding.
     */
    private void handleScountCountService() {
        Intent serviceIntent = new Intent(this, ScoutCountService.class);
        startService(serviceIntent);
        doBindService();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks for confirmation, and Yes logs the user off.
        showAlert(getString(R.string.close_alert_title),
                getString(R.string.close_alert_msg));
    }

    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                logoff();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Chooses the logout path: with no network it shows progress and goes through logoutCount;
     * online with the network up it logs out at once; offline mode logs out after a 200 ms delay
     * on the UI thread.
     */
    private void logoff() {
        if (!Utils.isNetworkAvailable(this)) {
            showLoading(getString(R.string.p_title), getString(R.string.p_msg));
            logoutCount();
            return;
        } else {

            if (!preferences.getBoolean("offline_mode", false)) {

                onLogout();

            } else {

                showLoading(getString(R.string.p_title), getString(R.string.p_msg));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            // onLogout shows dialogs, so it is posted back to the UI thread after
                            // the short pause.
                            runOnUiThread(RoadViewActivity.this::onLogout);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            }

        }

    }

    /**
     * Logs out at once when the network is up, otherwise after a 200 ms pause on the UI thread.
     */
    protected void logoutCount() {

        if (Utils.isNetworkAvailable(this)) {

            onLogout();

        } else {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                        runOnUiThread(RoadViewActivity.this::onLogout);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Full shutdown. It clears the stored fetch point and track control state, cancels
     * notification 5, stops the background, scout and live services and sound, force-closes every
     * alert, releases the wake lock, unbinds, and stops location updates. It then either tells the
     * server (task 4) or closes at once. A 10-second thread closes the app in every case.
     */
    protected void onLogout() {
        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = locationPrefs.edit();
        // "0" is what GetStaticData treats as no fetch point, so the next session fetches static
        // data right away.
        editor.putString("static_latitude", "0");
        editor.putString("static_longitude", "0");
        editor.putBoolean("is_navigation_provided", true);
        editor.commit();

        //track controls
        SharedPreferences pref = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
        SharedPreferences.Editor trackControlEditor = pref.edit();
        trackControlEditor.putBoolean("TRACK_IS_TRACKING", false);
        trackControlEditor.putLong("TRACK_TIME", 0);
        trackControlEditor.putFloat("TRACK_SPEED", 0);
        trackControlEditor.putBoolean("TRACK_IS_START", false);
        // Section-speed tracking is cleared so a new session does not resume an old track.
        trackControlEditor.commit();

        showLoading(getString(R.string.p_title), getString(R.string.p_msg));


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);


        mNotificationManager.cancel(5);

        Intent trackServicePersistent = new Intent(this, BackgroundGPSService.class);

        // Both API branches stop the service the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(trackServicePersistent);
        } else {
            stopService(trackServicePersistent);
        }

        stopScoutCountService();
        stopLiveDataService();
        stopSound();
        // 10 is the force value in the close methods: it skips the time checks and closes the
        // dialog at once.
        closeStaticAlert(10);
        closeLiveHelicopterAlert(10);
        closeLiveAlert(10);

        try {
            // The wake lock taken in onCreate is released here, inside a try so a lock that is no
            // longer held does not stop the logout.
            if (wakeLock != null) wakeLock.release();
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while creating POWER_SERVICE");
        }


        try {
            unbindService(mConnection);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while removing binding.." + ex.getMessage());
        }

        stopPeriodicUpdates();
        // Cancelling the outstanding static request means its result does not arrive while the app
        // is shutting down.
        if (staticDataHTTPAsync != null)
            staticDataHTTPAsync.cancel(true);

        if (!preferences.getBoolean("offline_mode", false)) {
            JSONObject params = new JSONObject();

            try {
                params.put("deviceId", locationPrefs.getInt("device_id", 0));
            } catch (Exception ex) {
                Log.e(TAG, "Exception occured .." + ex.getMessage());
            }

            // Task code 4 leads to onTaskComplete, which closes loading and then shows the rating
            // dialog or closes the app.
            HTTPAsync httpAsync = new HTTPAsync(RoadViewActivity.this,
                    RoadViewActivity.this, getString(R.string.base_url),
                    getString(R.string.logout_status_url), params.toString(), 4);
            httpAsync.execute();
        } else {
            stopPeriodicUpdates();
            try {
                closeLoading();
                Log.e(TAG, "log off sucessfully");
            } catch (Exception ex) {
            }
            closeApplicaiton();
        }

        Log.e(TAG, "Closing application");
        // Fallback: the process is killed after 10 seconds even if the server never answers.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10000);
                    closeApplicaiton();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Opens a helicopter report (type 41) at the current position with direction -1, replacing any
     * report dialog that is already open.
     */
    public void handleHelicopter(View view) {    //41-helicopter
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }

        reportDialogDirection = new ReportDirectionDialog(RoadViewActivity.this,
                R.drawable.helicopter_hdr, getString(R.string.grid_helicopter), latlong,
                address, -1, speed, 41,mainActivity);
        if (reportDialogDirection != null)
            reportDialogDirection.show();
    }

    /**
     * Opens a mobile speed camera report (type 40) using the current bearing. With bearing 0
     * nothing is built; with speed 20 or less the dialog is built but not shown.
     */
    public void handleSpeedCam(View view) {   //40-speedcam
        directionAngle = bearingAngle;

        if (directionAngle == 0)
            return;

        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }

        reportDialogDirection = new ReportDirectionDialog(RoadViewActivity.this,
                R.drawable.speedcam_hdr, getString(R.string.grid_mobile_radar),
                latlong, address, directionAngle, speed, 40,mainActivity);
        if (speed > 20)
            if (reportDialogDirection != null)
                reportDialogDirection.show();
    }

    /**
     * Seeds the settings database when it is empty: volume 7, language and email from
     * registration, alerts switched on, per-type alert distances as "N m" or "N km" text, a 20 km
     * static data radius and speed adjustment 0. It then inserts the seat belt distance once for
     * app version 4.1.3 when the seatBelt flag is absent.
     */
    private void checkSettings() {
        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = locationPrefs.edit();
        String language = locationPrefs.getString("reg_language", "");
        String email = locationPrefs.getString("reg_email", "");

        SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(this);
        // The adapter is opened here and closed at the end of the method.
        settingsDBAdapter.open();

        Log.e(TAG, "settings.getRecordsCount()::" + settingsDBAdapter.getRecordsCount());

        if (settingsDBAdapter.getRecordsCount() == 0) {
            settingsDBAdapter.insertValues(SettingsAdapterColumns.VOLUME_LEVEL, "7");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LANGUAGE, language);
            settingsDBAdapter.insertValues(SettingsAdapterColumns.E_MAIL, email);
            settingsDBAdapter.insertValues(SettingsAdapterColumns.BACKGROUND_ALERT, "true");

            settingsDBAdapter.insertValues(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS, "true");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.DISPLAY_ALERTS, "true");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.SOUND_ALERTS, "true");

            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_FIXED_RADAR, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_SEAT_BELT, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_TUNNEL_RADAR, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_TRACK_CONTROL, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_SEAT_BELT, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_RED_LIGHT, "250 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_AUTOVELOX, "500 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_MOBILE_RADAR, "500 m");
            // GetStaticData takes the first word of this value, so "20 km" becomes a 20 km radius.
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_DATA_REPORTS, "20 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_DATA_REPORTS, "20 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_DANGEROUS_POINT, "OFF");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE, "500 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_POLICE_CONTROL, "OFF");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_HELICOPTER_CONTROL, "OFF");

            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_MOBILE_SPEEDCAM, "700 m");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_TRAFFIC_INCIDENT, "2 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_ACCIDENT, "2 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_POLICE_CONTROL, "2 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL, "7 km");
            settingsDBAdapter.insertValues(SettingsAdapterColumns.LIVE_OTHERS, "2 km");
            // onLocationUpdated reads this as a whole number of km/h or mi/h added to the shown
            // speed.
            settingsDBAdapter.insertValues(SettingsAdapterColumns.SPEED_ADJUST, "0");
            editor.putBoolean("seatBelt", true).apply();

        }

        try {
            // With the flag present nothing happens. When it is absent, getBoolean returns the
            // default false, so the inner check always passes and the version test decides.
            if (locationPrefs.contains("seatBelt")) {

            } else {
                boolean seatBeltLocationPref = locationPrefs.getBoolean("seatBelt", false);
                if (!seatBeltLocationPref) {

                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = pInfo.versionCode;
                    String appversion = pInfo.versionName;

                    if (appversion.equalsIgnoreCase("4.1.3")) {
                        settingsDBAdapter.insertValues(SettingsAdapterColumns.STATIC_SEAT_BELT, "700 m");
                        editor.putBoolean("seatBelt", true).apply();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        settingsDBAdapter.close();
    }

    private void stopScoutCountService() {
        Intent serviceIntent = new Intent(this, ScoutCountService.class);
        stopService(serviceIntent);
    }

    /**
     * Shows the full-screen ad only if it has finished loading; otherwise nothing happens and it
     * is not retried.
     */
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        try {
            if (interstitial != null) {
                Log.e(TAG, "interstitial.isLoaded()::" + interstitial.isLoaded());
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        } catch (Exception ex) {

        }

    }


    /**
     * Switches to the map screen. It sets isMapClicked so the coming onPause skips background
     * mode, stops the scout and live services, sound and all alerts, then opens MapViewActivity
     * with the position, address and any selected route. The full-screen ad is shown after the
     * launch.
     */
    public void showMap(View view) {
        isMapClicked = true;

        stopScoutCountService();
        try {
            unbindService(mConnection);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while removing binding.." + ex.getMessage());
        }

        try {
            unbindService(liveConnection);
        } catch (Exception ex) {
        }

        Log.e(TAG, "show map view");

        stopSound();
        closeStaticAlert(10);
        closeLiveHelicopterAlert(10);
        closeLiveAlert(10);
        stopLiveDataService();

        // A live alert open here is dismissed with its cleanup and a band dismiss or phone
        // vibration before the map opens.
        if (viewLiveAlertDialog != null) {
            viewLiveAlertDialog.dismiss();

            viewLiveAlertDialog.onDismiss();
            viewAlertDialog.onDismiss();
            try {
                if (preferences.getBoolean("device_connected", false)) {
                    Singleton.getInstance().onDismiss();
                } else Utils.doVibrationOnClose(getApplicationContext());
            } catch (Exception ex) {
                Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
            }

            viewLiveAlertDialog = null;
        }

        Intent intent = new Intent(RoadViewActivity.this, MapViewActivity.class);
        intent.putExtra("isAddsDisplaying", isAddsDisplaying);
        intent.putExtra("address", address);

        // Without a fix the map gets 0 coordinates; in debug mode it gets the debug coordinates.
        if (latlong == null) {
            intent.putExtra("lat", 0);
            intent.putExtra("lon", 0);
        } else {

            if (isDebug) {
                intent.putExtra("lat", debug_latitiude);
                intent.putExtra("lon", debug_lontitude);
            } else {
                intent.putExtra("lat", latlong.latitude);
                intent.putExtra("lon", latlong.longitude);
            }


        }

        // Route extras are only sent when a route was picked earlier on the map.
        if (selectedRouteIndex != -1) {
            intent.putExtra("directions", routeDirections);
            intent.putExtra("selectedRouteIndex", selectedRouteIndex);
            intent.putExtra("fromRoadViewtoMap", true);
        }
        // Request code 7 brings the chosen route back through onActivityResult.
        startActivityForResult(intent, 7);
        displayInterstitial();

    }

    /**
     * Snapshots the current bearing and shows the report type picker; on dismiss a chosen type
     * opens the matching report dialog, while -1 means it was closed without a choice.
     */
    public void handleReport(View view) {
        directionAngle = bearingAngle;
        cameraTypeDialog = new CameraTypesDummyDialog(RoadViewActivity.this, mainActivity);
        cameraTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cameraTypeDialog.selectedTypeIndex == -1)
                    return;

                handleCameraTypes(cameraTypeDialog.selectedTypeIndex);

            }
        });

        try {
            cameraTypeDialog.show();
        } catch (Exception ex) {

        }

    }

    /**
     * Maps types 40 to 44 to an icon and title and opens a report dialog with the snapshotted
     * bearing. Any other type opens nothing. An existing report dialog is always dismissed first.
     */
    private void handleCameraTypes(int selectedType) {
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }

        // With bearing 0 the old dialog is already gone and no new one is opened.
        if (directionAngle == 0)
            return;

        switch (selectedType) {
            case 40:
                reportDialogDirection = new ReportDirectionDialog(
                        RoadViewActivity.this, R.drawable.speedcam_hdr,
                        getString(R.string.grid_mobile_radar), latlong, address, directionAngle, speed, selectedType,mainActivity);
                break;
            case 41:
                reportDialogDirection = new ReportDirectionDialog(
                        RoadViewActivity.this, R.drawable.helicopter_hdr,
                        getString(R.string.grid_helicopter), latlong, address, directionAngle, speed, selectedType,mainActivity);
                break;
            case 42:
                reportDialogDirection = new ReportDirectionDialog(
                        RoadViewActivity.this, R.drawable.accident_hdr,
                        getString(R.string.grid_accident), latlong, address, directionAngle, speed, selectedType,mainActivity);
                break;
            case 43:
                reportDialogDirection = new ReportDirectionDialog(
                        RoadViewActivity.this, R.drawable.traffic_hdr,
                        getString(R.string.grid_stopsign), latlong, address, directionAngle, speed, selectedType,mainActivity);
                break;
            case 44:
                reportDialogDirection = new ReportDirectionDialog(
                        RoadViewActivity.this, R.drawable.police_hdr,
                        getString(R.string.grid_police), latlong, address, directionAngle, speed, selectedType,mainActivity);
                break;
        }
        if (reportDialogDirection != null) {
            reportDialogDirection.show();
            reportDialogDirection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Opens settings with the last checked position. Without one yet it shows a toast instead.
     * isOwnScreenOpened stops onPause from starting the background service, and request code 1
     * returns the settings result.
     */
    public void handleSettings(View view) {
        if (previousLocation == null) {
            Toast.makeText(RoadViewActivity.this, "Location is not ready.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(RoadViewActivity.this, SettingsActivity.class);
        intent.putExtra("latitude", previousLocation.getLatitude());
        intent.putExtra("longitude", previousLocation.getLongitude());
        isOwnScreenOpened = true;
        startActivityForResult(intent, 1);
    }

    /**
     * Drops the SCO link and tries to close the static alert with -1. That is not the force value,
     * so the alert only closes once the time checks allow it. Then stops sound and location,
     * destroys the banner and unregisters the logout receiver.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "=== ON DESTROY ===");

        removeBluetoothSCO();

        closeStaticAlert(-1);
        stopSound();
        stopPeriodicUpdates();

        if (adView != null) {
            adView.destroy();
        }
        if (myListener != null) {
            unregisterReceiver(myListener);
        }
        super.onDestroy();
    }

    /**
     * Resets the speed adjustment sentinel, starts the live data service, builds a new clip queue
     * and audio thread, and clears the calculation gate so the first fix is processed.
     */
    private void loadServicesOnResume() {
        adjustSpeedval = -20;
        Log.e(TAG, "=== ON RESUME ===");
        callLiveDataService();

        // A fresh queue on each resume discards clips still queued from before the pause.
        m_queue = new LinkedBlockingQueue<>();
        m_audioThread = new Thread(m_background);
        m_audioThread.start();
        isCalculating = false;
    }

    /**
     * Registers the network listener (index 1) and the GPS listener (index 0) for whichever
     * providers are enabled. Both feed onLocationUpdated, so their fixes arrive interleaved.
     */
    private void loadGPSLocation() {
        initializeLocationManager();
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (network_enabled) {
            try {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                        mLocationListeners[1]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "network provider does not exist, " + ex.getMessage());
            }
        }

        if (gps_enabled) {
            try {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                        mLocationListeners[0]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "gps provider does not exist " + ex.getMessage());
            }
        }
    }

    /**
     * Restores the foreground state: reloads preferences if needed, records whether other music is
     * playing, refreshes the unit label, starts location updates, stops the background service,
     * resumes the banner and starts services and audio. When online it binds the scout and live
     * services and reports login status.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (preferences == null)
            preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        isAudioPlaying = audioManager.isMusicActive();

        String speedType = preferences.getString("speed_type", "");
        if (speedType.equalsIgnoreCase(getString(R.string.miles_hour))) {
            road_speed_textview.setText("mi/hr");
        } else {
            road_speed_textview.setText("km/hr");
        }

        loadGPSLocation();
        // The activity takes over alerting from BackgroundGPSService while it is in the
        // foreground.
        stopService(new Intent(this, BackgroundGPSService.class));

        if (adView != null) {
            adView.resume();
        }

        loadServicesOnResume();

        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("offline_mode", false)) {
            // onPause stops and unbinds the scout and live services: they are bound again here.
            handleScountCountService();
            JSONObject params = new JSONObject();
            try {
                params.put("deviceId", locationPrefs.getInt("device_id", 0));
                params.put("os", "Android");
            } catch (Exception ex) {
                Log.e(TAG, "Exception occured .." + ex.getMessage());
            }
            // Utils.updateLoginStatus is given this activity as listener, so its reply can arrive
            // through onTaskComplete.
            Utils.updateLoginStatus(RoadViewActivity.this, RoadViewActivity.this, params.toString());
        }
    }


    /**
     * Saves whether the report type picker was showing, so onRestoreInstanceState can show it
     * again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        boolean isOpen = false;
        if (cameraTypeDialog != null) {
            isOpen = cameraTypeDialog.isShowing();
        }

        savedInstanceState.putBoolean("isOpen", isOpen);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // With no saved state the picker is treated as closed.
        Boolean isOpen = savedInstanceState != null ? savedInstanceState.getBoolean("isOpen") : false;
        if (isOpen) {
            cameraTypeDialog = new CameraTypesDummyDialog(RoadViewActivity.this, mainActivity);
            try {
                cameraTypeDialog.show();
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Only request codes 101 and 124 are handled here; the location request in devicePermissions
     * uses code 0 and falls through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {

            case REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0) {
                    int readPhoneState = grantResults[0];
                }
                break;
            case 124:
                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(getApplication(), grantResults[0], Toast.LENGTH_LONG).show();

                    } else if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(getApplication(), grantResults[1], Toast.LENGTH_LONG).show();

                    } else if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(getApplication(), grantResults[2], Toast.LENGTH_LONG).show();

                    }
                }

                break;
        }

    }

    /**
     * One listener per provider: it keeps a copy of the latest fix, closes the loading dialog and
     * passes every fix to onLocationUpdated.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            // set copies the fix's values into mLastLocation, so the field keeps the latest
            // values.
            mLastLocation.set(location);
            closeLoading();
            onLocationUpdated(location);

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Index 0 is GPS and 1 is network; loadGPSLocation relies on this order when registering.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    /**
     * Removes both listeners; before initializeLocationManager has run there is nothing to remove
     * and it does nothing.
     */
    private void stopPeriodicUpdates() {
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * Handles string results by task code: 3 is login status for checkLoginMode, 4 is logout, 6 is
     * a completed static data fetch, and 12 closes the buy dialog and loads data and ads. Other
     * codes, such as 13 from updatePaymentInfo, are ignored.
     */
    @Override
    public void onTaskComplete(String records, int taskCode) {
        Log.e(TAG, "Task complete..." + taskCode);
        switch (taskCode) {

            case 3:

                checkLoginMode(records);

                break;

            case 4:
                stopPeriodicUpdates();

                try {
                    closeLoading();
                    Log.e(TAG, "log off sucessfully");
                } catch (Exception ex) {

                }

                // The rating value decides the end of logout: -1 (never asked) and 10 or more show
                // the rating dialog, while 0 to 9 close straight away. Example: "later" stores 1,
                // so the next logout closes without asking.
                int ratingVal = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE)
                        .getInt("rating", -1);

                if (ratingVal == -1) {
                    showDefaultDialog();
                } else if (ratingVal >= 10) {
                    showDefaultDialog();
                } else {
                    closeApplicaiton();
                }


                break;

            case 6:
                // Allows the next fetch, and stores the point this fetch was made for so
                // GetStaticData measures distance from it.
                isUpdatedData = false;
                SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = locationPrefs.edit();

                // Stored as text; GetStaticData reads them back with Double.parseDouble.
                editor.putString("static_latitude", staticDataLatitude + "");
                editor.putString("static_longitude", staticDataLongitude + "");
                editor.commit();
                break;

            case 12:

                if (buyAlertDialog != null) {
                    buyAlertDialog.dismiss();
                    buyAlertDialog = null;
                }

                loadData();
                loadAdds();
                break;
        }

    }

    /**
     * Rating prompt shown at logout; each of the three buttons stores a rating value and closes
     * the app. The rate button tries the Play Store market URI and shows a toast when no app can
     * open it.
     */
    private void showDefaultDialog() {
        new AlertDialog.Builder(RoadViewActivity.this)
                .setTitle(getString(R.string.rate_title))
                .setMessage(getString(R.string.rate_message))
                .setIcon(R.drawable.ic_launcher)
                .setNegativeButton(getString(R.string.rate_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(RoadViewActivity.this, "couldnt_launch_market", Toast.LENGTH_LONG).show();
                                }
                                SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = locationPrefs.edit();
                                // 0 means never ask again, as onTaskComplete only asks at -1 or at
                                // 10 and above.
                                editor.putInt("rating", 0);
                                editor.commit();
                                closeApplicaiton();
                            }
                        })
                .setPositiveButton(getString(R.string.rate_hateit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = locationPrefs.edit();
                                editor.putInt("rating", 0);
                                editor.commit();
                                closeApplicaiton();

                            }
                        })
                .setNeutralButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = locationPrefs.edit();
                        // "Later" stores 1, which is also below 10, so the prompt is not shown on
                        // the next logout either.
                        editor.putInt("rating", 1);
                        editor.commit();
                        closeApplicaiton();
                    }
                }).create().show();
    }

    /**
     * Ends the app by killing its own process; the finish call after it only runs if the kill
     * returns.
     */
    private void closeApplicaiton() {
        try {
            Log.e(TAG, "DeviceScanActivity  :: service closed");
        } catch (Exception ex) {
            Log.e(TAG, "DeviceScanActivity service Exception::" + ex.getMessage());
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        finish();
    }

    /**
     * Reads the subscription purchases that the Play Billing library has cached.
     */
    private List<Purchase> getPurchaseRecords() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        return purchases;
    }

    /**
     * Decides access after login. Any cached subscription means paid: it stores the purchase time
     * and type 2 and loads data. Otherwise it reads UpdateLoginStatusResult: Mode 1 with
     * IsTrailOver or Mode 2 with IsPaidlOver shows the buy dialog; Mode 3 shows ads while
     * IsFreeOver is false, else the buy dialog. Data loads unless the dialog was shown.
     */
    private void checkLoginMode(String records) {
        boolean isPaymentSuccess = false;

        Log.e(TAG, "Response::" + records);
        int paymentMode = 0;

        // Makes sure a client exists so the purchase query below can run even if the billing
        // binding has not connected yet.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = purchasesResult.getPurchasesList();


        if (purchases != null && purchases.size() > 0) {
            long purchaseTime = 0;
            // The loop leaves purchaseTime set to the time of the last purchase in the list.
            for (int i = 0; i < purchases.size(); i++) {
                purchaseTime = purchases.get(i).getPurchaseTime();
            }

            isPaymentSuccess = true;
            SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = locationPrefs.edit();
            editor.putLong("purchaseTime", purchaseTime);
            editor.putInt("purchase_type", 2);
            editor.apply();
        }

        if (isPaymentSuccess) {
            loadData();
        } else {

            JSONObject object = new JSONObject();
            SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = locationPrefs.edit();
            editor.putLong("purchaseTime", 0);
            boolean isBuyDialogShown = false;
            String twelveMonths = "";
            try {
                JSONObject jsonObj = new JSONObject(records);
                JSONObject jsonObject = jsonObj.getJSONObject("UpdateLoginStatusResult");

                // Example: Mode 3 with IsFreeOver false loads ads and then data; Mode 1 with
                // IsTrailOver true shows the buy dialog and skips loadData. An unknown mode shows
                // nothing and data loads.
                paymentMode = jsonObject.getInt("Mode");
                boolean isFreeOver = false;
                switch (paymentMode) {
                    case 1:
                        isFreeOver = jsonObject.getBoolean("IsTrailOver");
                        if (isFreeOver) {
                            String six = "" + jsonObject.getDouble("SixMonthsCharge");
                            twelveMonths = "" + jsonObject.getDouble("TwelveMonthsCharge");
                            showBuyDialog(six, twelveMonths);
                            isBuyDialogShown = true;

                            Log.e(TAG, " == showBuyDialog  == IsTrailOver");
                        }
                        break;

                    case 2:
                        isFreeOver = jsonObject.getBoolean("IsPaidlOver");
                        if (isFreeOver) {
                            String six = "" + jsonObject.getDouble("SixMonthsCharge");
                            twelveMonths = "" + jsonObject.getDouble("TwelveMonthsCharge");
                            showBuyDialog(six, twelveMonths);
                            isBuyDialogShown = true;

                            Log.e(TAG, " == showBuyDialog  == IsPaidlOver");
                        }
                        break;

                    case 3:
                        isFreeOver = jsonObject.getBoolean("IsFreeOver");
                        if (!isFreeOver) {
                            Log.e(TAG, " == SERVER_FREE_VERSION ==");

                            loadAdds();
                        } else {
                            String six = "" + jsonObject.getDouble("SixMonthsCharge");
                            twelveMonths = "" + jsonObject.getDouble("TwelveMonthsCharge");
                            showBuyDialog(six, twelveMonths);
                            isBuyDialogShown = true;

                            Log.e(TAG, " == showBuyDialog  == isFreeOver");
                        }
                        break;
                }


            } catch (Exception ex) {
                // A malformed or partial response lands here; whatever was parsed stays, so
                // twelveMonths can remain empty and loadData still runs below.
                Log.e(TAG, "Exception occred.. checkLoginMode  " + ex.getMessage());
                ex.printStackTrace();
            }


            // The mode and price are saved whatever the outcome, including mode 0 when parsing
            // failed before Mode was read.
            editor.putString("twelveMonthsCharge", twelveMonths);
            editor.putInt("purchase_type", paymentMode);
            editor.commit();

            if (!isBuyDialogShown) {
                loadData();
            }

        }
    }

    /**
     * Called when a task is cancelled: the static data gate is reopened so the fetch can be
     * retried; when isLogoff is set the process is ended; the loading dialog always closes.
     */
    @Override
    public void onTaskCancelled(String records) {
        // A failed static data request may be made again.
        isUpdatedData = false;
        try {
            if (isLogoff) {
                stopPeriodicUpdates();

                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                }

                finish();
                Log.e(TAG, "log off sucessfully");
                finish();
            }

        } catch (Exception ex) {
        }

        closeLoading();
    }

    /**
     * A timed-out task only reopens the calculation gate, so the next fix can start a new alert
     * check.
     */
    @Override
    public void onTaskCancelled(String records, boolean isTaskTimedOut) {

        Log.e(TAG, "Throwing alert -- NO DATA");
        isCalculating = false;
    }


    /**
     * Leaves the foreground: stops location, unbinds the scout service with one retry and pauses
     * the banner. Unless the map was opened or the app is offline, it reports logout status and,
     * unless Settings or Navigation was opened, starts BackgroundGPSService. It then unbinds
     * billing and live data, stops both services and stops sound, which ends the audio thread.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.e(TAG, "== on pause ==");

        stopPeriodicUpdates();

        try {
            if (mConnection != null) {
                unbindService(mConnection);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while removing binding.." + ex.getMessage());
            try {
                if (mConnection != null) {
                    unbindService(mConnection);
                }
            } catch (Exception exs) {
                Log.e(TAG, "Exception occured while removing binding.." + exs.getMessage());
            }

        }

        Log.e(TAG, "STOPPING LOCAITON UPATES\t");


        if (adView != null) {
            adView.pause();
        }

        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        int clientId = locationPrefs.getInt("device_id", 0);

        // Opening the map skips the status report and the background service, because the map
        // screen takes over.
        if (!isMapClicked && !preferences.getBoolean("offline_mode", false)) {
            JSONObject params = new JSONObject();
            try {
                params.put("deviceId", clientId);
                params.put("os", "Android");
            } catch (Exception ex) {
                Log.e(TAG, "Exception occured .." + ex.getMessage());
            }
            Utils.updateLogoutStatus(RoadViewActivity.this, RoadViewActivity.this, params.toString());
            // The app leaves the foreground: the alerts go on in the background service.
            if (!isOwnScreenOpened) {
                startService(new Intent(this, BackgroundGPSService.class));
            }
        }
        // Both flags are cleared, so only the one pause caused by that navigation is treated
        // differently.
        isMapClicked = false;
        isOwnScreenOpened = false;


        Log.e(TAG, "=== ON PAUSE ===");
        // The sentinel makes the next fix re-read SPEED_ADJUST, which may have changed in
        // settings.
        adjustSpeedval = -20;
        try {
            if (serviceConnection != null) unbindService(serviceConnection);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while removing binding.." + ex.getMessage());
            try {
                if (serviceConnection != null) unbindService(serviceConnection);
            } catch (Exception exs) {

            }

        }

        try {
            if (liveConnection != null) unbindService(liveConnection);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while stopping service" + ex.getMessage());
        }
        stopScoutCountService();
        stopLiveDataService();
        stopSound();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "=== ON RESTART ===");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "=== ON START ===");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Play services callbacks only close the loading dialog and log.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e(TAG, "Service connected");
        Log.e(TAG, "=== SERVICE CONNECTED ===");
        closeLoading();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "=== LOCATION SERVICE DISCONNECTED ===");
        closeLoading();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "=== ON LOCATION FAILED ===");
        closeLoading();
        // A resolvable failure starts the resolution screen with request code 9000;
        // onActivityResult has no case for that code.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this,
                        9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles results from the screens this activity opens. A null data intent is ignored for
     * every code. Code 3 (layers) may open the map, 7 (map) stores the selected route, 1
     * (settings) refreshes units, service bindings and the radius flag, and 1001 handles a
     * purchase response.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        switch (requestCode) {

            case 3:
                if (resultCode == RESULT_OK) {
                    boolean isOpen = data.getBooleanExtra(
                            "openMapView", false);
                    // The layers screen can ask for the map; showMap then runs as if the map
                    // button was pressed.
                    if (isOpen) {
                        showMap(null);
                    }
                }
                break;
            case 7:
                if (resultCode != RESULT_OK) {
                    return;
                }

                Bundle bundle = data.getExtras();
                // -1 here clears the selection if the map returned none.
                selectedRouteIndex = data.getIntExtra("selectedRouteIndex", -1);

                if (bundle.containsKey("directions")) {
                    routeDirections = bundle.getString("directions");
                }
                break;

            case 1:
                Log.e(TAG, " from settings ");
                if (preferences.getString("speed_type", "").equalsIgnoreCase(getString(R.string.miles_hour))) {
                    road_speed_textview.setText("mi/hr");
                } else {
                    road_speed_textview.setText("km/hr");
                }

                // After settings, offline mode unbinds both the live and scout services, and
                // online mode binds them again through doBindService.
                if (preferences.getBoolean("offline_mode", false)) {

                    Log.e(TAG, "ScountService stop service called");
                    Log.e(TAG, "GetLiveDataServie stop service called");

                    try {
                        if (liveConnection != null) {
                            unbindService(liveConnection);
                            Log.e(TAG, "GetLiveDataServie stopping service");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception occured while stopping service");
                    }

                    try {
                        if (mConnection != null) {
                            unbindService(mConnection);
                            Log.e(TAG, "ScountService stopping service");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception occured while stopping service");
                    }
                } else {

                    Log.e(TAG, "ScountService start service called");
                    Log.e(TAG, "GetLiveDataServie start service called");

                    try {
                        doBindService();
                        Log.e(TAG, "GetLiveDataServie starting service");
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception occured while starting service");
                    }
                }


                if (resultCode == RESULT_OK) {
                    // A changed radius makes the next GetStaticData fetch right away instead of
                    // waiting for the car to move half the radius.
                    radiusChanged = data.getBooleanExtra("radiusChanged", false);
                }
                break;
            case 1001:
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                if (resultCode == RESULT_OK) {

                    // A successful purchase reloads data and reports the 12-month payment before
                    // the response JSON is read.
                    loadData();
                    updatePaymentInfo();
                    try {
                        JSONObject resp = new JSONObject(purchaseData);
                        String sku = resp.getString(Constants.IN_APP_ID);

                        Toast.makeText(RoadViewActivity.this, "You have bought the " + sku + ". Excellent choice,adventurer!", Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        System.out.println("Failed to parse purchase data.");
                        e.printStackTrace();
                    }


                }
                break;

        }

    }

    /**
     * Tells the server this device paid for 12 months (paymentMode 2) as task 13; onTaskComplete
     * takes no action for that code.
     */
    protected void updatePaymentInfo() {
        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        int clientId = locationPrefs.getInt("device_id", 0);

        JSONObject params = new JSONObject();
        try {
            params.put("deviceId", clientId);
            params.put("paymentMode", 2);
            params.put("paymentFor", "12Months");

        } catch (Exception ex) {

        }

        HTTPAsync httpAsync = new HTTPAsync(RoadViewActivity.this,
                RoadViewActivity.this, getString(R.string.base_url),
                getString(R.string.choose_payment_type_uri), params.toString(), 13);
        httpAsync.execute();

    }

    /**
     * Section-speed tracking, driven by the TRACK_CONTROL preferences. It does nothing unless
     * tracking is on. After 10 minutes or a forced stop it clears tracking and closes the average
     * speed dialog. Otherwise, once started, it keeps one dialog open and compares the current
     * speed with the stored limit, playing the speeding sound once each time the car goes over.
     */
    private void checkTrackControl(Location location, boolean isForceStop) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);

        boolean isTracking = pref.getBoolean("TRACK_IS_TRACKING", false);
        if (!isTracking) {
            return;
        }

        Long trackControlTime = pref.getLong("TRACK_TIME", 0);
        long currentTime = new Date().getTime();

        // 600000 ms is 10 minutes from the start stored by startTrackControl.
        if ((currentTime - trackControlTime) >= 600000 || isForceStop) {
            //clear values
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("TRACK_IS_TRACKING", false);
            editor.putLong("TRACK_TIME", 0);

            if (avgSpeedDialog != null) {
                avgSpeedDialog.dismiss();

                try {
                    avgSpeedDialog.onDismiss();
                } catch (Exception ex) {
                }

                try {
                    if (preferences.getBoolean("device_connected", false)) {
                        Singleton.getInstance().onDismiss();
                    } else Utils.doVibrationOnClose(getApplicationContext());
                } catch (Exception ex) {
                    Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                }

                avgSpeedDialog = null;
                // TRACK_IS_START is only cleared when a dialog was open; otherwise
                // TRACK_IS_TRACKING is already false, so the next call returns at the top.
                editor.putBoolean("TRACK_IS_START", false);
            }
            editor.commit();
            return;
        }

        boolean isTrackingStarted = pref.getBoolean("TRACK_IS_START", false);
        if (!isTrackingStarted) {
            return;
        }

        // One dialog per track section, created with the limit rounded to a whole number.
        if (avgSpeedDialog == null) {
            float averageSpeed = pref.getFloat("TRACK_SPEED", 0);
            avgSpeedDialog = new AvgSpeedDialog(RoadViewActivity.this, Math.round(averageSpeed), mainActivity);
            avgSpeedDialog.setCanceledOnTouchOutside(false);
            avgSpeedDialog.setCancelable(false);
            // A user dismissal ends the whole track section, not just the dialog.
            avgSpeedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        avgSpeedDialog.onDismiss();
                    } catch (Exception ex) {
                    }

                    try {
                        if (preferences.getBoolean("device_connected", false)) {
                            Singleton.getInstance().onDismiss();
                        } else Utils.doVibrationOnClose(getApplicationContext());
                    } catch (Exception ex) {
                        Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                    }

                    avgSpeedDialog = null;
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putBoolean("TRACK_IS_START", false);
                    editor.putBoolean("TRACK_IS_TRACKING", false);
                    editor.commit();
                }
            });

            try {
                avgSpeedDialog.show();
            } catch (Exception ex) {

            }
        }

        float speedLimit = pref.getFloat("TRACK_SPEED", 0);
        // Both values are rounded, so with a limit of 80.4, a speed of 81 is over and 80 is not;
        // the sound plays only on the change from not speeding to speeding.
        if (Math.round(speed) > Math.round(speedLimit)) {
            if (!isTrackSpeed) {
                speedingSound();
            }
            isTrackSpeed = true;
        } else {
            isTrackSpeed = false;
        }

        if (avgSpeedDialog != null) {
            avgSpeedDialog.isOverSpeed(isTrackSpeed, speed);
        }
    }

    /**
     * isTrackSpeed holds the over-limit state between fixes; speedCount counts consecutive fixes
     * with zero speed.
     */
    private boolean isTrackSpeed = false;
    private int speedCount = 0;


    /**
     * Main per-fix path. It converts and adjusts the speed, filters zero readings, updates the
     * screen and the live service's position, and runs track control. Then, if no check is in
     * progress, it closes passed alerts by bearing, fetches static data, updates dialog distances
     * and starts StaticDataAsync, whose callback reopens the isCalculating gate.
     */
    private void onLocationUpdated(Location location) {
        boolean isWearable = false;

        try {
            isWearable = preferences.getBoolean("device_connected", false);
        } catch (Exception ex) {

        }

        String speedType = preferences.getString("speed_type", "");
        if (speedType.equalsIgnoreCase(getString(R.string.miles_hour))) {
            // location.getSpeed is in metres per second; after conversion the value is rounded to
            // 2 decimals and then truncated to an int.
            speed = (int) Utils.roundDecimal(Utils.convertSpeedMiles(location.getSpeed()), 2);
        } else {
            speed = (int) Utils.roundDecimal(Utils.convertSpeed(location.getSpeed()), 2);
        }

        // The adjustment is read from the database only while the -20 sentinel is set; an
        // unreadable value leaves the sentinel in place.
        if (adjustSpeedval == -20) {
            SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(this);
            String data = settingsDBAdapter.getRecordByType(SettingsAdapterColumns.SPEED_ADJUST);
            try {
                int adjustSpeed = Integer.parseInt(data);
                adjustSpeedval = adjustSpeed;
            } catch (Exception ex) {
            }

        }

        // The adjustment is only applied when the raw speed is non-zero and the result stays
        // positive. Example: 50 with -5 shows 45; 3 with -5 would give -2, so 3 is kept.
        if (speed + adjustSpeedval > 0 && speed != 0) {
            speed = speed + adjustSpeedval;
        }

        // Zero readings are filtered: only the third zero fix in a row gets through. Example: 0,
        // 0, 0 shows 0 on the third; 0, 0, 42 shows 42 and resets the count.
        if (speed == 0) {
            speedCount = speedCount + 1;
            if (speedCount != 3)
                return;

        }
        speedCount = 0;

        road_speed.setText(speed + "");

        if (isDebug) {
            location.setLatitude(debug_latitiude);
            location.setLongitude(debug_lontitude);
        }

        latlong = new LatLng(location.getLatitude(), location.getLongitude());

        // While the network is up this only advances the 15-second timestamp; no address lookup is
        // started from here.
        if (Utils.isNetworkAvailable(this)) {
            long logAddressTime = (new Date().getTime() - addressUpdateTime) / 1000;

            if (logAddressTime >= 15) {
                addressUpdateTime = new Date().getTime();
            }
        }

        checkTrackControl(location, false);

        // These static fields give GetLiveDataServie the latest position.
        GetLiveDataServie.latitude = location.getLatitude();
        GetLiveDataServie.longitude = location.getLongitude();

        // A bearing of 0 usually means no heading, so it is ignored and the last real heading is
        // kept.
        if (Math.round(location.getBearing()) != 0) {
            bearingAngle = Math.round(location.getBearing());
        }

        // Only one fix at a time goes through the alert logic; later fixes return here until the
        // gate is cleared.
        if (isCalculating)
            return;

        isCalculating = true;

        // Passing checks need an earlier fix, so the very first fix skips straight to
        // GetStaticData.
        if (previousLocation != null) {
            try {


                if (viewAlertDialog != null) {

                    Location location1 = new Location("Incident point");
                    location1.setLatitude(viewAlertDialog.incidentLat);
                    location1.setLongitude(viewAlertDialog.incidentLon);

                    // bearingTo returns -180 to 180 degrees; it is moved to 0 to 360 below before
                    // the range checks.
                    int bearing = Math.round(location.bearingTo(location1));

                    int reportedDirection = viewAlertDialog.direction;


                    // A limit of 0 means the alert has no speed to check; otherwise isSpeeding
                    // makes the speeding sound play once per alert.
                    if (Math.round(viewAlertDialog.speed) != 0) {
                        if (Math.round(speed) > Math.round(viewAlertDialog.speed)) {
                            if (!isSpeeding) {
                                speedingSound();
                            }

                            isSpeeding = true;
                        }
                    }

                    // With a reported direction, a window of 40 degrees either side is used. The
                    // alert counts as passed when the incident falls outside the window or the
                    // car's heading leaves it. Example: direction 90 gives 50 to 130; the incident
                    // at bearing 200 is outside, so the alert closes with the passing sound.
                    if (reportedDirection != -1) {   //Able to get the direction of the report, calculating range else apply based on incident point range of 80 degree
                        if (bearing < 0)
                            bearing = 360 + bearing;

                        int minusDegree = reportedDirection - 40;
                        int addDegree = reportedDirection + 40;
                        // Both checks must pass: the incident must still lie ahead in the report's
                        // direction, and the car must be heading that way.
                        if (Utils.isBearingInRange(minusDegree, addDegree, bearing)) {
                            if (Utils.isBearingInRange(minusDegree, addDegree, location.getBearing())) {
                                Log.i(TAG, "Direction matching");
                            } else {
                                //Not matching
                                Log.i(TAG, "Direction not matching");

                                // Passing a camera of type 4 starts a tracked section with that
                                // alert's speed limit.
                                if (viewAlertDialog.cameraType == 4) {
                                    startTrackControl(location.getLatitude(), location.getLongitude(), viewAlertDialog.speed);
                                }

                                //close alert dialog
                                if (closeStaticAlert(viewAlertDialog.reportId)) {
                                    passingSound();
                                } else {
                                    isCalculating = false;
                                    return;
                                }
                            }
                        } else {
                            //Not matching
                            Log.i(TAG, "Direction not matching");

                            if (viewAlertDialog.cameraType == 4) {
                                startTrackControl(location.getLatitude(), location.getLongitude(), viewAlertDialog.speed);
                            }
                            //close alert dialog
                            if (closeStaticAlert(viewAlertDialog.reportId)) {
                                passingSound();
                            } else {
                                isCalculating = false;
                                return;
                            }
                        }

                    } else {
                        // Without a reported direction, the direction stored for this report id is
                        // used with a wider window of 90 degrees either side; a failed lookup
                        // leaves -1, giving -91 to 89.
                        if (viewAlertDialog != null) {
                            if (bearing < 0)
                                bearing = 360 + bearing;

                            int reportId = viewAlertDialog.reportId;
                            int direction = -1;
                            try {
                                DirectionDataBase directionDataBase = new DirectionDataBase(this);
                                direction = (int) directionDataBase.searchRecord(reportId);
                            } catch (Exception ex) {
                                Log.e(TAG, "Exception occured.." + ex.getMessage());
                            }
                            int minusDegree = direction - 90;
                            int addDegree = direction + 90;

                            Log.e(TAG, "angleMinus::" + minusDegree);
                            Log.e(TAG, "angleAdd::" + addDegree);
                            //Clubbing Alert for same incident point with direction.
                            if (Utils.isBearingInRange(minusDegree, addDegree, bearing)) {
                                if (Utils.isBearingInRange(minusDegree, addDegree, location.getBearing())) {
                                    Log.i(TAG, "Direction matching");

                                } else {
                                    //Not matching
                                    Log.i(TAG, "Direction not matching");
                                    if (viewAlertDialog.cameraType == 4) {
                                        startTrackControl(location.getLatitude(), location.getLongitude(), viewAlertDialog.speed);
                                    }
                                    //close alert dialog
                                    if (closeStaticAlert(viewAlertDialog.reportId)) {
                                        passingSound();
                                    } else {
                                        isCalculating = false;
                                        return;
                                    }
                                }
                            } else {
                                //Not matching
                                Log.i(TAG, "Direction not matching");

                                if (viewAlertDialog.cameraType == 4) {
                                    startTrackControl(location.getLatitude(), location.getLongitude(), viewAlertDialog.speed);
                                }
                                //close alert dialog
                                if (closeStaticAlert(viewAlertDialog.reportId)) {
                                    passingSound();
                                } else {
                                    isCalculating = false;
                                    return;
                                }
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception occured..." + ex.getMessage());
            }

        }

        // GetStaticData makes its own offline, in-flight and distance checks, so calling it on
        // every processed fix is cheap.
        GetStaticData(location);

        try {
            // For an open live alert, the distance shown is updated first. Alerts without a
            // direction close through closeLiveHelicopterAlert once they are over 10 seconds old;
            // alerts with a direction use the 40-degree window like static ones.
            if (viewLiveAlertDialog != null) {
                currentAlertCameraType = viewLiveAlertDialog.cameraType;
                currentAlertReportId = viewLiveAlertDialog.reportId;
                viewLiveAlertDialog.updateDistance(location.getLatitude(), location.getLongitude(), speed);

                Location liveReportLocation = new Location("Incident point");
                liveReportLocation.setLatitude(viewLiveAlertDialog.incidentLat);
                liveReportLocation.setLongitude(viewLiveAlertDialog.incidentLon);

                int liveReportBearing = Math.round(location.bearingTo(liveReportLocation));
                if (liveReportBearing < 0)
                    liveReportBearing = 360 + liveReportBearing;

                if (viewLiveAlertDialog.direction == -1) {
                    int matchedDirection = -1;
                    try {
                        DirectionDataBase directionDataBase = new DirectionDataBase(RoadViewActivity.this);
                        matchedDirection = (int) directionDataBase.searchRecord(currentAlertReportId);
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception occured.." + ex.getMessage());
                    }

                    // No stored direction for this report: the helicopter count is reset and live
                    // data is marked as updated for the next StaticDataAsync run.
                    if (matchedDirection == -1) {
                        helicopterReportCount = 0;
                        isLiveUpdated = true;
                    }

                    // For a live alert without a direction, a close is attempted on every fix and
                    // succeeds once the 10-second lock has passed.
                    if (closeLiveHelicopterAlert(currentAlertReportId)) {
                        passingSound();
                    } else {
                        isCalculating = false;
                        return;
                    }

                } else {
                    int liveAddDegree = viewLiveAlertDialog.direction + 40;
                    int liveMinusDegree = viewLiveAlertDialog.direction - 40;

                    if (Utils.isBearingInRange(liveMinusDegree, liveAddDegree, liveReportBearing)) {
                        if (Utils.isBearingInRange(liveMinusDegree, liveAddDegree, location.getBearing())) {
                            logger.i(TAG, "Direction matching");
                        } else {
                            logger.i(TAG, "Direction not matching");
                            if (closeLiveAlert(currentAlertReportId)) {
                                passingSound();
                            } else {
                                isCalculating = false;
                                return;
                            }
                        }
                    } else {
                        //Not matching
                        logger.i(TAG, "Direction not matching");
                        if (closeLiveAlert(currentAlertReportId)) {
                            passingSound();
                        } else {
                            isCalculating = false;
                            return;
                        }
                    }
                }
            }

            if (viewAlertDialog != null) {
                currentAlertCameraType = viewAlertDialog.cameraType;
                currentAlertReportId = viewAlertDialog.reportId;
                viewAlertDialog.updateDistance(location.getLatitude(), location.getLongitude(), speed);
            }

            // With no dialog open, the ids go back to -1 so StaticDataAsync knows nothing is
            // shown.
            if (viewAlertDialog == null && viewLiveAlertDialog == null) {
                currentAlertCameraType = -1;
                currentAlertReportId = -1;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured..." + ex.getMessage());
        }


        // Only fixes that got this far become previousLocation, so the passing checks always
        // compare against a processed fix.
        previousLocation = location;
        // Without a heading no new alert search runs, and the gate is reopened for the next fix.
        if (location.getBearing() == 0) {
            isCalculating = false;
            return;
        }

        // StaticDataAsync gets the fix, the alert on screen, the heading and the live flag; its
        // result comes back through onTaskComplete(LiveDataAlertControls), which reopens the gate.
        StaticDataAsync staticDataAsync = new StaticDataAsync(RoadViewActivity.this,
                RoadViewActivity.this, location, currentAlertCameraType, currentAlertReportId, bearingAngle, isLiveUpdated);
        staticDataAsync.setCarSpeed(speed);
        staticDataAsync.execute();
    }

    /**
     * Starts a tracked section: tracking on, the limit to compare against, the start time for the
     * 10-minute timeout and the start flag; the speed parameter hides the field of the same name.
     */
    private void startTrackControl(double latitude, double longitude, float speed) {
        Date trackDate = new Date();

        SharedPreferences pref = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TRACK_IS_TRACKING", true);
        editor.putFloat("TRACK_SPEED", speed);
        editor.putLong("TRACK_TIME", trackDate.getTime());
        editor.putBoolean("TRACK_IS_START", true);
        editor.commit();
    }

    /**
     * Opens an alert from a StaticDataAsync result. Camera type 19 ends the current track section.
     * A live alert replaces viewLiveAlertDialog and a static one replaces viewAlertDialog, each
     * only if the matching close method allows it. Type 19 plays the end-of-track sound; other
     * types play the alert clips. The gate is always reopened.
     */
    private void throwAlert(String message, String time, int cameraType, String distance, boolean isLiveData, int reportid, double clientLatitude, double clientLongitude, double incidentLatitude, double incidentLongitude, int priority, float speed, int angle) {

        if (cameraType == 19) {
            checkTrackControl(previousLocation, true);
            isCalculating = false;
        }

        Log.i(TAG, "Alert camera type::" + cameraType);
        // These are set before the close check, so the close method compares the new report id
        // with the last one closed.
        currentAlertReportId = reportid;
        currentAlertCameraType = cameraType;

        if (isLiveData) {
            Log.e(TAG, "Live data recorded");
            isCalculating = false;

            if (closeLiveAlert(currentAlertReportId)) {

            } else {
                isCalculating = false;
                return;
            }

            viewLiveAlertDialog = new ViewLiveAlertDialog(RoadViewActivity.this,
                    distance, message, time, cameraType, reportid, clientLatitude,
                    clientLongitude, incidentLatitude, incidentLongitude, angle,mainActivity, speed);

            // Restarts the time locks, so this alert stays up at least 7 seconds before anything
            // can replace it.
            alertWakeUpTime = new Date().getTime();

            viewLiveAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isCalculating = false;
                    // A user dismissal still goes through closeLiveAlert, so its time checks
                    // decide whether the dialog field is cleared.
                    closeLiveAlert(currentAlertReportId);
                }
            });

            // A type 41 alert sets isLiveUpdated so the next StaticDataAsync run uses live data
            // again.
            if (viewLiveAlertDialog.cameraType == 41) {
                isLiveUpdated = true;
            }

            try {
                viewLiveAlertDialog.show();
            } catch (Exception ex) {

            }

        } else {
            isCalculating = false;
            if (closeStaticAlert(reportid)) {

            } else {
                isCalculating = false;
                return;
            }

            viewAlertDialog = new ViewStaticAlertDialog(RoadViewActivity.this,
                    distance, message, cameraType, clientLatitude, clientLongitude,
                    incidentLatitude, incidentLongitude, reportid, speed, angle,mainActivity);

            alertWakeUpTime = new Date().getTime();

            viewAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isCalculating = false;
                    // Dismissal passes -1, not the force value 10, so closeStaticAlert still
                    // applies its time checks.
                    closeStaticAlert(-1);
                }
            });

            try {
                viewAlertDialog.show();
            } catch (Exception ex) {

            }

            // Reset so this new static alert can trigger the speeding sound once.
            isSpeeding = false;
        }

        if (cameraType == 19) {
            endTrackSound();
        } else {

            int metres = 0;

            try {
                // Distance from the car to the incident in whole metres; a failure leaves 0.
                metres = Double.valueOf(Math.round(Utils.distFrom(clientLatitude, clientLongitude, incidentLatitude, incidentLongitude))).intValue();
            } catch (Exception ex) {

            }


            playSound(Utils.getMusicFileBasedOnCamera(RoadViewActivity.this, cameraType), speed, isLiveData, metres);
        }

        isCalculating = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps the sensor's first value as a rounded heading; onAccuracyChanged does nothing.
        heading = Math.round(event.values[0]);
        Log.e(TAG, "Heading..." + heading);
    }

    /**
     * Returns whether the caller may close or replace the static alert. Id 10 always closes.
     * Otherwise, within 20 seconds of the last alert the same id as the last closed one is
     * refused, and within 7 seconds any id is refused. Example: 5 s refuses, 12 s with the same id
     * refuses, 12 s with a new id closes, 25 s closes.
     */
    private boolean closeStaticAlert(int currentReportId) {

        if (currentReportId == 10) {

            try {
                if (viewAlertDialog != null) {
                    viewAlertDialog.onDismiss();
                    viewAlertDialog.dismiss();

                    try {
                        if (preferences.getBoolean("device_connected", false)) {
                            Singleton.getInstance().onDismiss();
                        } else Utils.doVibrationOnClose(getApplicationContext());
                    } catch (Exception ex) {
                        Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                    }

                    viewAlertDialog = null;

                }
            } catch (Exception ex) {

            }

            return true;
        }

        long lastalertTime = (new Date().getTime() - alertWakeUpTime) / 1000;

        if (lastalertTime <= 20) {
            if (previousAlertReportId == currentReportId) {
                return false;
            }

        }

        if (lastalertTime <= 7) {
            return false;
        }

        try {
            if (viewAlertDialog != null) {
                viewAlertDialog.onDismiss();

                try {
                    if (preferences.getBoolean("device_connected", false)) {
                        Singleton.getInstance().onDismiss();
                    } else Utils.doVibrationOnClose(getApplicationContext());
                } catch (Exception ex) {
                    Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                }

                viewAlertDialog.dismiss();
                viewAlertDialog = null;
            }
        } catch (Exception ex) {

        }

        // Recorded only when the close goes ahead, so the 20-second same-id rule uses the last
        // report actually let through.
        previousAlertReportId = currentReportId;
        return true;
    }

    /**
     * Same rules as closeStaticAlert in one condition: it proceeds when the alert is over 20
     * seconds old or the id differs from the last one, and still refuses anything under 7 seconds.
     * Example: 10 s with a new id closes and returns true; 10 s with the same id returns false.
     */
    private boolean closeLiveAlert(int currentReportId) {

        if (currentReportId == 10) {
            if (viewLiveAlertDialog != null) {
                viewLiveAlertDialog.dismiss();

                viewLiveAlertDialog.onDismiss();
                try {
                    if (preferences.getBoolean("device_connected", false)) {
                        Singleton.getInstance().onDismiss();
                    } else Utils.doVibrationOnClose(getApplicationContext());
                } catch (Exception ex) {
                    Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                }

                viewLiveAlertDialog = null;
            }
            return true;
        }

        long lastalertTime = (new Date().getTime() - alertWakeUpTime) / 1000;
        Log.e(TAG, "Time diff..." + lastalertTime);

        if (lastalertTime > 20 || previousAlertReportId != currentReportId) {
            if (lastalertTime <= 7) {
                return false;
            }

            try {
                if (viewLiveAlertDialog != null) {
                    viewLiveAlertDialog.dismiss();

                    viewLiveAlertDialog.onDismiss();

                    try {
                        if (preferences.getBoolean("device_connected", false)) {
                            Singleton.getInstance().onDismiss();
                        } else Utils.doVibrationOnClose(getApplicationContext());
                    } catch (Exception ex) {
                        Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                    }

                    viewLiveAlertDialog = null;

                }
            } catch (Exception ex) {

            }

            previousAlertReportId = currentReportId;
            return true;
        }
        return false;
    }

    /**
     * Close for live alerts that have no direction. Id 10 forces it; otherwise the alert must be
     * over 10 seconds old. It counts alerts whose report has a stored direction, which
     * IncomingHandler checks against 3, and clears isLiveUpdated. It does not update
     * previousAlertReportId.
     */
    private boolean closeLiveHelicopterAlert(int currentReportId) {

        if (currentReportId == 10) {
            if (viewLiveAlertDialog != null) {
                viewLiveAlertDialog.dismiss();

                viewLiveAlertDialog.onDismiss();
                try {
                    if (preferences.getBoolean("device_connected", false)) {
                        Singleton.getInstance().onDismiss();
                    } else Utils.doVibrationOnClose(getApplicationContext());
                } catch (Exception ex) {
                    Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
                }

                viewLiveAlertDialog = null;
            }
            return true;
        }

        long lastalertTime = (new Date().getTime() - alertWakeUpTime) / 1000;
        Log.e(TAG, "Time diff..." + lastalertTime);

        if (lastalertTime <= 10) {
            return false;
        }

        int direction = -1;
        try {
            DirectionDataBase directionDataBase = new DirectionDataBase(RoadViewActivity.this);
            // With no live dialog the lookup throws, the exception is logged and direction stays
            // -1, so the count is not raised.
            direction = (int) directionDataBase.searchRecord(viewLiveAlertDialog.reportId);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured.." + ex.getMessage());
        }


        if (direction != -1) {
            helicopterReportCount = helicopterReportCount + 1;
        }

        if (viewLiveAlertDialog != null) {
            viewLiveAlertDialog.dismiss();

            viewLiveAlertDialog.onDismiss();

            try {
                if (preferences.getBoolean("device_connected", false)) {
                    Singleton.getInstance().onDismiss();
                } else Utils.doVibrationOnClose(getApplicationContext());
            } catch (Exception ex) {
                Log.e(TAG, "Singleton removing ondismiss.." + ex.getMessage());
            }

            viewLiveAlertDialog = null;
        }

        isLiveUpdated = false;
        return true;
    }

    /**
     * Stops the current clip with a vibration and interrupts the audio thread, which ends it;
     * loadServicesOnResume or handleResetRoad starts a new one.
     */
    private void stopSound() {
        Log.e(TAG, "SOUND STOPPED");
        isPlayingAudio = false;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer = null;

                doVibration();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured while stopping sound ..." + ex.getMessage());
        }

        try {
            if (m_audioThread != null) {
                m_audioThread.interrupt();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Queues two clips that play one after the other, then vibrates.
     */
    private void speedingSound() {
        try {

            selectTypeAndPlay(true, R.raw.over + "");
            selectTypeAndPlay(true, R.raw.speed + "");

        } catch (Exception ex) {
            Log.e(TAG, "Exception occured.." + ex.getMessage());
        }

        doVibration();
    }

    private void endTrackSound() {
        selectTypeAndPlay(true, R.raw.track_end + "");
        selectTypeAndPlay(true, Utils.getMusicFileBasedOnCamera(RoadViewActivity.this, 19) + "");
        doVibration();
    }

    /**
     * Clearing the queue drops clips still waiting, so the passing sound plays next instead of an
     * old alert.
     */
    private void passingSound() {
        Log.e(TAG, "Playing passing sound");
        try {

            m_queue.clear();

            selectTypeAndPlay(true, R.raw.passing + "");
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured.." + ex.getMessage());
        }

        doVibration();
    }

    /**
     * Queues the alert tone and the clip for this camera type. Only static alerts with a non-zero
     * limit add the speed limit clips, using the limit rounded to whole units.
     */
    private void playSound(int type, float speed, boolean isLiveData, int metres) {

        Log.i(TAG, "MUSIC FILE::" + type);
        selectTypeAndPlay(true, R.raw.back_alert + "");
        selectTypeAndPlay(true, type + "");

        if (!isLiveData && speed != 0) {
            selectTypeAndPlay(true, R.raw.one_speed + "");
            selectTypeAndPlay(true, Utils.getSpeedSound(Math.round(speed)) + "");
        }

        doVibration();
    }

    /**
     * Vibrates only in motorbike mode: through the band when one is connected, otherwise the phone
     * for 800 ms.
     */
    private void doVibration() {
        SharedPreferences locationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        boolean isWearable = false;
        try {
            boolean isMotorBikeEnabled = locationPrefs.getBoolean("is_motor_bike_enabled", false);

            if (isMotorBikeEnabled) {
                isWearable = locationPrefs.getBoolean("device_connected", false);

                if (isWearable) {
                    Singleton.getInstance().playBandVibration();
                } else {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(800);
                }
            }

        } catch (Exception ex) {
            ex.getStackTrace();
        }

    }

    /**
     * Result of StaticDataAsync: null means nothing to alert, so only the gate is reopened;
     * otherwise every field is passed to throwAlert, which reopens it.
     */
    @Override
    public void onTaskComplete(LiveDataAlertControls alertControls, boolean
            hasReports) {

        Log.e(TAG, " bg execution completed");
        if (alertControls == null) {
            isCalculating = false;
        } else {
            logger.e(TAG, "Throw alert..." + alertControls.getCameraType());
            Log.e(TAG, "Report id::" + alertControls.getReportId());
            throwAlert(alertControls.getDescription(), alertControls.getCreatedDate(), alertControls.getCameraType(),
                    alertControls.getDistance(), alertControls.isLive(), alertControls.getReportId(),
                    alertControls.getDevLatitude(), alertControls.getDevLongitude(), alertControls.getIncidentLatitude(), alertControls.getIncidentLongitude(), alertControls.getPriority(), alertControls.getSpeed(), alertControls.getDirection());
            Log.e(TAG, "Camera Type::" + alertControls.getCameraType());
        }
    }

    /**
     * Audio consumer thread. When clips wait and Bluetooth is on without A2DP in phone-channel
     * mode with a headset, it starts SCO. It loops while a clip plays, waits 100 ms at a time for
     * SCO in that mode, then takes the next "type==resourceId" entry and plays type 1 with
     * MediaPlayer. An interrupt ends the thread; other exceptions restart the loop.
     */
    Runnable m_background = new Runnable() {
        @Override
        public void run() {
            String recordSrc = "";
            try {
                while (true) {
                    try {
                        while (true) {
                            if (m_queue.size() > 0) {
                                if (mBluetoothAdapter == null) {
                                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                }

                                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                    if (!audioManager.isBluetoothA2dpOn()) {
                                        SharedPreferences
                                                locationPrefs =
                                                getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                                        int audioMode = locationPrefs.getInt("audio_mode", 1);
                                        boolean isBluetoothHeadsetConnected = locationPrefs.getBoolean("is_bluetooth_connected", false);

                                        if (audioMode == 2 && isBluetoothHeadsetConnected) {
                                            Log.e(TAG, "user settings phone channel");
                                            if (!audioManager.isBluetoothScoOn()) {
                                                Log.e(TAG, "audio sco is in off state");
                                                audioManager.setMode(0);
                                                audioManager.setBluetoothScoOn(true);
                                                audioManager.startBluetoothSco();
                                                audioManager.setMode(3);
                                            }
                                        }

                                    }
                                }

                            }
                            // isPlayingAudio is cleared by removeBluetoothSCO when a clip finishes
                            // or by stopSound, so this loops until then.
                            if (isPlayingAudio) {
                                continue;
                            }
                            if (mBluetoothAdapter == null) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                if (audioManager != null) {
                                    if (!audioManager.isBluetoothA2dpOn()) {
                                        SharedPreferences locationPrefs = getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
                                        boolean isBluetoothHeadsetConnected = locationPrefs.getBoolean("is_bluetooth_connected", false);
                                        int audioMode = locationPrefs.getInt("audio_mode", 1);
                                        // The clip waits until the SCO link is up; stopSound's
                                        // interrupt still ends the thread while it waits.
                                        if (audioMode == 2 && isBluetoothHeadsetConnected && !isSCOConnected) {
                                            // sleep, like take below, throws InterruptedException
                                            // when stopSound interrupts the thread, which ends it.
                                            Thread.sleep(100);
                                            continue;
                                        }
                                    }
                                }
                            }


                            // take blocks while the queue is empty.
                            recordSrc = m_queue.take();
                            Log.e(TAG, "recordSrc::" + recordSrc);

                            if (recordSrc == null) {
                                Log.e(TAG, "if(recordSrc == null) ==> REQUEST TERMINATE");
                                return;
                            }

                            String[] recordAudio = recordSrc.split("==");
                            // Cleared for each clip, so in phone-channel mode the next clip waits
                            // for a new SCO connected broadcast.
                            isSCOConnected = false;

                            if (recordAudio != null) {
                                try {
                                    // Only type 1 is played; type 2 entries are taken off the
                                    // queue and dropped.
                                    int audiotype = Integer.parseInt(recordAudio[0]);
                                    if (audiotype == 1) {
                                        Log.e(TAG, "Media player playing");
                                        isPlayingAudio = true;
                                        mediaPlayer = null;
                                        mediaPlayer = MediaPlayer.create(getApplicationContext(),
                                                Integer.parseInt(recordAudio[1]));

                                        mediaPlayer.start();
                                        // The completion listener frees the player, drops SCO,
                                        // which also clears isPlayingAudio, and resumes other
                                        // music only when no more clips are waiting.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Log.e(TAG, "playing completed");
                                                try {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.release();
                                                } catch (Exception ex) {
                                                }
                                                removeBluetoothSCO();

                                                if (m_queue.size() == 0)
                                                    resumeDeviceSounds();
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    // A failed create or start resets both flags so the loop can
                                    // go on to the next clip.
                                    isPlayingAudio = false;
                                    isSCOConnected = false;
                                    Log.e(TAG, "Exception occured.." + ex.getMessage());
                                }
                            }

                        }
                    } catch (InterruptedException e) {
                        Log.w(TAG, "InteruptedException :: " + e);
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        Log.w(TAG, "Exception" + e);
                        e.printStackTrace();
                    }
                }
            } finally {
                Log.w(TAG, "Audio thread STOPPED");
            }
        }
    };

    /**
     * Adds a clip to the queue unless sound alerts are switched off ("false") or the queue already
     * holds more than MAX_QUEUE_SIZE entries, in which case the clip is dropped.
     */
    private void postData(String recordSrc) {
        SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(RoadViewActivity.this);
        String data = settingsDBAdapter.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS);
        if (data.equalsIgnoreCase("false")) {
            return;
        }

        if (m_queue.size() > MAX_QUEUE_SIZE) {
            Log.e(TAG, "if(m_queue.size() > " + MAX_QUEUE_SIZE);
        } else {
            try {
                m_queue.add(recordSrc);
                Log.w(TAG, "Record is added in the queue" + recordSrc + " size::" + m_queue);
            } catch (Exception ex) {
                Log.w(TAG, "Queue add exception" + ex);
            }
        }
    }

    /**
     * Prepares and queues one clip. When audio_mode is not 1 and other music was playing, the
     * music is paused by broadcast. The source gets a type prefix, e.g. "1==" plus the resource
     * id. In phone-channel mode (2) with a headset and no A2DP, SCO is started before the clip is
     * queued.
     */
    private void selectTypeAndPlay(boolean isMediaPlayer, String recordSrc) {
        SharedPreferences locationPrefs = getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        int audioMode = locationPrefs.getInt("audio_mode", 1);

        if (audioMode != 1) {

            if (isAudioPlaying) {
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "pause");
                sendBroadcast(i);
            }
        }

        try {
            Log.e(TAG, "SCO ==" + audioManager.isBluetoothScoOn());
        } catch (Exception ex) {
            ex.getMessage();
        }

        if (isMediaPlayer) {
            recordSrc = "1" + "==" + recordSrc;
        } else {
            recordSrc = "2" + "==" + recordSrc;
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        boolean isBluetoothHeadsetConnected = locationPrefs.getBoolean("is_bluetooth_connected", false);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "bluetooth is enabled");
            if (audioManager != null) {
                if (!audioManager.isBluetoothA2dpOn()) {
                    Log.e(TAG, "bluetooth a2dp is on");
                    if (audioMode == 2) {
                        Log.e(TAG, "user settings phone channel");
                        if (!audioManager.isBluetoothScoOn() && isBluetoothHeadsetConnected) {
                            Log.e(TAG, "audio sco is in off state");
                            // The mode is set to normal (0) before SCO is switched on and then to
                            // in-communication (3), so the clip is routed over SCO.
                            audioManager.setMode(0);
                            audioManager.setBluetoothScoOn(true);
                            audioManager.startBluetoothSco();
                            audioManager.setMode(3);
                        }
                    }
                }
            }

        }
        try {
            postData(recordSrc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends SCO and, when audio_mode is not 1 and other music was playing before, sends a play
     * command to resume it.
     */
    private void resumeDeviceSounds() {
        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn()) {

                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(0);
                audioManager.stopBluetoothSco();
            }
        }

        SharedPreferences locationPrefs = getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        int audioMode = locationPrefs.getInt("audio_mode", 1);


        if (audioMode != 1) {
            if (isAudioPlaying) {
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "play");
                sendBroadcast(i);
            }
        }
    }

    /**
     * Drops an active SCO link and clears isPlayingAudio, which lets the audio thread take the
     * next clip.
     */
    private void removeBluetoothSCO() {
        Log.e(TAG, " resume audio::" + isAudioPlaying);

        Log.e(TAG, "Trying to disconnect sco");

        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(0);
                audioManager.stopBluetoothSco();
            }
        }

        isPlayingAudio = false;
    }


    /**
     * Opens the layers screen with the current position and address, or 0 and an empty address
     * before the first fix; request code 3 lets it ask for the map on return.
     */
    public void handleNavigationMenu(View view) {
        Intent intent = new Intent(RoadViewActivity.this, LayersActivity.class);
        intent.putExtra("isAddsDisplaying", isAddsDisplaying);
        intent.putExtra("isInRoadView", true);

        if (latlong == null) {
            intent.putExtra("lat", 0l);
            intent.putExtra("lon", 0l);
            intent.putExtra("address", "");
        } else {
            intent.putExtra("lat", latlong.latitude);
            intent.putExtra("lon", latlong.longitude);
            intent.putExtra("address", address);
        }

        isOwnScreenOpened = true;
        startActivityForResult(intent, 3);
    }

    private ProgressDialog progressDialog = null;

    /**
     * Each call creates a new progress dialog, and only the newest is kept in progressDialog,
     * which closeLoading dismisses.
     */
    private void showLoading(String title, String message) {
        try {
            progressDialog = new ProgressDialog(RoadViewActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setTitle(title);
            progressDialog.show();

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } catch (Exception ex) {

        }

    }

    private void closeLoading() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Receives messages from the bound services through mMessenger. UPDATE_LIVE_DATA sets
     * isLiveUpdated unless helicopterReportCount is exactly 3, so 3 gives false and 4 gives true.
     * UPDATE_SCOUT_COUNT shows msg.arg1, looking the view up again if the field is null.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GetLiveDataServie.UPDATE_LIVE_DATA:
                    // live data update

                    if (helicopterReportCount == 3) {
                        isLiveUpdated = false;
                    } else {
                        isLiveUpdated = true;
                    }

                    break;

                case ScoutCountService.UPDATE_SCOUT_COUNT:
                    // scout count update
                    if (scountCount != null) {
                        scountCount.setText(msg.arg1 + "");

                    } else {
                        scountCount = (TextView) findViewById(R.id.scountCount);
                        scountCount.setText(msg.arg1 + "");
                    }
                    Log.e(TAG, "Scount count updated sucessfully.." + msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);

            }
        }

    }

    /**
     * Collects one page of place results. A non-empty route value is used as the next page token
     * and requested with the same base URL; an empty one ends the paging.
     */
    @Override
    public void onTaskComplete(ArrayList<PlaceDetailsModel> placeModels, String
            route) {
        Log.e(TAG, "Data::" + placeModels.size());

        placeDetailsList.addAll(placeModels);

        StringBuilder pageToken = new StringBuilder();

        try {
            pageToken.append("&pagetoken=" + route);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured.." + ex.getMessage());
            ex.printStackTrace();
        }

        if (!route.equalsIgnoreCase("")) {
            GetPlaceInformationHttpAsync getPlaceInformationHttpAsync = new GetPlaceInformationHttpAsync(RoadViewActivity.this, placesURL.toString() + pageToken.toString(), this);
            getPlaceInformationHttpAsync.execute();
        } else {
            Log.e(TAG, "completed");
        }
    }

    private ArrayList<PlaceDetailsModel> placeDetailsList = new ArrayList<PlaceDetailsModel>();

    /**
     * Clears the selected route and stops sound, which ends the audio thread, so a new thread is
     * started at once to keep alerts audible.
     */
    public void handleResetRoad(View view) {
        SharedPreferences.Editor navigationPrefs = getSharedPreferences("navigation_pref",
                Activity.MODE_PRIVATE).edit();
        navigationPrefs.putBoolean("resetAll", true);
        navigationPrefs.commit();

        resetRoad();
        stopSound();
        // stopSound ends the player thread; the road view stays, so a new one plays what comes next.
        m_audioThread = new Thread(m_background);
        m_audioThread.start();
    }

    /**
     * Clears the selected route and stored route count, but only while the resetAll flag is set.
     */
    private void resetRoad() {
        SharedPreferences sharedPrefs = getSharedPreferences("navigation_pref",
                Context.MODE_PRIVATE);

        Boolean resetAll = sharedPrefs.getBoolean("resetAll", false);

        //Only when resetAll is set, the route will be reset.
        if (!resetAll) {
            return;
        }
        selectedRouteIndex = -1;

        SharedPreferences.Editor navigationPrefs = sharedPrefs.edit();
        navigationPrefs.putInt("routes_length", 0);
        navigationPrefs.commit();
    }

    /**
     * Refreshes whether other music is playing when the window gets focus, but not while an alert
     * clip plays, so the app's own clip is not taken for music.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (!isPlayingAudio) {
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    isAudioPlaying = audioManager.isMusicActive();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Reverse-geocodes one location on a background thread into a formatted two-line address; on
     * any failure the result is an empty string.
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, String> {

        Context localContext;

        public GetAddressTask(Context c) {
            super();
            localContext = c;
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder =
                    new Geocoder(localContext, Locale.getDefault());
            Location location = params[0];
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
            } catch (IOException exception1) {
                Log.e("LocationUtils",
                        "IOException");
                Log.e(TAG, "IOException.." + exception1.getMessage());

                exception1.printStackTrace();
                return ("");
            } catch (IllegalArgumentException exception2) {

                String errorString = getString(
                        R.string.illegal_argument_exception,
                        location.getLatitude(),
                        location.getLongitude());

                Log.e("LocationUtils",
                        errorString);
                exception2.printStackTrace();

                Log.e(TAG, "IOException.." + errorString);
                return ("");
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    try {
                        // Both address lines are joined with a space; a line that is null appears
                        // as "null" here and is removed when shown.
                        String addressText = getResources().getString(R.string.address_output_string, address.getAddressLine(0) + " " + address.getAddressLine(1));
                        return addressText;
                    } catch (Exception ex) {
                        return "";
                    }
                }

            }
            return "";
        }


        @Override
        protected void onPostExecute(String address) {
            // Display the current address in the UI

            RoadViewActivity.this.address = address;

            // Stores the address used by reports and the map, and shows it with any "null" text
            // removed.
            if (address_msg != null && address != "") {
                address_msg.setText(address.replace("null", ""));
            }
        }


    }

    /**
     * Prompts the user when GPS is off, then gets the location manager the first time it is
     * needed.
     */
    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        improveLocationAccuracy();
        if (mLocationManager == null) {

            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Shows the location settings prompt whenever GPS is off, which happens on every resume until
     * it is turned on.
     */
    private void improveLocationAccuracy() {
        LocationManager service =
                (LocationManager) this.getSystemService(
                        Context.LOCATION_SERVICE);

        boolean enabledGPS = false;

        try {
            enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);


        } catch (Exception ex) {

        }

        if (!enabledGPS) {
            try {
                createDialog().show();
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Builds the prompt: the positive button opens the system location settings and the negative
     * button just closes it.
     */
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.location_settings_title)
                .setMessage(R.string.location_instructions)
                .setPositiveButton(R.string.location_settings,

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent myIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                RoadViewActivity.this.startActivity(myIntent);

                            }
                        })
                .setNegativeButton(R.string.location_skip,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        });

        return builder.create();
    }

    private Handler mHandlerScan = new Handler();

    /**
     * After 3 seconds, sets up the Singleton connection for this activity and, when a band is
     * marked connected, connects to it through connectBand; failures are dropped.
     */
    private void connect() {
        mHandlerScan.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Singleton.getInstance().connection(RoadViewActivity.this);

                    if (preferences.getBoolean("device_connected", false)) {
                        connectBand();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }, 3000);
    }

}
