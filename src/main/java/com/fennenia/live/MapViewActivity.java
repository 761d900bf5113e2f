/*
 * Runs a driving map that follows the device, draws Directions API routes, announces route steps
 * and road alerts by clip and speech, and shows alert markers and dialogs. onLocationChanged
 * drives it: it moves the arrow and camera, refreshes static data, speed and track control, then
 * at most every 2 s starts StaticDataAsync and a Task thread whose GetPolyLinePointsTask hands the
 * next step to updateActionPanel. loadSelectedRoute and loadMapSelectedRoute fill
 * routeDirectionsList, and UpdateActionPointAsyncTask builds action points for it. All sounds pass
 * through selectTypeAndPlay into m_queue, drained by a background thread. The guards isCalculating
 * and isCalculatingDirections must be cleared on every exit path.
 */
package com.fennenia.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.DirectonsListAdapter;
import com.fennenia.live.navigation.NavigationDirectionDialog;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlaceMarkerObject;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.navigation.utils.WrongDirectionAlertDialog;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.AvgSpeedDialog;
import com.fennenia.live.utils.CameraTypesDummyDialog;
import com.fennenia.live.utils.GPSTracker;
import com.fennenia.live.utils.MarkerDataObject;
import com.fennenia.live.utils.ReportDirectionDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.ViewLiveAlertDialog;
import com.fennenia.live.utils.ViewStaticAlertDialog;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONArray;
import android.content.ContentValues;
import android.database.Cursor;
import com.google.android.gms.ads.AdRequest;
import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.livedata.LiveDataColumns;
import com.fennenia.live.navigation.utils.PolyDecodeBearingValues;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.staticdata.StaticDataColumns;
import com.fennenia.live.utils.StaticDataHTTPAsync;
import com.fennenia.live.utils.StaticDataTypeCollection;
import com.fennenia.live.utils.Utils;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import android.os.Process;
import com.fennenia.live.settings.DirectionDataBase;
import com.fennenia.live.staticdata.StaticDataAsync;
import java.util.Calendar;
import java.util.Date;
import android.os.Vibrator;
import com.fennenia.live.livedata.LiveDataAlertControls;
import org.json.JSONException;
import com.fennenia.live.navigation.LayersActivity;
import android.view.animation.AnimationUtils;
import com.fennenia.live.navigation.utils.GetPlaceInformationHttpAsync;
import com.fennenia.live.navigation.utils.PlaceDetailsModel;
import java.util.Locale;
import com.fennenia.live.navigation.db.InsertPolyPointsAsync;
import com.fennenia.live.navigation.utils.SelectBestRouteDirectionTask;
import java.net.URLEncoder;
import com.fennenia.live.navigation.utils.GetDistanceTimeDirectionsTask;
import java.text.DecimalFormat;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.fennenia.live.navigation.db.PolyLinePointsDBAdapter;
import com.yc.pedometer.info.CustomTestStatusInfo;
import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

/**
 * Map screen: hosts the map, follows location updates with a moving arrow marker, restores a route
 * passed in from the road view, and binds the live data service unless offline mode is set.
 *
 * Map screen that draws a Directions API route, follows the device position along it and announces
 * each step by text-to-speech; it also re-requests a driving route when the user leaves the route.
 */
