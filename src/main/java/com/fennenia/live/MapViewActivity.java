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

public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener, AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener,
        Animation.AnimationListener, PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

    private GoogleMap mMap;
    private TextToSpeech tts;
    private static final String TAG = "MapViewActivity";
    private Location previousLocation;
    private static final int ZOOM_LEVEL = 14;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 min
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * A high-accuracy request every second that will accept fixes as often as every 16 ms, unlike
     * the one-minute / 10 m values used for the tracker constants above.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(1000)
            .setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private Animation animSideDown;
    private Animation animSlideUp;
    private int directionAngle;
    /**
     * Both service connections write this one field, so it holds whichever service bound last;
     * after either disconnects it is null even if the other is still bound.
     */
    private GoogleApiClient mLocationClient = null;
    private Activity mainActivity = null;
    private CameraTypesDummyDialog cameraTypeDialog = null;
    private Messenger mService = null;
    private Button north_location_button = null;
    private TextView map_speed = null, map_speed_textView = null, map_scount_count = null;
    private RotateAnimation rotateAnimation = null;
    private float previousAngle = 0;
    private ReportDirectionDialog reportDialogDirection = null;
    private LatLng latlong = null;
    private LatLng targetPosition;
    private String address = null;
    private Thread m_httpClientThread;

    private int speed = 0;
    private boolean isCalculating = false;
    private ViewStaticAlertDialog viewAlertDialog = null;
    private ViewLiveAlertDialog viewLiveAlertDialog = null;
    private boolean isUpdatedData = false;
    private MediaPlayer mediaPlayer = null;
    private int currentAlertReportId = -1;
    private int currentAlertCameraType = -1;
    private ArrayList<MarkerDataObject> liveMarkerList = new ArrayList<MarkerDataObject>();
    private boolean radiusChanged = false;
    private boolean isPlayingAudio = false;

    private long alertWakeUpTime = 0;
    private GPSTracker gpsTracker;
    private SharedPreferences preferences;
    private boolean isDebug = false;
    private double debug_latitiude = 40.6248115;
    private double debug_lontitude = -4.0321381;
    private int bearingAngle = 0;
    private boolean isSpeeding = false;
    private int helicopterReportCount = 0;
    private int previousHelicopterReportId = 0;
    private AvgSpeedDialog avgSpeedDialog = null;

    private int previousAlertReportId = -1;
    private long addressUpdateTime = 0;

    public int MAX_QUEUE_SIZE = 2000;
    private BlockingQueue<String> m_queue = null;
    private AdView adView = null;
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private String routeDirections = "";
    SharedPreferences Navigationpref = null;

    private ProgressDialog progressDialog = null;

    private ArrayList<HashMap<String, String>> routeDirectionsList = null;

    private TextView txtRoute = null, txtDistance = null;
    private LinearLayout slidingDrawer = null;
    private ListView slidingListView = null;
    private RelativeLayout slidingAboveText = null;
    private TextView txtVia = null;
    private DirectonsListAdapter directionsAdapter = null;
    private int counter = -1;
    public View row = null;
    private LinearLayout directionsView = null;
    private LinearLayout leftSideButtons = null, rightSideButtons = null, bottomHandleButtons = null, multipleRoutesheader = null;
    private ImageView directionIcon = null;
    private RelativeLayout transparent_layout = null;
    private int selectedRouteIndex = -1;

    private JSONObject directionsJsonObject = null;

    private Button leftTag = null;
    private Button rightTag = null;
    private boolean isSliderOpen = false;
    private boolean isListClick = false;

    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private int adjustSpeedval = -20;

    private String routeName = "";

    private List<Polyline> directionList = null;
    private List<LatLng> originalPolyLineList = null;

    private String placesLocation = null, placesRadius = "";
    private double currLati = 0, currLongi = 0;
    private int totalRoutes = 0;
    private boolean isAddsDisplaying = false;

    /**
     * Route polylines take colours from this array by index, so at most five routes get distinct
     * colours.
     */
    private int[] polyLineColors = {Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY};
    private LatLng startLatlogPos = null, endLatlogPos = null;
    private String startAddress = "", endAddress = "";

    private NavigationDirectionDialog navigationDirectionDialog = null;
    private int travelMode = 0;

    private Button transh_navigation_button = null;
    private ArrayList<PlaceMarkerObject> placeMarkerObject = null;
    private boolean isMapClicked = false;
    private boolean isInWrongDirection = false;

    private RelativeLayout singleRouteLayout = null;
    private TextView tvSingleRoute = null, tvSingleDistance = null, tvSingleDuration = null;

    private Marker loadSelectedSrcMarker = null, loadSelectedDesMarker = null;

    private Location currentLocation = null;

    private int currentActionIndex = -1;

    private WrongDirectionAlertDialog wrongDirectionAlertDialog = null;

    private ImageView layout_next_img = null;

    private long startTime = 0;
    private Handler customTimeHandler = new Handler();

    private GetPolyLinePointsTask polyPointsCalculation = null;

    private ArrayList<ActionPointBean> actionPointArrayList = null;

    private boolean isCalculatingDirections = false;

    private long lastExecutedTime = 0;

    private long lastLocationUpdateTime = 0;

    private Marker mPositionMarker = null;
    private AudioManager audioManager = null;
    private boolean isAudioPlaying = false;
    private boolean initialMapSetup = false;
    private boolean isSCOConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;

    //Band Integration
    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private WriteCommandToBLE mWriteCommand;

    //Band Integration Messages
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;

    private boolean showAddDirections = false;
    private boolean isFirstTime = false;
    private boolean fromRoadViewtoMap = false;
    private boolean isTrackSpeed = false;


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setBuildingsEnabled(false);

        // mMap is checked after setBuildingsEnabled has already been called on it, so if googleMap
        // were null the earlier call would throw first.
        if (mMap != null) {
            addStaticDataMarkers();
        }
        setUpMapIfNeeded();
    }

    //band integration
    @Override
    public void OnResult(boolean result, int status) {
        Log.i(TAG, "result=" + result + ",status=" + status);

        // Band status 19 is forwarded as DISCONNECT_MSG and status 20 as CONNECTED_MSG. Any other
        // status is only logged.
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

    public void connectBand() {
        try {
            // This reads the preferences field before it is reassigned below, so the field must
            // already be set here; a null field is caught by the outer handler and the band is not
            // connected.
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
                // If "device_address" is missing, an empty address is passed to connect().
                mBLEServiceOperate.connect(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Connected to the scout count service; register our messenger
            // so it can send updates back.
            mService = new Messenger(service);

            try {
                // What 1 and 2 mean is set by the services; they match the cases in
                // IncomingHandler. replyTo is what lets the service send messages back.
                Message msg = Message.obtain(null, 1);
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

    private ServiceConnection liveConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Connected to the live data service; register our messenger
            // so it can send updates back.
            mService = new Messenger(service);

            try {
                Message msg = Message.obtain(null, 2);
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
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the scout count. The view is looked up lazily on the first message
                // and then cached in the field.
                case 1:

                    if (map_scount_count != null) {
                        map_scount_count.setText("" + msg.arg1);
                    } else {
                        map_scount_count = (TextView) findViewById(R.id.scountCount);
                        map_scount_count.setText("" + msg.arg1);
                    }
                    break;
                case 2:

                    // When the helicopter report count is exactly 3, the incoming live data is
                    // marked as not updated; any other count marks it as updated before the
                    // markers are redrawn.
                    if (helicopterReportCount == 3) {
                        isLiveUpdated = false;
                    } else {
                        isLiveUpdated = true;
                    }
                    // obj must be non-null for service 2 messages, or toString() throws on the
                    // main thread.
                    addLiveDataMarkers(msg.obj.toString());

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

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

    private void handleScountCountService() {
        this.startService(new Intent(MapViewActivity.this, ScoutCountService.class));
        this.startService(new Intent(MapViewActivity.this, GetLiveDataServie.class));
        doBindService();
    }

    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            // This re-posts itself with no delay, so it runs on every pass of the handler's looper
            // for as long as it is scheduled; once 240000 ms (4 minutes) have passed since
            // startTime, each pass updates the action panel.
            customTimeHandler.postDelayed(this, 0);

            if (timeInMilliseconds >= 240000) {
                updateActionPanelContent();
            }
        }
    };

    // Plays queued announcements: "1==<raw resource id>" as media, anything else as speech
    private Runnable m_background = new Runnable() {
        public void run() {
            try {

                // This loop has no pause of its own: whenever audio is playing or SCO is pending,
                // it goes straight round again and keeps a core busy until take() can block.
                while (true) {
                    try {

                        // SCO is only started when something is waiting to be announced, and only
                        // when A2DP is off, because A2DP already carries media audio to the
                        // headset.
                        if (m_queue.size() > 0) {

                            // Check whether bluetooth device need SCO or not
                            if (mBluetoothAdapter == null) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }
                            if (mBluetoothAdapter.isEnabled()) {
                                if (audioManager.isBluetoothA2dpOn()) {

                                } else {
                                    SharedPreferences audioPreferences = getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
                                    int audioMode = audioPreferences.getInt("audio_mode", 1);
                                    boolean isBtConnected = audioPreferences.getBoolean("is_bluetooth_connected", false);

                                    if (audioMode == 2 && isBtConnected) {

                                        if (!audioManager.isBluetoothScoOn()) {
                                            // The mode goes to normal first and only to
                                            // in-communication after SCO is requested, so the
                                            // voice path is routed to the headset once the link
                                            // comes up.
                                            audioManager.setMode(AudioManager.MODE_NORMAL);
                                            audioManager.setBluetoothScoOn(true);
                                            audioManager.startBluetoothSco();
                                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                                        }

                                    }

                                }
                            }

                        }

                        // isPlayingAudio is set before playback starts and is cleared only by
                        // completion or error paths, so at most one announcement plays at a time;
                        // if it is never cleared, the queue stops draining.
                        if (!isPlayingAudio) {

                            boolean isDelay = false;

                            if (mBluetoothAdapter == null) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            }

                            // Without a Bluetooth adapter the whole player thread exits, not only
                            // this pass, and nothing queued afterwards is played.
                            if (mBluetoothAdapter == null) {

                                return;
                            }

                            if (mBluetoothAdapter.isEnabled()) {
                                if (audioManager != null) {
                                    if (audioManager.isBluetoothA2dpOn()) {

                                    } else {
                                        SharedPreferences audioPreferences = getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
                                        boolean isDeviceConnected = audioPreferences.getBoolean("is_bluetooth_connected", false);
                                        int audioMode = audioPreferences.getInt("audio_mode", 1);

                                        if (audioMode == 2 && isDeviceConnected) {
                                            if (!isSCOConnected) {

                                                // With audio mode 2 and a Bluetooth device marked
                                                // connected, announcements wait until the SCO
                                                // receiver reports the link is up, so the first
                                                // words are not lost before the headset audio path
                                                // opens.
                                                isDelay = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (!isDelay) {
                                // take() blocks until an announcement arrives, so this thread
                                // parks here rather than spinning; it returns a value or throws
                                // InterruptedException, which ends the loop below.
                                String announceStr = m_queue.take();
                                if (announceStr == null) {
                                    break;
                                }

                                // Entries are "<kind>==<payload>"; kind 1 means the payload is a
                                // raw resource id played through MediaPlayer, any other kind is
                                // spoken. An entry without "==" has no index 1, so the exception
                                // handler below drops it and clears isPlayingAudio.
                                String[] splitArray = announceStr.split("==");

                                if (splitArray != null) {
                                    try {
                                        // If the media prefix is not a number, parseInt throws and
                                        // the entry is skipped rather than spoken.
                                        if (Integer.parseInt(splitArray[0]) == 1) {
                                            isPlayingAudio = true;
                                            mediaPlayer = null;
                                            mediaPlayer = MediaPlayer.create(MapViewActivity.this.getApplicationContext(), Integer.parseInt(splitArray[1]));
                                            mediaPlayer.start();
                                            // The listener is attached after start(); a very short
                                            // clip could finish before it is set. Completion
                                            // releases the player and calls resumeDeviceSounds,
                                            // which is expected to clear isPlayingAudio.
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
                                            isPlayingAudio = true;
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, splitArray[1]);
                                            // The utterance id makes TextToSpeech report
                                            // completion to onUtteranceCompleted, which is what
                                            // lets the next queued item play.
                                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "test");

                                            tts.speak(splitArray[1], TextToSpeech.QUEUE_ADD, map);
                                            tts.setOnUtteranceCompletedListener(MapViewActivity.this);

                                        }

                                    } catch (Exception e) {
                                        isPlayingAudio = false;
                                        Log.e(TAG, "Exception occured.." + e.getMessage());
                                    }
                                }

                            }

                        }

                    } catch (InterruptedException exception) {
                        Log.w(TAG, "InteruptedException :: " + exception);
                        exception.printStackTrace();
                        isPlayingAudio = false;
                        break;

                    } catch (Exception e) {
                        Log.w(TAG, "Exception" + e);
                        isPlayingAudio = false;

                        e.printStackTrace();
                    }
                }

            } finally {
                Log.w(TAG, "Sqlite client thread STOPPED");
            }

        }
    };

    private boolean isLiveUpdated = false;

    // Tracks the Bluetooth SCO audio connection state
    private BroadcastReceiver mSCOHeadsetAudioState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is missing; it matches neither state, so
            // isSCOConnected stays as it was.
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
}