@SuppressWarnings("deprecation")
public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener, AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener,
        Animation.AnimationListener, PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

    /**
     * Null until onMapReady delivers the map; most map methods return early or skip work while it
     * is null. addStaticDataMarkers clears everything on it, including the route and the arrow
     * marker.
     */
    private GoogleMap mMap;
    private TextToSpeech tts;
    private static final String TAG = "MapViewActivity";
    /**
     * Last fix that got past the isCalculating gate in onLocationChanged. It is null before that,
     * which makes handleSettings refuse to open and skips the static-alert direction checks on the
     * first fix.
     */
    private Location previousLocation;
    /**
     * Default zoom for every read of the map_zoom_level preference; handleZoomIn, handleZoomOut
     * and onCameraChange overwrite the stored value.
     */
    private static final int ZOOM_LEVEL = 14;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 min
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * Fused location request passed to requestLocationUpdates in onConnected: about one fix per
     * second at high accuracy, accepting fixes as often as every 16 ms when they are available.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(1000)
            .setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private Animation animSideDown;
    private Animation animSlideUp;
    /**
     * Bearing captured from bearingAngle when a report menu opens; handleCameraTypes shows no
     * dialog while it is 0, so reports need a heading first.
     */
    private int directionAngle;
    private GoogleApiClient mLocationClient = null;
    private Activity mainActivity = null;
    private CameraTypesDummyDialog cameraTypeDialog = null;
    /**
     * Messenger to whichever service connected last: mConnection and liveConnection both assign
     * it, and either disconnect sets it to null.
     */
    private Messenger mService = null;
    private Button north_location_button = null;
    private TextView map_speed = null, map_speed_textView = null, map_scount_count = null;
    private RotateAnimation rotateAnimation = null;
    /**
     * End angle of the last compass rotation, so the next RotateAnimation in handleMapRotate
     * starts where the previous one stopped; it starts at 0.
     */
    private float previousAngle = 0;
    private ReportDirectionDialog reportDialogDirection = null;
    /**
     * Current position used for reports, places searches and the first camera move. It is seeded
     * from the lat/lon extras, giving (0,0) when extras exist without those keys, and replaced on
     * every location change.
     */
    private LatLng latlong = null;
    private LatLng targetPosition;
    /**
     * Readable address passed to report dialogs and LayersActivity. It starts from the address
     * extra, empty when missing, and GetAddressTask replaces it only with non-empty results.
     */
    private String address = null;
    private Thread m_audioThread;

    /**
     * Displayed speed as an int in the unit chosen by speed_type, after the SPEED_ADJUST
     * correction; background tasks also read it to size trigger ranges.
     */
    private int speed = 0;
    /**
     * Re-entry guard for the alert part of onLocationChanged: set before alert work starts and
     * cleared by early returns, throwAlert, onTaskComplete, onTaskCancelled and each onResume.
     */
    private boolean isCalculating = false;
    private ViewStaticAlertDialog viewAlertDialog = null;
    private ViewLiveAlertDialog viewLiveAlertDialog = null;
    /**
     * When true, GetStaticData returns at once. It is set after a refetch check passes and cleared
     * only when the static data download reports back with flag 6.
     */
    private boolean isUpdatedData = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * Report id of the alert shown or last handed to throwAlert; -1 means none. throwAlert ignores
     * a report whose id equals it, so one report alerts only once while it stays current.
     */
    private int currentAlertReportId = -1;
    private int currentAlertCameraType = -1;
    /**
     * Markers for live reports with their report ids, kept so addLiveDataMarkers can remove all of
     * them before drawing the new set.
     */
    private ArrayList<MarkerDataObject> liveMarkerList = new ArrayList<MarkerDataObject>();
    /**
     * Set from the settings screen result; forces the next GetStaticData pass to refetch even when
     * the device is still inside the half-radius.
     */
    private boolean radiusChanged = false;
    /**
     * True while a queued clip or utterance plays. The audio thread reads it while the main thread
     * and completion callbacks write it, hence volatile; the thread takes the next item only while
     * it is false.
     */
    private volatile boolean isPlayingAudio = false;

    /**
     * Wall-clock time in ms when the current alert dialog was created; the close methods compare
     * the elapsed seconds with their 7, 10 and 20 second limits.
     */
    private long alertWakeUpTime = 0;
    private GPSTracker gpsTracker;
    private SharedPreferences preferences;
    /**
     * When true, static data requests send the fixed debug coordinates below instead of the device
     * position.
     */
    private boolean isDebug = false;
    private double debug_latitiude = 40.6248115;
    private double debug_lontitude = -4.0321381;
    /**
     * Last non-zero rounded bearing of the device; it keeps the previous heading when a fix
     * reports 0 and is passed to StaticDataAsync and used as the report direction.
     */
    private int bearingAngle = 0;
    /**
     * Edge flag so speedingSound plays once when speed first exceeds the static alert's limit, not
     * on every fix while it stays above.
     */
    private boolean isSpeeding = false;
    /**
     * Counts how often the same helicopter report was closed by timeout; when it is exactly 3, the
     * next live data message sets isLiveUpdated false.
     */
    private int helicopterReportCount = 0;
    private int previousHelicopterReportId = 0;
    private AvgSpeedDialog avgSpeedDialog = null;

    /**
     * Report id last closed through the timed path of closeLiveAlert or closeStaticAlert; both
     * methods share it, together with alertWakeUpTime.
     */
    private int previousAlertReportId = -1;
    /**
     * Time of the last reverse-geocoding request; onLocationChanged starts a new GetAddressTask
     * only 15 or more seconds after it.
     */
    private long addressUpdateTime = 0;

    /**
     * postData adds only while the queue holds at most this many items, so the queue can reach
     * 2001 entries before new sounds are dropped.
     */
    public int MAX_QUEUE_SIZE = 2000;
    /**
     * Announcements waiting for the audio thread, as "1==<raw resource id>" for clips or
     * "2==<text>" for speech.
     */
    private BlockingQueue<String> m_queue = null;
    private AdView adView = null;
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /**
     * Raw Directions API JSON of the current route set; an empty string means no route. It is
     * saved in onSaveInstanceState and sent back to the road view by handleRoadView.
     */
    private String routeDirections = "";
    SharedPreferences Navigationpref = null;

    private ProgressDialog progressDialog = null;

    /**
     * One map of strings per route step plus a final destination entry, in route order; keys
     * include startLocation, htmlInstructions, distance_value, duration_value, icon ids as strings
     * and bg_color. Its indexes match the ids in actionPointArrayList.
     */
    private ArrayList<HashMap<String, String>> routeDirectionsList = null;

    private TextView txtRoute = null, txtDistance = null;
    private LinearLayout slidingDrawer = null;
    private ListView slidingListView = null;
    private RelativeLayout slidingAboveText = null;
    private TextView txtVia = null;
    private DirectonsListAdapter directionsAdapter = null;
    /**
     * Step index chosen by the arrows or the step list; -1 until a step is chosen, which
     * performNavigation treats as 0.
     */
    private int counter = -1;
    public View row = null;
    private LinearLayout directionsView = null;
    private LinearLayout leftSideButtons = null, rightSideButtons = null, bottomHandleButtons = null, multipleRoutesheader = null;
    private ImageView directionIcon = null;
    private RelativeLayout transparent_layout = null;
    /**
     * Index of the chosen route in the routes array, also used to pick its colour; -1 means no
     * route is chosen yet and the choice header is in use.
     */
    private int selectedRouteIndex = -1;

    private JSONObject directionsJsonObject = null;

    private Button leftTag = null;
    private Button rightTag = null;
    private boolean isSliderOpen = false;
    private boolean isListClick = false;

    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Speed correction from settings; -20 marks it as not loaded, so onLocationChanged reads
     * SPEED_ADJUST on the next fix. onResume and onPause reset it to force a reread.
     */
    private int adjustSpeedval = -20;

    private String routeName = "";

    /**
     * Polylines currently drawn for routes, kept so they can be removed before new ones are drawn.
     */
    private List<Polyline> directionList = null;
    /**
     * Every decoded point that was drawn, used only to build LatLngBounds for fitting the camera
     * to the route.
     */
    private List<LatLng> originalPolyLineList = null;

    /**
     * Centre and radius of the last places search, reused when the places callback requests the
     * next results page.
     */
    private String placesLocation = null, placesRadius = "";
    private double currLati = 0, currLongi = 0;
    private int totalRoutes = 0;
    private boolean isAddsDisplaying = false;

    /**
     * Route colours by route index; routes 0 to 4 have a colour.
     */
    private int[] polyLineColors = {Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY};
    private LatLng startLatlogPos = null, endLatlogPos = null;
    private String startAddress = "", endAddress = "";

    private NavigationDirectionDialog navigationDirectionDialog = null;
    private int travelMode = 0;

    private Button transh_navigation_button = null;
    private ArrayList<PlaceMarkerObject> placeMarkerObject = null;
    /**
     * Set by handleRoadView so the onPause that follows skips the logout request; onPause clears
     * it again.
     */
    private boolean isMapClicked = false;
    /**
     * True once the device is judged off the route; handleRouteDirections does nothing while it is
     * set, until a new route arrives in onTaskComplete or loadMapSelectedRoute clears it.
     */
    private boolean isInWrongDirection = false;

    private RelativeLayout singleRouteLayout = null;
    private TextView tvSingleRoute = null, tvSingleDistance = null, tvSingleDuration = null;

    /**
     * Source and destination markers of the route; the destination position is the target used by
     * updateActionPanelContent.
     */
    private Marker loadSelectedSrcMarker = null, loadSelectedDesMarker = null;

    /**
     * Newest fix, stored on every onLocationChanged before any guard; used for rerouting and for
     * redrawing after the map is cleared.
     */
    private Location currentLocation = null;

    /**
     * Index in routeDirectionsList of the step last shown or announced; -1 before any step.
     */
    private int currentActionIndex = -1;

    private WrongDirectionAlertDialog wrongDirectionAlertDialog = null;

    private ImageView layout_next_img = null;

    /**
     * Uptime in ms when the step timer started; 0 means it is not running, so
     * handleRouteDirections starts it on its next pass.
     */
    private long startTime = 0;
    private Handler customTimeHandler = new Handler();

    private GetPolyLinePointsTask polyPointsCalculation = null;

    /**
     * One action point per entry of routeDirectionsList, filled on a background thread by
     * UpdateActionPointAsyncTask; a bean gets alreadyTrigger set when its step is announced.
     */
    private ArrayList<ActionPointBean> actionPointArrayList = null;

    /**
     * Guard so only one GetPolyLinePointsTask pass runs at a time; every exit of
     * handleRouteDirections before the task, and every exit of updateActionPanel, clears it.
     */
    private boolean isCalculatingDirections = false;

    /**
     * Time of the last off-route database check; GetPolyLinePointsTask repeats that check only
     * after 5000 ms.
     */
    private long lastExecutedTime = 0;

    /**
     * Time of the last alert and route pass; onLocationChanged starts these at most every 2000 ms.
     */
    private long lastLocationUpdateTime = 0;

    /**
     * Arrow marker showing the device; set to null when the map is cleared so the next update
     * creates it again.
     */
    private Marker mPositionMarker = null;
    private AudioManager audioManager = null;
    /**
     * Whether other music was playing before this screen spoke; decides whether selectTypeAndPlay
     * pauses music and resumeDeviceSounds restarts it.
     */
    private boolean isAudioPlaying = false;
    /**
     * False until the first fix after creation; the first fix positions the camera once, later
     * fixes follow the heading.
     */
    private boolean initialMapSetup = false;
    /**
     * Set by mSCOHeadsetAudioState; the audio thread waits for it before playing when the headset
     * channel is chosen.
     */
    private volatile boolean isSCOConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;

    //Band Integration
    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private WriteCommandToBLE mWriteCommand;

    //Band Integration Messages
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;

    /**
     * Set once route choices have been drawn; handleRoadView sends the showAddDirections extra
     * only when it is true.
     */
    private boolean showAddDirections = false;
    /**
     * Set after the first selected-route load and by onRestoreInstanceState;
     * showWrongDirectionDialog clears it.
     */
    private boolean isFirstTime = false;
    private boolean fromRoadViewtoMap = false;
    /**
     * Edge flag for track-control speeding, so speedingSound plays only when speed first goes over
     * TRACK_SPEED.
     */
    private boolean isTrackSpeed = false;


    /**
     * Receives the map from getMapAsync. addStaticDataMarkers clears the map and redraws static
     * markers and the route; with mMap now set, setUpMapIfNeeded only re-checks the location
     * permissions, because its map setup block runs only while mMap is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setBuildingsEnabled(false);

        if (mMap != null) {
            addStaticDataMarkers();
        }
        setUpMapIfNeeded();
    }

    //band integration
    @Override
    public void OnResult(boolean result, int status) {
        // Band connection callback registered in connectBand: status 19 is passed on as
        // DISCONNECT_MSG (18) and status 20 as CONNECTED_MSG (19) to the shared Singleton handler;
        // other statuses are only logged.
        Log.i(TAG, "result=" + result + ",status=" + status);

        if (status == 19) {
            Log.d(TAG, "status :: " + status + " DISCONNECT_MSG");
            Log.d(TAG, " connectBand MAP status :: " + status + " DISCONNECT_MSG");
            Singleton.getInstance().mHandler.sendEmptyMessage(DISCONNECT_MSG);

        } else if (status == 20) {
            Log.d(TAG, "status :: " + status + " CONNECTED_MSG");
            Log.d(TAG, " connectBand MAP status :: " + status + " CONNECTED_STATUS");
            Singleton.getInstance().mHandler.sendEmptyMessage(CONNECTED_MSG);
        }
    }

    /**
     * Reconnects the band remembered in PREF_REGISTRATION when device_connected is set: takes the
     * shared BLE objects from Singleton, registers this screen for OnResult and connects to the
     * stored device_address. Every failure is caught and only printed.
     */
    public void connectBand() {
        try {
            if (preferences.getBoolean("device_connected", false)) {
                mBLEServiceOperate = Singleton.getInstance().mBLEServiceOperate;
                preferences = getApplicationContext()
                        .getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);

                mBluetoothLeService = Singleton.getInstance().mBluetoothLeService;
                try {
                    mBluetoothLeService.setICallback(this);
                } catch (Exception e) {
                    e.getMessage();
                }

                mWriteCommand = Singleton.getInstance().mWriteCommand;
                String address = preferences.getString(
                        "device_address", "");
                mBLEServiceOperate.connect(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binding for ScoutCountService. It shares mService with liveConnection, so after both connect
     * mService points at the one that connected last.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Connected to the scout count service; register our messenger
            // so it can send updates back.
            mService = new Messenger(service);

            try {
                // The services define these message codes; they match the cases in
                // IncomingHandler. replyTo is what lets the service send messages back.
                Message msg = Message.obtain(null, ScoutCountService.UPDATE_SCOUT_COUNT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // The service has crashed before we could do anything with it;
                // there is no need to do anything here.
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // The connection with the service was unexpectedly lost.
            mService = null;
        }
    };

    /**
     * Binding for GetLiveDataServie; on connect it registers mMessenger so live data arrives in
     * IncomingHandler under UPDATE_LIVE_DATA.
     */
    private ServiceConnection liveConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Connected to the live data service; register our messenger
            // so it can send updates back.
            mService = new Messenger(service);

            try {
                Message msg = Message.obtain(null, GetLiveDataServie.UPDATE_LIVE_DATA);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // The service has crashed before we could do anything with it;
                // there is no need to do anything here.
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // The connection with the service was unexpectedly lost.
            mService = null;
        }
    };

    // Messages from the services: 1 = scout count, 2 = live data
    class IncomingHandler extends Handler {
        /**
         * Runs on the main thread for replies from both services: a scout count update writes
         * msg.arg1 into the counter view, and a live data update passes msg.obj as JSON text to
         * addLiveDataMarkers.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ScoutCountService.UPDATE_SCOUT_COUNT:

                    // When the view was not found in onCreate, which uses R.id.map_scount_count,
                    // this looks up R.id.scountCount instead.
                    if (map_scount_count != null) {
                        map_scount_count.setText("" + msg.arg1);
                    } else {
                        map_scount_count = (TextView) findViewById(R.id.scountCount);
                        map_scount_count.setText("" + msg.arg1);
                    }
                    break;
                case GetLiveDataServie.UPDATE_LIVE_DATA:

                    // Only an exact count of 3 gives false; a fourth timeout makes the count 4 and
                    // the next message sets true again.
                    if (helicopterReportCount == 3) {
                        isLiveUpdated = false;
                    } else {
                        isLiveUpdated = true;
                    }
                    addLiveDataMarkers(msg.obj.toString());

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Binds both services with BIND_AUTO_CREATE, logging any exception. Called on resume through
     * handleScountCountService and after the settings screen returns in online mode.
     */
    void doBindService() {
        try {
            Intent scout = new Intent(this, ScoutCountService.class);
            scout.setPackage("com.android.vending");
            bindService(scout, mConnection, Context.BIND_AUTO_CREATE);
            Intent live = new Intent(this, GetLiveDataServie.class);
            live.setPackage("com.android.vending");
            bindService(live, liveConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "alex" + e.getMessage());
        }
    }

    /**
     * Starts both services so they keep running without a binding, then binds them. onPause stops
     * only ScoutCountService; GetLiveDataServie is only unbound.
     */
    private void handleScountCountService() {
        this.startService(new Intent(MapViewActivity.this, ScoutCountService.class));
        this.startService(new Intent(MapViewActivity.this, GetLiveDataServie.class));
        doBindService();
    }

    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            // Elapsed time since the current step timer started; updateDistanceTime resets
            // startTime whenever a new step is shown.
            long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            // This re-posts itself every second for as long as it is scheduled; once 240000 ms
            // (4 minutes) have passed since startTime, each pass updates the action panel.
            customTimeHandler.postDelayed(this, 1000);

            // Example: startTime 100000 and uptime 340000 give 240000, so updateActionPanelContent
            // runs; it sets startTime to 0 and removes the pending repost, so the check fires once
            // per started timer.
            if (timeInMilliseconds >= 240000) {
                updateActionPanelContent();
            }
        }
    };

    // Plays queued announcements: "1==<raw resource id>" as media, anything else as speech
    private Runnable m_background = new Runnable() {
        // Runs for the life of the audio thread. Each pass prepares Bluetooth SCO if items wait,
        // then takes and plays one item when nothing is playing; the loop blocks only inside
        // take(), so while audio plays or SCO is awaited it keeps cycling through these checks.
        public void run() {
            try {

                while (true) {
                    try {

                        if (m_queue.size() > 0) {

                            // Check whether bluetooth device need SCO or not
                            if (mBluetoothAdapter == null) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && audioManager != null) {
                                // An active A2DP link leaves the audio route unchanged; SCO is
                                // started only for the headset channel (audio_mode 2) with a
                                // headset marked connected.
                                if (audioManager.isBluetoothA2dpOn()) {

                                } else {
                                    SharedPreferences audioPreferences = getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
                                    int audioMode = audioPreferences.getInt("audio_mode", 1);
                                    boolean isBtConnected = audioPreferences.getBoolean("is_bluetooth_connected", false);

                                    if (audioMode == 2 && isBtConnected) {

                                        if (!audioManager.isBluetoothScoOn()) {
                                            // Switches to communication mode with SCO on;
                                            // mSCOHeadsetAudioState later reports when the SCO
                                            // link is up.
                                            audioManager.setMode(AudioManager.MODE_NORMAL);
                                            audioManager.setBluetoothScoOn(true);
                                            audioManager.startBluetoothSco();
                                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                                        }

                                    }

                                }
                            }

                        }

                        // Only one item plays at a time; the completion callbacks clear
                        // isPlayingAudio through resumeDeviceSounds.
                        if (!isPlayingAudio) {

                            boolean isDelay = false;

                            if (mBluetoothAdapter == null) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }

                            // Without a Bluetooth adapter the headset checks are skipped.
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                if (audioManager != null) {
                                    if (audioManager.isBluetoothA2dpOn()) {

                                    } else {
                                        SharedPreferences audioPreferences = getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
                                        boolean isDeviceConnected = audioPreferences.getBoolean("is_bluetooth_connected", false);
                                        int audioMode = audioPreferences.getInt("audio_mode", 1);

                                        if (audioMode == 2 && isDeviceConnected) {
                                            if (!isSCOConnected) {

                                                // The item stays queued until the SCO receiver
                                                // reports connected, so speech for the headset is
                                                // not played before the link exists.
                                                isDelay = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (!isDelay) {
                                // Blocks while the queue is empty; an interrupt here ends the
                                // thread through the InterruptedException handler.
                                String announceStr = m_queue.take();
                                if (announceStr == null) {
                                    break;
                                }

                                // Example: "2==Turn left" splits into ["2", "Turn left"]; only the
                                // text between the first and second "==" is used.
                                String[] splitArray = announceStr.split("==");

                                if (splitArray != null) {
                                    try {
                                        // Prefix 1: the second part is parsed as a raw resource id
                                        // and played by a new MediaPlayer; its completion listener
                                        // stops and releases it, then resumeDeviceSounds clears
                                        // isPlayingAudio.
                                        if (Integer.parseInt(splitArray[0]) == 1) {
                                            isPlayingAudio = true;
                                            mediaPlayer = null;
                                            mediaPlayer = MediaPlayer.create(MapViewActivity.this.getApplicationContext(), Integer.parseInt(splitArray[1]));
                                            mediaPlayer.start();
                                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    try {
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.stop();
                                                            mediaPlayer.release();
                                                        }

                                                    } catch (Exception e) {

                                                    }
                                                    resumeDeviceSounds();
                                                }
                                            });
                                        } else {
                                            // Any other prefix is spoken with QUEUE_ADD; the
                                            // utterance id makes onUtteranceCompleted fire when
                                            // speech ends, which clears isPlayingAudio through
                                            // resumeDeviceSounds.
                                            isPlayingAudio = true;
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, splitArray[1]);
                                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "test");

                                            tts.speak(splitArray[1], TextToSpeech.QUEUE_ADD, map);
                                            tts.setOnUtteranceCompletedListener(MapViewActivity.this);

                                        }

                                    } catch (Exception e) {
                                        // A bad prefix, unknown resource or missing TTS clears
                                        // isPlayingAudio so the next item can still play; the
                                        // failed item is dropped.
                                        isPlayingAudio = false;
                                        Log.e(TAG, "Exception occured.." + e.getMessage());
                                    }
                                }

                            }

                        }

                    } catch (InterruptedException exception) {
                        // An interrupt ends the thread; postData starts a new one when it next
                        // finds this one dead.
                        Log.w(TAG, "InteruptedException :: " + exception);
                        exception.printStackTrace();
                        isPlayingAudio = false;
                        break;

                    } catch (Exception e) {
                        // Any other error is logged and the loop continues with the next item.
                        Log.w(TAG, "Exception" + e);
                        isPlayingAudio = false;

                        e.printStackTrace();
                    }
                }

            } finally {
                Log.w(TAG, "Audio thread STOPPED");
            }

        }
    };

    /**
     * Passed to StaticDataAsync with every alert pass; helicopter handling and live data messages
     * switch it.
     */
    private boolean isLiveUpdated = false;

    // Tracks the Bluetooth SCO audio connection state
    private BroadcastReceiver mSCOHeadsetAudioState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state defaults to -1 when the extra is missing; states other than connected and
            // disconnected, such as connecting, leave isSCOConnected unchanged.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                isSCOConnected = true;

                displayToast("BT SCO Music is now enabled. Play song in Media Player");
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                displayToast("BT SCO Music is now disabled");
                isSCOConnected = false;

            }
        }
    };

    /**
     * Builds the screen: views and preferences, the async map request, intent extras, ads, speed
     * unit, map layout offset, GPS prompt, audio queue thread, TTS and the SCO receiver. Location
     * updates start later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_view);

        map_speed = (TextView) findViewById(R.id.map_speed);
        map_speed_textView = (TextView) findViewById(R.id.map_speed_notation_id);
        map_scount_count = (TextView) findViewById(R.id.map_scount_count);
        north_location_button = (Button) findViewById(R.id.north_location_button);
        gpsTracker = new GPSTracker(this);
        mainActivity = this;
        preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        placeMarkerObject = new ArrayList<PlaceMarkerObject>();

        Navigationpref = getApplicationContext().getSharedPreferences("navigation_pref", 0);
        try {
            // onMapReady is called later with the map; until then mMap stays null.
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            fragment.getMapAsync(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("isAddsDisplaying")) {
                    isAddsDisplaying = extras.getBoolean("isAddsDisplaying");
                }
                if (extras.containsKey("address")) {
                    address = extras.getString("address");
                }

                if (address == null) {
                    address = "";
                }
            } catch (Exception ex) {
            }
        }

        // isAddsDisplaying also travels on to LayersActivity in handleNavigarionMenu.
        if (isAddsDisplaying) {
            loadAdds();
        } else {
            closeAdds();
        }

        SharedPreferences p = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);

        // Any stored speed_type other than the miles text shows km/hr, matching the conversion
        // chosen in onLocationChanged.
        String speedType = p.getString("speed_type", "");
        if (speedType.equalsIgnoreCase(getString(R.string.miles_hour))) {
            map_speed_textView.setText("mi/hr");
        } else {
            map_speed_textView.setText("km/hr");
        }

        if (extras != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so missing lat/lon extras start
            // latlong at (0,0).
            double d_lat = extras.getDouble("lat");
            double d_lon = extras.getDouble("lon");
            latlong = new LatLng(d_lat, d_lon);
        }

        transh_navigation_button = (Button) findViewById(R.id.transh_navigation_button);
        transh_navigation_button.setVisibility(View.GONE);
        int screenHeight;
        Point size = new Point();
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenHeight = d.getHeight(); //deprecated
        }

        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWinMgr.getDefaultDisplay().getRotation();

        // Offset is half the screen height, 50 px less in landscape. Example: a 1920 px tall
        // portrait screen gives 960, a 1080 px landscape one gives 490.
        int offset = screenHeight / 2;

        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
            offset = (screenHeight / 2) - 50;
        }

        RelativeLayout parent = (RelativeLayout) findViewById(R.id.mapLayout);

        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The negative bottom margin makes the map layout taller than the screen by offset, which
        // moves the map centre down. Example: a 1920 px screen with offset 960 gives a 2880 px
        // layout whose centre is at 1440 px, three quarters down, if the layout starts at the top.
        vp.setMargins(0, 0, 0, -offset);

        parent.setLayoutParams(vp);
        // Shows the location settings prompt when the GPS provider is off.
        improveLocationAccuracy();

        // The queue must exist before the thread starts, since the thread reads m_queue on every
        // pass.
        m_queue = new LinkedBlockingQueue<String>();
        // m_background is the audio queue player; it waits on m_queue.
        m_audioThread = new Thread(m_background);
        m_audioThread.start();

        try {
            // onInit sets the speech language from language_selected_index once the engine is
            // ready.
            tts = new TextToSpeech(this, this);
        } catch (Exception es) {
            es.printStackTrace();
        }

        // Registers the SCO receiver; onDestroy unregisters it.
        initializeBluetoothControls();
    }

    private void initializeBluetoothControls() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        // mSCOHeadsetAudioState receives the SCO audio state changes.
        registerReceiver(mSCOHeadsetAudioState, filter);
    }

    /**
     * Only logs the message at error level; no toast is shown.
     */
    private void displayToast(String message) {
        Log.e("MapViewActivity", "Audio state.." + message);
    }

    /**
     * Checks only the GPS provider; if it is off, or the check throws and gps_enabled stays false,
     * the dialog from createDialog is shown.
     */
    private void improveLocationAccuracy() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled) {
            try {
                createDialog().show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The positive button opens the system location settings; the negative button only closes the
     * dialog.
     */
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.location_settings_title).setMessage(R.string.location_instructions).setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        }).setNegativeButton(R.string.location_skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    /**
     * loadMapSelectedRoute passes distance, duration, start address and end address into these
     * four parameters, in that order, together with the current travelMode. The dialog is
     * dismissed after 3 seconds.
     */
    private void openDirectionDialogPopup(final String fromLongitude, final String toLongitude, final String fromLatitude, final String toLatitude) {
        try {
            navigationDirectionDialog = new NavigationDirectionDialog(this, fromLongitude, toLongitude, fromLatitude, toLatitude, travelMode, mainActivity);
            navigationDirectionDialog.show();
        } catch (Exception ex) {

        }

        // Closes the direction dialog automatically after three seconds
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (navigationDirectionDialog != null) {
                        navigationDirectionDialog.dismiss();
                    }
                } catch (Exception ss) {
                }
            }
        }, 3 * 1000);

    }

    // Parses routeDirections and plots the routes on the map.
    private void addDirectionsonMap() {
        // Shows all routes of routeDirections for choosing: fills the choice header with one
        // clickable column per route, saves names and descriptions to navigation_pref, adds source
        // and destination markers and draws route 0 highlighted. showAddDirections tells the road
        // view that choices were shown.
        showAddDirections = true;

        // No route text: hide the panels and record zero routes in navigation_pref.
        if (routeDirections == null) {
            directionsView.setVisibility(View.GONE);
            singleRouteLayout.setVisibility(View.GONE);
            SharedPreferences nPrefs = getSharedPreferences("navigation_pref", 0);
            SharedPreferences.Editor editor = nPrefs.edit();
            editor.putInt("routes_length", 0);
            editor.commit();
            return;
        }

        if (routeDirections.equalsIgnoreCase("")) {
            directionsView.setVisibility(View.GONE);
            singleRouteLayout.setVisibility(View.GONE);
            SharedPreferences nPrefs = getSharedPreferences("navigation_pref", 0);
            SharedPreferences.Editor editor = nPrefs.edit();
            editor.putInt("routes_length", 0);
            editor.commit();
            return;
        }

        // Old markers are removed before the map check; loadSelectedSrcMarker keeps its removed
        // reference until replaced.
        if (loadSelectedSrcMarker != null) {
            loadSelectedSrcMarker.remove();
        }

        if (loadSelectedDesMarker != null) {
            loadSelectedDesMarker.remove();
            loadSelectedDesMarker = null;
        }

        transh_navigation_button.setVisibility(View.GONE);

        if (mMap == null) {
            return;
        }
        getSettingsFromLayersActivity();
        // Gestures stay off while choosing; loadSelectedRoute and addPolylineOnMapClear turn them
        // on again.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        showLoading(getString(R.string.navigation_loading_msg));

        try {
            slidingAboveText.setVisibility(View.GONE);
            slidingDrawer.setVisibility(View.VISIBLE);
            slidingListView.setVisibility(View.VISIBLE);
            transparent_layout.setVisibility(View.GONE);
            // Tapping a step jumps to it and speaks it; the list itself is hidden again right
            // after this setup.
            slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    counter = position;
                    isListClick = true;
                    performNavigation(counter, true);

                }

            });

            slidingDrawer.setVisibility(View.GONE);
        } catch (Exception ex) {

        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int display_width = metrics.widthPixels;

        try {
            directionsJsonObject = new JSONObject(routeDirections);

            String status = directionsJsonObject.getString("status");
            // Any status other than ok ends here with a "No result" toast and the panels hidden.
            if (status.equalsIgnoreCase("ok")) {

            } else {
                String errorMessage = "No result";

                Toast.makeText(MapViewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                directionsView.setVisibility(View.GONE);
                singleRouteLayout.setVisibility(View.GONE);
                closeLoading();

                return;
            }

            status = directionsJsonObject.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                directionsView.setVisibility(View.GONE);
                singleRouteLayout.setVisibility(View.GONE);

                leftSideButtons.setVisibility(View.GONE);
                rightSideButtons.setVisibility(View.GONE);
                bottomHandleButtons.setVisibility(View.GONE);
            }

            if (directionsJsonObject.getJSONArray("routes").length() != 0) {
                multipleRoutesheader.setVisibility(View.VISIBLE);
                directionsView.setVisibility(View.GONE);
            }
            int length = directionsJsonObject.getJSONArray("routes").length();
            totalRoutes = length;

            // Each route column gets an equal share of the screen width, e.g. 1080 px and 3 routes
            // give 360 px. With zero routes the division throws and the outer catch skips the
            // rest.
            int singleWidth = display_width / length;

            multipleRoutesheader.removeAllViews();

            startLatlogPos = null;
            endLatlogPos = null;
            startAddress = "";
            endAddress = "";

            // routes_length and the route_name_i and route_desc_i pairs are written together and
            // committed after the loop.
            SharedPreferences nPrefs = getSharedPreferences("navigation_pref", 0);
            SharedPreferences.Editor editor = nPrefs.edit();
            editor.putInt("routes_length", length);

            for (int i = 0; i < length; i++) {
                final String summaryValueString = directionsJsonObject.getJSONArray("routes").getJSONObject(i).getString("summary");
                String distanceString = "";
                String durationString = "";
                JSONArray jsonarray = directionsJsonObject.getJSONArray("routes").getJSONObject(i).getJSONArray("legs");

                int size = jsonarray.length();

                // Columns show the first leg's distance and duration texts; a route without legs
                // shows empty text.
                if (size != 0) {
                    distanceString = jsonarray.getJSONObject(0).getJSONObject("distance").getString("text");
                    durationString = jsonarray.getJSONObject(0).getJSONObject("duration").getString("text");
                }

                String routeLabel = summaryValueString;

                // A blank summary gets a numbered label, e.g. the third route becomes the transit
                // label followed by 3.
                if (summaryValueString.equalsIgnoreCase("") || summaryValueString == null) {
                    routeLabel = getString(R.string.route_name_transit) + " " + (i + 1);
                }

                editor.putString("route_name_" + i, routeLabel);
                editor.putString("route_desc_" + i, distanceString + " - " + durationString);

                // Start and end positions and addresses are overwritten for each leg of each
                // route, so the markers end up at the last leg of the last route.
                for (int j = 0; j < jsonarray.length(); j++) {
                    String start_address = jsonarray.getJSONObject(j).getString("start_address");
                    String end_address = jsonarray.getJSONObject(j).getString("end_address");

                    startAddress = start_address;
                    endAddress = end_address;

                    double startLat = Double.parseDouble(jsonarray.getJSONObject(j).getJSONObject("start_location").getString("lat"));
                    double startLng = Double.parseDouble(jsonarray.getJSONObject(j).getJSONObject("start_location").getString("lng"));
                    startLatlogPos = new LatLng(startLat, startLng);

                    double endLat = Double.parseDouble(jsonarray.getJSONObject(j).getJSONObject("end_location").getString("lat"));
                    double endLng = Double.parseDouble(jsonarray.getJSONObject(j).getJSONObject("end_location").getString("lng"));
                    endLatlogPos = new LatLng(endLat, endLng);
                }

                LinearLayout subLayout = new LinearLayout(this);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(singleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);


                subLayout.setLayoutParams(subLayoutParams);
                subLayout.setTag(i);

                if (i == 0) {
                    subLayout.setBackgroundResource(R.drawable.multiple_routes_selector_selected);
                } else {
                    subLayout.setBackgroundResource(R.drawable.multiple_routes_selector);
                }

                // A click unmarks all columns, marks this one, stores its tag as
                // selectedRouteIndex and redraws with that route highlighted.
                subLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading(getString(R.string.navigation_loading_msg));
                        resetMultipleDirectionHeader();
                        v.setBackgroundResource(R.drawable.multiple_routes_selector_selected);
                        selectedRouteIndex = (Integer) v.getTag();
                        drawPolylineDirectionsOnMap((Integer) v.getTag());

                        closeLoading();

                    }
                });

                LinearLayout firstColumn = new LinearLayout(this);
                firstColumn.setOrientation(LinearLayout.VERTICAL);
                // The column is 5 px narrower than its slot, leaving room for the 5 px separator
                // added below.
                LinearLayout.LayoutParams firstColumnParams = new LinearLayout.LayoutParams(singleWidth - 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                firstColumn.setWeightSum(6);
                firstColumn.setLayoutParams(firstColumnParams);

                LinearLayout child1 = new LinearLayout(this);
                child1.setBackgroundColor(Color.parseColor("#604d4d4d"));
                child1.setOrientation(LinearLayout.VERTICAL);
                child1.setLayoutParams(firstColumnParams);

                TextView textNameView = new TextView(this);
                textNameView.setText(routeLabel);
                textNameView.setPadding(5, 1, 0, 1);
                textNameView.setMaxLines(1);
                textNameView.setTextColor(Color.parseColor("#FFFFFF"));

                LinearLayout child2 = new LinearLayout(this);
                child2.setOrientation(LinearLayout.VERTICAL);
                child2.setLayoutParams(firstColumnParams);

                TextView textDistanceView = new TextView(this);
                textDistanceView.setText(distanceString);
                textDistanceView.setTextColor(Color.parseColor("#FFFFFF"));
                textDistanceView.setPadding(3, 0, 0, 0);
                textDistanceView.setMaxLines(1);

                TextView textDurationView = new TextView(this);
                textDurationView.setText(durationString);
                textDurationView.setTextColor(Color.parseColor("#FFFFFF"));
                textDurationView.setPadding(3, 0, 0, 1);
                textDurationView.setMaxLines(1);

                child1.addView(textNameView);
                child2.addView(textDistanceView);
                child2.addView(textDurationView);

                firstColumn.addView(child1);
                firstColumn.addView(child2);

                View separator = new View(this);

                LinearLayout.LayoutParams sepearatorParams = new LinearLayout.LayoutParams(5, 100);
                separator.setBackgroundColor(Color.parseColor("#383838"));
                separator.setLayoutParams(sepearatorParams);

                subLayout.addView(firstColumn);
                subLayout.addView(separator);

                multipleRoutesheader.addView(subLayout);
            }

            editor.commit();

            try {
                loadSelectedSrcMarker = mMap.addMarker(new MarkerOptions().position(startLatlogPos).title("Source").snippet(startAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            try {
                loadSelectedDesMarker = mMap.addMarker(new MarkerOptions().position(endLatlogPos).title("Destination").snippet(endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
            } catch (Exception eeee) {
                eeee.printStackTrace();
            }


            // Route 0 starts highlighted, matching the selected background given to column 0.
            drawPolylineDirectionsOnMap(0);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Closes the loading dialog on every path that reaches the end, including after a JSON
        // error.
        closeLoading();
    }

    /**
     * Removes the current route polylines, draws every other route 5 px wide from all its legs and
     * the chosen route 10 px wide from its first leg, then fits the camera to all drawn points.
     * Errors are printed and leave whatever was drawn so far.
     */
    private void drawPolylineDirectionsOnMap(int index) {
        if (directionList != null) {
            for (int i = 0; i < directionList.size(); i++) {
                directionList.get(i).remove();
            }
            directionList.clear();
        }
        directionList = new ArrayList<Polyline>();
        // Reset here so the camera bounds cover only what this call draws.
        originalPolyLineList = new ArrayList<LatLng>();
        try {
            //draw not selected polylines
            for (int i = 0; i < totalRoutes; i++) {
                if (i == index) {
                    continue;
                }

                JSONArray jsonarray = directionsJsonObject.getJSONArray("routes").getJSONObject(i).getJSONArray("legs");
                PolylineOptions polyOptions = new PolylineOptions();
                polyOptions.width(5);
                polyOptions.color(polyLineColors[i]);

                if (directionsJsonObject == null) {
                    return;
                }

                for (int z = 0; z < jsonarray.length(); z++) {
                    JSONArray jleg = jsonarray.getJSONObject(z).getJSONArray("steps");
                    for (int j = 0; j < jleg.length(); j++) {
                        String path = jleg.getJSONObject(j).getJSONObject("polyline").getString("points");
                        List<LatLng> list = decodePolyForMap(path);
                        for (int l = 0; l < list.size(); l++) {
                            polyOptions.add(list.get(l));
                            originalPolyLineList.add(list.get(l));
                        }
                    }
                }

                Polyline line = mMap.addPolyline(polyOptions);

                directionList.add(line);
            }


            //get selected polyline
            JSONArray jleg = directionsJsonObject.getJSONArray("routes").getJSONObject(index).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
            PolylineOptions selectedPolyOptions = new PolylineOptions();
            selectedPolyOptions.width(10);
            selectedPolyOptions.color(polyLineColors[index]);
            for (int j = 0; j < jleg.length(); j++) {
                String path = jleg.getJSONObject(j).getJSONObject("polyline").getString("points");
                List<LatLng> list = decodePolyForMap(path);
                for (int l = 0; l < list.size(); l++) {
                    selectedPolyOptions.add(list.get(l));
                    originalPolyLineList.add(list.get(l));

                }
            }

            Polyline line = mMap.addPolyline(selectedPolyOptions);
            directionList.add(line);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int latBounds = metrics.heightPixels;

            // Bounds use the full width but the screen height minus 500 px, e.g. 1920 gives 1420.
            int height = latBounds - 500;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int z = 0; z < originalPolyLineList.size(); z++) {
                builder.include(originalPolyLineList.get(z));
            }

            LatLngBounds bounds = builder.build();

            try {
                // The 10 px padding keeps the route off the edges; an IllegalStateException from
                // the camera update is only printed.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 10);
                mMap.animateCamera(cu);
            } catch (java.lang.IllegalStateException ss) {
                ss.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives every route column the unselected background; the click handler then marks the chosen
     * one.
     */
    private void resetMultipleDirectionHeader() {
        if (multipleRoutesheader == null) {
            return;
        }
        for (int i = 0; i < multipleRoutesheader.getChildCount(); i++) {
            View v = multipleRoutesheader.getChildAt(i);
            v.setBackgroundResource(R.drawable.multiple_routes_selector);
        }
    }

	/**
	 * Decodes the encoded polyline format into map points. Each value is read in 5-bit groups from
	 * characters offset by 63, where 0x20 says another group follows; the low bit gives the sign,
	 * the rest the magnitude, and each value is a delta added to the previous point. Example: "A?"
	 * gives b = 2, so lat becomes 1 and lng 0, i.e. (0.00001, 0).
	 */
	private List<LatLng> decodePolyForMap(final String encoded) {
		final List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Bits 0-4 of each group carry data and bit 5 marks a following group for the same
				// value. A string cut in the middle of a value makes charAt throw
				// StringIndexOutOfBoundsException.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat;
			// Odd results are negative: 1 gives ~0 = -1 and 2 gives 1, so '@' decodes to -0.00001
			// degrees and 'A' to +0.00001.
			if ((result & 1) != 0) {
				dlat = ~(result >> 1);
			} else {
				dlat = (result >> 1);
			}
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng;
			if ((result & 1) != 0) {
				dlng = ~(result >> 1);
			} else {
				dlng = (result >> 1);
			}
			lng += dlng;

			// Accumulated values are in units of 1e-5 degree, e.g. 3850000 becomes 38.5.
			double latitude = (double) lat / 1E5;
			double longitude = (double) lng / 1E5;
			LatLng p = new LatLng(latitude, longitude);
			poly.add(p);
		}

		return poly;
	}

	/**
	 * Same decoding as decodePolyForMap, but with bearing true it also gives each point the
	 * bearing from the previous point and densifies long segments, so action points can later
	 * borrow a nearby bearing. With bearing false the points carry no computed bearing.
	 */
	private List<PolyDecodeBearingValues> decodePoly(final String encoded,
			boolean bearing) {
		final List<PolyDecodeBearingValues> poly = new ArrayList<PolyDecodeBearingValues>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat;
			if ((result & 1) != 0) {
				dlat = ~(result >> 1);
			} else {
				dlat = (result >> 1);
			}
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng;
			if ((result & 1) != 0) {
				dlng = ~(result >> 1);
			} else {
				dlng = (result >> 1);
			}
			lng += dlng;

			double latitude = (double) lat / 1E5;
			double longitude = (double) lng / 1E5;

			PolyDecodeBearingValues p = new PolyDecodeBearingValues();

			p.setLatitude(latitude);
			p.setLongitude(longitude);

			if (bearing) {
				if (poly.size() != 0) {

					double latitudeStart = poly.get(poly.size() - 1)
							.getLatitude();
					double longitudeStart = poly.get(poly.size() - 1)
							.getLongitude();

					double brng;

					Location point1 = new Location("Starting point");
					point1.setLatitude(latitudeStart);
					point1.setLongitude(longitudeStart);

					Location point2 = new Location("End point");
					point2.setLatitude(latitude);
					point2.setLongitude(longitude);

					// bearingTo gives -180 to 180; negatives are shifted into 0 to 360, e.g. -90
					// becomes 270.
					brng = point1.bearingTo(point2);

					if (brng < 0) {
						brng = 360 + brng;
					}

					p.setBearing((int) brng);

				}

				poly.add(p);

				// Segments over 100 m get dist / 100 extra points, each one findNextLatlong step
				// onward from the previous one along the running bearing, inserted before the
				// segment's end point. Example: a 250 m segment gets 2 points, placed at prevIndex
				// + 1 and prevIndex + 2.
				if (poly.size() > 1) {

					// index of the segment's start point; extra points are inserted after it
					int prevIndex = poly.size() - 2;

					// check distance between points
					int dist = (int) Utils.distFrom(
									poly.get(prevIndex).getLatitude(),
									poly.get(prevIndex).getLongitude(),
									poly.get((poly.size() - 1)).getLatitude(),
									poly.get((poly.size() - 1)).getLongitude());

					Location point1 = new Location("start point");
					point1.setLatitude(poly.get(prevIndex).getLatitude());
					point1.setLongitude(poly.get(prevIndex)
							.getLongitude());

					// Bearing to be added: the segment's own, held by its end point
					int bearToAdd = poly.get(poly.size() - 1).getBearing();

					if (dist > 100) {
						int numOfAdds = dist / 100;

						// add aditional points
						for (int i = 0; i < numOfAdds; i++) {

							LatLng nextPoint = Utils
									.findNextLatlong(point1.getLatitude(),
											point1.getLongitude(), bearToAdd);

							Location point2 = new Location("Next point");
							point2.setLatitude(nextPoint.latitude);
							point2.setLongitude(nextPoint.longitude);

							double nextBrng = point1.bearingTo(point2);

							if (nextBrng < 0) {
								nextBrng = 360 + nextBrng;
							}

							Double nextBearing = nextBrng;

							// A computed bearing of exactly 0 skips the point and leaves point1
							// and bearToAdd unchanged for the next try.
							if (nextBrng != 0) {

								PolyDecodeBearingValues addingObject = new PolyDecodeBearingValues();

								addingObject.setLatitude(nextPoint.latitude);
								addingObject.setLongitude(nextPoint.longitude);

								addingObject.setBearing(nextBearing.intValue());

								// i + 1 + prevIndex keeps inserted points in walking order, each
								// pushing the end point one place later.
								int indexAdd = i + 1 + prevIndex;

								poly.add(indexAdd, addingObject);

								point1 = point2;
								bearToAdd = nextBearing.intValue();

							}
						}
					}
				}

			} else {

				poly.add(p);

			}

		}

		return poly;
	}

	/**
	 * Loads a banner into adView and shows its container.
	 */
	private void loadAdds() {

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		RelativeLayout layoutAdds = (RelativeLayout) findViewById(R.id.addsLayout);

		layoutAdds.setVisibility(View.VISIBLE);

	}

	/**
	 * Destroys any loaded banner and hides the container; adView is null unless loadAdds ran.
	 */
	private void closeAdds() {

		if (adView != null) {
			adView.destroy();
		}

		RelativeLayout layoutAdds = (RelativeLayout) findViewById(R.id.addsLayout);

		layoutAdds.setVisibility(View.GONE);

	}

	/**
	 * Tears down in order: clear the playing flag, stop and shut down TTS, unregister the SCO
	 * receiver, turn SCO off, stop the step timer and media player, then try to close the static
	 * alert. The audio thread itself is not interrupted here.
	 */
	@Override
	protected void onDestroy() {
		isPlayingAudio = false;
		try {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(mSCOHeadsetAudioState);
		} catch (Exception e) {
		}
		removeBluetoothSCO();
		
		try {
			customTimeHandler.removeCallbacks(updateTimerThread);
		} catch (Exception e) {
		}
		stopSound();
		// -1 is not the force-close id 10, so the timed rule applies: the alert closes only if it
		// opened more than 7 seconds ago and either more than 20 seconds ago or the last closed id
		// is not -1.
		closeStaticAlert(-1);
		
		super.onDestroy();
		
	}

	/**
	 * Reads every static record and redraws the map from scratch: clears it, lets
	 * addPolylineOnMapClear restore camera, arrow and route, then adds one marker per record whose
	 * type has a non-zero alert radius. A failure opening the database returns before anything is
	 * cleared.
	 */
	private void addStaticDataMarkers() {

		StaticDBAdapter adapter = null;
		Cursor mCursor = null;

		try {

			adapter = new StaticDBAdapter(this);

			adapter.open();

			mCursor = adapter.getRecords();

		} catch (Exception e) {

			adapter.close();

			mCursor = null;

		}

		if (null == mCursor) {
			return;
		}

		// Live markers vanish with mMap.clear, so their list is emptied first.
		liveMarkerList.clear();

		try {

			if (mMap != null) {
				mMap.clear();
				
				// The cleared arrow must be recreated, which addPolylineOnMapClear and later
				// location updates do while this is null.
				mPositionMarker = null;
				
				addPolylineOnMapClear();
			}

		} catch (Exception e) {
		}

		ArrayList<StaticDataTypeCollection> data = new ArrayList<StaticDataTypeCollection>();

		if (mCursor.moveToFirst()) {
			do {
				StaticDataTypeCollection item = new StaticDataTypeCollection();

				item.setRecord_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.RECORD_ID)));
				item.setDirection(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.DIRECTION)));
				item.setIsActive(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.IS_ACTIVE)));
				item.setLatitude(mCursor.getDouble(mCursor
						.getColumnIndex(StaticDataColumns.LATITUDE)));
				item.setLongitude(mCursor.getDouble(mCursor
						.getColumnIndex(StaticDataColumns.LONGITUDE)));
				item.setReport_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.REPORT_ID)));
				item.setSpeed(mCursor.getFloat(mCursor
						.getColumnIndex(StaticDataColumns.SPEED)));
				item.setType_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.TYPE_ID)));
				item.setDescription(mCursor.getString(mCursor
						.getColumnIndex(StaticDataColumns.DESCRIPTION)));
				data.add(item);

			} while (mCursor.moveToNext());
		}

		mCursor.close();
		adapter.close();

		for (int i = 0; i < data.size(); i++) {
			// The loading dialog closes at the last record, even when that record is then skipped.
			if (i == data.size() - 1) {
				closeLoading();
			}
			
			// Types whose alert radius from settings is zero get no marker.
			if (Utils.getRadiusBasedOnCamera(this, data.get(i).getType_id()) == 0) {
				continue;
			}

			// An unknown type gives an empty object; iconName then stays empty and mapIcon 0.
			JSONObject details = cameraTypeName(data.get(i).getType_id());

			int mapIcon = 0;
			String iconName = "";

			try {
				iconName = details.getString("title");
				details.getInt("icon");
				mapIcon = details.getInt("mapIcon");
			} catch (Exception e) {
			}
			
			try {
				// The same adapter is set again for each record; it splits snippets on "::" into
				// the speed line and the description, matching the snippet built below.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						// Getting view from the layout file
						View v = null;
						try {
							 v = getLayoutInflater().inflate(R.layout.map_info_window, null);
								if (null != marker) {
						            TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
						            TextView tvSnippet = (TextView) v.findViewById(R.id.textViewSnippet);
						            TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
						            tvTitle.setText(marker.getTitle());
						            String[] splits = marker.getSnippet().split("::");
						            tvSnippet.setText(splits[0]);
						            textViewAddress.setText(splits[1]);
								}
						} catch (Exception e) {

						}
		                return v;
					}
				});

				try {
					mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(data.get(i).getLatitude(), data
											.get(i).getLongitude()))
							.title(iconName)
							.snippet(" Speed: " + data.get(i).getSpeed() + " km/h::"+ data.get(i).getDescription())
							.icon(BitmapDescriptorFactory.fromResource(mapIcon)));
					
				} catch (Exception e) {
					Log.e("MapViewActivity", "LATLONGS::" + data.get(i).getReport_id());
					Log.e("MapViewActivity", "LATLONGS::" + data.get(i).getType_id());
				}
			} catch (Exception e1) {
			}

			// Runs once for each record that gets this far, each time removing and redrawing all
			// live markers from the live database.
			addLiveDataMarkers("");
		}

	}

	/**
	 * Decides whether to refresh static data around location: it refetches when radiusChanged is
	 * set, when no center is stored, or when the device is at least half the configured radius
	 * from the stored center. It then stores the new center, requests data online and refreshes
	 * nearby places.
	 */
	private void GetStaticData(Location location) {
		if (isUpdatedData) {
			return;
		}

		SharedPreferences sPref = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", MODE_PRIVATE);
		double sLatitude = Double.parseDouble(sPref.getString(
				"static_latitude", "0"));
		double sLongitude;
		sLongitude = Double.parseDouble(sPref
				.getString("static_longitude", "0"));

		// Get Settings radius
		SettingsDBAdapter sdb = new SettingsDBAdapter(this);
		String settingsRadius = sdb
				.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);

		// The setting holds a number first, e.g. "20 km" gives "20"; an empty first part falls
		// back to 20.
		String[] seperated = settingsRadius.split(" ");
		settingsRadius = seperated[0];
		if (settingsRadius == null || settingsRadius.isEmpty()) {
			settingsRadius = "20"; // Settings || default 20 km.
		}
		int radiusMeters = Integer.parseInt(settingsRadius) * 1000;
		// Example: 20 km gives radiusMeters 20000 and a refetch distance of 10000 m; moving 12 km
		// from the stored center triggers a refresh, 8 km does not.
		int radius = radiusMeters / 2;

		float[] results = new float[3];
		Location.distanceBetween(sLatitude, sLongitude,
				location.getLatitude(), location.getLongitude(), results);

		int distance = Math.round(results[0]);
		// A stored center of 0 in either coordinate, including the "0" default, counts as no
		// center.
		if (radiusChanged || distance >= radius || sLatitude == 0
				|| sLongitude == 0) {
			radiusChanged = false;
			// new lat and long
			SharedPreferences.Editor editor = sPref.edit();
			editor.putString("static_latitude", "" + location.getLatitude());
			editor.putString("static_longitude", "" + location.getLongitude());
			editor.commit();
			
			// Offline mode skips the download, so no flag 6 result arrives to clear isUpdatedData
			// and later calls return at the top.
			boolean isoffline = preferences.getBoolean("offline_mode", false);
			
			if (!isoffline) {
				JSONObject params = new JSONObject();
				try {
					// The server radius is in kilometres, e.g. 20.
					params.put("radius", radiusMeters / 1000);
					if (isDebug) {
						params.put("latitude", debug_latitiude);
						params.put("longitude", debug_lontitude);
					} else {
						params.put("latitude", location.getLatitude());
						params.put("longitude", location.getLongitude());
					}

				} catch (Exception e) {

				}
				// Flag 6 routes the download's completion to onTaskComplete(String, int), which
				// clears isUpdatedData and redraws the markers.
				new StaticDataHTTPAsync(this, this, getString(R.string.base_url), getString(R.string.static_data_url), params.toString(), 6).execute();
			}
			
			// Places are searched with the half radius in metres, e.g. 10000 for a 20 km setting.
			addPlaces(location.getLatitude() + "," + location.getLongitude(),
					"" + radius, "");
			isUpdatedData = true;
		}

	}


	// Update Live Data
	private void addLiveDataMarkers(String params) {
		// Rebuilds the live markers. An empty params reads rows marked IS_TRUTH 1 from the live
		// database; otherwise params is the service JSON whose GetDynamicDataResult array supplies
		// the reports. All old live markers are removed first, so an empty or unreadable payload
		// leaves none.
		ArrayList<StaticDataTypeCollection> data = new ArrayList<StaticDataTypeCollection>();

		boolean isEmpty = false;
		// live data
		if (params.equalsIgnoreCase("")) {

			LiveDBAdapter adapter = null;
			Cursor mCursor;
		
			try {
				adapter = new LiveDBAdapter(this);
		
				adapter.open();
			
				mCursor = adapter.getRecords();
			
			} catch (Exception e) {
				// retry once with a fresh adapter
				try {
					adapter = new LiveDBAdapter(this);
					adapter.open();
					mCursor = adapter.getRecords();
				} catch (Exception e1) {
					mCursor = null;
				}
			} finally {
				try {
					adapter.close();
				} catch (Exception e) {
				}
			}
			
			if (null == mCursor) {
				return;
			}

			if (mCursor.moveToFirst()) {
				do {

					// Only rows with IS_TRUTH 1 become markers.
					int isTruth = mCursor.getInt(mCursor.getColumnIndex(LiveDataColumns.IS_TRUTH));
					
					if (isTruth == 1) {
						StaticDataTypeCollection item = new StaticDataTypeCollection();

						item.setRecord_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.RECORD_ID)));
						item.setDirection(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.DIRECTION)));
						item.setIsActive(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.IS_ACTIVE)));
						item.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LATITUDE)));
						item.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LONGITUDE)));
						item.setReport_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.REPORT_ID)));
						item.setSpeed(mCursor.getFloat(mCursor.getColumnIndex(StaticDataColumns.SPEED)));
						item.setType_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.TYPE_ID)));
						item.setDescription(mCursor.getString(mCursor.getColumnIndex(StaticDataColumns.DESCRIPTION)));
						data.add(item);
					}
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			adapter.close();

		} else {
			try {
				JSONArray dynamicData = new JSONArray();
				try {
					dynamicData = new JSONObject(params)
							.getJSONArray("GetDynamicDataResult");
				} catch (Exception e) {
					isEmpty = true;
				}

				// A missing or empty array marks the data empty and no markers are built.
				if (dynamicData == null || dynamicData.length() == 0) {
					isEmpty = true;
				}
				if (!isEmpty) {
					for (int i = 0; i < dynamicData.length(); i++) {

						ContentValues cv = new ContentValues();
						cv.put(LiveDataColumns.DIRECTION, dynamicData
								.getJSONObject(i).getDouble("Direction"));
						cv.put(LiveDataColumns.IS_ACTIVE, dynamicData
								.getJSONObject(i).getInt("IsActive"));
						cv.put(LiveDataColumns.LATITUDE, dynamicData
								.getJSONObject(i).getDouble("Latitude"));
						cv.put(LiveDataColumns.LONGITUDE, dynamicData
								.getJSONObject(i).getDouble("Longitude"));
						cv.put(LiveDataColumns.REPORT_ID, dynamicData
								.getJSONObject(i).getInt("Report_Id"));
						cv.put(LiveDataColumns.SPEED, dynamicData
								.getJSONObject(i).getDouble("Speed"));
						cv.put(LiveDataColumns.TYPE_ID, dynamicData
								.getJSONObject(i).getInt("TypeId"));
						cv.put(LiveDataColumns.IS_TRUTH, 1);
						cv.put(LiveDataColumns.DESCRIPTION, dynamicData
								.getJSONObject(i).getString("Description"));
						cv.put(LiveDataColumns.DATE_TIME, dynamicData
								.getJSONObject(i).getString("Created_Date"));

						StaticDataTypeCollection item = new StaticDataTypeCollection();

						// Record ids for service reports are just their array positions.
						item.setRecord_id(i);
						item.setDirection((int) Math.round(dynamicData
								.getJSONObject(i).getDouble("Direction")));
						item.setIsActive(1);
						item.setLatitude(dynamicData.getJSONObject(i)
								.getDouble("Latitude"));
						item.setLongitude(dynamicData.getJSONObject(i).getDouble("Longitude"));
						item.setReport_id(dynamicData.getJSONObject(i).getInt("Report_Id"));
						// Speed is rounded to a whole number before storing.
						item.setSpeed((int) Math.round(dynamicData.getJSONObject(i).getDouble("Speed")));
						item.setType_id(dynamicData.getJSONObject(i).getInt("TypeId"));
						item.setDescription(dynamicData.getJSONObject(i).getString("Description"));
						data.add(item);

					}
				}

			} catch (Exception e) {
			}
		}
		if (liveMarkerList != null) {
			
			// Failed removals are ignored, e.g. for entries whose marker never got added.
			for (int i = 0; i < liveMarkerList.size(); i++) {
				try {
					liveMarkerList.get(i).getMarker().remove();
				} catch (Exception e) {
				}
									
			}
			liveMarkerList.clear();
		}

		for (int i = 0; i < data.size(); i++) {

			JSONObject details = cameraTypeName(data.get(i).getType_id());

			int mapIcon = 0;
			String iconName = "";

			try {
				iconName = details.getString("title");
				details.getInt("icon");
				mapIcon = details.getInt("mapIcon");
			} catch (Exception e) {
			}
			
			try {
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						// Getting view from the layout file
			            View v = getLayoutInflater().inflate(R.layout.map_info_window, null);
						try {
							if (null != marker) {
					            TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
					            TextView tvSnippet = (TextView) v.findViewById(R.id.textViewSnippet);
					            TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
					            tvTitle.setText(marker.getTitle());
					            String[] splits = marker.getSnippet().split("::");
					            tvSnippet.setText(splits[0]);
					            textViewAddress.setText(splits[1]);
							}
						} catch (Exception e) {
						}
						
		                return v;
					}
				});
			} catch (Exception e1) {
			}
			
			// If addMarker fails the entry is still stored with a null marker, which the next
			// removal pass skips through its catch.
			Marker mMarker = null;

			try {
				mMarker = mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(data.get(i).getLatitude(), data
										.get(i).getLongitude()))
						.title(iconName)
						.snippet(" Speed: " + data.get(i).getSpeed() + " km/h::"+ data.get(i).getDescription())
						.icon(BitmapDescriptorFactory.fromResource(mapIcon)));
			} catch (Exception e) {

			}

			MarkerDataObject mdo = new MarkerDataObject();
			mdo.setMarker(mMarker);
			mdo.setReportId(data.get(i).getReport_id());

			liveMarkerList.add(mdo);

		}

	}


	/**
	 * Returns the alert icon, map icon and title for the given camera type.
	 * Unknown types give an empty object.
	 */
	private JSONObject cameraTypeName(int type) {
		JSONObject object = new JSONObject();
		try {
			// icon is the alert dialog image and mapIcon the marker image. Live types 40 to 44
			// share titles and alert icons with static types but use separate live marker images,
			// e.g. 7 and 40 both show the mobile radar title.
			switch (type) {
			case 1:
				object.put("icon", R.drawable.stopsign_alert);
				object.put("mapIcon", R.drawable.sign_map);
				object.put("title", getString(R.string.grid_traffic));
				break;
			case 3:
				object.put("icon", R.drawable.alert_mobile);
				object.put("mapIcon", R.drawable.mobile_map);
				object.put("title", getString(R.string.grid_seat_belt_pt));
				break;
			case 4:
				object.put("icon", R.drawable.alert_root);
				object.put("mapIcon", R.drawable.root_map);
				object.put("title", getString(R.string.grid_begin_track));
				break;
			case 5:
				object.put("icon", R.drawable.alert_variable_speed);
				object.put("mapIcon", R.drawable.speedo_map);
				object.put("title", getString(R.string.grid_variable_speed));
				break;
			case 7:
				object.put("icon", R.drawable.alert_speedcam);
				object.put("mapIcon", R.drawable.cam_map);
				object.put("title", getString(R.string.grid_mobile_radar));
				break;
			case 13:
				object.put("icon", R.drawable.alert_accident);
				object.put("mapIcon", R.drawable.accident_map);
				object.put("title", getString(R.string.grid_accident));
				break;
			case 15:
				object.put("icon", R.drawable.alert_danger_cross_trns);
				object.put("mapIcon", R.drawable.danger_map);
				object.put("title", getString(R.string.grid_dangerous_cross));
				break;
			case 19:
				object.put("icon", R.drawable.end_track);
				object.put("mapIcon", R.drawable.end_track);
				object.put("title", getString(R.string.map_end_track_control));
				break;
			case 23:
				object.put("icon", R.drawable.alert_curve);
				object.put("mapIcon", R.drawable.curve_map);
				object.put("title", getString(R.string.grid_curve));
				break;
			case 25:
				object.put("icon", R.drawable.alert_tunnel);
				object.put("mapIcon", R.drawable.tunnel_map);
				object.put("title", getString(R.string.grid_tunnel_radar));
				break;
			case 33:
				object.put("icon", R.drawable.alert_speedview_cam);
				object.put("mapIcon", R.drawable.speed_view_map);
				object.put("title", getString(R.string.grid_mobile_control));
				break;
			case 34:
				object.put("icon", R.drawable.alert_helicopter);
				object.put("mapIcon", R.drawable.helicopter_map);
				object.put("title", getString(R.string.grid_helicopter));
				break;
			case 36:
				object.put("icon", R.drawable.alert_fixed_radar);
				object.put("mapIcon", R.drawable.speedcam_map);
				object.put("title", getString(R.string.grid_fixed_radar));
				break;
			case 37:
				object.put("icon", R.drawable.alert_ddrive);
				object.put("mapIcon", R.drawable.ddrive_map);
				object.put("title", getString(R.string.grid_drinkdrive));
				break;
			case 40:
				object.put("icon", R.drawable.alert_speedcam);
				object.put("mapIcon", R.drawable.cam_map_live);
				object.put("title", getString(R.string.grid_mobile_radar));
				break;
			case 41:
				object.put("icon", R.drawable.alert_helicopter);
				object.put("mapIcon", R.drawable.helicopter_map_live);
				object.put("title", getString(R.string.grid_helicopter));
				break;
			case 42:
				object.put("icon", R.drawable.alert_accident);
				object.put("mapIcon", R.drawable.accident_map_live);
				object.put("title", getString(R.string.grid_accident));
				break;
			case 43:
				object.put("icon", R.drawable.traffic_alert);
				object.put("mapIcon", R.drawable.traffic_map_live);
				object.put("title", getString(R.string.grid_traffic));
				break;
			case 44:
				object.put("icon", R.drawable.alert_ddrive);
				object.put("mapIcon", R.drawable.ddrive_map_live);
				object.put("title", getString(R.string.grid_drinkdrive));
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * Binds only the live data service; onResume calls it right after handleScountCountService,
	 * which already bound the same connection.
	 */
	private void doLiveDataBindService() {
		try {
			Intent intent = new Intent(this, GetLiveDataServie.class);
			intent.setPackage("com.android.vending");
			bindService(intent, liveConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	/**
	 * Brings the screen back to work: notes whether music is playing, sets up the map and location
	 * client and connects, clears the alert guard, applies map layers, reports login when online,
	 * finds the navigation views on a first resume, restarts services and searches places around
	 * latlong.
	 */
	@Override
	public void onResume() {
		super.onResume();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isAudioPlaying = audioManager.isMusicActive();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		mLocationClient.connect();
		// Cleared here so an alert pass left unfinished while paused does not keep blocking
		// alerts.
		isCalculating = false;

		getSettingsFromLayersActivity();

		int deviceId = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE)
				.getInt("device_id", 0);
		boolean offline_mode = preferences.getBoolean("offline_mode", false);
		if (!offline_mode) {
			JSONObject jLogin = new JSONObject();
			try {
				jLogin.put("deviceId", deviceId);
				jLogin.put("os", "Android");
			} catch (Exception e) {
			}
			// Sent only outside offline mode; onPause sends the matching logout.
			Utils.updateLoginStatus(this, this, jLogin.toString());
		}

		// txtRoute is still null only on a first resume without restored state;
		// onRestoreInstanceState looks up these views itself, so after a restore this block and
		// mapDirections are skipped.
		if (txtRoute == null) {
			txtRoute = (TextView) findViewById(R.id.tvRoute);
			txtDistance = (TextView) findViewById(R.id.tvDistance);
			slidingDrawer = (LinearLayout) findViewById(R.id.slidingDrawer1);
			slidingListView = (ListView) findViewById(R.id.listView1);
			slidingAboveText = (RelativeLayout) findViewById(R.id.slidingAboveText);
			txtVia = (TextView) findViewById(R.id.tvVia);
			leftSideButtons = (LinearLayout) findViewById(R.id.leftSideButtons);
			rightSideButtons = (LinearLayout) findViewById(R.id.rightSideButtons);
			bottomHandleButtons = (LinearLayout) findViewById(R.id.bottomHandleButtons);
			directionIcon = (ImageView) findViewById(R.id.direction_icon);
			transparent_layout = (RelativeLayout) findViewById(R.id.transparent_layout);
			transparent_layout.setVisibility(android.view.View.GONE);

			leftTag = (Button) findViewById(R.id.leftTag);
			rightTag = (Button) findViewById(R.id.rightTag);
			directionsView = (LinearLayout) findViewById(R.id.directions_view);
			multipleRoutesheader = (LinearLayout) findViewById(R.id.multipleRoutesheader);
			singleRouteLayout = (RelativeLayout) findViewById(R.id.singleRouteLayout);
			tvSingleRoute = (TextView) findViewById(R.id.tvSingleRoute);
			tvSingleDistance = (TextView) findViewById(R.id.tvSingleDistance);
			tvSingleDuration = (TextView) findViewById(R.id.tvSingleDuration);
			// The old speech engine is shut down before a new one is created.
			if (tts != null) {
				tts.shutdown();
			}
			tts = new TextToSpeech(this, this);
			counter = -1;
			layout_next_img = (ImageView) findViewById(R.id.layout_next_img);
			mapDirections();
		}

		adjustSpeedval = -20;

		try {
			if (!preferences.getBoolean("offline_mode", false)) {
				handleScountCountService();
				doLiveDataBindService();
			}
		} catch (Exception e) {

		}
		SettingsDBAdapter db = new SettingsDBAdapter(MapViewActivity.this);
		String[] data = db.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS).split(" ");
		String maxDistance = data[0].isEmpty() ? "20" : data[0];
		// Half the configured radius in metres, e.g. "20 km" gives 10000; an empty setting uses
		// 20.
		int radius = Integer.parseInt(maxDistance) * 1000 / 2;
		if (latlong != null) {
			addPlaces(latlong.latitude + "," + latlong.longitude, "" + radius, "");
		}
	}

	/**
	 * Restores the route chosen in the road view: when the intent carries fromRoadViewtoMap true
	 * and navigation_pref holds directions, it loads the saved JSON with the given
	 * selectedRouteIndex. The extra is removed afterwards so this runs once per intent. Does
	 * nothing while mMap is null.
	 */
	private void mapDirections() {
		if (mMap != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("fromRoadViewtoMap")) {
				fromRoadViewtoMap = extras.getBoolean("fromRoadViewtoMap");
				if (fromRoadViewtoMap && Navigationpref.contains("directions")) {
					routeDirections = Navigationpref.getString("directions", "");
					try {
						if (extras.containsKey("selectedRouteIndex")) {
							selectedRouteIndex = extras.getInt("selectedRouteIndex");
							loadSelectedRoute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// remove extras.
				getIntent().removeExtra("fromRoadViewtoMap");
			}
		}
	}

	/**
	 * Asks for location permission when both coarse and fine are missing, and while mMap is null
	 * sizes the map fragment and requests the map again. The branches below that need mMap run
	 * only if the map is already set by then.
	 */
	private void setUpMapIfNeeded() {

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			devicePermissions(MapViewActivity.this);
		}
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			ViewGroup.LayoutParams Iparams = fragment.getView().getLayoutParams();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The fragment is made 50 px shorter than the display, e.g. 1870 px on a 1920 px
			// display.
			Iparams.height = (getWindowManager().getDefaultDisplay().getHeight() - 50);
			fragment.getView().setLayoutParams(Iparams);
			fragment.getMapAsync(this);
			// Zoom level defaults to ZOOM_LEVEL when none is stored.
			int zoomVal = getApplicationContext().getSharedPreferences("PREF_REGISTRATION",
					Context.MODE_PRIVATE).getInt("map_zoom_level", ZOOM_LEVEL);
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				Bundle extras = getIntent().getExtras();
				if (extras.containsKey("fromRoadViewtoMap")) {
					fromRoadViewtoMap = extras.getBoolean("fromRoadViewtoMap");
					if (fromRoadViewtoMap && Navigationpref.contains("directions")) {
						routeDirections = Navigationpref.getString("directions", "");
						try {
							if (extras.containsKey("selectedRouteIndex")) {
								selectedRouteIndex = extras.getInt("selectedRouteIndex");
								loadSelectedRoute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// remove extras.
					getIntent().removeExtra("fromRoadViewtoMap");
				}
			}
			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setOnCameraChangeListener(this);
				mMap.getUiSettings().setCompassEnabled(false);
				// Starts at latlong with a tilted view; the compass button is rotated when the
				// animation finishes.
				final CameraPosition currentPosition = new CameraPosition.Builder().target(latlong).zoom(zoomVal)
						.bearing(0.0f).tilt(80.0f).build();
				try {
					Log.e("latlang_tralesk", latlong.latitude + "");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("latlang_tralesk", "null");
				}
				changeCamera(CameraUpdateFactory.newCameraPosition(currentPosition), new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						handleMapRotate(currentPosition.bearing);
					}

					@Override
					public void onCancel() {
					}

				});

				// A flat marker anchored at its centre, so rotation turns it around the position.
				if (mPositionMarker == null) {
					mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_arrow))
							.anchor(0.5f, 0.5f).position(
									new LatLng(latlong.latitude, latlong.longitude)));
				}
			}
		}
	}

	/**
	 * Rotates the north button against the camera bearing: bearing 30 gives 330. It animates from
	 * previousAngle to the new angle in 100 ms and keeps the result; e.g. after bearing 0 (angle
	 * 360), bearing 30 animates 360 to 330.
	 */
	private void handleMapRotate(float bearing) {
		final float currentAngle = 360 - bearing;
		if (north_location_button == null) {
			return;
		}
		rotateAnimation = new RotateAnimation(previousAngle, currentAngle, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(100);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setFillAfter(true);
		north_location_button.startAnimation(rotateAnimation);
		previousAngle = currentAngle;
	}

	/**
	 * Move the camera to a particular position, with an animation.
	 *
	 * @param cameraUpdate
	 *            Specifies where the map camera should go. You should create
	 *            this using one of the factory methods in {@link CameraUpdateFactory}.
	 * @param cancelableCallback
	 *            Notified when the animation finishes or is cancelled.
	 */
	private void changeCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback cancelableCallback) {
		mMap.animateCamera(cameraUpdate, cancelableCallback);
	}

	/**
	 * Builds the fused location client once and starts connecting; onConnected then requests
	 * updates.
	 */
	private void setUpLocationClientIfNeeded() {

		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
			mLocationClient.connect();
		}
	}

	/**
	 * Called when the location client is connected; requests updates with REQUEST into
	 * onLocationChanged.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			devicePermissions(MapViewActivity.this);
			// Updates are requested once the client connects again on the next resume.
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this); // LocationListener

		mLocationClient.connect();
	}



	/**
	 * Moves the marker from its current position to location over 500 ms, rescheduling itself
	 * about every 16 ms. Position and rotation are blended linearly with t = elapsed / 500, so at
	 * 250 ms the marker is halfway.
	 */
	private void animateMarker(final Marker marker, final Location location) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		final LatLng startLatLng = marker.getPosition();
		final double startRotation = marker.getRotation();
		final long duration = 500;
		Projection proj = mMap.getProjection();
		Point bottomPoint = proj.toScreenLocation(mPositionMarker.getPosition());
		Point maxPoint = new Point(bottomPoint.x, bottomPoint.y - 200);
		proj.fromScreenLocation(maxPoint);

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
				double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;

				float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);
				marker.setPosition(new LatLng(lat, lng));
				marker.setRotation(rotation);

				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * After a 2 s delay, animates the arrow to location and moves the camera so the marker sits a
	 * fifth of the screen height below the camera target, heading up along the bearing. Example:
	 * on a 1920 px display the target is 384 px above the marker.
	 */
	private void markertAtposition(final Location location) {
		try {

			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override

				public void run() {

					SharedPreferences p = getApplicationContext()

							.getSharedPreferences("PREF_REGISTRATION",

									Context.MODE_PRIVATE);

					int zoomlevel = p.getInt("map_zoom_level", ZOOM_LEVEL);

					animateMarker(mPositionMarker, location); // Helper method

					// for animating
					// the marker.

					Display mdisp = getWindowManager().getDefaultDisplay();

					Projection proj = mMap.getProjection();

					Point markerPosition = proj
							.toScreenLocation(mPositionMarker.getPosition());

					Point targetPoint = new Point(markerPosition.x,
							markerPosition.y - mdisp.getHeight() / 5);

					targetPosition = proj.fromScreenLocation(targetPoint);

					final CameraPosition currentPosition = new CameraPosition.Builder()

							.target(targetPosition)

							.zoom(zoomlevel)

							.bearing(location.getBearing())

							.tilt(0.0f)

							.build();

					mMap.animateCamera(CameraUpdateFactory
									.newCameraPosition(currentPosition),

							new GoogleMap.CancelableCallback() {

								@Override
								public void onFinish() {
									handleMapRotate(currentPosition.bearing);
								}

								@Override
								public void onCancel() {

								}

							});

				}

			}, 2000);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Handles each fix: records it, moves marker and camera unless the route choices header shows,
	 * refreshes static data, speed, address and track control, then runs the alert checks and, at
	 * most every 2 s, starts the alert and route-step tasks. isCalculating keeps a second pass out
	 * until the current one is done.
	 */
	@Override
	public void onLocationChanged(Location location) {

		currLati = location.getLatitude();
		currLongi = location.getLongitude();
		Log.e("MapViewActivity", " === Location change ===");
		Log.e("MapViewActivity", " === Location change === " + location);
		Log.e("MapViewActivity", " === Location getBearing === " + location.getBearing());
		currentLocation = location;
		try {
			SharedPreferences p = getApplicationContext()
					.getSharedPreferences("PREF_REGISTRATION",
							Context.MODE_PRIVATE);

			int zoomlevel = p.getInt("map_zoom_level", ZOOM_LEVEL);

			// While route choices are shown, marker and camera stay still.
			boolean flag = (multipleRoutesheader != null && multipleRoutesheader
					.getVisibility() == View.VISIBLE);

			if (!flag) {

				if (mPositionMarker == null) {

					mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_arrow))
							.anchor(0.5f, 0.5f)
							.position(new LatLng(location.getLatitude(), location.getLongitude())));

				}

				if (initialMapSetup) {

					// Later fixes follow only when the fix has a bearing; a bearing of exactly 0,
					// which is also what a fix without bearing reports, leaves marker and camera
					// as they are.
					if (location.getBearing() != 0.0f) {

						animateMarker(mPositionMarker, location); // Helper method for animating the marker.

						Display mdisp = getWindowManager().getDefaultDisplay();

						Projection proj = mMap.getProjection();

						Point markerPosition = proj.toScreenLocation(mPositionMarker.getPosition());

						Point targetPoint = new Point(markerPosition.x,
								markerPosition.y - mdisp.getHeight() / 5);

						// The camera target is placed a fifth of the screen height above the
						// marker on screen, so the marker shows below centre.
						targetPosition = proj.fromScreenLocation(targetPoint);

						final CameraPosition currentPosition = new CameraPosition.Builder()

								.target(targetPosition)

								.zoom(zoomlevel)

								.bearing(location.getBearing())

								.tilt(0.0f)

								.build();

						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition),

								new GoogleMap.CancelableCallback() {

									@Override
									public void onFinish() {

										handleMapRotate(currentPosition.bearing);
									}

									@Override
									public void onCancel() {

									}

								});
					}
				} else {

					// First fix only. Without fromRoadViewtoMap the map centres on the fix flat
					// and north up, then markertAtposition switches to heading-up after 2 s; from
					// the road view with a route index it centres tilted 80 degrees.
					initialMapSetup = true;

					Intent intent = MapViewActivity.this.getIntent();
					Bundle data = intent.getExtras();

					if (!data.containsKey("fromRoadViewtoMap")) {

						markertAtposition(location);

						animateMarker(mPositionMarker, location);

						final CameraPosition currentPosition = new CameraPosition.Builder().target(new LatLng(
								location.getLatitude(), location.getLongitude()))

								.zoom(zoomlevel)

								.bearing(0.0f)

								.tilt(0.0f)

								.build();

						mMap.animateCamera(

								CameraUpdateFactory.newCameraPosition(currentPosition),

								new GoogleMap.CancelableCallback() {

									@Override
									public void onFinish() {

										handleMapRotate(currentPosition.bearing);
									}

									@Override
									public void onCancel() {

									}

								});
					} else {

						fromRoadViewtoMap = data.getBoolean("fromRoadViewtoMap");

						if (fromRoadViewtoMap) {
							if (Navigationpref.contains("directions")) {
								routeDirections = Navigationpref.getString("directions", "");
								try {
									if (data.containsKey("selectedRouteIndex")) {

										selectedRouteIndex = data.getInt("selectedRouteIndex");

										// Tilted view only once the selected route is known
										try {
											final CameraPosition currentPosition;
											currentPosition = new CameraPosition.Builder()

													.target(new LatLng(location.getLatitude(), location.getLongitude()))

													.zoom(zoomlevel)

													.bearing(0.0f)

													.tilt(80f)

													.build();

											mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition),

													new GoogleMap.CancelableCallback() {

														@Override
														public void onFinish() {

															handleMapRotate(currentPosition.bearing);
														}

														@Override
														public void onCancel() {

														}

													});

										} catch (Exception e) {

										}

									}
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		// A zero bearing keeps the last non-zero one, so reports and alert checks still have a
		// heading when stopped.
		if (Math.round(location.getBearing()) != 0) {

			bearingAngle = Math.round(location.getBearing());

		}

		GetStaticData(location);

		// The live data service reads the position from these static fields.
		GetLiveDataServie.latitude = location.getLatitude();
		GetLiveDataServie.longitude = location.getLongitude();
		// getSpeed is in m/s; the converted value is rounded to 2 decimals and then truncated to
		// an int.
		if (preferences.getString("speed_type", "").equalsIgnoreCase(
				getString(R.string.miles_hour)))
			speed = (int) Utils.roundDecimal(
					Utils.convertSpeedMiles(location.getSpeed()), 2);
		else
			speed = (int) Utils
					.roundDecimal(Utils.convertSpeed(location.getSpeed()), 2);

		// Settings are read once after each reset to -20 in onResume or onPause.
		if (adjustSpeedval == -20) {

			SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(this);
			adjustSpeedval = Integer.parseInt(settingsDBAdapter
					.getRecordByType(SettingsAdapterColumns.SPEED_ADJUST));

		}

		// The correction applies only when the result stays above zero and the device is moving.
		// Example: speed 50 with -5 shows 45; speed 3 with -5 stays 3; speed 0 stays 0.
		if (speed + adjustSpeedval > 0 && speed != 0) {

			speed = speed + adjustSpeedval;

		}
		map_speed.setText("" + speed);

		latlong = new LatLng(location.getLatitude(), location.getLongitude());

		if (Utils.isNetworkAvailable(this)) {

			long currentDate = new Date().getTime();
			long seconds = (currentDate - addressUpdateTime) / 1000;
			if (seconds >= 15) {

				// Reverse geocoding runs at most every 15 seconds and only with a network.
				new GetAddressTask(this).execute(location);// Update Address
				addressUpdateTime = new Date().getTime();
			}

		}

		// Track control is checked on every fix, before the isCalculating guard.
		checkTrackControl(location, false);

		if (isCalculating)
			return;
		isCalculating = true;

		// The static-alert checks need one earlier fix that passed this guard.
		if (previousLocation != null) {
			// Getting the angle to actual point from current location
			try {
				if (viewAlertDialog != null) {
					Location incidentLocation = new Location("Incident point");
					incidentLocation.setLatitude(viewAlertDialog.incidentLat);
					incidentLocation.setLongitude(viewAlertDialog.incidentLon);

					// Bearing from the device to the alert point, -180 to 180 before normalising.
					int angle = Math.round(location
							.bearingTo(incidentLocation));
					int reportDirection = viewAlertDialog.direction;

					// A report speed of 0 means no limit; above the limit speedingSound plays once
					// until speed drops back.
					if (Math.round(viewAlertDialog.speed) != 0) {
						if (Math.round(speed) > Math
								.round(viewAlertDialog.speed)) {
							if (!isSpeeding)
								speedingSound();
							isSpeeding = true;
						} else {
							isSpeeding = false;
						}
					}

					if (reportDirection != -1) {
						if (angle < 0) {
							angle = 360 + angle;
						}
						int startAngle = reportDirection - 40;
						int endAngle = reportDirection + 40;
						// The window wraps at 0/360. A report direction of 20 gives -20..60, so a
						// bearing of 350 falls inside it.
						if (Utils.isBearingInRange(startAngle, endAngle, angle)
								&& Utils.isBearingInRange(startAngle, endAngle, location.getBearing())) {
							// Still heading towards the alert point
						} else {
							// Leaving an alert of camera type 4 starts track control with the
							// report's speed as the limit.
							if (viewAlertDialog.cameraType == 4) {
								startTrackControl(location.getLatitude(),
										location.getLongitude(),
										viewAlertDialog.speed);
							}
							// If the alert closes, a passing sound plays; if the close rules
							// refuse, the guard is released and this fix does no more.
							if (closeStaticAlert(viewAlertDialog.reportId)) {
								passingSound();

							} else {
								isCalculating = false;
								return;
							}
						}
					} else if (viewAlertDialog != null) {
						if (angle < 0) {
							angle = 360 + angle;
						}

						int reportDireaction = -1;
						try {
							DirectionDataBase dDB = new DirectionDataBase(this);
							reportDireaction = (int) dDB
									.searchRecord(viewAlertDialog.reportId);
						} catch (Exception e) {
						}

						// Without a report direction, a stored direction is looked up, -1 if none,
						// and a ±90 window is checked with plain comparisons that do not wrap at
						// 0/360. Example: stored 300 gives 210..390, so an angle of 20 is outside.
						int dalta = 90;
						int startAngle = reportDireaction - dalta;
						int endAngle = reportDireaction + dalta;
						if ((startAngle <= angle)
								&& (endAngle >= angle)
								&& (startAngle <= location.getBearing())
								&& (endAngle >= location.getBearing())) {
							// Still heading towards the alert point
						} else {
							if (viewAlertDialog.cameraType == 4) {
								startTrackControl(location.getLatitude(),
										location.getLongitude(),
										viewAlertDialog.speed);
							}
							if (closeStaticAlert(viewAlertDialog.reportId)) {
								passingSound();

							} else {
								isCalculating = false;
								return;
							}
						}

					}

				}
			} catch (Exception e) {
			}
		}
		// Only fixes that got this far become previousLocation.
		previousLocation = location;

		try {
			if (viewLiveAlertDialog != null) {
				currentAlertCameraType = viewLiveAlertDialog.cameraType;
				currentAlertReportId = viewLiveAlertDialog.reportId;
				// The live dialog gets the current distance and speed on every fix.
				viewLiveAlertDialog.updateDistance(location.getLatitude(),
						location.getLongitude(), speed);

				// Getting the angle to actual point from current location
				Location liveIncidentLocation = new Location("Incident point");
				liveIncidentLocation.setLatitude(viewLiveAlertDialog.incidentLat);
				liveIncidentLocation.setLongitude(viewLiveAlertDialog.incidentLon);
				int liveAngle = Math.round(location.bearingTo(liveIncidentLocation));
				if (liveAngle < 0) {
					liveAngle = 360 + liveAngle;
				}
				int liveReportDirection = viewLiveAlertDialog.direction;

				// A live report with a direction uses the same ±40 window as static reports.
				if (liveReportDirection != -1) {

					int startAngle = liveReportDirection - 40;
					int endAngle = liveReportDirection + 40;
					if (Utils.isBearingInRange(startAngle, endAngle, liveAngle)
							&& Utils.isBearingInRange(startAngle, endAngle, location.getBearing())) {
						// Still heading towards the alert point
					} else {
						if (closeLiveAlert(viewLiveAlertDialog.reportId)) {
							passingSound();
						} else {
							isCalculating = false;
							return;
						}
					}
				} else {

					// Live reports without a direction go through the helicopter close rule; no
					// stored direction for the report also restarts its repeat count and marks
					// live data as updated.
					int reportDireaction = -1;
					DirectionDataBase dDB = null;
					try {
						dDB = new DirectionDataBase(this);
						reportDireaction = (int) dDB
								.searchRecord((int) currentAlertReportId);
					} catch (Exception e) {
					}

					if (reportDireaction == -1) {
						helicopterReportCount = 0;
						isLiveUpdated = true;
					}
					if (closeLiveHelicopterAlert(currentAlertReportId)) {
						passingSound();

					} else {
						isCalculating = false;
						return;
					}
				}
			} else {
				currentAlertCameraType = -1;
			}
			if (viewAlertDialog != null) {
				currentAlertCameraType = viewAlertDialog.cameraType;
				currentAlertReportId = viewAlertDialog.reportId;
				viewAlertDialog.updateDistance(location.getLatitude(),
						location.getLongitude(), speed);
			}
			if (viewAlertDialog == null && viewLiveAlertDialog == null) {
				currentAlertCameraType = -1;
				currentAlertReportId = -1;
			}
		} catch (Exception e) {
		}

		Calendar cal = Calendar.getInstance();

		// At most every 2000 ms: start the route-step thread and an alert lookup, whose callbacks
		// onTaskComplete and onTaskCancelled clear isCalculating. Faster fixes release the guard
		// at once.
		if (cal.getTimeInMillis() - lastLocationUpdateTime >= 2000) {

			lastLocationUpdateTime = cal.getTimeInMillis();
			new Thread(new Task(location)).start();
			StaticDataAsync sAsync = new StaticDataAsync(MapViewActivity.this,
					this, location, currentAlertCameraType,
					currentAlertReportId, bearingAngle, isLiveUpdated);

			sAsync.setCarSpeed(speed);
			sAsync.execute();
		} else {
			isCalculating = false;
			return;
		}

	}

	/**
	 * Runs handleRouteDirections off the main thread at background priority, passing the current
	 * speed as its second argument.
	 */
	class Task implements Runnable {
		private Location location;

		public Task(Location location) {
			this.location = location;

		}

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			handleRouteDirections(location, speed);

		}
	};

	/**
	 * Decides whether the live alert may be replaced. Id 10 closes it at once and returns true.
	 * Otherwise it closes and returns true only when it opened more than 7 seconds ago and either
	 * more than 20 seconds ago or the id differs from the last closed one. Example: 5 s gives
	 * false; 12 s with a new id true; 12 s with the same id false; 25 s true.
	 */
	private boolean closeLiveAlert(int id) {

		if (id == 10) {
			if (viewLiveAlertDialog != null) {
				// To remove the alert
				viewLiveAlertDialog.dismiss();
				viewLiveAlertDialog.onDismiss();

				viewLiveAlertDialog = null;
				try {
					// Closing tells the connected band through Singleton, or vibrates the phone
					// when none is connected.
					if (preferences.getBoolean("device_connected", false)) {
						Singleton.getInstance().onDismiss();
					} else {
						Utils.doVibrationOnClose(getApplicationContext());
					}
				} catch (Exception e) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());
				}
			}
			return true;
		}

		long currentDate = new Date().getTime();
		long seconds = (currentDate - alertWakeUpTime) / 1000;
		if (seconds > 20 || previousAlertReportId != id) {
			if (seconds > 7) {

				if (viewLiveAlertDialog != null) {
					// To remove the alert
					viewLiveAlertDialog.dismiss();
					viewLiveAlertDialog.onDismiss();
					viewLiveAlertDialog = null;
					try {
						if (preferences.getBoolean("device_connected", false)) {
							Singleton.getInstance().onDismiss();
						} else {
							Utils.doVibrationOnClose(getApplicationContext());
						}
					} catch (Exception e) {
						Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());
					}
				}
				previousAlertReportId = id;
				return true;
			} else {
				return false;
			}
		} else {
			// Same alert seen recently
			return false;
		}
	}

	/**
	 * Helicopter variant: id 10 closes at once; otherwise the alert closes after more than 10
	 * seconds, whatever the id. Closing the same report id again raises helicopterReportCount,
	 * which IncomingHandler checks for 3.
	 */
	private boolean closeLiveHelicopterAlert(int id) {
		if (id == 10) {
			if (viewLiveAlertDialog != null) {
				// To remove the alert
				viewLiveAlertDialog.dismiss();
				viewLiveAlertDialog.onDismiss();
				viewLiveAlertDialog = null;
				try {
					if (preferences.getBoolean("device_connected", false)) {
						Singleton.getInstance().onDismiss();
					} else {
						Utils.doVibrationOnClose(getApplicationContext());
					}
				} catch (Exception e) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());
				}
			}
			return true;
		}

		long currentDate = new Date().getTime();
		long seconds = (currentDate - alertWakeUpTime) / 1000;
		if (seconds > 10) {
			if (viewLiveAlertDialog != null) {
				// To remove the alert
				viewLiveAlertDialog.dismiss();
				viewLiveAlertDialog.onDismiss();
				viewLiveAlertDialog = null;
				try {
					if (preferences.getBoolean("device_connected", false)) {
						Singleton.getInstance().onDismiss();
					} else {
						Utils.doVibrationOnClose(getApplicationContext());
					}
				} catch (Exception e) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());
				}
			}
			if (previousHelicopterReportId == id) {
				helicopterReportCount++;
			}
			previousHelicopterReportId = id;
			isLiveUpdated = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Static counterpart of closeLiveAlert with the same 7 and 20 second rules; it shares
	 * previousAlertReportId and alertWakeUpTime with the live alerts.
	 */
	private boolean closeStaticAlert(int id) {
		if (id == 10) {
			if (viewAlertDialog != null) {
				// To remove the alert
				viewAlertDialog.dismiss();
				viewAlertDialog.onDismiss();
				try {
					if (preferences.getBoolean("device_connected", false)) {
						Singleton.getInstance().onDismiss();
					} else {
						Utils.doVibrationOnClose(getApplicationContext());
					}
				} catch (Exception e) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());

				}
				viewAlertDialog = null;
			}
			return true;
		}

		long currentDate = new Date().getTime();
		long seconds = (currentDate - alertWakeUpTime) / 1000;

		if (seconds > 20 || previousAlertReportId != id) {
			if (seconds > 7) {
				if (viewAlertDialog != null) {
					// To remove alert
					viewAlertDialog.dismiss();
					viewAlertDialog.onDismiss();
					try {
						if (preferences.getBoolean("device_connected", false)) {
							Singleton.getInstance().onDismiss();
						} else {
							Utils.doVibrationOnClose(getApplicationContext());
						}
					} catch (Exception e) {
						Log.e("MapViewActivity", "Singleton removing ondismiss.." + e.getMessage());
					}
					viewAlertDialog = null;
				}
				previousAlertReportId = id;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Stops location updates, the step timer and the current clip, sends logout unless leaving
	 * through handleRoadView or offline, stops the scout service, unbinds both services and
	 * force-closes all alerts with id 10.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mLocationClient != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				mLocationClient.disconnect();
			}
		} catch (Exception e) {
		}

		startTime = 0L;
		try {
			if (customTimeHandler != null) {
				if (updateTimerThread != null)
					customTimeHandler.removeCallbacks(updateTimerThread);
			}
		} catch (Exception e) {
		}
		stopSound();

		SharedPreferences registrationPreferences = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
		int deviceId = registrationPreferences.getInt("device_id", 0);

		if (!isMapClicked
				&& !preferences.getBoolean("offline_mode", false)) {

			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("deviceId", deviceId);
				jsonObject.put("os", "Android");

			} catch (Exception e) {
			}
			Utils.updateLogoutStatus(this, this, jsonObject.toString());
		}
		isMapClicked = false;
		adjustSpeedval = -20;
		stopService(new Intent(this, ScoutCountService.class));
		try {

			unbindService(mConnection);
		} catch (Exception e) {
		}
		closeLiveAlert(10);
		closeStaticAlert(10);
		closeLiveHelicopterAlert(10);
		try {
			unbindService(liveConnection);
		} catch (Exception e) {
		}

	}


    /**
     * Gives to current postion of Mobile ui
     */
    public void showMyLocation(View view) {
        // Centres the camera, tilted, on GPSTracker's position rather than the last fused fix;
        // needs both the location client and the map.
        if (mLocationClient == null)
            return;
        if (mMap == null)
            return;
         SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
         int zoomLevel = pref.getInt("map_zoom_level", ZOOM_LEVEL);
        try {
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()))
                            .zoom(zoomLevel).tilt(80).build()),
                    new GoogleMap.CancelableCallback() {

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
         } catch (Exception e) {}

    }

    /**
     * Opens a helicopter report (type 41) with direction -1, replacing any open report dialog;
     * unlike the speed camera report it needs no heading or speed.
     */
    public void handleHelicopter(View view) {
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        reportDialogDirection = new ReportDirectionDialog(this, R.drawable.helicopter_hdr, getString(R.string.grid_helicopter), latlong, address, -1, speed, 41, mainActivity);
        if (reportDialogDirection != null) {
            reportDialogDirection.show();

        }
    }

    /**
     * A speed camera report (type 40) needs a heading and a speed over 20 in the shown unit; below
     * that speed the dialog is built but not shown.
     */
    public void handleSpeedCam(View view) {
        directionAngle = bearingAngle;
        if (directionAngle == 0)
            return;
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        reportDialogDirection = new ReportDirectionDialog(this, R.drawable.speedcam_hdr, getString(R.string.grid_mobile_radar), latlong, address, directionAngle, speed, 40, mainActivity);
        if (speed > 20 && reportDialogDirection != null) {
            reportDialogDirection.show();

        }

    }

    /**
     * Raises the stored zoom by one and animates there; onCameraChange then stores the level the
     * map actually reached.
     */
    public void handleZoomIn(View view) {
        if (mMap == null)
            return;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int zoomLevel = pref.getInt("map_zoom_level", ZOOM_LEVEL);
        zoomLevel = zoomLevel + 1;
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("map_zoom_level", zoomLevel);
        editor.commit();
    }

    /**
     * Mirror of handleZoomIn with one level less.
     */
    public void handleZoomOut(View view) {
        if (mMap == null)
            return;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int zoomLevel = pref.getInt("map_zoom_level", ZOOM_LEVEL);
        zoomLevel = zoomLevel - 1;
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("map_zoom_level", zoomLevel);
        editor.commit();
    }

    /**
     * Returns to the road view with the route JSON, the chosen index and, only when route choices
     * were shown, showAddDirections. isMapClicked makes the following onPause skip the logout.
     */
    public void handleRoadView(View view) {
        isMapClicked = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("directions", routeDirections);
        returnIntent.putExtra("selectedRouteIndex", selectedRouteIndex);
        returnIntent.putExtra("showAddDirections", showAddDirections);
        if(!showAddDirections)
            returnIntent.removeExtra("showAddDirections");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Opens settings with request code 1 and the last accepted position; onActivityResult handles
     * the answer.
     */
    public void handleSettings(View view) {
        if (previousLocation == null) {
            Toast.makeText(this, "Location is not ready.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("latitude", previousLocation.getLatitude());
        intent.putExtra("longitude", previousLocation.getLongitude());
        startActivityForResult(intent, 1);
    }


    /**
     * Lets the user pick a report type; a selectedTypeIndex of -1 means nothing was picked, any
     * other value is passed as the camera type to handleCameraTypes.
     */
    public void handleAlerts(View view) {
        directionAngle = bearingAngle;

        cameraTypeDialog = new CameraTypesDummyDialog(MapViewActivity.this, mainActivity);
        cameraTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (cameraTypeDialog.selectedTypeIndex == -1)
                    return;
                handleCameraTypes(cameraTypeDialog.selectedTypeIndex);
            }
        });
        cameraTypeDialog.show();
    }

    /**
     * Handles settings (code 1) and layers (code 2). A settings result with radiusChanged returns
     * before the service handling; settingChanged redraws static markers; offline mode then
     * unbinds both services, online binds them. A layers result closes the map, shows choices from
     * saved directions (index -1) or switches to the chosen route.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared so the audio thread can take the next item after returning.
        isPlayingAudio = false;
        if (preferences.getString("speed_type", "").equalsIgnoreCase(getString(R.string.miles_hour))) {
            map_speed_textView.setText("mi/hr");
        } else {
            map_speed_textView.setText("km/hr");
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                radiusChanged = data.getBooleanExtra("radiusChanged", false);
                if (radiusChanged) {
                    return;
                } else {
                    boolean updateMap = data.getBooleanExtra("settingChanged", false);
                    if (updateMap) {
                        addStaticDataMarkers();
                    }
                }
            }
            boolean offlineMode = preferences.getBoolean("offline_mode", false);
            if (offlineMode) {
                Log.e("MapViewActivity", "ScountService stop service called");
                Log.e("MapViewActivity", "GetLiveDataServie stop service called");
                try {
                    if (liveConnection != null) {
                        unbindService(liveConnection);
                        Log.e("MapViewActivity", "GetLiveDataServie stopping service");
                    }
                } catch (Exception e) {
                    Log.e("MapViewActivity", "Exception occured while stopping service");
                }
                try {
                    if (mConnection != null) {
                        unbindService(mConnection);
                        Log.e("MapViewActivity", "ScountService stopping service");
                    }
                } catch (Exception e) {
                    Log.e("MapViewActivity", "Exception occured while stopping service");
                }
            } else {
                Log.e("MapViewActivity", "ScountService start service called");
                Log.e("MapViewActivity", "GetLiveDataServie start service called");
                try {
                    doBindService();
                    Log.e("MapViewActivity", "GetLiveDataServie starting service");
                } catch (Exception e) {
                    Log.e("MapViewActivity", "Exception occured while starting service");
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                selectedRouteIndex = data.getIntExtra("selectedRouteIndex", -1);
                boolean closeMap = data.getBooleanExtra("closeMapView", false);
                if (closeMap) {
                    // i.e. to close the mapview
                    handleRoadView(null);
                } else {
                    travelMode = data.getIntExtra("travelMode", 1);
                    // Index -1: non-empty directions from navigation_pref replace routeDirections
                    // and step detection starts from scratch.
                    if (selectedRouteIndex == -1) {
                        if (Navigationpref.getString("directions", "") != null) {
                            if (Navigationpref.getString("directions", "").equalsIgnoreCase("") == false)
                                routeDirections = Navigationpref.getString("directions", "");
                        }
                        addDirectionsonMap();
                        currentActionIndex = -1;
                        actionPointArrayList = new ArrayList<ActionPointBean>();
                        isCalculatingDirections = false;
                    } else {
                        onRouteChange(selectedRouteIndex);
                    }
                }
            }
        }
    }

    /**
     * Shows the single-route panels for the given index and loads it without the popup; an empty
     * routeDirections does nothing. directionsJsonObject must already hold the parsed JSON.
     */
    private void onRouteChange(int selectedRouteIndex) {
        if (routeDirections.equalsIgnoreCase(""))
            return;
        directionsView.setVisibility(View.VISIBLE);
        singleRouteLayout.setVisibility(View.VISIBLE);
        this.selectedRouteIndex = selectedRouteIndex;
        multipleRoutesheader.setVisibility(View.GONE);
        try {
            loadMapSelectedRoute(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Maintain zoomlevel even device is restarted
    @Override
    public void onCameraChange(CameraPosition position) {
        // Stores the zoom as an int whenever it differs from the stored value. Example: stored 14
        // and zoom 14.6 differ, so 14 is written again; zoom 15.2 writes 15.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int zoomLevel = pref.getInt("map_zoom_level", ZOOM_LEVEL);
        if (zoomLevel != position.zoom) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("map_zoom_level", (int) position.zoom);
            editor.commit();
        }
    }

    /**
     * Builds the report dialog for the chosen live type 40 to 44 with the heading captured in
     * handleAlerts; with no heading or another type nothing is shown.
     */
    @SuppressWarnings("static-access")
    private void handleCameraTypes(int cameraType) {
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        if (directionAngle == 0)
            return;
        switch (cameraType) {
            case 40:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.speedcam_hdr,
                        getString(R.string.grid_mobile_radar), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 41:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.helicopter_hdr,
                        getString(R.string.grid_helicopter), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 42:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.accident_hdr,
                        getString(R.string.grid_accident), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 43:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.traffic_hdr,
                        getString(R.string.grid_stopsign), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 44:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.police_hdr,
                        getString(R.string.grid_police), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
        }
        if (reportDialogDirection != null) {
            reportDialogDirection.show();
            reportDialogDirection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }


    /**
     * Shows and sounds an alert from StaticDataAsync. Type 19 first forces track control to end. A
     * report equal to currentAlertReportId is ignored; otherwise the open dialog of the same kind
     * must be closable, then a new dialog is shown and alertWakeUpTime restarts. Every path clears
     * isCalculating.
     */
    private void throwAlert(String description , String createdDate, int cameraType, String distance,
                                   boolean isLive, int reportId, double devLatitude, double devLongitude,
                                   double latitude, double longitude, int priority, float speed, int direction) {
        if(cameraType == 19) {
            checkTrackControl(previousLocation, true);
            isCalculating = false;
        }
        if (currentAlertReportId == reportId) {
            isCalculating = false;
            return;
        } else {
            currentAlertReportId = reportId;
            currentAlertCameraType = cameraType;
        }
        if (isLive) {
            boolean isAlertClosed = closeLiveAlert(currentAlertReportId);
            if (isAlertClosed == false) {
                isCalculating = false;
                return;
            }
            viewLiveAlertDialog = new ViewLiveAlertDialog(this, distance, description , createdDate, cameraType, reportId, devLatitude, devLongitude, latitude, longitude, direction, mainActivity, speed);
            alertWakeUpTime = new Date().getTime();
            viewLiveAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    closeLiveAlert(currentAlertReportId);
                }
            });
            // A live helicopter alert marks live data as updated for the next lookup.
            if (viewLiveAlertDialog.cameraType == 41) {
                isLiveUpdated = true;
            }
            try {
                viewLiveAlertDialog.show();
            } catch (Exception e) {
            }
        } else {
            currentAlertCameraType = cameraType;
            boolean isAlertClosed = closeStaticAlert(currentAlertReportId);
            if (isAlertClosed == false) {
                isCalculating = false;
                return;
            }
            viewAlertDialog = new ViewStaticAlertDialog(this, distance, description, cameraType, devLatitude, devLongitude, latitude,
                    longitude, reportId, speed, direction, mainActivity);
            alertWakeUpTime = new Date().getTime();
            viewAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    closeStaticAlert(currentAlertReportId);
                }
            });
            try {
                viewAlertDialog.show();
            } catch (Exception e) {
            }
            // A new static alert starts with no speeding state, so its limit check can sound
            // again.
            isSpeeding = false;
        }
        if(cameraType != 19) {
            double meters = 0;
            try {
                // Distance from device to alert in metres, rounded; 0 if it cannot be computed.
                meters = Double.valueOf(Math.round(Utils.distFrom(devLatitude, devLongitude, latitude, longitude)));
            } catch(Exception e) {}
            // Type 19 plays only the end-of-track sound; other types play the alert sounds.
            playSound(Utils.getMusicFileBasedOnCamera(this, cameraType), speed, isLive, (int)meters);
        }
        else
            endTrackSound();
        isCalculating = false;
    }


    /**
     * Queues two raw clips by resource id through the media path, then vibrates if enabled.
     */
    private void speedingSound() {
        try {
            selectTypeAndPlay(true, "2131492923");
            selectTypeAndPlay(true, "2131492924");
        } catch(Exception exp) {
        }
        doVibration();
    }

    /**
     * Stops the current clip and lets the queue move on; vibrates only when a player existed.
     */
    private void stopSound() {
        isPlayingAudio = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer = null;
                doVibration();
            }
        }catch (Exception e){}
    }

    /**
     * Drops everything still queued before queueing the passing clip, so stale announcements do
     * not play after it.
     */
    private void passingSound() {
        try {
            m_queue.clear();
            selectTypeAndPlay(true, "2131492922");
        } catch(Exception exp) {
        }
        doVibration();
    }


    /**
     * Queues an opening clip and the clip for the camera type; static alerts with a limit also get
     * a clip and a speed clip from Utils.getSpeedSound, e.g. 79.6 rounds to 80.
     */
    private void playSound(int cameraId, float speed, boolean isLive, int distance) {

        selectTypeAndPlay(true, "2131492921");
        selectTypeAndPlay(true, "" + cameraId);
        if (isLive == false && speed != 0) {
            selectTypeAndPlay(true, "2131492903");
            selectTypeAndPlay(true, "" + Utils.getSpeedSound(Math.round(speed)));
        }
        doVibration();
    }


    /**
     * Vibrates only when the motorbike option is on: through the band when a device is connected,
     * otherwise the phone for 800 ms.
     */
    private void doVibration() {
        // Done for vibration on band
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("PREF_REGISTRATION", 0);
        try {
            boolean isMotorBikeEnabled = pref.getBoolean(
                    "is_motor_bike_enabled", false);
            if (isMotorBikeEnabled) {
                boolean isDeviceConnected = preferences.getBoolean("device_connected",
                        false);
                if (isDeviceConnected) {
                    Singleton.getInstance().playBandVibration();
                } else {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(800);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Result of StaticDataAsync; null means no alert, so only the guard is released. Otherwise
     * throwAlert handles it and clears the guard.
     */
    @Override
    public void onTaskComplete(LiveDataAlertControls controls, boolean isProceed) {
        if(controls == null) {
            isCalculating = false;
            return;
        }
        throwAlert(controls.getDescription(), controls.getCreatedDate(), controls.getCameraType(),
                        controls.getDistance(), controls.isLive(), controls.getReportId(),
                        controls.getDevLatitude(), controls.getDevLongitude(),
                        controls.getIncidentLatitude(), controls.getIncidentLongitude(), controls.getPriority(),
                        controls.getSpeed(), controls.getDirection());
    }

    /**
     * A cancelled alert lookup releases the guard so the next fix can start a new one.
     */
    @Override
    public void onTaskCancelled(String result, boolean isProceed) {
        isCalculating = false;
    }

    /**
     * Flag 6: static data finished, so the next fix may check again and markers are redrawn. Flag
     * 111: remaining distance of a fresh route; if it grew compared with
     * navigation_current_distance the user counts as off route. Example: stored 5200 and new 5600
     * starts the wrong-direction flow; new 4900 is stored and shown.
     */
    @Override
    public void onTaskComplete(String result, int flag) {

        if(flag == 6) {
            isUpdatedData = false;
            addStaticDataMarkers();
        }
        else if(flag == 111) {
            JSONObject object = new JSONObject();
            try {
                object = new JSONObject(result);
                SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
                long current = preferences.getLong("navigation_current_distance", -1);
                long routeDistanceVal = object.getLong("routeDistanceVal");
                // -1 means no stored distance yet, so the first result only sets the baseline.
                if(current != -1 && routeDistanceVal > current) {
                    isInWrongDirection = true;
                    if(customTimeHandler != null && updateTimerThread != null)
                        customTimeHandler.removeCallbacks(updateTimerThread);
                    startTime = 0;
                    showWrongDirectionDialog();
                    isCalculatingDirections = false;
                    return;
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("navigation_current_distance", routeDistanceVal);
                    editor.commit();
                }
                tvSingleRoute.setText(object.getString("routeName"));
                tvSingleDistance.setText(object.getString("routeDistance"));
                tvSingleDuration.setText(object.getString("routeDuration"));
            } catch (Exception e) {
            }
        }
    }

 	/**
 	 * Runs the average-speed track: while TRACK_IS_TRACKING is set and less than 600000 ms (ten
 	 * minutes) have passed since TRACK_TIME, it keeps one AvgSpeedDialog and compares speed with
 	 * TRACK_SPEED. After ten minutes, or when forced, it clears tracking and closes the dialog.
 	 * Example: started at T, a fix at T+9 min keeps tracking, one at T+10 min ends it.
 	 */
 	private void checkTrackControl(Location location, boolean needForceTracking) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
		boolean isTracking = prefs.getBoolean("TRACK_IS_TRACKING", false);

		if (!isTracking)
			return;

		Long time = prefs.getLong("TRACK_TIME", 0);

		// Tracking stays active for ten minutes unless it is forced to end
		if ((new Date().getTime()) - time < 600000
				&& !needForceTracking) {
			
			boolean isStart = prefs.getBoolean("TRACK_IS_START", false);
			
			if (!isStart)
				return;
			
			if (avgSpeedDialog == null) {
				
				try {

					avgSpeedDialog = new AvgSpeedDialog(this,
							Math.round(prefs.getFloat("TRACK_SPEED", 0f)),
							mainActivity);
					avgSpeedDialog.setCanceledOnTouchOutside(false);
					avgSpeedDialog.setCancelable(false);
					// Dismissal by the user notifies the band or vibrates and ends tracking in
					// TRACK_CONTROL.
					avgSpeedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							try {
								avgSpeedDialog.onDismiss();
							} catch (Exception ex) {
							}

							try {
								if (preferences.getBoolean("device_connected",
										false))
									Singleton.getInstance().onDismiss();
								else
									Utils.doVibrationOnClose(getApplicationContext());
							} catch (Exception ex) {
								Log.e("MapViewActivity", "Singleton removing ondismiss.."
										+ ex.getMessage());
							}
							avgSpeedDialog = null;

							SharedPreferences prefs = getApplicationContext()
									.getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("TRACK_IS_START",	false);
							editor.putBoolean("TRACK_IS_TRACKING", false);
							editor.commit();
						}
					});

					avgSpeedDialog.show();
					
				} catch (Exception e) {
				}
			}

			float maxSpeed = prefs.getFloat("TRACK_SPEED", 0);
			// The speeding sound plays once per crossing above the rounded limit; the dialog gets
			// the state and speed on every fix.
			if (Math.round(speed) > Math.round(maxSpeed)){
				if(!isTrackSpeed){					
					speedingSound();
				}
				isTrackSpeed = true;
			}
			else
				isTrackSpeed = false;
				
			if (avgSpeedDialog != null)
				avgSpeedDialog.isOverSpeed(isTrackSpeed, Math.round(speed));

		} else {
										
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("TRACK_IS_TRACKING", false);
			editor.putLong("TRACK_TIME", 0);
			
			if (avgSpeedDialog != null) {
				// The listener is removed first so its own preference writes and notifications do
				// not run a second time.
				avgSpeedDialog.setOnDismissListener(null);
				avgSpeedDialog.dismiss();
				
				try {
					avgSpeedDialog.onDismiss();
				} catch (Exception ex) {
				}
							
				try {
					if (preferences.getBoolean("device_connected", false))
						Singleton.getInstance().onDismiss();
					else
						Utils.doVibrationOnClose(getApplicationContext());
				} catch (Exception ex) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.."
							+ ex.getMessage());
				}
				avgSpeedDialog = null;

				editor.putBoolean("TRACK_IS_START", false);
			}
			
			editor.commit();

		}
	}

 	/**
 	 * Queues the opening clip and the end-of-track clip for type 19.
 	 */
 	private void endTrackSound(){
 		
 		selectTypeAndPlay(true, "2131492921");
 		selectTypeAndPlay(true, "" + Utils.getMusicFileBasedOnCamera(MapViewActivity.this,19));
 	}
 	
	/**
	 * Begins tracking now with the given speed as limit; checkTrackControl shows the dialog on the
	 * next fix.
	 */
	private void startTrackControl(double Latti, double Longi, float speed) {
		Date dt = new Date();

		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"TRACK_CONTROL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("TRACK_IS_TRACKING", true);
		editor.putFloat("TRACK_SPEED", speed);
		editor.putLong("TRACK_TIME", dt.getTime());
		editor.putBoolean("TRACK_IS_START", true);
		editor.commit();
	}
 	/*
	 * Posts the given data to the queue processed by the background thread,
	 * unless sound alerts are disabled.
	 */

	private void postData(String data) {

		// Sound alerts turned off in settings drop the item. A dead audio thread, for example
		// after an interrupt, is replaced and started.
		SettingsDBAdapter settingDBAdpater = new SettingsDBAdapter(this);

		String isSoundEnabled = settingDBAdpater
				.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS);

		if (isSoundEnabled.equalsIgnoreCase("false")) {
			return;
		}

		if (m_queue.size() <= MAX_QUEUE_SIZE) {
			try {
				m_queue.add(data);

				if (m_audioThread == null)
					m_audioThread = new Thread(m_background);
				if (!m_audioThread.isAlive()) {
					m_audioThread = new Thread(m_background);
					m_audioThread.start();
				}

			} catch (Exception e) {
				Log.e("MapViewActivity", "Exception occured while adding records in the queue "
						+ e.getMessage());
				e.printStackTrace();
			}

		}
	}
	

	
	/**
	 * Called when a clip or utterance ends. With an empty queue it turns SCO off and, in a
	 * non-normal audio mode, restarts music that was playing before. Finally it lets the audio
	 * thread take the next item.
	 */
	private void resumeDeviceSounds() {

		if (m_queue != null && m_queue.size() == 0) {

			if (audioManager != null) {
				if (audioManager.isBluetoothScoOn()) {
					audioManager.setBluetoothScoOn(false);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.stopBluetoothSco();
				}
			}
		}
		
		if (getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).getInt("audio_mode", 1) != 1) {

			if (m_queue != null && m_queue.size() == 0) {
				if (isAudioPlaying) 
				{				
					Intent i = new Intent("com.android.music.musicservicecommand");
					i.putExtra("command","play");
					sendBroadcast(i);
				}
				}
		}
		
		isPlayingAudio = false;
	}
	
	/**
	 * Turns SCO off if it is on and clears the playing flag; used in onDestroy.
	 */
	private void removeBluetoothSCO() {
		Log.e("MapViewActivity", " resume audio::"
				+ isAudioPlaying);
		Log.e("MapViewActivity", "Trying to disconnect sco");

		if (audioManager != null) {
			if (audioManager.isBluetoothScoOn()) {
				audioManager.setBluetoothScoOn(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.stopBluetoothSco();
			}
		}
		
		isPlayingAudio = false;
	}
	
	/**
	 * Opens LayersActivity with request code 2 after closing the drawer; the route index is sent
	 * only when transparent_layout is not showing.
	 */
	public void handleNavigarionMenu(View v) {
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = !isSliderOpen;
		}

		Intent intent = new Intent(MapViewActivity.this, LayersActivity.class);
		intent.putExtra("isAddsDisplaying", isAddsDisplaying);
		intent.putExtra("lat", currLati);
		intent.putExtra("lon", currLongi);
		intent.putExtra("address", address);
		intent.putExtra("isInRoadView", false);

		if (transparent_layout != null
				&& transparent_layout.getVisibility() == View.VISIBLE) {

			startActivityForResult(intent, 2);

		} else {
			intent.putExtra("selectedRouteIndex", selectedRouteIndex);
			startActivityForResult(intent, 2);
		}
	}
	
	/**
	 * Only one progress dialog exists; while one is open a new message is ignored.
	 */
	private void showLoading(String message) {

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MapViewActivity.this);
				progressDialog.setMessage(message);
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Places variant of showLoading; it shares the same dialog field.
	 */
	private void showPlacesLoading() {

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MapViewActivity.this);
				progressDialog.setMessage(getString(R.string.places_loading_msg));
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Closing when no dialog is open does nothing.
	 */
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
	 * Toggles the step list: opening shows it and plays slide-down, closing plays slide-up and
	 * onAnimationEnd hides it.
	 */
	public void handleSlidingDrawer(View v) {
		singleRouteLayout.setVisibility(View.GONE);
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
		} else {
			slidingListView.setVisibility(View.VISIBLE);
			slidingDrawer.setVisibility(View.VISIBLE);
			slidingAboveText.setVisibility(View.VISIBLE);
			slidingDrawer.startAnimation(animSideDown);
		}

		isSliderOpen = !isSliderOpen;
	}
	

	/**
	 * Back closes the open step list first; otherwise it returns to the road view like
	 * handleRoadView.
	 */
	public void onBackPressed() {
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = false;
		}

		else
			handleRoadView(null);
	}
	
	/**
	 * Arrow presses move one step; clearing isListClick makes performNavigation apply the
	 * direction.
	 */
	public void handleLeftArrowClick(View v) {
		isListClick = false;
		performNavigation(-1, true);
	}

	public void handleRightArrowClick(View v) {
		isListClick = false;
		performNavigation(1, true);
	}
	
	/**
	 * Shows step counter: clamps arrow moves, updates arrows, icons and texts, moves the camera
	 * tilted to the step start at zoom 18, restarts the distance/time panel and speaks when
	 * playAudio. In list mode the caller set counter and direction is ignored. Example: 6 entries,
	 * counter 5 and a right arrow give 6, clamped back to 5.
	 */
	private void performNavigation(int direction, boolean playAudio) {
		singleRouteLayout.setVisibility(View.VISIBLE);
		directionIcon = (ImageView) findViewById(R.id.direction_icon);
		if (counter == -1)
			counter = 0;

		if (routeDirectionsList == null)
			return;
		if (routeDirectionsList.size() == 0)
			return;

		if (!isListClick) {
			if (direction > 0) {
				counter++;
				if (counter >= routeDirectionsList.size())
					counter = routeDirectionsList.size() - 1;
			} else if (direction < 0) {
				counter--;
				if (counter < 0)
					counter = 0;
			}
		}

		if (counter == 0)
			leftTag.setBackgroundResource(R.drawable.left_arrow_bg_disabled);
		else
			leftTag.setBackgroundResource(R.drawable.left_arrow_bg);

		if (counter == routeDirectionsList.size() - 1)
			rightTag.setBackgroundResource(R.drawable.right_arrow_bg_disabled);
		else
			rightTag.setBackgroundResource(R.drawable.right_arrow_bg);

		slidingAboveText.setVisibility(View.GONE);

		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = !isSliderOpen;
		}

		if (routeDirectionsList.size() <= counter)
			return;

		if (routeDirectionsList.get(counter)
				.get("htmlInstructionSymbolsBlack").equals(""))
			directionIcon.setBackgroundResource(R.drawable.direction_icon);
		else
			directionIcon.setBackgroundResource(Integer
					.parseInt(routeDirectionsList.get(counter).get(
							"htmlInstructionSymbolsBlack")));

		// The manual choice also becomes the step that automatic detection compares against.
		currentActionIndex = counter;
		updateDistanceTime(currentActionIndex);
		
		try {
			if (counter + 1 <= routeDirectionsList.size()) {
				layout_next_img.setBackgroundResource(Integer
						.parseInt(routeDirectionsList.get(counter + 1).get(
								"html_instruction_next_symbol")));
			}
		} catch (Exception ex) {

		}

		// The camera goes to the step's start location, stored as "lat,lng".
		String end_location[] = routeDirectionsList.get(counter)
				.get("startLocation").split(",");
		double lat = Double.parseDouble(end_location[0]);
		double lng = Double.parseDouble(end_location[1]);

		if (mMap == null)
			return;

		Location curDestLoc = new Location("End point");
		curDestLoc.setLatitude(lat);
		curDestLoc.setLongitude(lng);

		float bearingValue = 0;
		try {
			if(currentLocation!=null){
				bearingValue = currentLocation.getBearing();
			}
		} catch (Exception ex) {

		}
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lng)).zoom(18).bearing(bearingValue)
				.tilt(80).build();
		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		String playString = routeDirectionsList.get(counter).get(
				"htmlInstructions");
		txtRoute.setText(playString);
		txtDistance.setText(routeDirectionsList.get(counter).get("distance"));

		if(playAudio){
			try{
				playTTSSound(playString);					
			}catch(Exception ex){}
		}
		
		// Only the shown step keeps the highlight colour.
		for (int i = 0; i < routeDirectionsList.size(); i++) {
			routeDirectionsList.get(i).put("bg_color", "#2b2b2b");
		}
		
		routeDirectionsList.get(counter).put("bg_color", "#5e6026");
	}


	/** Loads Selected Route **/
	private void loadSelectedRoute() throws JSONException {
		// Loads the selected route: draws it, fills routeDirectionsList with one entry per step of
		// every leg plus a destination entry, shows panels and markers and starts building action
		// points without speaking. Unlike loadMapSelectedRoute it neither inserts the points
		// through InsertPolyPointsAsync nor fits the camera to the route.
		if (routeDirections == null)
			return;
		directionsView.setVisibility(View.VISIBLE);
		singleRouteLayout.setVisibility(View.VISIBLE);
		if (routeDirections.equalsIgnoreCase("")) {
			directionsView.setVisibility(View.GONE);
			singleRouteLayout.setVisibility(View.GONE);
			return;
		}

		loadAnimation();

		SharedPreferences mapSharedPreference = getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		if (mMap != null) {
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.setTrafficEnabled(mapSharedPreference.getBoolean("mode_traffic", false));
		}
		if (loadSelectedSrcMarker != null) {
			loadSelectedSrcMarker.remove();
		}
		if (loadSelectedDesMarker != null) {
			loadSelectedDesMarker.remove();
			loadSelectedDesMarker = null;
		}

		directionsJsonObject = new JSONObject(routeDirections);
		if (!directionsJsonObject.getString("status").equalsIgnoreCase("ok")) {
			Toast.makeText(MapViewActivity.this, "No result", Toast.LENGTH_SHORT).show();
			directionsView.setVisibility(View.GONE);
			singleRouteLayout.setVisibility(View.GONE);
			closeLoading();
			return;
		}
		getSettingsFromLayersActivity();
		if (directionList != null) {
			for (int index = 0; index < directionList.size(); index++) {
				directionList.get(index).remove();
			}
			directionList.clear();
			originalPolyLineList.clear();
		}
		directionList = new ArrayList<Polyline>();
		ArrayList<PolyDecodeBearingValues> allRoutePoint = new ArrayList<PolyDecodeBearingValues>();
		int i = 0;
		originalPolyLineList = new ArrayList<LatLng>();
		JSONArray routesArray = directionsJsonObject.getJSONArray("routes");
		// selectedRouteIndex must be a valid index into routes; -1 makes getJSONObject throw.
		routeName = routesArray.getJSONObject(selectedRouteIndex).getString("summary");
		if (routeName.equalsIgnoreCase("") || routeName == null) {
			routeName = getString(R.string.route_name_transit) + " " + (selectedRouteIndex + 1);
		}
		JSONArray legsJsonArray = routesArray.getJSONObject(selectedRouteIndex).getJSONArray("legs");
		PolylineOptions lineOptions = new PolylineOptions();
		lineOptions.width(10);
		lineOptions.color(polyLineColors[selectedRouteIndex]);
		String distance = "";
		String duration = "";
		LatLng startPosition = null;
		double endLat = 0.0D;
		double endLng = 0.0D;
		long distanceInKilometers = 0L;
		routeDirectionsList = new ArrayList<HashMap<String, String>>();
		endAddress = "";
		if (directionsJsonObject == null) {
			return;
		}
		LatLng endPosition = null;
		for (; i < legsJsonArray.length(); i++) {
			startAddress = legsJsonArray.getJSONObject(i).getString("start_address");
			distance = legsJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
			// The leg's metres value; the last leg's value is stored as
			// navigation_current_distance.
			distanceInKilometers = legsJsonArray.getJSONObject(i).getJSONObject("distance").getLong("value");
			duration = legsJsonArray.getJSONObject(i).getJSONObject("duration").getString("text");
			endAddress = legsJsonArray.getJSONObject(i).getString("end_address");
			double startPointLat = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("start_location")
					.getString("lat"));
			double startPointLng = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("start_location")
					.getString("lng"));
			startPosition = new LatLng(startPointLat, startPointLng);
			endLat = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lat"));
			endLng = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lng"));
			endPosition = new LatLng(endLat, endLng);

			JSONArray stepsJsonArray = legsJsonArray.getJSONObject(i).getJSONArray("steps");

			for (int stepIndex = 0; stepIndex < stepsJsonArray.length(); stepIndex++) {
				// Each step is decoded twice: with bearings and extra points for action detection,
				// and plain for drawing.
				List<PolyDecodeBearingValues> polyDecodeList = decodePoly(stepsJsonArray.getJSONObject(stepIndex)
						.getJSONObject("polyline").getString("points"), true);
				for (int z = 0; z < polyDecodeList.size(); z++) {
					allRoutePoint.add(polyDecodeList.get(z));
				}
				List<LatLng> list = decodePolyForMap(stepsJsonArray.getJSONObject(stepIndex).getJSONObject("polyline")
						.getString("points"));
				for (int l = 0; l < list.size(); l++) {
					LatLng latlng = list.get(l);
					lineOptions.add(latlng);
					originalPolyLineList.add(list.get(l));
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("distance_json", stepsJsonArray.getJSONObject(stepIndex).getJSONObject("distance")
						.getString("text"));
				String instruction_distance = getString(R.string.continue_for) + " "
						+ stepsJsonArray.getJSONObject(stepIndex).getJSONObject("distance").getString("text");
				map.put("distance", instruction_distance);
				String duration_sub_instruction = stepsJsonArray.getJSONObject(stepIndex).getJSONObject("duration")
						.getString("text");
				map.put("duration", duration_sub_instruction);
				map.put("distance_value",
						stepsJsonArray.getJSONObject(stepIndex).getJSONObject("distance").getString("value"));
				map.put("duration_value",
						stepsJsonArray.getJSONObject(stepIndex).getJSONObject("duration").getString("value"));
				String lat = stepsJsonArray.getJSONObject(stepIndex).getJSONObject("end_location").getString("lat");
				String lng = stepsJsonArray.getJSONObject(stepIndex).getJSONObject("end_location").getString("lng");
				String endLocation = lat + "," + lng;
				map.put("endLocation", endLocation);
				lat = stepsJsonArray.getJSONObject(stepIndex).getJSONObject("start_location").getString("lat");
				lng = stepsJsonArray.getJSONObject(stepIndex).getJSONObject("start_location").getString("lng");
				endLocation = lat + "," + lng;
				map.put("startLocation", endLocation);
				map.put("travelMode", stepsJsonArray.getJSONObject(stepIndex).getString("travel_mode"));
				// Strips HTML tags and non-breaking spaces, e.g. "Turn <b>left</b>" becomes "Turn
				// left".
				String htmlInstruction = stepsJsonArray.getJSONObject(stepIndex).optString("html_instructions")
						.replaceAll("<(.*?)*>", "").replaceAll("<(.*?)*>", " ").replace("&nbsp;", " ");
				map.put("htmlInstructions", htmlInstruction);
				JSONObject iconObject = new JSONObject();
				iconObject = Utils.performNavigationIcon(stepsJsonArray.getJSONObject(stepIndex).optString("maneuver"));
				map.put("htmlInstructionSymbols", iconObject.optString("htmlInstructionSymbols"));
				map.put("htmlInstructionSymbolsBlack", iconObject.optString("htmlInstructionSymbolsBlack"));
				map.put("html_instruction_next_symbol", iconObject.optString("html_instruction_next_symbol"));
				map.put("maneuver", iconObject.optString("maneuver"));
				map.put("is_passed_point", "false");
				// The first step of each leg starts highlighted.
				if (stepIndex == 0) {
					map.put("bg_color", "#5e6026");
				} else {
					map.put("bg_color", "#2b2b2b");

				}
				routeDirectionsList.add(map);
			}
		}

		Polyline polyline = mMap.addPolyline(lineOptions);
		directionList = new ArrayList<Polyline>();
		directionList.add(polyline);
		// Final entry for the destination: start and end are the last leg's end point, values 0
		// and the end address as text, so the list has one entry more than the steps.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("distance", "");
		map.put("duration", "");
		map.put("distance_json", "0");
		map.put("distance_value", "0");
		map.put("duration_value", "0");
		String lat = "" + endLat;
		String lng = "" + endLng;
		String endLocation = lat + "," + lng;
		map.put("endLocation", endLocation);
		map.put("startLocation", endLocation);
		map.put("travelMode", "");
		map.put("htmlInstructions", endAddress);
		JSONObject iconObject = new JSONObject();
		iconObject = Utils.performNavigationIcon("destinatinIcon");
		map.put("htmlInstructionSymbols", iconObject.getString("htmlInstructionSymbols"));
		map.put("htmlInstructionSymbolsBlack", iconObject.getString("htmlInstructionSymbolsBlack"));

		map.put("html_instruction_next_symbol", iconObject.getString("html_instruction_next_symbol"));
		map.put("maneuver", iconObject.getString("maneuver"));
		map.put("bg_color", "#2b2b2b");
		map.put("is_passed_point", "false");
		routeDirectionsList.add(map);

		directionsAdapter = new DirectonsListAdapter(this, routeDirectionsList);
		slidingAboveText.setVisibility(View.GONE);
		txtVia = (TextView) findViewById(R.id.tvVia);
		slidingListView.setAdapter(directionsAdapter);
		slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				counter = position;
				isListClick = true;
				performNavigation(position, true);
			}
		});
		txtRoute.setText(routeName);
		txtDistance.setText(distance);

		SharedPreferences.Editor editor = mapSharedPreference.edit();
		editor.putLong("navigation_current_distance", distanceInKilometers);
		editor.commit();

		tvSingleRoute.setText(routeName);
		tvSingleDistance.setText(distance);
		tvSingleDuration.setText(duration);
		try {
			// The first step's icon and the next icon; a route with too few entries makes these
			// lookups fail quietly.
			layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(1).get(
					"html_instruction_next_symbol")));
			directionIcon.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(0).get(
					"html_instruction_next_symbol")));
		} catch (Exception e) {
		}
		txtVia.setText(getString(R.string.via_direction) + " " + routeName);

		if (mMap == null)
			return;
		try {

			MarkerOptions markerOptions = new MarkerOptions().position(startPosition).title("Source")
					.snippet(startAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src));
			loadSelectedSrcMarker = mMap.addMarker(markerOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			MarkerOptions markerOptions = new MarkerOptions().position(endPosition).title("Destination")
					.snippet(endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src));
			loadSelectedDesMarker = mMap.addMarker(markerOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isFirstTime) {
			String updateValue = new SettingsDBAdapter(this)
					.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);
			int totalDelay = Integer.parseInt(updateValue.split(" ")[0]);
			totalDelay = (totalDelay * 1000) / 2;
			isFirstTime = true;
		}
		transh_navigation_button.setVisibility(View.VISIBLE);

		actionPointArrayList = new ArrayList<ActionPointBean>();
		// Action points are built in the background with isFirstTime false, so nothing is spoken;
		// updateFirstPoint shows step 0 at once.
		UpdateActionPointAsyncTask task = new UpdateActionPointAsyncTask(allRoutePoint, false);
		task.execute();
		updateFirstPoint(false);
		closeLoading();
	}

	/**
	 * Sets the speech language from language_selected_index once the engine is ready: 2 English, 3
	 * French, 4 Portuguese, 5 German, 6 Italian, anything else Spanish. A failed init leaves the
	 * language unset.
	 */
	@Override
	public void onInit(int status) {
		Locale locale;
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE);
		int item_id = preferences.getInt("language_selected_index", -1);
		switch (item_id) {
		case 0:
			locale = new Locale("es", "ES");
			break;

		case 1:
			locale = new Locale("es", "ES");
			break;
		case 2:
			locale = Locale.US;
			break;
		case 3:
			locale = Locale.FRENCH;
			break;
		case 4:
			locale = new Locale("pt", "PT");
			break;
		case 5:
			locale = Locale.GERMAN;
			break;
		case 6:
			locale = Locale.ITALIAN;
			break;
		default:
			locale = new Locale("es", "ES");
			break;

		}
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(locale);
		}
	}

	/**
	 * Both slide animations end here; only after closing (isSliderOpen false) are the list views
	 * hidden and the single-route panel shown.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (!isSliderOpen) {

			slidingDrawer.setVisibility(View.GONE);
			slidingListView.setVisibility(View.GONE);
			slidingAboveText.setVisibility(View.GONE);
			singleRouteLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Loads both slide animations with this screen as listener; must run before the drawer is
	 * toggled.
	 */
	private void loadAnimation() {
		// load the animation
		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		animSlideUp.setAnimationListener(this);
		animSideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		animSideDown.setAnimationListener(this);
	}

	/**
	 * Searches nearby places for the enabled point types. An empty pageToken starts a new search
	 * and removes old place markers; otherwise it fetches the next page. Types are joined with
	 * "|", e.g. restaurants and hotels give "bar|cafe|restaurant|lodging". With no type enabled it
	 * returns without a request. Results arrive in onTaskComplete(ArrayList, String).
	 */
	private void addPlaces(String latlng, String radius, String pageToken) {
		if (pageToken.equalsIgnoreCase("")) {
			try {
				if (placeMarkerObject != null) {
					for (int index = 0; index < placeMarkerObject.size(); index++) {
						placeMarkerObject.get(index).getMarker().remove();
					}
					placeMarkerObject.clear();
				}
			} catch (Exception e) {

			}
		}
		placesRadius = radius;
		SharedPreferences mapSharedPreference = getApplicationContext().getSharedPreferences(
				"navigation_pref", Context.MODE_PRIVATE);
		String searchType = "";
		if (mapSharedPreference.getBoolean("points_restaurants", false)) {
			searchType += "" + "bar|cafe|restaurant";
		}
		if (mapSharedPreference.getBoolean("points_gasolineras", false)) {
			if (!searchType.equalsIgnoreCase("")) {
				searchType += "|";
			}
			searchType += "gas_station";
		}

		if (mapSharedPreference.getBoolean("points_hotels", false)) {
			if (!searchType.equalsIgnoreCase("")) {
				searchType += "|";
			}
			searchType += "lodging";
		}
		if (mapSharedPreference.getBoolean("points_hospitals", false)) {
			if (!searchType.equalsIgnoreCase("")) {
				searchType += "|";
			}
			searchType += "hospital";
		}
		if (mapSharedPreference.getBoolean("points_pharmacies", false)) {
			if (!searchType.equalsIgnoreCase("")) {
				searchType += "|";
			}
			searchType += "pharmacy";
		}
		if (mapSharedPreference.getBoolean("points_police", false)) {
			if (!searchType.equalsIgnoreCase("")) {
				searchType += "|";
			}
			searchType += "police";
		}
		if (searchType.equalsIgnoreCase(""))
			return;
		placesLocation = latlng;
		// show loading for the places
		showPlacesLoading();
		int languageSelectedIndex = getApplicationContext().getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).getInt("language_selected_index", -1);
		// Language for place names; same index mapping as onInit, defaulting to Spanish.
		String languageCode = "es";
		switch (languageSelectedIndex) {
		case 0:
			languageCode = "es";
			break;
		case 1:
			languageCode = "es";
			break;
		case 2:
			languageCode = "en";
			break;
		case 3:
			languageCode = "fr";
			break;
		case 4:
			languageCode = "pt";
			break;
		case 5:
			languageCode = "de";
			break;
		case 6:
			languageCode = "it";
			break;
		default:
			
			break;
		}
		StringBuilder source_url = new StringBuilder();
		try {
			source_url.append(getString(R.string.google_maps_host) + "/maps/api/place/search/json");
			source_url.append("?sensor=false");
			source_url.append("&key=" + "YOUR_GOOGLE_API_KEY");
			source_url.append("&location=" + latlng);
			source_url.append("&radius=" + radius);
			source_url.append("&types=" + searchType);
			source_url.append("&language=" + languageCode);
			if (!pageToken.equalsIgnoreCase(""))
				source_url.append("&pagetoken=" + pageToken);

		} catch (Exception e) {

		}
		GetPlaceInformationHttpAsync getPlaceInformationHttpAsync = new GetPlaceInformationHttpAsync(this,
				source_url.toString(), this);
		getPlaceInformationHttpAsync.execute();
	}

	/**
	 * Adds a marker for each place, choosing the icon from the first matching type; a place with
	 * no matching type keeps image 0. A non-empty pageToken requests the next page with the saved
	 * centre and radius; the loading dialog closes when the last page arrives or the result is
	 * null.
	 */
	@Override
	public void onTaskComplete(ArrayList<PlaceDetailsModel> result, String pageToken) {
		StringBuilder source_url = new StringBuilder();
		try {
			source_url.append("&pagetoken=" + pageToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null) {
			closeLoading();
			return;
		}
		if (result.size() == 0) {
			closeLoading();
		}

		LatLng latLng;
		PlaceDetailsModel detailModel;
		for (int index = 0; index < result.size(); index++) {
			detailModel = new PlaceDetailsModel();
			detailModel = result.get(index);
			double lat = Double.parseDouble(detailModel.getLatitude());
			double lng = Double.parseDouble(detailModel.getLongitude());
			latLng = new LatLng(lat, lng);
			int imageType = 0;
			try {
				for (int i = 0; i < detailModel.getTypesArray().length(); i++) {
					// "establishment" also gets the restaurant icon, and the first matching type
					// in the place's list wins.
					if ("restaurant".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "bar".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "food".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "establishment".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_restaurant_gas_bar_icon;
						break;
					} else if ("gas_station".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_gasstation_icon;
						break;
					} else if ("lodging".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_hotel_marker;
						break;
					} else if ("hospital".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_hospital_icon;
						break;
					} else if ("pharmacy".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_pharma_icon;
						break;
					} else if ("police".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_police_icon;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {

				MarkerOptions markerOptions = new MarkerOptions()
						.position(latLng)
						.title(detailModel.getName())
						.snippet(
								detailModel.getVicinity() + ". \n Rating: " + detailModel.getRating())
						.icon(BitmapDescriptorFactory.fromResource(imageType));
				Marker marker = mMap.addMarker(markerOptions);
				PlaceMarkerObject markerModel = new PlaceMarkerObject();
				markerModel.setMarker(marker);
				markerModel.setmarkerType(imageType);
				placeMarkerObject.add(markerModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The toast checks the total marker list, so it shows only when no page so far added a
		// marker.
		if (placeMarkerObject != null && placeMarkerObject.size() == 0) {
			Toast.makeText(MapViewActivity.this, getString(R.string.no_places_found), Toast.LENGTH_SHORT)
					.show();
		}

		if (!pageToken.equalsIgnoreCase("")) {
			addPlaces(placesLocation, placesRadius, pageToken);
		} else {
			closeLoading();

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Applies the satellite and traffic layer choices saved in navigation_pref.
	 */
	private void getSettingsFromLayersActivity() {
		if (this.mMap == null) {
			return;
		}
		SharedPreferences mapSharedPreference = getApplicationContext().getSharedPreferences(
				"navigation_pref", Context.MODE_PRIVATE);
		if (mapSharedPreference.getBoolean("mode_satellite", false)) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		mMap.setTrafficEnabled(mapSharedPreference.getBoolean("mode_traffic", false));
	}


    /**
     * Loads the selected route for active navigation from directionsJsonObject: draws it, builds
     * routeDirectionsList with a destination entry, stores route points through
     * InsertPolyPointsAsync for the off-route check, fits the camera, clears isInWrongDirection
     * and starts action points that speak the first step. showIndicatorMessage adds the summary
     * popup.
     */
    private void loadMapSelectedRoute(boolean showIndicatorMessage)
            throws JSONException {


        if (routeDirections.equalsIgnoreCase("")) {
            return;
        }
        if (mMap == null) {
            return;
        }
        getSettingsFromLayersActivity();
        loadAnimation();
        SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
        boolean isTrafficActive = preferences.getBoolean("mode_traffic",
                false);
        mMap.setTrafficEnabled(isTrafficActive);

        showLoading(getString(R.string.navigation_loading_msg));

        directionsView.setVisibility(View.VISIBLE);
        singleRouteLayout.setVisibility(View.VISIBLE);

        // erase old drawings;
        if (directionList != null) {
            for (int i = 0; i < directionList.size(); i++) {
                directionList.get(i).remove();
            }
            directionList.clear();
        }

        ArrayList<PolyDecodeBearingValues> routePolyLinePoints = new ArrayList<PolyDecodeBearingValues>();
        originalPolyLineList = new ArrayList<>();
        routeName = directionsJsonObject.getJSONArray("routes").getJSONObject(selectedRouteIndex).getString("summary");
        if (routeName.equalsIgnoreCase("") || routeName == null) {
            routeName = getString(R.string.route_name_transit)
                    + " " + (selectedRouteIndex + 1);
        }

        long distance_value = 0;
        String distance = "";
        String duration = "";
        String start_address = "";
        double endLat = 0;
        double endLng = 0;


        JSONArray legJsonArray = directionsJsonObject.getJSONArray("routes").getJSONObject(selectedRouteIndex).getJSONArray("legs");

        PolylineOptions routePolylineOptions = new PolylineOptions();
        routePolylineOptions.width(10);
        routePolylineOptions.color(polyLineColors[selectedRouteIndex]);

        endAddress = "";
        routeDirectionsList = new ArrayList<HashMap<String, String>>();

        // road point
        for (int i = 0; i < legJsonArray.length(); i++) {

            distance = legJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
            // Remaining metres start as the last leg's value; the flag 111 check compares new
            // routes against it.
            distance_value = legJsonArray.getJSONObject(i).getJSONObject("distance").getLong("value");

            distance = legJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
            duration = legJsonArray.getJSONObject(i).getJSONObject("duration").getString("text");
            endAddress = legJsonArray.getJSONObject(i).getString("end_address");
            start_address = legJsonArray.getJSONObject(i).getString("start_address");

            endLat = Double.parseDouble(legJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lat"));
            endLng = Double.parseDouble(legJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lng"));

            JSONArray stepsArray = legJsonArray.getJSONObject(i).getJSONArray("steps");

            for (int k = 0; k < stepsArray.length(); k++) {

                List<PolyDecodeBearingValues> listPoints = decodePoly(stepsArray.getJSONObject(k).getJSONObject("polyline").getString("points"), true
                );
                for (int j = 0; j < listPoints.size(); j++) {
                    routePolyLinePoints.add(listPoints.get(j));
                }

                List<LatLng> listPointsForMap = decodePolyForMap(stepsArray.getJSONObject(k).getJSONObject("polyline").getString("points"));
                for (int j = 0; j < listPointsForMap.size(); j++) {
                    routePolylineOptions.add(listPointsForMap.get(j));
                    originalPolyLineList.add(listPointsForMap.get(j));
                }
                HashMap<String, String> routeDirectionMap = new HashMap<String, String>();

                routeDirectionMap.put("distance_json", stepsArray.getJSONObject(k).getJSONObject("distance").getString("text"));
                routeDirectionMap.put("distance_value", stepsArray.getJSONObject(k).getJSONObject("distance").getString("value"));
                routeDirectionMap.put("duration_value", stepsArray.getJSONObject(k).getJSONObject("duration").getString("value"));

                String actionDistanceString = getString(R.string.continue_for) + " " +stepsArray.getJSONObject(k).getJSONObject("distance").getString("text");
                routeDirectionMap.put("distance", actionDistanceString);
                routeDirectionMap.put("duration", stepsArray.getJSONObject(k).getJSONObject("duration").getString("text"));

                routeDirectionMap.put("endLocation", stepsArray.getJSONObject(k).getJSONObject("end_location").getString("lat") +
                        "," + stepsArray.getJSONObject(k).getJSONObject("end_location").getString("lng"));
                routeDirectionMap.put("startLocation", stepsArray.getJSONObject(k).getJSONObject("start_location").getString("lat") +
                        "," + stepsArray.getJSONObject(k).getJSONObject("start_location").getString("lng"));
                routeDirectionMap.put("travelMode", stepsArray.getJSONObject(k).getString("travel_mode"));
                String action = stepsArray.getJSONObject(k).optString("html_instructions").replaceAll("<(.*?)*>", "");
                action = action.replaceAll("<(.*?)*>", " ");
                action = action.replace("&nbsp;", " ");
                routeDirectionMap.put("htmlInstructions", action);

                JSONObject directionTypeObject = new JSONObject();
                directionTypeObject = Utils.performNavigationIcon(stepsArray.getJSONObject(k).optString("maneuver"));
                routeDirectionMap.put("htmlInstructionSymbols", directionTypeObject.optString("htmlInstructionSymbols"));
                routeDirectionMap.put("htmlInstructionSymbolsBlack", directionTypeObject.optString("htmlInstructionSymbolsBlack"));
                routeDirectionMap.put("html_instruction_next_symbol", directionTypeObject.optString("html_instruction_next_symbol"));
                routeDirectionMap.put("maneuver", directionTypeObject.getString("maneuver"));
                routeDirectionMap.put("is_passed_point", "false");
                if (k == 0) {
                    routeDirectionMap.put("bg_color", "#5e6026");

                } else {
                    routeDirectionMap.put("bg_color", "#2b2b2b");
                }
                routeDirectionsList.add(routeDirectionMap);
            }
        }

        Polyline polyLine = mMap.addPolyline(routePolylineOptions);
        directionList = new ArrayList<Polyline>();
        directionList.add(polyLine);

        // final entry: the destination itself
        for (int k = 0; k < 1; k++) {
            HashMap<String, String> routeDirectionMap = new HashMap<String, String>();

            routeDirectionMap.put("distance", "");
            routeDirectionMap.put("duration", "");
            routeDirectionMap.put("distance_json", "");
            routeDirectionMap.put("distance_value", "0");
            routeDirectionMap.put("duration_value", "0");
            routeDirectionMap.put("endLocation", endLat + "," + endLng);
            routeDirectionMap.put("startLocation", endLat + "," + endLng);
            routeDirectionMap.put("travelMode", "");
            routeDirectionMap.put("htmlInstructions", endAddress);
            JSONObject directionTypeObject = new JSONObject();
            directionTypeObject = Utils.performNavigationIcon("destinatinIcon");
            routeDirectionMap.put("htmlInstructionSymbols", directionTypeObject.getString("htmlInstructionSymbols"));
            routeDirectionMap.put("htmlInstructionSymbolsBlack", directionTypeObject.getString("htmlInstructionSymbolsBlack"));
            routeDirectionMap.put("html_instruction_next_symbol", directionTypeObject.getString("html_instruction_next_symbol"));
            routeDirectionMap.put("bg_color", "#2b2b2b");
            routeDirectionMap.put("is_passed_point", "false");
            routeDirectionMap.put("maneuver", directionTypeObject.getString("maneuver"));
            routeDirectionsList.add(routeDirectionMap);
        }

        directionsAdapter = new DirectonsListAdapter(MapViewActivity.this, routeDirectionsList);
        slidingListView.setAdapter(directionsAdapter);
        slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                counter = index;
                isListClick = true;
                performNavigation(index, true);
            }
        });

        txtRoute.setText(routeName);
        txtDistance.setText(distance);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("navigation_current_distance", distance_value);
        editor.commit();


        tvSingleRoute.setText(routeName);
        tvSingleDistance.setText(distance);
        tvSingleDuration.setText(duration);
        txtVia.setText(getString(R.string.via_direction) + " " + routeName);
        try {
            layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(1).get("html_instruction_next_symbol")));
        } catch (Exception e) {
        }
        if (showIndicatorMessage) {
            openDirectionDialogPopup(distance, duration, start_address, endAddress);
        }
        closeLoading();

        if(mMap == null){
            return;
        }

        // calculate the zoom of google maps for project map polyline
        DisplayMetrics displayMetrics = new DisplayMetrics() ;
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics) ;
        int width = displayMetrics.widthPixels ;
        // Fits using the full screen width and the screen height minus 500 px, with 10 px padding.
        int height = displayMetrics.heightPixels - 500;

        int padding = 10 ;
        LatLngBounds.Builder builder = new LatLngBounds.Builder() ;
        for (int i=0; i<originalPolyLineList.size(); ++i) {
            builder.include(originalPolyLineList.get(i)) ;
        }
        LatLngBounds latLngBounds = builder.build() ;
        try {

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding) ;
            mMap.animateCamera(cameraUpdate);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        closeLoading();

        //perform navigation
        isInWrongDirection = false;

        // These points back the bounding-box lookup in GetPolyLinePointsTask.
        new InsertPolyPointsAsync(MapViewActivity.this, routePolyLinePoints).execute();
        transh_navigation_button.setVisibility(View.VISIBLE);

        // start calculating actions/  directions during navigation
        actionPointArrayList = new ArrayList<ActionPointBean>();
        // isFirstTime true makes onPostExecute show and speak the first step.
        new UpdateActionPointAsyncTask(routePolyLinePoints, true)
                .execute();

        // A step chosen before the reload is shown again without speech.
        if (counter != -1) {
            isListClick = true;
            performNavigation(counter, false);
        }

    }

    /**
     * Starts one step-detection pass unless one is running, the user is off route, no steps are
     * loaded, route choices are showing or action points are missing; it starts the step timer if
     * needed. isCalculatingDirections stays set until updateActionPanel clears it.
     */
    private void handleRouteDirections(Location location, int lastDirectionIndex) {

        if (isCalculatingDirections) {
            return;
        }

        // check if inside the wrong line direction window
        if (isInWrongDirection) {
            return;
        }
        isCalculatingDirections = true;

        if (routeDirectionsList == null) {
            isCalculatingDirections = false;
            return;
        }

        int size = routeDirectionsList.size();
        // no directions loaded
        if (size == 0) {
            isCalculatingDirections = false;
            return;
        }

        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
            customTimeHandler.postDelayed(updateTimerThread, 0);
        }
        // skip while the multiple routes header is shown
        if (multipleRoutesheader != null
                && multipleRoutesheader.getVisibility() == View.VISIBLE) {
            isCalculatingDirections = false;
            return;
        }

        // check if actions has been calculated
        if (actionPointArrayList == null) {
            isCalculatingDirections = false;
            return;
        }

        // all actions already passed
        if (currentActionIndex == routeDirectionsList.size()) {
            isCalculatingDirections = false;
            return;
        }

        polyPointsCalculation = new GetPolyLinePointsTask(location);
        polyPointsCalculation.execute();


    }

    /**
     * Requests a fresh driving route from the fix to the destination address text.
     */
    private void recalculateDirection(Location location) {
        if (location != null) {
            drawDirections(location.getLatitude() + ","
                            + location.getLongitude(), endAddress, "driving",
                    location.getBearing());
        }
    }

    /**
     * Builds a Directions API request with alternatives and avoid options, then lets
     * SelectBestRouteDirectionTask pick a route using the rounded bearing; the result arrives in
     * onTaskComplete with the selected index. Language index 6 falls to Spanish here.
     */
    private void drawDirections(String sourceAddress, String destinationAddress,
                                String walking, float bearing) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int languageIndex = settings.getInt("language_selected_index", -1);
        String language = "es";
        switch (languageIndex) {
            case 0:
            case 1:
            case 6:
            default:
                language = "es";
                break;
            case 2:
                language = "en";
                break;
            case 3:
                language = "fr";
                break;
            case 4:
                language = "pt";
                break;
            case 5:
                language = "de";
                break;
        }
        long currentTime = System.currentTimeMillis() / 1000;


        getSettingsFromLayersActivity();
        StringBuilder url = new StringBuilder();
        try{

            url = new StringBuilder(getString(R.string.google_maps_host) + "/maps/api/directions/json");
            url.append("?sensor=true");
            url.append("&origin=" + URLEncoder.encode(sourceAddress));
            url.append("&destination=" + URLEncoder.encode(destinationAddress));
            url.append("&language="+URLEncoder.encode(language));
            // Example: "transit" gives mode=transit&departure_time=<now in seconds>; "driving"
            // gives mode=driving.
            url.append("&mode=" + (walking.equalsIgnoreCase("transit") ? ("transit&departure_time=" + currentTime) : walking));
            url.append("&alternatives=true");


            SharedPreferences prefs = getApplicationContext().getSharedPreferences("navigation_pref", 0);
            boolean isAvoidTolls = prefs.getBoolean("mode_tolls", false);
            boolean isAvoidHighways = prefs.getBoolean("mode_highways", false);

            // if both true then add both to url.
            if (isAvoidTolls && isAvoidHighways) {
                url.append("&avoid=highways|tolls");
            } else if (isAvoidTolls) {
                url.append("&avoid=tolls");
            } else if (isAvoidHighways) {
                url.append("&avoid=highways");
            }
        }catch(Exception e){

        }

        SelectBestRouteDirectionTask directionTask = new SelectBestRouteDirectionTask(this, url.toString(), this, 11, Math.round(bearing));
        directionTask.execute();
    }

    /**
     * Clears navigation: stops speech, marks resetAll so resetMap proceeds, clears step state and
     * stops the current clip.
     */
    public void handleResetMap(View v) {

        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {

        }
        SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("resetAll", true);
        editor.putInt("routes_length", 0);
        editor.commit();

        resetMap();
        currentActionIndex = -1;

        actionPointArrayList = new ArrayList<ActionPointBean>();
        isCalculatingDirections = false;

        stopSound();
    }

    /**
     * Clears the route only when resetAll is set in navigation_pref: stops the step timer, hides
     * the panels, removes polylines and markers, empties route text and steps, and sets
     * navigation_current_distance to -1 so the next distance check has no baseline.
     */
    private void resetMap() {

        SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
        boolean isReset = preferences.getBoolean("resetAll", false);
        if (isReset == false) {
            return;
        }
        selectedRouteIndex = -1;

        // Remove callback for distance move counter
        if (customTimeHandler != null && updateTimerThread != null) {
            customTimeHandler.removeCallbacks(updateTimerThread);
        }
        directionsView.setVisibility(View.GONE);
        singleRouteLayout.setVisibility(View.GONE);
        transh_navigation_button.setVisibility(View.GONE);

        // erase old drawings;
        if (directionList != null) {
            for (int i = 0; i < directionList.size(); i++) {
                directionList.get(i).remove();
            }
            directionList.clear();
        }
        routeDirections = "";

        if (loadSelectedSrcMarker != null) {
            loadSelectedSrcMarker.remove();
        }
        if (loadSelectedDesMarker != null) {
            loadSelectedDesMarker.remove();
            loadSelectedDesMarker = null;
        }
        
        directionsView.setVisibility(View.GONE);
        singleRouteLayout.setVisibility(View.GONE);
        routeDirections = "";
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("routes_length", 0);
        editor.putLong("navigation_current_distance", -1);

        editor.commit();

        routeDirectionsList = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Shows a simple message dialog whose OK button only closes it.
     */
    private void showPopup(String title, String msg) {
        // 1. Instantiate an AlertDialog.Builder with its constructor


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog
        // characteristics


        builder.setMessage(msg).setTitle(title)
                .setPositiveButton(R.string.ok_msg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    }


    /**
     * Saves route text, route index, step index and counter for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("directions", routeDirections);
        savedInstanceState.putInt("selectedRouteIndex", selectedRouteIndex);

        savedInstanceState.putInt("currentActionIndex", currentActionIndex);
        savedInstanceState.putInt("counter", counter);
    }





	/**
	 * Restores route state, looks up the views again and recreates speech; counter restarts at 0.
	 * After 3 seconds it redraws the choices (index -1) or the selected route, and it rewrites the
	 * route names and descriptions in navigation_pref.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		selectedRouteIndex = savedInstanceState.getInt("selectedRouteIndex", -1);
		routeDirections = savedInstanceState.getString("directions");
		currentActionIndex = savedInstanceState.getInt("currentActionIndex");
		counter = savedInstanceState.getInt("counter");
		isFirstTime = true;
		txtRoute = (TextView) findViewById(R.id.tvRoute);
		txtDistance = (TextView) findViewById(R.id.tvDistance);
		slidingDrawer = (LinearLayout) findViewById(R.id.slidingDrawer1);
		slidingListView = (ListView) findViewById(R.id.listView1);
		slidingAboveText = (RelativeLayout) findViewById(R.id.slidingAboveText);
		txtVia = (TextView) findViewById(R.id.tvVia);
		leftSideButtons = (LinearLayout) findViewById(R.id.leftSideButtons);
		rightSideButtons = (LinearLayout) findViewById(R.id.rightSideButtons);
		bottomHandleButtons = (LinearLayout) findViewById(R.id.bottomHandleButtons);
		directionIcon = (ImageView) findViewById(R.id.direction_icon);
		transparent_layout = (RelativeLayout) findViewById(R.id.transparent_layout);
		transparent_layout.setVisibility(View.GONE);

		leftTag = (Button) findViewById(R.id.leftTag);
		rightTag = (Button) findViewById(R.id.rightTag);

		directionsView = (LinearLayout) findViewById(R.id.directions_view);

		multipleRoutesheader = (LinearLayout) findViewById(R.id.multipleRoutesheader);
		singleRouteLayout = (RelativeLayout) findViewById(R.id.singleRouteLayout);
		tvSingleRoute = (TextView) findViewById(R.id.tvSingleRoute);
		tvSingleDistance = (TextView) findViewById(R.id.tvSingleDistance);
		tvSingleDuration = (TextView) findViewById(R.id.tvSingleDuration);

		if (tts != null) {
			tts.shutdown();
		}
		tts = new TextToSpeech(this, this);
		counter = 0;
		layout_next_img = (ImageView) findViewById(R.id.layout_next_img);
		// An empty route goes through resetMap, which acts only when resetAll is set.
		if (routeDirections.equalsIgnoreCase("")) {
			resetMap();
			return;
		}

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (selectedRouteIndex == -1) {
					addDirectionsonMap();
				} else {
					try {
						loadSelectedRoute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 3000);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		try {
			directionsJsonObject = new JSONObject(routeDirections);
			int noRoutes = directionsJsonObject.getJSONArray("routes").length();
			// With zero routes the division throws and the catch skips the preference rewrite.
			int individualWidth = width / noRoutes;
			endAddress = "";

			// open shared prefs 
			SharedPreferences.Editor et = getSharedPreferences("navigation_pref", Context.MODE_PRIVATE).edit();
			et.putInt("routes_length", noRoutes);

			String routeLabel = "";
			String routeDesc = "";
			for (int routeCount = 0; routeCount < noRoutes; routeCount++) {
				routeLabel = directionsJsonObject.getJSONArray("routes").getJSONObject(routeCount).getString("summary");

				if (routeLabel.equalsIgnoreCase("") || routeLabel == null) {
					routeLabel = getString(R.string.route_name_transit) + " " + (routeCount + 1);
				}

				String durationText = "";
				String distanceText = "";
				JSONArray legsArr = directionsJsonObject.getJSONArray("routes").getJSONObject(routeCount)
						.getJSONArray("legs");
				if (legsArr.length() != 0) {
					distanceText = legsArr.getJSONObject(0).getJSONObject("distance").getString("text");
					durationText = legsArr.getJSONObject(0).getJSONObject("duration").getString("text");
				}

				// put route values into shared prefs 
				et.putString("route_name_" + routeCount, routeLabel);
				et.putString("route_desc_" + routeCount, distanceText + " - " + durationText);
			}

			et.commit();
		} catch (Exception e) {
		}

	}

	/**
	 * Restores what mMap.clear removed: recentres the camera tilted on the last fix, recreates and
	 * animates the arrow, then redraws the selected route with its markers and shows the
	 * navigation button. A failure reading the JSON, for example with no route selected, leaves
	 * the route undrawn.
	 */
	private void addPolylineOnMapClear() {
		if (currentLocation != null) {

			int zoomLevel = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0).getInt(
					"map_zoom_level", ZOOM_LEVEL);

			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
					.target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).zoom(zoomLevel)
					.bearing(currentLocation.getBearing()).tilt(80).build());
			changeCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
				}
			});

			if (mPositionMarker == null) {
				mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_arrow)).anchor(0.5f, 0.5f)
						.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
			}

			animateMarker(mPositionMarker, currentLocation);
		}

		if (routeDirections == null)
			return;
		if (routeDirections.equalsIgnoreCase(""))
			return;

		loadAnimation();

		SharedPreferences pref_settings = getSharedPreferences("navigation_pref", 0);

		GoogleMap map = mMap;
		if (map == null) {
			return;
		}

		map.getUiSettings().setAllGesturesEnabled(true);
		map.setTrafficEnabled(pref_settings.getBoolean("mode_traffic", false));

		if (loadSelectedSrcMarker != null) {
			loadSelectedSrcMarker.remove();
		}
		if (loadSelectedDesMarker != null) {
			loadSelectedDesMarker.remove();
			loadSelectedDesMarker = null;
		}

		getSettingsFromLayersActivity();

		directionList = new ArrayList<Polyline>();
		originalPolyLineList = new ArrayList<LatLng>();

		try {
			JSONArray routeSteps = directionsJsonObject.getJSONArray("routes").getJSONObject(selectedRouteIndex)
					.getJSONArray("legs");

			// No width is set here, so the library default width is used.
			PolylineOptions polyOptions = new PolylineOptions();
			polyOptions.color(polyLineColors[selectedRouteIndex]);

			if (directionsJsonObject == null)
				return;

			LatLng sourceLocation = null;
			LatLng destinationLocation = null;

			for (int i = 0; i < routeSteps.length(); i++) {
				double lat1 = Double.parseDouble(routeSteps.getJSONObject(i).getJSONObject("start_location")
						.getString("lat"));
				double lng1 = Double.parseDouble(routeSteps.getJSONObject(i).getJSONObject("start_location")
						.getString("lng"));
				sourceLocation = new LatLng(lat1, lng1);

				double lat2 = Double.parseDouble(routeSteps.getJSONObject(i).getJSONObject("end_location")
						.getString("lat"));
				double lng2 = Double.parseDouble(routeSteps.getJSONObject(i).getJSONObject("end_location")
						.getString("lng"));
				destinationLocation = new LatLng(lat2, lng2);

				JSONArray arr2 = routeSteps.getJSONObject(i).getJSONArray("steps");

				for (int x = 0; x < arr2.length(); x++) {
					List<LatLng> coordList = decodePolyForMap(arr2.getJSONObject(x).getJSONObject("polyline")
							.getString("points"));
					for (int z = 0; z < coordList.size(); z++) {
						polyOptions.add(coordList.get(z));
						originalPolyLineList.add(coordList.get(z));
					}

				}

			}

			Polyline poly = map.addPolyline(polyOptions);
			directionList = new ArrayList<Polyline>();
			directionList.add(poly);

			try {
				loadSelectedSrcMarker = map.addMarker(new MarkerOptions().position(sourceLocation).title("Source")
						.snippet(startAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				loadSelectedDesMarker = map.addMarker(new MarkerOptions().position(destinationLocation)
						.title("Destination").snippet(endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

		transh_navigation_button.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles leaving the route: resets step state, shows the dialog, plays a clip, requests a new
	 * route from the current fix and, a second later, speaks the recalculating message.
	 */
	private void showWrongDirectionDialog() {
		isFirstTime = false;
		currentActionIndex = -1;
		actionPointArrayList = new ArrayList<ActionPointBean>();
		try {
			wrongDirectionAlertDialog = new WrongDirectionAlertDialog(this);
			wrongDirectionAlertDialog.show();
		} catch (Exception e) {
		}

		startTime = 0L;
		selectTypeAndPlay(true, "2131492923");

		// redraw map with new route on wrong direction 
		clearMapAndReloadData();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				playRecalculatingSound();
			}
		}, 1000);
	}

	/**
	 * Speaks the recalculating text and queues a clip two seconds later.
	 */
	private void playRecalculatingSound() {
		if (tts == null)
			return;

		try {
			playTTSSound(getString(R.string.recalculating_voice));
		} catch (Exception e) {
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selectTypeAndPlay(true, "2131492923");
			}
		}, 2000);
	}

	/**
	 * Requests a route from currentLocation; nothing happens when there is no fix yet.
	 */
	private void clearMapAndReloadData() {
		recalculateDirection(currentLocation);
	}

	private void closeShowDirectionDialog() {
		try {
			if (wrongDirectionAlertDialog != null)
				wrongDirectionAlertDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Updates remaining distance and time from step index to the end and restarts the four-minute
	 * timer; the summed metres are stored as navigation_current_distance. Example: 12345 m and
	 * 4000 s show 12.3 with the distance unit and, since 66 minutes exceed 59, "1 hour  6 mins".
	 */
	private void updateDistanceTime(int index) {
		if (routeDirectionsList == null)
			return;

		try {
			if (customTimeHandler != null && updateTimerThread != null) {
				customTimeHandler.removeCallbacks(updateTimerThread);
			}
		} catch (Exception e) {
		}

		startTime = SystemClock.uptimeMillis();
		customTimeHandler.postDelayed(updateTimerThread, 0);

		double totalDistance = 0;
		int totalTime = 0;

		try {
			for (int i = index; i < routeDirectionsList.size(); i++) {
				String distance_value = routeDirectionsList.get(i).get("distance_value");
				String duration_value = routeDirectionsList.get(i).get("duration_value");
				totalDistance += Double.parseDouble(distance_value);
				totalTime += Double.parseDouble(duration_value);
			}

			// save distance into local shared pref 
			SharedPreferences sharedPreferences = getSharedPreferences("navigation_pref", 0);
			Long tempTotalDistance = Double.valueOf(totalDistance).longValue();

			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putLong("navigation_current_distance", tempTotalDistance.longValue());
			e.commit();

			double distInKm = totalDistance / 1000;

			DecimalFormat oneDigit = new DecimalFormat("#.#");
			System.out.print(oneDigit.format(distInKm));

			// Whole minutes; under 60 seconds shows nothing, e.g. 45 s gives 0.
			int timeTaken = (totalTime / 60);

			if (timeTaken > 59) {
				// hours and remaining minutes
				String[] timePortions = { String.valueOf(timeTaken / 60), String.valueOf(timeTaken % 60) };

				if (timePortions[0].equalsIgnoreCase("1"))
					tvSingleDuration.setText(timePortions[0] + " hour  " + timePortions[1] + " mins");
				else
					tvSingleDuration.setText(timePortions[0] + " hours  " + timePortions[1] + " mins");
			} else if (timeTaken == 0) {
				tvSingleDuration.setText("");
			} else if (timeTaken == 1) {
				tvSingleDuration.setText(timeTaken + " min");
			} else {
				tvSingleDuration.setText(timeTaken + " mins");
			}

			if (distInKm == 0) {
				tvSingleDistance.setText("");
			}

			tvSingleDistance.setText(oneDigit.format(distInKm) + " "
					+ getString(R.string.track_distance_notation));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the timer after four minutes on one step: stops the timer and, when the
	 * destination marker and a fix exist, requests one driving route from here to the destination.
	 * The result returns to onTaskComplete as flag 111 and is compared with the stored distance.
	 */
	private void updateActionPanelContent() {
		startTime = 0L;

		try {
			if (customTimeHandler != null && updateTimerThread != null) {
				customTimeHandler.removeCallbacks(updateTimerThread);
			}
		} catch (Exception e) {
		}

		if (loadSelectedDesMarker != null && currentLocation != null) {
			String fromPosition = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
			String toPosition = loadSelectedDesMarker.getPosition().latitude + ","
					+ loadSelectedDesMarker.getPosition().longitude;

			int languageIndex = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0).getInt(
					"language_selected_index", -1);

			String lang = "es";

			switch (languageIndex) {
			case 0:
				lang = "es";
				break;
			case 1:
				lang = "es";
				break;
			case 2:
				lang = "en";
				break;
			case 3:
				lang = "fr";
				break;
			case 4:
				lang = "pt";
				break;
			case 5:
				lang = "de";
				break;
			default:
				break;
			}

			StringBuilder urlString = new StringBuilder();

			try {
				urlString = new StringBuilder(getString(R.string.google_maps_host) + "/maps/api/directions/json");
				urlString.append("?sensor=true");
				urlString.append("&origin=" + URLEncoder.encode(fromPosition));
				urlString.append("&destination=" + URLEncoder.encode(toPosition));
				urlString.append("&language=" + URLEncoder.encode(lang));
				urlString.append("&mode=driving");
				urlString.append("&alternatives=false");

				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("navigation_pref", 0);

				boolean mode_tolls = sharedPreferences.getBoolean("mode_tolls", false);
				boolean mode_highways = sharedPreferences.getBoolean("mode_highways", false);

				if (mode_tolls && mode_highways) {
					urlString.append("&avoid=highways|tolls");
				} else {
					if (mode_tolls) {
						urlString.append("&avoid=tolls");
					} else if (mode_highways) {
						urlString.append("&avoid=highways");
					}
				}
			} catch (Exception e) {
			}

			// send a request to get route
			GetDistanceTimeDirectionsTask task = new GetDistanceTimeDirectionsTask(MapViewActivity.this,
					urlString.toString(), MapViewActivity.this, 111);
			task.execute();
		}
	}

	/**
	 * Result of SelectBestRouteDirectionTask: closes dialogs and, for a non-empty result, calls
	 * resetMap, stores the new JSON and shows the selected route. isInWrongDirection is cleared
	 * only in that case.
	 */
	@Override
	public void onTaskComplete(String result, int serviceType, int selectedIndex, int totalRoutes, String routeAngle,
			int directionAngle) {

		closeShowDirectionDialog();
		closeLoading();

		if (result.equalsIgnoreCase(""))
			return;

		resetMap();

		travelMode = 2; // driving mode
		this.routeDirections = result;
		directionsJsonObject = new JSONObject();

		try {
			directionsJsonObject = new JSONObject(routeDirections);
		} catch (Exception e) {
		}

		onRouteChange(selectedIndex);

		isInWrongDirection = false;
	}




	/**
	 * Applies the step found by GetPolyLinePointsTask: reports off-route, resets on request,
	 * ignores repeats, -1 and calls while speech is playing, and otherwise announces the step once
	 * the device is in range. Every path clears isCalculatingDirections.
	 */
	private void updateActionPanel(boolean resetRequested, Location location, int index) {

		// user left the route 
		if (isInWrongDirection) {
			try {
				if (customTimeHandler != null && updateTimerThread != null) {
					customTimeHandler.removeCallbacks(updateTimerThread);
				}
			} catch (Exception e) {
			}

			startTime = 0L;
			showWrongDirectionDialog();
			isCalculatingDirections = false;
			return;
		}

		if (resetRequested) {
			handleResetMap(null);
			isCalculatingDirections = false;
			return;
		}

		if (currentActionIndex == index) {
			isCalculatingDirections = false;
			return;
		}

		if (index == -1) {
			isCalculatingDirections = false;
			return;
		}
		if(tts !=null) {
			if (tts.isSpeaking()) {
				isCalculatingDirections = false;
				return;
			}
		}

		int previousActionIndex = currentActionIndex;
		currentActionIndex = index;

		if (currentActionIndex == -1) {
			isCalculatingDirections = false;
			return;
		}

		// trigger the action once the user is within range of its start point 
		try {
			// Here speed is the trigger range in metres derived from the vehicle speed, not the
			// speed itself.
			int speed = Utils.calculateDistanceBasedOnSpeed(this.speed);

			String gpLocationStr = routeDirectionsList.get(currentActionIndex).get("startLocation");

			String[] locationPortion = gpLocationStr.split(",");

			double eventLat = Double.parseDouble(locationPortion[0]);
			double eventLng = Double.parseDouble(locationPortion[1]);

			double dist = Math.round(Utils.distFrom(location.getLatitude(), location.getLongitude(), eventLat,
					eventLng));

			double longSpeedStr = Math.round(speed);
			boolean execute = false;

			// A step fires only once the straight-line distance to its start point, in metres
			// rounded, drops below the speed-derived trigger range; a larger speed gives a wider
			// range, so steps are announced earlier. Until then the index stays as it was, so the
			// next location update tries the step again.
			if (longSpeedStr > dist) {
				execute = true;
			} else {
				currentActionIndex = previousActionIndex;
			}

			if (execute) {

				// reset all points if user catches any point 
				for (int count = 0; count < routeDirectionsList.size(); count++) {
					routeDirectionsList.get(count).put("bg_color", "#2b2b2b");
				}

				HashMap<String, String> selectedItemObj = routeDirectionsList.get(currentActionIndex);
				String distan = selectedItemObj.get("htmlInstructions");

				txtRoute.setText(distan);
				txtDistance.setText(selectedItemObj.get("distance"));
				if (selectedItemObj.get("htmlInstructionSymbolsBlack").equals("")) {
					directionIcon.setBackgroundResource(R.drawable.direction_icon);
				} else {
					directionIcon.setBackgroundResource(Integer.parseInt(selectedItemObj
							.get("htmlInstructionSymbolsBlack")));
				}
				// show next direction image 
				if (currentActionIndex < (routeDirectionsList.size() - 1)) {
					layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList
							.get(currentActionIndex + 1).get("html_instruction_next_symbol")));

				} else if (currentActionIndex == (routeDirectionsList.size() - 1)) {
					layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList
							.get(currentActionIndex).get("html_instruction_next_symbol")));
				}
				try {
					playTTSSound(distan);
				} catch (Exception e) {
				}

				selectedItemObj.put("bg_color", "#5e6026"); // Selected Item
				// color
				selectedItemObj.put("is_passed_point", "true");
				updateDistanceTime(currentActionIndex);
				actionPointArrayList.get(currentActionIndex).setAlreadyTrigger(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		isCalculatingDirections = false;
	}




	/*-----------------------------------------------------------------*/
	/*
	 * Show the current route step in the panel and optionally speak it
	 */
	private void updateFirstPoint(boolean isPlayTTS) {
		
		// Shows step currentActionIndex, starting at 0 when none was shown, marks it passed and
		// refreshes remaining distance and time; speaks it when isPlayTTS.
		if(currentActionIndex == -1) {
			currentActionIndex=0;
		} else {
			isCalculatingDirections = false;
		}
		if(routeDirectionsList == null) {
			isCalculatingDirections = false;
			return;
		}
		
		HashMap<String, String> map = routeDirectionsList.get(currentActionIndex);
		String value = map.get("htmlInstructions");
		txtRoute.setText(value);
		txtDistance.setText(map.get("distance"));
		
		if(map.get("htmlInstructionSymbolsBlack").equals("")) {
			directionIcon.setBackgroundResource(R.drawable.direction_icon);
		} else {
		    directionIcon.setBackgroundResource(Integer.parseInt(map.get("htmlInstructionSymbolsBlack")));
		}
		
		try {
			if(currentActionIndex < routeDirectionsList.size() - 1) {
				layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(currentActionIndex+1).get("html_instruction_next_symbol")));
			} else if(currentActionIndex == routeDirectionsList.size() - 1){	
				layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(currentActionIndex).get("html_instruction_next_symbol")));
			} 
		} catch(Exception e) {
			
		}
		
		if(isPlayTTS) {
			try {
				playTTSSound(value);
			} catch(Exception e) {
		   }
		}
		
		map.put("bg_color", "#5e6026");
		map.put("is_passed_point", "true");
		
		updateDistanceTime(currentActionIndex);
		isCalculatingDirections = false;
	}
	/*
	 * Play the tts sound
	 */
	private void playTTSSound(String directionText) {
		// Speech goes through the same queue as clips, with the "2==" prefix.
		selectTypeAndPlay(false,  directionText);
	}
	
	/**
	 * Speech finished; lets the queue continue and may restore SCO and music.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.e("MapViewActivity","TTS PLAYING COMPLETED");
		resumeDeviceSounds();
    }
	
	/*
	 * Select the audio type 1-normal,2-Bluetooth
	 */

	private void selectTypeAndPlay(boolean isDestination,String message) {
		
		// The boolean picks the path: true queues a raw clip ("1=="), false speech ("2=="). In a
		// non-normal audio mode it pauses music that was playing, and it starts SCO under the same
		// conditions as the audio thread. audioManager must already be set, as onResume and
		// onWindowFocusChanged do.
		String msg   = "";
		if(isDestination) {
			msg = "1==" + message;
		} else {
			msg = "2==" + message;
		}
		
		SharedPreferences pref = getSharedPreferences("PREF_REGISTRATION", 0);
		int checkedRadioId     = pref.getInt("audio_mode", 1);
		
		if(checkedRadioId != 1) {
			if(isAudioPlaying) {
				Intent i = new Intent("com.android.music.musicservicecommand");
					i.putExtra("command", "pause");
					MapViewActivity.this.sendBroadcast(i);
			}
		}
	
		
		Log.e("MapViewActivity","SCO =="+audioManager.isBluetoothScoOn());
		
		// getDefaultAdapter returns null on devices without Bluetooth, which skips the headset
		// routing below.
		if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
		boolean isEnabled      = pref.getBoolean("is_bluetooth_connected",false);
        
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
        	Log.e("MapViewActivity","bluetooth is enabled");
        	Log.e("MapViewActivity","bluetooth a2dp state .. "+audioManager.isBluetoothA2dpOn());
	        if(!audioManager.isBluetoothA2dpOn()) {
	        	if(checkedRadioId == 2 && isEnabled) {
	        		
	        		Log.e("MapViewActivity","user settings phone channel");
	        		
	        		if(!audioManager.isBluetoothScoOn()) {
	        			Log.e("MapViewActivity","audio sco is in off state");
	        			audioManager.setMode(AudioManager.MODE_NORMAL);
	        			audioManager.setBluetoothScoOn(true);
						audioManager.startBluetoothSco();
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	        		 } 
	        	}
	        }
		} 
		postData(msg);
	}
	
	/**
	 * Remember whether music was playing when the window gains focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	     
		// Records whether music is playing only when this screen is not playing its own audio, so
		// its clips are not taken for music.
		super.onWindowFocusChanged(hasFocus);
	     audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	     
	    Log.e("MapViewActivity","audioManager.isMusicActive()::"+audioManager.isMusicActive());
	 
	    if (hasFocus) {
	    	 try {
		    	 if(!isPlayingAudio) {
		    		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    		isAudioPlaying = audioManager.isMusicActive();
		    	
		    	 }
	    	 } catch(Exception e) {
	    		 
	    	 }
	     }
	}
	
	/*
	 * Request the location permissions if they are not granted
	 */
    public static void devicePermissions(Activity args) {		
		// Requests both location permissions with request code 0 when either is missing; the
		// result is not handled here.
		if (ActivityCompat.checkSelfPermission(args, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
			|| ActivityCompat.checkSelfPermission(args, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(args,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					0);
		}	    
    }
	
	/**
	 * A failed location connection is ignored; the next onResume connects again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	
	@Override
	public void onConnectionSuspended(int arg0) {
		
	}
	
	public void handleTapHere(View v) {
		
	}

	public void displayDirection(View v) {
	   
	}

	public void clearNavitaion(View v) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void OnDataResult(boolean status, int type, byte[] value) {

	}

	/**
	 * Called upon finding a LE device while scanning
	 */
	@Override
	public void LeScanCallback(BluetoothDevice device, int rssi,
			byte[] scanRecord) {

	}

	@Override
	public void OnResultSportsModes(boolean status, int mode, int data,
			int data_,SportsModesInfo info) {
	
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		
	}
	
	/**
	 * Compare based on the distance, farthest first
	 *
	 */
	public static class DistanceComparator implements Comparator<ActionPointBean> {
	    /**
	     * Sorts by distance descending, ties equal. GetPolyLinePointsTask walks the sorted list
	     * and keeps overwriting its choice, so among accepted candidates the nearest wins.
	     * Example: 300, 80 and 150 sort to 300, 150, 80.
	     */
	    @Override
	    public int compare(ActionPointBean left, ActionPointBean right) {
	        return left.getDistance() > right.getDistance() ? -1 : (left.getDistance() < right.getDistance() ) ? 1 : 0;
	    }
	}

	
	/*
	 * get the address based on the lati/longi
	 */
	protected class GetAddressTask extends AsyncTask<Location, Void, String> {
		/**
		 * Context for the Geocoder.
		 */
		Context localContext;

		public GetAddressTask(Context context) {
			   
			localContext = context;
		}

		/**
		 * Looks up one address for the fix and joins its lines with spaces into
		 * address_output_string. I/O errors or bad coordinates give an empty string, which
		 * onPostExecute ignores so the old address stays.
		 */
		@Override
		protected String doInBackground(Location... params) {
			
			Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

			Location location = params[0];
			List<Address> addresses = null;
			String addressText = "";

			try {
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			} catch (IOException ioException) {
				
				ioException.printStackTrace();
				return "";
			} catch (IllegalArgumentException illegalArgumentException) {
				String errorString = getString(R.string.illegal_argument_exception, location.getLatitude(),
								location.getLongitude());
				illegalArgumentException.printStackTrace();
				return "";
			}

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// getMaxAddressLineIndex is -1 for an address without lines, which leaves the text
				// empty.
				int count = address.getMaxAddressLineIndex();
				
				// The text is every address line, separated by spaces.
				for (int i = 0; i <= count; i++) {
					if (i > 0) {
						addressText += " ";
					}
					addressText += address.getAddressLine(i);
				}
				return getString(R.string.address_output_string, addressText);
			} else {
				return "";
			}
		}

		/**
		 * Keeps the previous address when the lookup gave nothing.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(!result.equalsIgnoreCase("")) {
				address      = result;
			}
		}
	}
	
	
    /**
     * Builds one action point per step in the background: start location, whether it is a
     * roundabout and the bearing of the nearest decoded route point, so step detection can compare
     * headings. Results are appended to the shared actionPointArrayList, which callers replace
     * with a new list before starting the task.
     */
    public class UpdateActionPointAsyncTask extends AsyncTask<Void, Void, String> {
		
		private ArrayList<PolyDecodeBearingValues> zoomDirectionsList =null;
		/**
		 * Shadows the activity's isFirstTime; here it only decides whether onPostExecute speaks
		 * the first step.
		 */
		private boolean                            isFirstTime        = false;
		
		public UpdateActionPointAsyncTask(ArrayList<PolyDecodeBearingValues> zoomDirectionsList,boolean isFirstTime) {
			this.zoomDirectionsList = zoomDirectionsList;
			this.isFirstTime        = isFirstTime;
		}

		@Override
		protected String doInBackground(Void... voids) {
			
			if(routeDirectionsList == null) {
				return null;
			}
			
			try {
			    for(int i=0;i<routeDirectionsList.size();i++) {
			    	String startLocation = routeDirectionsList.get(i).get("startLocation");
			    	String maneuver      = routeDirectionsList.get(i).get("maneuver");
			    	
					String[] locations  = startLocation.split(",");
					double lat          = Double.parseDouble(locations[0]);
					double lon          = Double.parseDouble(locations[1]);
						
					ActionPointBean bean = new ActionPointBean();
					// Roundabout steps are flagged so the step check accepts them on distance
					// alone.
					if(maneuver.equalsIgnoreCase("roundabout-left") || maneuver.equalsIgnoreCase("roundabout-right")) {
				    	bean.setRoundPoint(true);
					} else {
						bean.setRoundPoint(false);
					}
					
					// Distances from the step start to every decoded point, rounded to metres; the
					// first point with the minimum supplies the bearing.
					int[] distanceList = new int[zoomDirectionsList.size()];
					for(int j=0;j<zoomDirectionsList.size();j++) {	
						double distance = Utils.distFrom(lat,lon, zoomDirectionsList.get(j).getLatitude(), zoomDirectionsList.get(j).getLongitude());
						distanceList[j] = (int) Math.round(distance);
					}
					
					int minDistanceIndex = -1;
					int minValue         = Utils.getMinValue(distanceList);
					for(int j=0;j<distanceList.length;j++) {
						if(minValue == distanceList[j]) {
							minDistanceIndex = j;
							break;
						}
					}
					bean.setId(i);
					bean.setLatitude(lat);
					bean.setLongitude(lon);
					bean.setAlreadyTrigger(false);
					bean.setBearing(zoomDirectionsList.get(minDistanceIndex).getBearing());
					actionPointArrayList.add(bean);
			  }
			 
		    } catch(Exception e) {
		    	
		    }
			return null;
		}

		/**
		 * Only the run started with isFirstTime true shows and speaks the first step.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			if(isFirstTime) {
				updateFirstPoint(true);
			}
			
		   super.onPostExecute(result);
		}
	}
    /*
     * Checks whether the user left the route and picks the next action point
     */
	public class GetPolyLinePointsTask extends AsyncTask<Void, Void, String> {
	    
		/**
		 * Fix being checked; isDestination and calculatedActionIndex are the results handed to
		 * updateActionPanel.
		 */
		private Location location               = null;
		private boolean isDestination           = false;
		private int     calculatedActionIndex   = -1;
		
		public GetPolyLinePointsTask(Location location) {
			this.location = location;
		}
		
		/**
		 * Every 5 s checks whether any stored route point lies in a box around the fix; none means
		 * off route. Then picks the step to announce: untriggered action points within the
		 * speed-based range, roundabouts only within 100 m, checked farthest first so the nearest
		 * accepted one wins.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Nice value 9 runs this work below default priority.
			android.os.Process.setThreadPriority(9);
			Calendar c = Calendar.getInstance();
	        long elapsedTime = c.getTimeInMillis() - lastExecutedTime;
			if(elapsedTime >= 5000) {
				lastExecutedTime = c.getTimeInMillis();
				
				Log.e("MapViewActivity", "speed ::" + speed);
				double maxRadius = Utils.calculateDistanceForWrongDirection(speed) / 1000.0;
				Log.e("MapViewActivity", "maxRadius ::" + maxRadius);

				// The box half-size uses 0.008889 degrees of latitude and 0.012778 of longitude
				// per kilometre of radius. Example: maxRadius 0.5 km gives ±0.0044445 latitude and
				// ±0.006389 longitude.
				double upperLat   = (location.getLatitude() + 0.008889 * maxRadius);
				double lowerLat   = (location.getLatitude() - 0.008889 * maxRadius);
				double upperLong  = (location.getLongitude() + 0.012778 * maxRadius);
				double lowerlong  = (location.getLongitude() - 0.012778 * maxRadius);
				
				double minLat  = Math.min(upperLat, lowerLat);
				double maxLat  = Math.max(upperLat, lowerLat);
				double minLong = Math.min(upperLong, lowerlong);
				double maxLong = Math.max(upperLong, lowerlong);
				
				boolean isRecords = false;
				
				try {
					PolyLinePointsDBAdapter dbAdapter = new PolyLinePointsDBAdapter(MapViewActivity.this);
					isRecords = dbAdapter.fetchRows(minLat, maxLat, minLong, maxLong);
				} catch(Exception e) {
					
				}
				Log.e("MapViewActivity","isRecords::"+isRecords);
				if(!isRecords) {
					isInWrongDirection = true;
					// Off route at index size marks isDestination and skips step selection.
					if(currentActionIndex == routeDirectionsList.size()) {
						isDestination   = true;
						return "";
					}
				}
			}
			
			
			ArrayList<ActionPointBean>   beans   = new ArrayList<ActionPointBean>();
			try {
				
				int maxDistance = Utils.calculateDistanceBasedOnSpeed(speed);
				for(int i=0;i<actionPointArrayList.size();i++) {
					if(!actionPointArrayList.get(i).isAlreadyTrigger()) {
						double distance = Utils.distFrom(location.getLatitude(), location.getLongitude(), actionPointArrayList.get(i).getLatitude(), actionPointArrayList.get(i).getLongitude());
						int roundedDistance = (int) Math.round(distance);
						if(roundedDistance <= maxDistance) {
							if(actionPointArrayList.get(i).isRoundPoint()) {
								if(roundedDistance <= 100) {
									actionPointArrayList.get(i).setDistance(roundedDistance);
								} else {
									continue;
								}
							} else {
								actionPointArrayList.get(i).setDistance(roundedDistance);
							}
							beans.add(actionPointArrayList.get(i));
						}
					}
				}
			     
				Collections.sort(beans,  new DistanceComparator());
                for(int j=0;j<beans.size();j++) {
                	
                	Location end_location = new Location("end point");
        		    end_location.setLatitude(beans.get(j).getLatitude());
        		    end_location.setLongitude(beans.get(j).getLongitude());
        		    int   bearing            = Math.round(location.bearingTo(end_location));
					int   bearingFromServer  = beans.get(j).getBearing() ;
					
					
					// Points without a stored bearing and roundabouts are accepted on distance
					// alone.
					if(bearingFromServer == 0 || beans.get(j).isRoundPoint()) {
						if(currentActionIndex != beans.get(j).getId()) {
							calculatedActionIndex = beans.get(j).getId();
						}
						continue;
					}
					
					if(bearing < 0) {
						bearing = 360+bearing;
					}
					
					// Accepts a ±45 degree window around the expected bearing. The window wraps
					// at 0/360, so an expected 10 gives -35..55 and a heading of 350 passes.
					// Both the direction to the point and the device's own heading must fall
					// inside it.
					int minBearingValue = bearingFromServer - 45;
		    		int maxBearingValue = bearingFromServer + 45;
		    	    
		    		if(Utils.isBearingInRange(minBearingValue, maxBearingValue, bearing)) {
		    			if(Utils.isBearingInRange(minBearingValue, maxBearingValue, location.getBearing())) {
		    				if(currentActionIndex != beans.get(j).getId()) {
		    					calculatedActionIndex = beans.get(j).getId();
		    				}
				 		}
                    }
				}
			} catch(Exception e) {
				
			}
			return "";
		}
		
		/**
		 * Hands the result to updateActionPanel, which clears isCalculatingDirections.
		 */
		@Override
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
			updateActionPanel(isDestination, location, calculatedActionIndex);
		}
	}
	


	@Override
	public void onCharacteristicWriteCallback(int value) {

	}

	@Override
	public void onControlDialCallback(boolean b, int value, int value1) {

	}

	@Override
	public void onQueryDialModeCallback(boolean b, int type, int value, int value1) {

	}

	@Override
	public void OnResultHeartRateHeadset(boolean b, int value, int value1, int value2, HeartRateHeadsetSportModeInfo heartRateHeadsetSportModeInfo) {

	}

	@Override
	public void OnResultCustomTestStatus(boolean b, int value, CustomTestStatusInfo customTestStatusInfo) {

	}

	@Override
	public void onIbeaconWriteCallback(boolean b, int value, int value1, String s) {

	}

	@Override
	public void onSportsTimeCallback(boolean b, String s, int value, int value1) {

	}

	@Override
	public void onTaskCancelled(String s) {

	}
}
