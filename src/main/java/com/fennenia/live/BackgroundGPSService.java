/*
 * Runs as a started and bound foreground service that draws a draggable speed overlay and turns
 * location fixes into on-screen, spoken and vibration alerts. Fixes from the LocationManager
 * listeners, the fused provider and the timer handler all go into onLocationUpdated. That method
 * converts and adjusts the speed, refreshes the overlay and track-control state, and closes
 * visible alerts whose direction no longer matches. It then refreshes static data when needed and
 * starts a StaticDataAsync task, whose result comes back through onTaskComplete into throwAlert.
 * The isCalculating flag keeps one such task in flight at a time. Sounds are queued as text and
 * played one by one on a background thread, and vibration goes to either the phone or a paired
 * band depending on preferences.
 */
package com.fennenia.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.livedata.LiveDataAlertControls;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.logger.Logger;
import com.fennenia.live.settings.DirectionDataBase;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDataAsync;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.StaticDataHTTPAsync;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.info.CustomTestStatusInfo;
import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class BackgroundGPSService extends Service implements
		LiveDataAsyncTaskListener, AsyncTaskListener, DeviceScanInterfacer, ICallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener {

	/**
	 * Overwritten by every onStartCommand; because the service returns START_STICKY, a restart by
	 * the system delivers a null intent here.
	 */
	public Intent parentIntent = null;
	private static final String TAG = BackgroundGPSService.class.getSimpleName();
	private SharedPreferences preferences;
	private WindowManager windowManager = null;
	private TextView speedTxt = null;
	private TextView speedTextView = null;
	private RelativeLayout alertStaticLayout = null;
	private RelativeLayout alertLiveLayout = null;
	private RelativeLayout alertTrackLayout = null;
	private LocationManager mLocationManager = null;
	/**
	 * Last displayed speed in the unit chosen by speed_type, after the adjustment is applied; it
	 * stays -1 until the first fix is processed, and handleRadarSelect reads it as a gate.
	 */
	private int speed = -1;
	/**
	 * -20 marks the adjustment as not yet loaded, and onLocationUpdated reads SPEED_ADJUST from
	 * settings while the value is still -20. If parsing fails, the value stays -20, so it is
	 * reloaded on every fix and -20 is applied meanwhile.
	 */
	private int adjustSpeedval = -20;
	/**
	 * Last non-zero rounded bearing. A reading whose bearing rounds to 0 does not overwrite it, so
	 * reports and StaticDataAsync keep the last direction of travel.
	 */
	private int bearingAngle = 0;

	private static final float MIN_ACCURACY = 25;
	private static final float MIN_LAST_READ_ACCURACY = 500;

	/**
	 * Durations in milliseconds: ONE_MIN is 60000, TWO_MIN is 120000 and FIVE_MIN is 300000.
	 */
	private static final long ONE_MIN = 1000 * 60;
	private static final long FIVE_MIN = 1000 * 60 * 5;
	private static final long TWO_MIN = 1000 * 60 * 2;
	private static final long POLLING_FREQ = 30 * 1000;
	private static final long FASTEST_UPDATE_FREQ = 1000 * 5;

	/**
	 * True while a StaticDataAsync task is pending or a fix is being processed. onLocationUpdated
	 * returns early while it is set, and it is cleared by throwAlert, by both task callbacks, or
	 * by an early return in the alert-closing logic.
	 */
	private boolean isCalculating = false;
	private Location mBestReading;

	/**
	 * Set at the end of each fully processed fix. Until the first one exists, the static-alert
	 * direction check is skipped; it is also the location handed to checkTrackControl when a type
	 * 19 alert arrives.
	 */
	private Location previousLocation = null;

	private AlertStaticInfo alertStaticInfo = null;
	private AlertLiveInfo alertLiveInfo = null;
	private AlertTrackInfo alertTrackInfo = null;
	/**
	 * currentAlertReportId and currentAlertCameraType are -1 when no static alert is shown, and
	 * they are sent with each StaticDataAsync request. previousAlertReportId is shared by the
	 * static and live close methods to hold a just-closed report for 20 seconds.
	 */
	private int currentAlertReportId = -1;
	private int currentAlertCameraType = -1;
	private int previousAlertReportId = -1;
	/**
	 * Makes the speeding sound play once per static alert; throwAlert resets it when a new static
	 * alert opens.
	 */
	private boolean isSpeeding = false;
	/**
	 * Passed to StaticDataAsync. MyListener, throwAlert (type 41) and the helicopter branch set
	 * it, and closeLiveHelicopterAlert clears it.
	 */
	private boolean isLiveUpdated = false;
	/**
	 * Counts closed helicopter-style live alerts whose report has a stored direction; MyListener
	 * stops setting isLiveUpdated when the count is exactly 3.
	 */
	private int helicopterReportCount = 0;
	private AudioManager audioManager = null;
	/**
	 * Captured once in onCreate; decides whether pause and play commands are broadcast to the
	 * music player around alert clips.
	 */
	private boolean isAudioPlaying = false;
	/**
	 * Volatile because the SCO receiver writes it on the main thread while the audio thread polls
	 * it.
	 */
	private volatile boolean isSCOConnected = false;
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Snapshot of the live alert on screen. updateLiveDistance refreshes the device position on
	 * each fix, and a direction of -1 sends the alert down the helicopter path in
	 * onLocationUpdated.
	 */
	private class AlertLiveInfo {
		public String distance = "";
		public String address = "";
		public int cameraType = 0;
		public double deviceLat = 0;
		public double deviceLon = 0;
		public double incidentLat = 0;
		public double incidentLon = 0;
		public int withoutDirectionAngle = -1;
		public float liveSpeed = 0;
		public int reportId = 0;
		public int direction = 0;

		/**
		 * The argument order differs from AlertStaticInfo: reportId comes before the coordinates,
		 * and direction comes before liveSpeed at the end.
		 */
		private AlertLiveInfo(String distance, String address,
				String createdDate, int cameraType, int reportId, double deviceLat,double deviceLon,
				double incidentLat,double incidentLon, int direction, float liveSpeed) {
			this.distance = distance;
			this.address = address;
			this.cameraType = cameraType;
			this.liveSpeed = liveSpeed;
			this.deviceLat = deviceLat;
			this.deviceLon = deviceLon;
			this.incidentLat = incidentLat;
			this.incidentLon = incidentLon;
			this.reportId = reportId;
			this.direction = direction;
		}
	}

	/**
	 * Snapshot of the static alert on screen. When speed rounds to 0, the speeding check and the
	 * speed texts are skipped.
	 */
	private class AlertStaticInfo {
		public String distance = "";
		public String address = "";
		public int cameraType = 0;
		public double deviceLat = 0;
		public double deviceLon = 0;
		public double incidentLat = 0;
		public double incidentLon = 0;
		public int withoutDirectionAngle = -1;
		public int reportId = 0;
		public float speed = 0;
		public int direction = 0;

		/**
		 * The argument order has reportId, speed and direction last, matching the call in
		 * throwAlert.
		 */
		private AlertStaticInfo(String distance, String address,
				int cameraType, double deviceLat, double deviceLon,
				double incidentLat, double incidentLon, int reportId, float speed,
				int direction) {
			this.distance = distance;
			this.address = address;
			this.cameraType = cameraType;
			this.deviceLat = deviceLat;
			this.deviceLon = deviceLon;
			this.incidentLat = incidentLat;
			this.incidentLon = incidentLon;
			this.reportId = reportId;
			this.speed = speed;
			this.direction = direction;
		}
	}

	/**
	 * Holds the rounded TRACK_SPEED of the active track segment while the track overlay is
	 * visible.
	 */
	private class AlertTrackInfo {
		public float speed;

		private AlertTrackInfo(float speed) {
			this.speed = speed;
		}
	}

	/**
	 * postData stops adding entries only once the queue already holds more than this many, so the
	 * queue can reach 2001.
	 */
	public int MAX_QUEUE_SIZE = 2000;
	/**
	 * Entries are "mode==resourceId" strings. selectTypeAndPlay produces them on the main thread,
	 * m_audioThread consumes them, and passingSound clears any still waiting.
	 */
	private BlockingQueue<String> m_queue = null;
	private Thread m_audioThread;

	/**
	 * Set by the audio thread when a clip starts, and cleared by removeBluetoothSCO on completion
	 * or by the thread's exception path. While it is true, the thread does not take the next
	 * entry.
	 */
	private volatile boolean isPlayingAudio = false;
	private MediaPlayer mediaPlayer = null;

	/**
	 * Time in milliseconds at which the current alert was shown; the close methods measure their
	 * hold periods from it, and its initial 0 makes the first close always pass the time checks.
	 */
	private long alertWakeUpTime = 0;
	/**
	 * Marks a static-data request in flight; it is cleared by the type 6 response or by
	 * onTaskCancelled.
	 */
	private boolean isUpdatedData = false;
	/**
	 * When true, GetStaticData skips the distance check once and fetches at the current position.
	 */
	private boolean radiusChanged = false;
	/**
	 * Position used for the request in flight. It is persisted as the new fetch point only when
	 * the type 6 response arrives.
	 */
	private double staticDataLatitude = 0;
	private double staticDataLongitude = 0;
	/**
	 * Makes the track speeding sound play once each time the speed goes above TRACK_SPEED; it
	 * resets when the speed drops back.
	 */
	private boolean isTrackSpeed = false;

	private ImageView alertStaticIcon = null;
	private TextView alertStaticDistance = null;
	private TextView currentSpeedTxt = null;
	private TextView cameraSpeedTxt = null;
	private ImageView alertLiveIcon = null;
	private TextView alertLiveDistance = null;
	private TextView currentSpeedTrackTxt = null;
	private TextView cameraSpeedTrackTxt = null;
	private Button closeTrack = null;
	private Logger logger = Logger.getInstance();
	private MyListener listener = null;

	private LinearLayout radarSelectLayout = null;
	private ImageView reportRadar = null;
	private ImageView reportHelicopter = null;
	private LinearLayout radarReportLayout = null;
	private ImageView direction_opposite = null;
	private TextView radarTimerCount = null;
	private ImageView direction_same = null;
	private ImageView radarReportCancel = null;
	private LinearLayout helicopterReportLayout = null;
	private TextView helicopterTimerCount = null;
	private ImageView helicopterReportCancel = null;
	/**
	 * Each pattern flag lets its distance band in doVibrationLogic vibrate once per alert;
	 * passingSound clears all three.
	 */
	boolean isRunning = false;
	Thread vibrateThread = null;
	boolean isPattern1Fired = false;
	boolean isPattern2Fired = false;
	boolean isPattern3Fired = false;
	/**
	 * Created on the thread that builds the service, so reposts of virbrateRunnable run on that
	 * thread's looper.
	 */
	private Handler vibrateHandler = new Handler();
	Vibrator vibrator;
	private Button SwitchOffButton = null;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest = new LocationRequest();

	int counter = 0;

	/**
	 * Each message builds a new GPS-provider Location with no coordinates or speed set and feeds
	 * it through the same onLocationUpdated path as real fixes.
	 */
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Location location = new Location(LocationManager.GPS_PROVIDER);

			Log.e(TAG, "Timer Count Lat ::" + location.getLatitude() + " lng :: "
					+ location.getLongitude());

			onLocationUpdated(location);

		}
	};

	private final IBinder serviceBinder = new RunServiceBinder();

	/**
	 * Posts to toastHandler instead of calling onLocationUpdated directly, so the work runs on the
	 * handler's thread rather than the Timer thread.
	 */
	private class mainTask extends TimerTask {
		public void run() {
			toastHandler.sendEmptyMessage(0);

		}
	}

	/**
	 * Static, so it is shared by all instances; startService replaces it with a new Timer each
	 * time.
	 */
	public static Timer timer = new Timer();

	/**
	 * Service operations start here.
	 */
	public class RunServiceBinder extends Binder {
		/**
		 * Lets a client bound in the same process reach the running instance.
		 */
		BackgroundGPSService getService() {
			return BackgroundGPSService.this;
		}
	}

	/**
	 * Fires mainTask after 100 ms and then every 2000 ms.
	 */
	private void startService() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new mainTask(), 100, 2000);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, without
	 * redelivering the last intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		parentIntent = intent;
		return START_STICKY;
	}

	/**
	 * Every bind returns the same RunServiceBinder.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		if (Log.isLoggable(TAG, Log.VERBOSE))
			Log.v(TAG, "Binding service");

		return serviceBinder;
	}

	/**
	 * Only on API 26 and later does this create the channel and post notification 5 as a
	 * foreground notification. On older versions nothing is posted and the service is not moved to
	 * the foreground. The switch-off handler cancels the same id 5.
	 */
	public void foreground() {
			Notification notification = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("Kaza Live", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			// The switch-off action goes to NotificationDismissReceiver, with this notification's id.
			notification =    new Notification.Builder(this, "Kaza Live")
					.setSmallIcon(R.drawable.ic_launcher)
					.addAction(new Notification.Action.Builder(null, getString(R.string.switch_off), PendingIntent.getBroadcast(this, 0,
							new Intent(this, NotificationDismissReceiver.class).putExtra("notificationId", 5), PendingIntent.FLAG_IMMUTABLE)).build())
					.build();

			startForeground(5, notification);

		}
	}

	/**
	 * Passing true also removes the notification posted by foreground().
	 */
	public void background() {

		stopForeground(true);
       }

	/**
	 * Exceptions from leaving the foreground state are logged so that super.stopService still
	 * runs.
	 */
	@Override
	public boolean stopService(Intent name) {
		try {
			background();
			unbindService(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.stopService(name);
	}

	/**
	 * displayORUpdateSpeed runs first because onLocationUpdated writes to speedTxt and reads the
	 * alert layouts. The preferences field must also be set before any fix arrives, since
	 * onLocationUpdated reads speed_type from it.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		displayORUpdateSpeed();
		logger.e(TAG, " ==== Service created ==== ");

		preferences = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", MODE_PRIVATE);
		Log.e(TAG, "onCreate");
		initializeLocationManager();

		boolean isGPSEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean isNetworkEnabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Each provider is registered only if it is enabled at creation, and nothing here
		// registers it later. Interval and distance 0 request every update, and both listeners
		// forward to onLocationUpdated.
		if (isNetworkEnabled) {
			try {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL,
						LOCATION_DISTANCE, mLocationListeners[1]);
			} catch (SecurityException ex) {
				Log.i(TAG, "fail to request location update, ignore", ex);
			} catch (IllegalArgumentException ex) {
				Log.d(TAG, "network provider does not exist, " + ex.getMessage());
			}
		}
		if (isGPSEnabled) {
			try {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
						LOCATION_DISTANCE, mLocationListeners[0]);
			} catch (SecurityException ex) {
				Log.i(TAG, "fail to request location update, ignore", ex);
			} catch (IllegalArgumentException ex) {
				Log.d(TAG, "gps provider does not exist " + ex.getMessage());
			}
		}

		// Must run before the audio thread starts, because in phone-channel mode the thread waits
		// for isSCOConnected, which only this receiver sets.
		initializeBluetoothControls();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isAudioPlaying = audioManager.isMusicActive();
		// The queue is created before the thread starts, so the run loop never sees a null queue.
		m_queue = new LinkedBlockingQueue<String>();
		m_audioThread = new Thread(m_background);
		m_audioThread.start();

		foreground();

		// MyListener turns LIVE_DATA broadcasts into the isLiveUpdated flag.
		listener = new MyListener();
		IntentFilter commandIntentFilter = new IntentFilter(
				"com.fennenia.live.LIVE_DATA");
		registerReceiver(listener, commandIntentFilter);
		callLiveDataService();

	}

	/**
	 * Builds and connects the Play services client only on first use.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mGoogleApiClient == null) {
			buildGoogleApiClient();
		}

	}

	/**
	 * connect() is asynchronous, so startLocationUpdates runs first and replaces mLocationRequest
	 * before onConnected uses it. The result is two fused streams: onLocationChanged feeds the
	 * alert path, and the callback in startLocationUpdates only shows a toast.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();

		startLocationUpdates();
	}

	/**
	 * Both intervals are in milliseconds, giving fused updates at most once per second.
	 */
	private long UPDATE_INTERVAL = 1000;
	private long FASTEST_INTERVAL = 1000;

	protected void startLocationUpdates() {

		// Create the location request to start receiving updates
		mLocationRequest = new LocationRequest();
		// 100 is the value of LocationRequest.PRIORITY_HIGH_ACCURACY.
		mLocationRequest.setPriority(100);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Create LocationSettingsRequest object using location request
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);
		builder.build();

		LocationCallback mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				onLocationChangedC(locationResult.getLastLocation());
			}
		};
		// Callbacks are delivered on the looper of the calling thread.
		LocationServices
				.getFusedLocationProviderClient(this)
				.requestLocationUpdates(mLocationRequest,
						mLocationCallback,
						Looper.myLooper());
	}

    /**
     * Shows the coordinates as a toast only; these fixes do not reach onLocationUpdated.
     */
    public void onLocationChangedC(Location location) {
		// New location has now been determined
        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

	/**
	 * GetLiveDataServie reads the static latitude and longitude that onLocationUpdated writes on
	 * each displayed fix.
	 */
	private void callLiveDataService() {
		// Start service
		startService(new Intent(this, GetLiveDataServie.class));
	}

	private BluetoothLeService mBluetoothLeService;
	private WriteCommandToBLE mWriteCommand;
	private BLEServiceOperate mBLEServiceOperate;
	/**
	 * Acts only when device_connected is true. It takes the BLE objects from Singleton, registers
	 * this service for their callbacks, and connects to the stored device_address. The inner try
	 * lets the connect go ahead even if registering the callback throws.
	 */
	public void connectBand() {
		try {

			if (preferences.getBoolean("device_connected",false)) {

				mBLEServiceOperate = Singleton.getInstance().mBLEServiceOperate;

				preferences = getApplicationContext().getSharedPreferences(
						"PREF_REGISTRATION", MODE_PRIVATE);

				mBluetoothLeService = Singleton.getInstance().mBluetoothLeService;
				try {
					mBluetoothLeService.setICallback(this);
				} catch (Exception e) {
					e.getMessage();
				}

				mWriteCommand = Singleton.getInstance().mWriteCommand;
				mBLEServiceOperate.connect(preferences
						.getString("device_address", ""));


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LeScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}

	/**
	 * Band connection status changes are only logged; no state in this service changes.
	 */
	@Override
	public void OnResult(boolean result, int status) {
		Log.i(TAG, "result=" + result + ",status=" + status);

		if (status == 19) { // disconnected


			Log.d(TAG, "status :: BGGPS " + status + " DISCONNECT_MSG");


		} else if (status == 20) { // connected

			Log.d(TAG, "status :: BGGPS " + status + " CONNECTED_MSG");
		}


	}

	/**
	 * This and the remaining band and Play services callbacks below exist to satisfy the
	 * implemented interfaces and do nothing here.
	 */
	@Override
	public void OnDataResult(boolean result, int status, byte[] data){

	}

	@Override
	public void onCharacteristicWriteCallback(int rssi) {

	}

	@Override
	public void onSportsTimeCallback(boolean isComplete, String timedata,
									 int type, int distance) {

	}

	@Override
	public void onControlDialCallback(boolean isComplete, int index, int time) {

	}

	@Override
	public void onQueryDialModeCallback(boolean isComplete, int dial_status,
										int dial_mode, int other) {

	}
	@Override
	public void OnResultHeartRateHeadset(boolean result,int sportsOpen,int heartRate,int sprtsSate,HeartRateHeadsetSportModeInfo headset) {

	}


	@Override
	public void onIbeaconWriteCallback(boolean isComplete, int index,
									   int advInterval, String UUID) {

	}

	@Override
	public void OnResultSportsModes(boolean result,int heartRate,int steps,int calories,SportsModesInfo info){

	}

	@Override
	public void OnResultCustomTestStatus(boolean isTested,int status,CustomTestStatusInfo info){

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * Registers this service as the fused LocationListener, so fixes arrive in onLocationChanged
	 * with the request built by startLocationUpdates.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		try {

			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					mLocationRequest, this);

		}  catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fused fixes join the same path as the LocationManager fixes, so readings from several
	 * sources interleave in onLocationUpdated.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.e(TAG, " location Updated FUSION::  "+location);
		onLocationUpdated(location);
	}

	/**
	 * Removes both provider listeners and both receivers, then the overlay. Unregistering a
	 * receiver that is not registered throws IllegalArgumentException, which is why each
	 * unregister is wrapped in a try.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "destroy called");

		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

		}
		if (mLocationManager != null) {
			for (int i = 0; i < mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(mLocationListeners[i]);
				} catch (Exception ex) {
					Log.i(TAG, "fail to remove location listners, ignore", ex);
				}
			}
		}

		try {
			if (mSCOHeadsetAudioState != null) {
				unregisterReceiver(mSCOHeadsetAudioState);
			}
		} catch (Exception e) {
		}

		try {
			if (listener != null) {
				unregisterReceiver(listener);
			}
		} catch (Exception e) {
		}

		((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).removeView(myview);
	}

	/**
	 * Set by the radar direction buttons; reportAnIncident adds 180 degrees to the reported
	 * bearing when it is true.
	 */
	boolean isOppositeDirection = false;
	/**
	 * Chooses which countdown text the timer updates; handleHelicopterSelect sets it and
	 * handleRadarSelect clears it.
	 */
	boolean isHeicopterSelected = false;
	private CountDownTimer countDownTimer;
	/**
	 * A 6000 ms countdown with 1000 ms ticks, so a report is sent about 6 seconds after the user
	 * picks a type unless it is cancelled.
	 */
	private final long startTime = 6000;
	private final long interval = 1 * 1000;

	/**
	 * onTick shows whole seconds left; for example 4999 ms shows "4". onFinish sends the report,
	 * and the cancel handlers call cancel() so that onFinish never runs.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish()

		{
			reportAnIncident();

			if (isHeicopterSelected) {
				helicopterTimerCount.setText("0");
			} else {
				radarTimerCount.setText("0");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (isHeicopterSelected) {
				helicopterTimerCount.setText(""
						+ millisUntilFinished / 1000);
			} else {
				radarTimerCount.setText(""
						+ millisUntilFinished / 1000);
			}
		}
	}

	/**
	 * Starts a radar report only above 20 in the displayed unit; slower taps do nothing. It sets
	 * type 40 and highlights the same-direction button, then starts a new countdown, which is kept
	 * in countDownTimer so the cancel buttons can stop it.
	 */
	private void handleRadarSelect() {

		if (speed > 20) {
			isHeicopterSelected = false;
			radarSelectLayout.setVisibility(View.GONE);
			radarReportLayout.setVisibility(View.VISIBLE);
			helicopterReportLayout.setVisibility(View.GONE);

			direction_same.setImageResource(R.drawable.dir_l);
			direction_same.setTag(true);

			direction_opposite.setImageResource(R.drawable.dir_r_hvr);
			direction_opposite.setTag(true);

			cameraType = 40;
			direction_same.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					direction_same.setImageResource(R.drawable.dir_l);
					direction_same.setTag(true);
					isOppositeDirection = false;

					direction_opposite.setImageResource(R.drawable.dir_r_hvr);
					direction_opposite.setTag(false);
				}
			});

			direction_opposite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					direction_opposite.setImageResource(R.drawable.dir_r);
					direction_opposite.setTag(true);
					isOppositeDirection = true;

					direction_same.setImageResource(R.drawable.dir_l_hvr);
					direction_same.setTag(false);
				}
			});

			countDownTimer = new MyCountDownTimer(startTime, interval);

			radarTimerCount.setText(String.valueOf(startTime / 1000));
			countDownTimer.start();

		}
	}

	/**
	 * Has no speed gate. Type 41 makes reportAnIncident send direction -1 whatever the bearing.
	 */
	private void handleHelicopterSelect() {

		cameraType = 41;
		isHeicopterSelected = true;

		radarSelectLayout.setVisibility(View.GONE);
		radarReportLayout.setVisibility(View.GONE);
		helicopterReportLayout.setVisibility(View.VISIBLE);

		countDownTimer = new MyCountDownTimer(startTime, interval);

		radarTimerCount.setText(String.valueOf(startTime / 1000));
		countDownTimer.start();

	}

	/**
	 * Builds the overlay once; the null check keeps a second call from adding another view. The
	 * window type depends on the API level, and FLAG_NOT_FOCUSABLE keeps the overlay from taking
	 * key input from the app underneath. The view starts at the top left, 200 px down.
	 */
	private void displayORUpdateSpeed() {
		if (windowManager == null || speedTxt == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			int layout_parms;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				layout_parms = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					layout_parms,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = 0;
			params.y = 200;

			myview = inflater.inflate(R.layout.speed_layout, null);
			final LinearLayout speedLayout = (LinearLayout) myview
					.findViewById(R.id.speedLayout);

			speedTxt = (TextView) myview.findViewById(R.id.speedTxt);
			speedTextView = (TextView) myview.findViewById(R.id.speed_textview);
			SharedPreferences sharedPreferences = getApplicationContext()
					.getSharedPreferences("PREF_REGISTRATION",
							MODE_PRIVATE);
			String speedType = sharedPreferences.getString(
					"speed_type", "");
			// The unit label is fixed when the overlay is built, while onLocationUpdated reads
			// speed_type again on every fix.
			if (speedType.equalsIgnoreCase(getString(R.string.miles_hour))) {
				speedTextView.setText("mi/hr");
			} else {
				speedTextView.setText("km/hr");
			}

			alertStaticLayout = (RelativeLayout) myview
					.findViewById(R.id.alert_layout);
			alertStaticLayout.setVisibility(View.GONE);
			alertLiveLayout = (RelativeLayout) myview
					.findViewById(R.id.alert_live_layout);
			alertLiveLayout.setVisibility(View.GONE);
			alertTrackLayout = (RelativeLayout) myview
					.findViewById(R.id.alert_track_layout);
			alertTrackLayout.setVisibility(View.GONE);
			currentSpeedTrackTxt = (TextView) myview
					.findViewById(R.id.currentSpeedTrackTxt);

			cameraSpeedTrackTxt = (TextView) myview
					.findViewById(R.id.cameraSpeedTrackTxt);
			alertStaticIcon = (ImageView) myview
					.findViewById(R.id.alert_static_icon);
			alertStaticDistance = (TextView) myview
					.findViewById(R.id.alert_static_distance);
			currentSpeedTxt = (TextView) myview
					.findViewById(R.id.currentSpeedTxt);
			cameraSpeedTxt = (TextView) myview.findViewById(R.id.cameraSpeedTxt);
			alertLiveIcon = (ImageView) myview.findViewById(R.id.alert_live_icon);
			alertLiveDistance = (TextView) myview
					.findViewById(R.id.alert_live_distance);

			closeTrack = (Button) myview.findViewById(R.id.closeTrack);

			radarSelectLayout = (LinearLayout) myview
					.findViewById(R.id.radarSelectLayout);
			reportRadar = (ImageView) myview.findViewById(R.id.reportRadar);
			reportHelicopter = (ImageView) myview
					.findViewById(R.id.reportHelicopter);
			radarReportLayout = (LinearLayout) myview
					.findViewById(R.id.radarReportLayout);
			direction_opposite = (ImageView) myview
					.findViewById(R.id.direction_opposite);
			radarTimerCount = (TextView) myview.findViewById(R.id.radarTimerCount);
			direction_same = (ImageView) myview.findViewById(R.id.direction_same);
			radarReportCancel = (ImageView) myview
					.findViewById(R.id.radarReportCancel);
			helicopterReportLayout = (LinearLayout) myview
					.findViewById(R.id.helicopterReportLayout);
			helicopterTimerCount = (TextView) myview
					.findViewById(R.id.helicopterTimerCount);
			helicopterReportCancel = (ImageView) myview
					.findViewById(R.id.helicopterReportCancel);

			SwitchOffButton = (Button) myview.findViewById(R.id.switch_off);

			// Tapping the selection area goes straight into a radar report.
			radarSelectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					handleRadarSelect();
				}
			});

			// Stops this service through the application context, leaves the foreground, cancels
			// all of the app's notifications and broadcasts DESTROY_INTENT so that other
			// components can shut down.
			SwitchOffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							BackgroundGPSService.class);
					getApplicationContext().stopService(intent);

					try {
						background();
						unbindService(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						NotificationManager notifManager= (NotificationManager)  getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						notifManager.cancel(5 );
						notifManager.cancelAll();


					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent destroyIntent = new Intent();
					destroyIntent.setAction("com.fennenia.live.DESTROY_INTENT");
					getApplicationContext().sendBroadcast(destroyIntent);

				}
			});
			reportHelicopter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleHelicopterSelect();
				}
			});

			// The try covers the case where no countdown has been created yet and countDownTimer
			// is still null.
			radarReportCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radarSelectLayout.setVisibility(View.VISIBLE);
					radarReportLayout.setVisibility(View.GONE);
					helicopterReportLayout.setVisibility(View.GONE);
					try {
						countDownTimer.cancel();
					} catch (Exception ex) {
					}
				}
			});

			// Tapping the helicopter panel itself cancels the pending helicopter report.
			helicopterReportLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					radarSelectLayout.setVisibility(View.VISIBLE);
					radarReportLayout.setVisibility(View.GONE);
					helicopterReportLayout.setVisibility(View.GONE);
					try {
						countDownTimer.cancel();
					} catch (Exception ex) {
					}
				}
			});

			// Hides the track alert and stops any vibration, on the band or on the phone. It then
			// clears both track flags, so checkTrackControl returns at its first check until a new
			// track starts.
			closeTrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertTrackLayout.setVisibility(View.GONE);
					alertTrackInfo = null;
					SharedPreferences sharedPreferences = getApplicationContext()
							.getSharedPreferences(
									"PREF_REGISTRATION",
									MODE_PRIVATE);

					try {
						if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
							if(sharedPreferences.getBoolean("device_connected",false)) {
								cancelVibration();
								cancelThreadAndRunnable();
								Singleton.getInstance().onDismissBackground();
							}
							else{
								onDismiss();
							}
						}
					} catch (Exception e) {
						e.getStackTrace();
					}

					// track state lives in the track control preferences
					SharedPreferences.Editor editor = getApplicationContext()
							.getSharedPreferences("TRACK_CONTROL", MODE_PRIVATE).edit();
					editor.putBoolean("TRACK_IS_START", false);
					editor.putBoolean("TRACK_IS_TRACKING", false);
					editor.commit();
				}
			});

			// The tag "open" or "close" records whether the speed panel and switch-off button are
			// shown, and each tap flips it.
			final Button arrowButton = (Button) myview
					.findViewById(R.id.arrowButton);
			speedLayout.setVisibility(View.VISIBLE);
			arrowButton.setBackgroundResource(R.drawable.left_arrow_new);
			arrowButton.setTag("open");
			arrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag().toString().equalsIgnoreCase("close")) {
						speedLayout.setVisibility(View.VISIBLE);
						SwitchOffButton.setVisibility(View.VISIBLE);
						v.setBackgroundResource(R.drawable.left_arrow_new);
						v.setTag("open");
					} else {
						speedLayout.setVisibility(View.GONE);
						SwitchOffButton.setVisibility(View.GONE);
						v.setTag("close");
						v.setBackgroundResource(R.drawable.right_arrow_new);
					}
				}
			});

			// ACTION_DOWN returns true so that the later move and up events arrive. A drag moves
			// the overlay by the raw finger offset, and on release x snaps back while y is kept:
			// from (0,200), a drag of +80,+50 shows (80,250), then settles at (0,250).
			myview.setOnTouchListener(new View.OnTouchListener() {
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							initialX = params.x;
							initialY = params.y;
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							return true;
						case MotionEvent.ACTION_UP:
							params.x = initialX;
							windowManager.updateViewLayout(myview, params);
							return true;
						case MotionEvent.ACTION_MOVE:
							params.x = initialX
									+ (int) (event.getRawX() - initialTouchX);
							params.y = initialY
									+ (int) (event.getRawY() - initialTouchY);
							windowManager.updateViewLayout(myview, params);
							return true;
					}
					return false;
				}

			});
			windowManager.addView(myview, params);

		}
	}

	/**
	 * Any extra other than 0 or 1, including the -1 default, leaves isSCOConnected unchanged.
	 */
	private final BroadcastReceiver mSCOHeadsetAudioState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 0 means SCO is disconnected, 1 means SCO is connected
			int extra = intent.getIntExtra(
					AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

			int state = extra;
			if (state == 1) {
				displayToast("BT SCO Music is now enabled. Play song in Media Player");
				isSCOConnected = true;

			} else if (state == 0) {
				displayToast("BT SCO Music is now disabled");
				isSCOConnected = false;
			}
		}
	};

	/**
	 * Main fix handler. It displays the speed and track state on each accepted reading, then uses
	 * isCalculating to run at most one alert pass at a time. That pass closes static or live
	 * alerts whose direction no longer matches, refreshes static data, and starts StaticDataAsync.
	 */
	private void onLocationUpdated(Location location) {
		try {
			Log.e(TAG,"connectBand BGGPS view ");


		} catch (Exception e) {

		}

		// Converts from metres per second into the chosen unit; the int cast drops the decimals
		// kept by roundDecimal.
		if (preferences.getString("speed_type","").equalsIgnoreCase(getString(R.string.miles_hour))) {

			speed =  (int) Utils.roundDecimal(Utils.convertSpeedMiles(location.getSpeed()), 2);
		} else {
			speed =  (int) Utils.roundDecimal(Utils.convertSpeed(location.getSpeed()), 2);
		}

		if (adjustSpeedval == -20) {
			SettingsDBAdapter db = new SettingsDBAdapter(this);

			String adjustSpeed = db
					.getRecordByType(SettingsAdapterColumns.SPEED_ADJUST);

			try {
				adjustSpeedval = Integer.parseInt(adjustSpeed);
			} catch (Exception e) {

			}
		}
		logger.e(TAG, "Location Speed .."+speed);

		// The adjustment is applied only when the result stays positive: 50 with -5 becomes 45,
		// while 3 with -5 stays 3.
		if ((speed + adjustSpeedval) > 0 && speed != 0) {
			speed = (speed + adjustSpeedval);

		}
		// a zero speed is only shown on every third reading
		if (speed == 0 && ++speedCount != 3) {
			return;
		}
		// Reached by any non-zero reading or by the third zero in a row; the first two zeros
		// return before this line.
		speedCount = 0;

		logger.e(TAG, "Location changed.." + speed);

		speedTxt.setText("" + speed);

		// Kept for reportAnIncident, which refuses to report before the first displayed fix.
		latlng = new LatLng(
				location.getLatitude(), location.getLongitude());

		// Runs before the isCalculating gate, so the track alert updates on every displayed fix
		// even while a task is pending.
		checkTrackControl(location, false);

		GetLiveDataServie.latitude = location.getLatitude();
		GetLiveDataServie.longitude = location.getLongitude();

		if (Math.round(location.getBearing()) != 0) {
			bearingAngle = Math.round(location.getBearing());
		}

		if (isCalculating) {
			return;
		}

		isCalculating = true;

		if (previousLocation != null) {
			try {
				if (alertStaticLayout.getVisibility() == View.VISIBLE) {
					Location camLocation = new Location("Incident point");
					camLocation.setLatitude(alertStaticInfo.incidentLat);
					camLocation.setLongitude(alertStaticInfo.incidentLon);

					// bearingTo returns -180 to 180 degrees from the device to the incident; it is
					// shifted into 0 to 360 below before the range checks.
					int angle = Math.round(location.bearingTo(camLocation));
					int camAngle = alertStaticInfo.direction;

					// Plays the speeding sound once, on the first fix above the alert's speed; a
					// speed that rounds to 0 disables the check.
					if (Math.round(alertStaticInfo.speed) != 0) {
						 if (Math.round(speed) > Math.round(alertStaticInfo.speed)) {
							if (!isSpeeding) {
								speedingSound();
							}
							isSpeeding = true;
						}
					}

					if (camAngle != -1) {
						if (angle < 0) {
							angle = angle + 360;
						}

						// The window wraps at 0/360. With a camera direction of 20, the window
						// runs from -20 to 60, so a bearing of 350 counts as matching.
						int angleMinus = camAngle - 40;
						int angleAdd = camAngle + 40;

						if (Utils.isBearingInRange(angleMinus, angleAdd, angle)
								&& Utils.isBearingInRange(angleMinus, angleAdd, location.getBearing())) {
							Log.i(TAG, "Direction matching");
						} else {
							Log.i(TAG, "Direction not matching");
							// Leaving a type 4 alert starts track control with that alert's speed,
							// which checkTrackControl then enforces.
							if (alertStaticInfo.cameraType == 4) {
								startTrackControl(
										location.getLatitude(),
										location.getLongitude(), alertStaticInfo.speed);
							}
							// A refused close (still inside the hold period) stops processing of
							// this fix entirely and releases the gate for the next one.
							boolean isClosed = closeStaticAlert(alertStaticInfo.reportId);
							if (isClosed) {
								passingSound();
							} else {
								isCalculating = false;
								return;
							}
						}
					} else {
						// With no camera direction, the direction comes from the stored record for
						// the report with a ±90 window. A failed lookup gives -1, so the window is
						// -91 to 89.
						if (alertStaticLayout.getVisibility() == View.VISIBLE) {
							if (angle < 0) {
								angle = angle + 360;
							}
							int directionAngle = -1;
							try {
								DirectionDataBase directionDb = new DirectionDataBase(
										this);
								directionAngle = (int) directionDb
										.searchRecord(alertStaticInfo.reportId);
							} catch (Exception e) {
								Log.e(TAG,
										"Exception occured.."
												+ e.getMessage());
								directionAngle = -1;
							}

							int angleMinus = directionAngle
									- 90;
							int angleAdd = directionAngle
									+ 90;

							Log.e(TAG, "angleMinus::" + angleMinus);
							Log.e(TAG, "angleAdd::" + angleAdd);

							if (Utils.isBearingInRange(angleMinus, angleAdd, angle)
									&& Utils.isBearingInRange(angleMinus, angleAdd, location.getBearing())) {
								Log.i(TAG, "Direction matching");
							} else {
								Log.i(TAG, "Direction not matching");
								if (alertStaticInfo.cameraType == 4) {
									startTrackControl(
											location.getLatitude(),
											location.getLongitude(), alertStaticInfo.speed);
								}
								boolean isClosed = closeStaticAlert(alertStaticInfo.reportId);
								if (isClosed) {
									passingSound();
								} else {
									isCalculating = false;
									return;
								}
							}
						}
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception occured..." + e.getMessage());
			}
		}

		// Runs on every fix that passes the gate; GetStaticData decides by itself whether a fetch
		// is needed.
		GetStaticData(location);

		try {
			// The live alert's distance and vibration are refreshed before its direction is
			// checked, so they update even on the fix that closes it.
			if (alertLiveLayout.getVisibility() == View.VISIBLE) {
				currentAlertCameraType = alertLiveInfo.cameraType;
				currentAlertReportId = alertLiveInfo.reportId;

				updateLiveDistance(location.getLatitude(),
						location.getLongitude(), speed);

				Location camLocation = new Location("Incident point");
				camLocation.setLatitude(alertLiveInfo.incidentLat);
				camLocation.setLongitude(alertLiveInfo.incidentLon);

				int angle = Math.round(location.bearingTo(camLocation));
				if (angle < 0) {
					angle = angle + 360;
				}

				int camAngle = alertLiveInfo.direction;
				boolean isViewClose = false;

				// A live alert without a direction takes the helicopter path, which closes by time
				// alone through closeLiveHelicopterAlert.
				if (camAngle == -1) {

					int directionAngle = -1;

					try {
						DirectionDataBase directionDb = new DirectionDataBase(
								this);
						directionAngle = (int) directionDb
								.searchRecord(currentAlertReportId);
					} catch (Exception e) {
						Log.e(TAG, "Exception occured.." + e.getMessage());
						directionAngle = -1;
					}

					// With no stored direction for the report, the helicopter count restarts and
					// live updates are requested again.
					if(directionAngle==-1)
					{
						helicopterReportCount=0;
						isLiveUpdated=true;
					}

					boolean isClosed = closeLiveHelicopterAlert(currentAlertReportId);
					if (isClosed) {
						passingSound();
					} else {
						isCalculating = false;
						return;
					}
				} else {
					// Live alerts with a direction use the same ±40 window as static ones.
					int angleMinus = camAngle - 40;
					int angleAdd = camAngle + 40;

					if (Utils.isBearingInRange(angleMinus, angleAdd, angle)
							&& Utils.isBearingInRange(angleMinus, angleAdd, location.getBearing())) {
						Log.i(TAG, "Direction matching");
					} else {
						Log.i(TAG, "Direction not matching");
						isViewClose = true;
					}

					if (isViewClose) {
						boolean isClosed = closeLiveAlert(currentAlertReportId);
						if (isClosed) {
							passingSound();
						} else {
							isCalculating = false;
							return;
						}
					}
				}
			}
			if (alertStaticLayout.getVisibility() == View.VISIBLE) {
				currentAlertCameraType = alertStaticInfo.cameraType;
				currentAlertReportId = alertStaticInfo.reportId;

				updateStaticDistance(location.getLatitude(),
						location.getLongitude(), speed, currentAlertCameraType);
			}

			// When no static alert is shown, the ids sent to StaticDataAsync reset to -1 even if a
			// live alert is visible.
			if (alertStaticLayout.getVisibility() == View.GONE) {
				currentAlertCameraType = -1;
				currentAlertReportId = -1;
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception occured..." + e.getMessage());
		}

		previousLocation = location;
		Log.e(TAG, "Location changed.." + location.getBearing());

		// Location reports a bearing of 0 when none is available; in that case no alert lookup
		// starts and the gate is released.
		if (location.getBearing() == 0) {
			isCalculating = false;
			return;
		}

		// The result comes back through onTaskComplete(LiveDataAlertControls, boolean) or
		// onTaskCancelled(String, boolean), and isCalculating stays true until one of them runs.
		StaticDataAsync spa = new StaticDataAsync(this, this, location,
				currentAlertCameraType, currentAlertReportId, bearingAngle,isLiveUpdated);
		spa.setCarSpeed(speed);
		spa.execute();
	}

	/**
	 * Track state lives in the TRACK_CONTROL preferences so that it survives across fixes. A track
	 * ends 600000 ms (10 minutes) after TRACK_TIME, or at once when forced by a type 19 alert:
	 * started at 12:00, a fix at 12:09 still shows it, while one at 12:10 ends it.
	 */
	private void checkTrackControl(Location location, boolean isForced) {
		SharedPreferences trackPreferences = getApplicationContext()
				.getSharedPreferences("TRACK_CONTROL", MODE_PRIVATE);

		boolean isTracking = trackPreferences.getBoolean("TRACK_IS_TRACKING",
				false);
		if (!isTracking) {
			return;
		}

		Long lastTrackTime = trackPreferences.getLong("TRACK_TIME", 0);
		Long currentTime = new Date().getTime();

		Long diff = currentTime - lastTrackTime;
		if (diff >= 600000L || isForced) {
			SharedPreferences.Editor editor = trackPreferences.edit();
			editor.putBoolean("TRACK_IS_TRACKING", false);
			editor.putLong("TRACK_TIME", 0);

			if (alertTrackLayout.getVisibility() == View.VISIBLE) {
				alertTrackLayout.setVisibility(View.GONE);
				alertTrackInfo = null;
				editor.putBoolean("TRACK_IS_START", false);
			}

			editor.commit();
		} else {

			// TRACK_IS_TRACKING alone is not enough; TRACK_IS_START must also be set for the
			// overlay to appear.
			boolean isTrackStart = trackPreferences.getBoolean(
					"TRACK_IS_START", false);

			if (!isTrackStart) {
				return;
			}

			// The first visible fix builds AlertTrackInfo from the stored speed. A stored 0 blanks
			// both speed texts and stops any vibration.
			if (alertTrackLayout.getVisibility() == View.GONE) {
				alertTrackLayout.setVisibility(View.VISIBLE);
				alertTrackLayout
						.setBackgroundResource(R.drawable.layout_corner_bg);

				float camSpeed = trackPreferences.getFloat("TRACK_SPEED", 0);

				alertTrackInfo = new AlertTrackInfo(Math.round(camSpeed));

				if (alertTrackInfo.speed == 0) {
					currentSpeedTrackTxt.setText("");
					cameraSpeedTrackTxt.setText("");
					SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
					try{
						if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
							if(sharedPreferences.getBoolean("device_connected",false)){
								cancelVibration();
								cancelThreadAndRunnable();
								Singleton.getInstance().onDismissBackground();
							}
							else{
								onDismiss();
							}
						}
					}catch (Exception e){
						e.getStackTrace();
					}
				}
			}

			float camSpeed = trackPreferences.getFloat("TRACK_SPEED", 0);

			// Plays the speeding sound once per crossing above the track speed; dropping back
			// re-arms it.
			if (Math.round(speed) > Math.round(camSpeed)) {
				if (!isTrackSpeed) {
					speedingSound();
				}
				isTrackSpeed = true;
			} else {
				isTrackSpeed = false;
			}

			if (alertTrackLayout.getVisibility() == View.VISIBLE) {
				try {
					// A track speed above 0 shows both speeds and turns the background to the live
					// style while over the limit. Otherwise only the current speed is shown.
					if (Math.round(alertTrackInfo.speed) > 0) {
						currentSpeedTrackTxt.setText("" + speed);
						cameraSpeedTrackTxt.setText("" + alertTrackInfo.speed);

						if (speed > Math.round(alertTrackInfo.speed)) {
							alertTrackLayout
									.setBackgroundResource(R.drawable.layout_corner_live_bg);
						} else {
							alertTrackLayout
							.setBackgroundResource(R.drawable.layout_corner_bg);
						}
					} else {
						alertTrackLayout
								.setBackgroundResource(R.drawable.layout_corner_bg);
						currentSpeedTrackTxt.setText("" + speed);
					}
					// In motorbike mode, a connected band gets the track vibration logic through
					// Singleton. Otherwise the phone Vibrator is fetched first, because
					// doVibrationLogicTrackControl and its runnable use the vibrator field.
					SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
					if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
						if(sharedPreferences.getBoolean("device_connected",false)){
							cancelVibration();
							cancelThreadAndRunnable();
							Singleton.getInstance().doVibrationLogicTrackControl(Math.round(speed),Math.round(alertTrackInfo.speed));
						}
						else{vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
							doVibrationLogicTrackControl(Math.round(speed),Math.round(alertTrackInfo.speed));
						}

					}

				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * The numeric strings are raw resource ids. They travel through the queue as text, and the
	 * audio thread parses them into MediaPlayer.create, which plays them in queue order.
	 */
	private void speedingSound() {
		try {

			selectTypeAndPlay(true, "2131492923");
			selectTypeAndPlay(true, "2131492924");
		} catch (Exception e) {
			Log.e(TAG, "Exception occured.." + e.getMessage());
		}

		doVibration();
	}

	/**
	 * Queues a fixed clip followed by the clip Utils picks for camera type 19.
	 */
	private void endTrackSound() {
		selectTypeAndPlay(true, "2131492921");
		selectTypeAndPlay(true,
				"" + Utils.getMusicFileBasedOnCamera(this, 19));

		doVibration();
	}

	/**
	 * Clearing the queue first drops clips for the alert just passed that have not played yet.
	 * Resetting the pattern flags lets the next alert's distance vibrations fire again.
	 */
	private void passingSound() {
		Log.e(TAG, "Playing passing sound");
		try {
			m_queue.clear();
			selectTypeAndPlay(true, "2131492922");
		} catch (Exception e) {
			Log.e(TAG, "Exception occured.." + e.getMessage());
		}
		isPattern1Fired = false;
		isPattern2Fired = false;
		isPattern3Fired = false;

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
		try{
			if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
				if(sharedPreferences.getBoolean("device_connected",false)){
					cancelVibration();
					cancelThreadAndRunnable();
					Singleton.getInstance().onDismiss();
				}
				else{
					doVibrationOnClose();
				}
			}
		}catch (Exception e){
			e.getStackTrace();
		}

	}
	/**
	 * Checks motorbike mode again, so a direct call outside passingSound also respects the
	 * setting; the vibration lasts 2000 ms.
	 */
	public void doVibrationOnClose() {

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
		try{
			if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {


				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				v.vibrate(2000);
			}
		}catch (Exception e){
			Log.e(TAG, "Exception in vibration..." + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Queues a fixed clip and then the camera clip. Only static alerts with a non-zero speed add
	 * two more clips, the second chosen by Utils from the rounded speed.
	 */
	private void playSound(int musicFileId, float alertSpeed, boolean isLive) {
		Log.i(TAG, "MUSIC FILE::" + musicFileId);
		selectTypeAndPlay(true, "2131492921");
		selectTypeAndPlay(true, "" + musicFileId);

		if (!isLive && alertSpeed != 0) {
			selectTypeAndPlay(true, "2131492903");
			selectTypeAndPlay(true,
					"" + Utils.getSpeedSound(Math.round(alertSpeed)));
		}

		doVibration();
	}

	/**
	 * Vibrates only in motorbike mode: through the band when one is connected, or for 800 ms on
	 * the phone.
	 */
	private void doVibration() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
        try{
            if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
                if(sharedPreferences.getBoolean("device_connected",false)){
                    cancelVibration();
                    cancelThreadAndRunnable();
                    Singleton.getInstance().playBandVibration();
                }
                else{
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                    v.vibrate(800);
                }
            }
        }catch (Exception e){
            e.getStackTrace();
        }
	}

	/**
	 * Outside audio_mode 1 (the default), music that was playing at creation is paused before the
	 * clip. In audio_mode 2, with Bluetooth enabled, A2DP off and is_bluetooth_connected set, SCO
	 * is started here so the link can come up while the clip waits in the queue.
	 */
	private void selectTypeAndPlay(boolean isMediaPlay, String messageId) {
		SharedPreferences preferences = getSharedPreferences(
				"PREF_REGISTRATION", MODE_PRIVATE);

		int audioMode = preferences.getInt("audio_mode", 1);

		if (audioMode != 1) // Phone channel
		{

			if (isAudioPlaying) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "pause");
				this.sendBroadcast(i);
			}
		}

		Log.e(TAG, "SCO ==" + audioManager.isBluetoothScoOn());
		String finalMessage = "";

		// The audio thread only plays entries with prefix 1; entries with prefix 2 are taken from
		// the queue without playback.
		if (isMediaPlay) {
			finalMessage = "1==" + messageId;
		} else {
			finalMessage = "2==" + messageId;
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		boolean isBluetoothConnected = preferences.getBoolean(
				"is_bluetooth_connected", false);
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			Log.e(TAG, "bluetooth is enabled");

			if (audioManager.isBluetoothA2dpOn() == false) {
				Log.e(TAG, "bluetooth a2dp is on");

				if (audioMode == 2) // phone Channel
				{
					Log.e(TAG, "user settings phone channel");
					if (audioManager.isBluetoothScoOn() == false
							&& isBluetoothConnected) {

						Log.e(TAG, "audio sco is in off state");

						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.setBluetoothScoOn(true);
						audioManager.startBluetoothSco();
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}
				}
			}
		}
		postData(finalMessage);
	}

	/**
	 * Drops the message when the SOUND_ALERTS setting is "false". A queue of 2000 still accepts
	 * one more entry; at 2001 new messages are logged and dropped.
	 */
	private void postData(String finalMessage) {

		SettingsDBAdapter db = new SettingsDBAdapter(this);

		String isSoundOn = db.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS);
		if(isSoundOn.equalsIgnoreCase("false")){
			return;
		}

		if (m_queue.size() > MAX_QUEUE_SIZE) {
			Log.e(TAG, "if(m_queue.size() > " + MAX_QUEUE_SIZE);
		} else {
			try {

				m_queue.add(finalMessage);
			} catch (Exception e) {
				Log.w(TAG, "Queue add exception" + e);
			}
		}
	}

	/**
	 * Consumer loop for m_queue. The outer loop restarts after unexpected exceptions, and only an
	 * interrupt ends the thread.
	 */
	private Runnable m_background = new Runnable() {

		@Override
		public void run() {

			String recordSrc = "";
			String[] record = null;

			try {
				// restart the loop after an unexpected error
				while (true) {
					try {

						while (true) {

							// While entries wait, SCO is started whenever phone-channel mode
							// applies and it is off, including while a clip is still playing.
							if (m_queue.size() > 0) {

								if (mBluetoothAdapter == null) {
									mBluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
								}

								if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true
										&& audioManager.isBluetoothA2dpOn() == false) {

									SharedPreferences preferences = getSharedPreferences(
											"PREF_REGISTRATION",
											MODE_PRIVATE);


									int audioMode = preferences.getInt(
											"audio_mode", 1);

									boolean isBluetoothConnected = preferences
											.getBoolean("is_bluetooth_connected",
													false);

									if (audioMode == 2 && isBluetoothConnected
											&& audioManager.isBluetoothScoOn() == false) {

										audioManager
												.setMode(AudioManager.MODE_NORMAL);
										audioManager.setBluetoothScoOn(true);
										audioManager.startBluetoothSco();
										audioManager
												.setMode(AudioManager.MODE_IN_COMMUNICATION);
									}
								}
							}

							// While isPlayingAudio is true, the loop goes round again without
							// taking, so clips never overlap.
							if (isPlayingAudio == false) {
								if (mBluetoothAdapter == null) {
									mBluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
								}

								if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true
										&& audioManager != null
										&& audioManager.isBluetoothA2dpOn() == false) {
									SharedPreferences preferences = getSharedPreferences(
											"PREF_REGISTRATION",
											MODE_PRIVATE);

									boolean isBluetoothConnected = preferences
											.getBoolean("is_bluetooth_connected",
													false);

									int audioMode = preferences.getInt(
											"audio_mode", 1);

									// In phone-channel mode over Bluetooth, the clip waits until
									// the SCO link reports connected; an interrupt still ends the
									// thread while it waits.
									if (audioMode == 2 && isBluetoothConnected
											&& isSCOConnected == false) {
										Thread.sleep(100);
										continue;

									}

								}

								// Blocks until an entry arrives.
								recordSrc = m_queue.take();

								if (recordSrc == null) {

									Log.e(TAG, "if(recordSrc == null) ==> REQUEST TERMINATE");
									return;
								}

								try {
									record = recordSrc.split("==");
									// Cleared for each clip, so in phone-channel mode the next
									// clip waits for a fresh SCO connected broadcast.
									isSCOConnected = false;

									if (record != null) {

										if (Integer.parseInt(record[0]) == 1) {
												Log.e(TAG, "Media player playing");
											isPlayingAudio = true;

											mediaPlayer = null;

											// MediaPlayer.create returns null when it fails, and
											// the NullPointerException on start() then goes to the
											// catch below, which clears isPlayingAudio so the next
											// entry can play.
											mediaPlayer = MediaPlayer.create(
													getApplicationContext(),
													Integer.parseInt(record[1]));
											mediaPlayer.start();

											// On completion the player is released and SCO is
											// dropped, which clears isPlayingAudio; music resumes
											// only when nothing else is queued.
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(
																MediaPlayer mp) {
															Log.e(TAG, "playing completed");
															mediaPlayer.stop();
															mediaPlayer.release();


															removeBluetoothSCO();

															if (m_queue.size() == 0) {
																resumeDeviceSounds();
															}
														}
													});
										}
									}

								} catch (Exception e) {
									isPlayingAudio = false;
									isSCOConnected = false;
									Log.e(TAG, "Exception occured.."
											+ e.getMessage());
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt, even during the 100 ms SCO wait, ends the thread for good,
						// and no further clips play.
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
	 * Reverses what selectTypeAndPlay did: it drops SCO, then sends "play" under the same
	 * conditions that sent "pause".
	 */
	private void resumeDeviceSounds() {

		if (audioManager != null && audioManager.isBluetoothScoOn()) {
			audioManager.setBluetoothScoOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.stopBluetoothSco();
		}

		SharedPreferences preferences = getSharedPreferences(
				"PREF_REGISTRATION", MODE_PRIVATE);

		int audioMode = preferences.getInt("audio_mode", 1);

		if (audioMode != 1) // Phone channel
		{
			if (isAudioPlaying) {
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "play");
				this.sendBroadcast(i);
			}
		}
	}

	/**
	 * Registers the receiver that reports SCO connect and disconnect; the audio thread's
	 * phone-channel wait depends on it.
	 */
	private void initializeBluetoothControls() {

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();

		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);

		registerReceiver(mSCOHeadsetAudioState, filter);
	}

	/**
	 * Only logs; nothing is shown on screen.
	 */
	private void displayToast(String message) {

		Log.e(TAG, "Audio state.." + message);
	}

	/**
	 * Clearing isPlayingAudio is what lets the audio thread take the next clip.
	 */
	private void removeBluetoothSCO() {

		Log.e(TAG," resume audio::" + isAudioPlaying);

		Log.e(TAG, "Trying to disconnect sco");

		if (audioManager != null && audioManager.isBluetoothScoOn()) {
			audioManager.setBluetoothScoOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.stopBluetoothSco();
		}
		isPlayingAudio = false;
	}

	/**
	 * commit() writes synchronously, so the next fix's checkTrackControl sees the new track.
	 * TRACK_TIME starts the 10-minute expiry.
	 */
	private void startTrackControl(double camLatitude, double camLongitude,
								   float camSpeed) {
		Date currentDate = new Date();

		SharedPreferences trackPreferences = getApplicationContext()
				.getSharedPreferences("TRACK_CONTROL", MODE_PRIVATE);

		SharedPreferences.Editor editor = trackPreferences.edit();
		editor.putBoolean("TRACK_IS_TRACKING", true);
		editor.putFloat("TRACK_SPEED", camSpeed);
		editor.putLong("TRACK_TIME", currentDate.getTime());
		editor.putBoolean("TRACK_IS_START", true);
		editor.commit();
	}

	/**
	 * Returns whether the static alert may be closed or replaced. Report id 10 closes at once.
	 * Otherwise a close is refused within 7 whole seconds of showing, or within 20 seconds when
	 * reportId matches the last closed report. Shown at T with previous id 5, a call at T+15 for
	 * id 5 is refused, but one for id 6 passes.
	 */
	private boolean closeStaticAlert(int reportId) {

		if (reportId == 10) {

			try {
				if (alertStaticLayout.getVisibility() == View.VISIBLE) {
					alertStaticLayout.setVisibility(View.GONE);
					alertStaticInfo = null;
					SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
					try{
						if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
							if(sharedPreferences.getBoolean("device_connected",false)){
								cancelVibration();
								cancelThreadAndRunnable();
								Singleton.getInstance().onDismiss();
							}
							else{
								onDismiss();
							}
						}
					}catch (Exception e){
						e.getStackTrace();
					}
				}
			} catch (Exception ex) {

			}
			return true;
		}

		Date currentDate = new Date();
		long timeDiff = (currentDate.getTime() - alertWakeUpTime) / 1000;
		// timeDiff is in whole seconds, because of integer division of the millisecond difference.
		if (timeDiff <= 20 && this.previousAlertReportId == reportId) {
			return false;
		}
        if(timeDiff <=7){
            return false;
        }

		// When the hold passes, the method returns true and records the id even if no static alert
		// was visible.
		try {
			if (alertStaticLayout.getVisibility() == View.VISIBLE) {
				alertStaticLayout.setVisibility(View.GONE);
				alertStaticInfo = null;
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
				try{
					if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
						if(sharedPreferences.getBoolean("device_connected",false)){
							cancelVibration();
							cancelThreadAndRunnable();
							Singleton.getInstance().onDismiss();
						}
						else{
							onDismiss();
						}
					}
				}catch (Exception e){
					e.getStackTrace();
				}
			}
		} catch (Exception ex) {

		}

		this.previousAlertReportId = reportId;
		return true;
	}

	/**
	 * Same hold rules as closeStaticAlert, applied to the live layout and sharing
	 * previousAlertReportId with it.
	 */
	private boolean closeLiveAlert(int reportId) {

		if (reportId == 10) {

			if (alertLiveLayout.getVisibility() == View.VISIBLE) {
				alertLiveLayout.setVisibility(View.GONE);
				alertLiveInfo = null;
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
				try{
					if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
						if(sharedPreferences.getBoolean("device_connected",false)){
							cancelVibration();
							cancelThreadAndRunnable();
							Singleton.getInstance().onDismiss();
						}
						else{
							onDismiss();
						}
					}
				}catch (Exception e){
					e.getStackTrace();
				}
			}

			return true;
		}

		Date currentDate = new Date();
		long timeDiff = (currentDate.getTime() - alertWakeUpTime) / 1000;

		Log.e(TAG, "Time diff..." + timeDiff);

		if (timeDiff <= 20 && this.previousAlertReportId == reportId) {
			return false;
		}
        if(timeDiff <=7){
            return false;
        }

		try {
			if (alertLiveLayout.getVisibility() == View.VISIBLE) {
				alertLiveLayout.setVisibility(View.GONE);
				alertLiveInfo = null;
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
				try{
					if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
						if(sharedPreferences.getBoolean("device_connected",false)){
							cancelVibration();
							cancelThreadAndRunnable();
							Singleton.getInstance().onDismiss();
						}
						else{
							onDismiss();
						}
					}
				}catch (Exception e){
					e.getStackTrace();
				}
			}
		} catch (Exception ex) {

		}

		this.previousAlertReportId = reportId;

		return true;
	}

	/**
	 * Closes a helicopter-style live alert after 10 seconds, with no same-report rule. When no
	 * live alert is held, the direction lookup throws inside its try and counts as -1. A stored
	 * direction raises helicopterReportCount, and each close clears isLiveUpdated.
	 */
	private boolean closeLiveHelicopterAlert(int reportId) {

		if (reportId == 10) {

			if (alertLiveLayout.getVisibility() == View.VISIBLE) {
				alertLiveLayout.setVisibility(View.GONE);
				alertLiveInfo = null;
			}

			return true;
		}

		Date currentDate = new Date();

		long timeDiff = (currentDate.getTime() - alertWakeUpTime) / 1000;

		Log.e(TAG, "Time diff..." + timeDiff);

		if (timeDiff <= 10) {
			return false;
		}

		int directionAngle = -1;

		try {
			DirectionDataBase directionDb = new DirectionDataBase(this);
			directionAngle = (int) directionDb.searchRecord(alertLiveInfo.reportId);
		} catch (Exception e) {
			Log.e(TAG, "Exception occured.." + e.getMessage());
			directionAngle = -1;
		}

		if (directionAngle != -1) {
			helicopterReportCount = helicopterReportCount + 1;
		}

		if (alertLiveLayout.getVisibility() == View.VISIBLE) {
			alertLiveLayout.setVisibility(View.GONE);
			alertLiveInfo = null;
		}
		isLiveUpdated = false;

		return true;
	}

	/**
	 * The last fetch point comes from preferences as strings, with default "0". The radius
	 * setting's first word is read as kilometres: "20 km" gives 20000 m, so a fetch happens once
	 * the device is at least 10000 m from that point. If parsing fails, radius stays 10 m and the
	 * request sends 0.
	 */
	private void GetStaticData(Location location) {

		// isUpdatedData blocks new fetches until the type-6 response arrives or the request
		// fails.
		if (isUpdatedData) {
			return;
		}

		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						MODE_PRIVATE);

		double dataPreviousLatitude = Double.parseDouble(sharedPreferences
				.getString("static_latitude", "0"));
		double dataPreviousLongitude = Double.parseDouble(sharedPreferences
				.getString("static_longitude", "0"));

		SettingsDBAdapter db = new SettingsDBAdapter(this);

		String radiusStr = db
				.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);

		String[] radiusStatc = radiusStr.split(" ");

		int radius = 10;
		try {
			radius = Integer.parseInt(radiusStatc[0]);
			radius = radius * 1000;
		} catch (Exception ex) {

		}

		int halfRadius = radius / 2;

		float[] distance = new float[3];
		Location.distanceBetween(dataPreviousLatitude, dataPreviousLongitude,
				location.getLatitude(), location.getLongitude(), distance);

		// A stored point of 0,0, as on the first run, always triggers a fetch.
		if (!radiusChanged) {
			if (Math.round(distance[0]) < halfRadius && dataPreviousLatitude != 0
					&& dataPreviousLongitude != 0) {
				return;
			}
			Log.e(TAG, "Load data from the server");
		}

		radiusChanged = false;

		staticDataLatitude = location.getLatitude();
		staticDataLongitude = location.getLongitude();

		// In offline mode no request is made and isUpdatedData stays false, so this check repeats
		// on every fix.
		if (!preferences.getBoolean("offline_mode", false)) {
			JSONObject object = new JSONObject();
			try {
				object.put("radius", radius / 1000);
				object.put("latitude", location.getLatitude());
				object.put("longitude", location.getLongitude());

			} catch (Exception e) {

			}

			// Type 6 routes the response to the case that saves staticDataLatitude and
			// staticDataLongitude as the new fetch point.
			StaticDataHTTPAsync httpAsync = new StaticDataHTTPAsync(this, this,
					getString(R.string.base_url), getString(
					R.string.static_data_url), object.toString(), 6);

			httpAsync.execute();
			isUpdatedData = true;
		}
	}

	/**
	 * The distance is rounded to whole metres; if distFrom throws, 0 is shown. The vibration
	 * target depends on motorbike mode and band connection, as in updateStaticDistance.
	 */
	private void updateLiveDistance(double devLatitude, double devLongitude,
									int speed) {
		alertLiveInfo.deviceLat = devLatitude;
		alertLiveInfo.deviceLon = devLongitude;

		int distanceInt = 0;

		try {
			distanceInt = Double.valueOf(Math.round(Utils.distFrom(devLatitude, devLongitude,
					alertLiveInfo.incidentLat, alertLiveInfo.incidentLon))).intValue();

		} catch (Exception e) {

		}

		Log.i(TAG, "Distacne..." + distanceInt);

		alertLiveDistance.setText(Math.round(distanceInt) + "m ");

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
		if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
			if(sharedPreferences.getBoolean("device_connected",false)){
				cancelVibration();
				cancelThreadAndRunnable();
				Singleton.getInstance().doVibrationLogic(getApplicationContext(),speed,Math.round(distanceInt),Math.round(alertLiveInfo.liveSpeed),alertLiveInfo.cameraType);
			}
			else{vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				doVibrationLogic(speed,Math.round(distanceInt),Math.round(alertLiveInfo.liveSpeed),alertLiveInfo.cameraType);
			}

		}
	}

	/**
	 * Besides the distance, a static alert with a speed shows the current speed and turns the
	 * background to the live style when over it. Vibration uses the distance bands in
	 * doVibrationLogic or the band's equivalent.
	 */
	private void updateStaticDistance(double devLatitude, double devLongitude,
									  int speed, int cameraType) {

		alertStaticInfo.deviceLat = devLatitude;
		alertStaticInfo.deviceLon = devLongitude;

		int distanceInt = 0;

		try {
			distanceInt = Double.valueOf(Math.round(Utils.distFrom(devLatitude, devLongitude,
					alertStaticInfo.incidentLat, alertStaticInfo.incidentLon))).intValue();

		} catch (Exception e) {

		}

		Log.i(TAG, "static Distance..." + distanceInt);

		alertStaticDistance.setText(Math.round(distanceInt) + "m ");

		if (Math.round(alertStaticInfo.speed) > 0) {
			currentSpeedTxt.setText("" + speed);
			if (speed > Math.round(alertStaticInfo.speed)) {
				alertStaticLayout
						.setBackgroundResource(R.drawable.layout_corner_live_bg);
			} else {
				alertStaticLayout
						.setBackgroundResource(R.drawable.layout_corner_bg);
			}
		}

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
		if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
			if(sharedPreferences.getBoolean("device_connected",false)){
				cancelVibration();
				cancelThreadAndRunnable();
				Singleton.getInstance().doVibrationLogic(getApplicationContext(),speed,Math.round(distanceInt),Math.round(alertStaticInfo.speed),cameraType);
			}
			else{vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				doVibrationLogic(speed,Math.round(distanceInt),Math.round(alertStaticInfo.speed),cameraType);
			}

		}

	}

	/**
	 * Receives each lookup result. It closes the current alert of the same kind, subject to its
	 * hold period, and drops the new alert silently if the close is refused. It then fills the
	 * matching panel, restarts the hold timer and queues the sound. The gate is released on every
	 * path.
	 */
	private void throwAlert(String address, String createdDate,
							int cameraType, String distance, boolean isLive,
							int reportId, double betterLatitude,
							double betterLongitude, double incidentLatitude,
							double incidentLongitude, int withoutDirectionAngle,
							float liveSpeed, int direction) {

		// Type 19 forces the active track to end, and endTrackSound plays for it below.
		if (cameraType == 19) {

			checkTrackControl(previousLocation, true);

			isCalculating = false;
		}

		Log.i(TAG, "Alert camera type::" + cameraType);

		currentAlertReportId = reportId;
		currentAlertCameraType = cameraType;

		if (isLive) {


			Log.e(TAG, "Live data recorded");
			isCalculating = false;
			boolean isCloseAlert = closeLiveAlert(currentAlertReportId);

			if (!isCloseAlert) {
				isCalculating = false;
				return;
			}

			alertLiveInfo = new AlertLiveInfo(distance, address, createdDate,
					cameraType, reportId, betterLatitude, betterLongitude,
					incidentLatitude, incidentLongitude, direction, liveSpeed);

			alertLiveLayout.setVisibility(View.VISIBLE);
			alertLiveDistance.setText(distance);

			alertLiveIcon.setImageResource(Utils.getCameraLiveTypeIcon(cameraType));
			alertWakeUpTime = new Date().getTime();

			// A type 41 live alert asks for live updates on later lookups.
			if (alertLiveInfo.cameraType == 41) {
				isLiveUpdated = true;
			}
		} else {
			isCalculating = false;
			boolean isCloseAlert = closeStaticAlert(reportId);



			if (!isCloseAlert) {
				isCalculating = false;
				return;
			}
			alertStaticInfo = new AlertStaticInfo(distance, address, cameraType,
					betterLatitude, betterLongitude, incidentLatitude,
					incidentLongitude, reportId, liveSpeed, direction);

			alertStaticLayout.setVisibility(View.VISIBLE);
			alertStaticLayout
					.setBackgroundResource(R.drawable.layout_corner_bg);
			alertStaticDistance.setText(distance);
			alertWakeUpTime = new Date().getTime();
			// A zero speed blanks both speed texts and stops any distance vibration.
			if(Math.round(liveSpeed)==0)
			{
				cameraSpeedTxt.setText("");
				currentSpeedTxt.setText("");
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
				try{
					if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {
						if(sharedPreferences.getBoolean("device_connected",false)){
							cancelVibration();
							cancelThreadAndRunnable();
							Singleton.getInstance().onDismiss();
						}
						else{
							onDismiss();
						}
					}
				}catch (Exception e){
					e.getStackTrace();
				}
			}
			else {
				cameraSpeedTxt.setText("" + Math.round(liveSpeed));
				currentSpeedTxt.setText("" + Math.round(speed));

			}

			alertStaticIcon.setImageResource(Utils
					.getCameraTypeIcon(cameraType));
			// Re-arms the speeding sound for the new static alert.
			isSpeeding = false;
		}

		if (cameraType == 19) {
			endTrackSound();
		} else {
			playSound(Utils.getMusicFileBasedOnCamera(this, cameraType),
					liveSpeed, isLive);
		}
		isCalculating = false;
	}

	/**
	 * A null result means there is nothing to alert, so only the gate is released.
	 */
	@Override
	public void onTaskComplete(LiveDataAlertControls result, boolean isLiveUpadted) {

		if (result == null) {
			isCalculating = false;
		} else {
			Log.e(TAG, "Throw alert..." + result.getCameraType());
			Log.e(TAG, "Report id::" + result.getReportId());

			throwAlert(result.getDescription(), result.getCreatedDate(),
					result.getCameraType(), result.getDistance(),
					result.isLive(), result.getReportId(),
					result.getDevLatitude(), result.getDevLongitude(),
					result.getIncidentLatitude(), result.getIncidentLongitude(),
					result.getPriority(), result.getSpeed(),
					result.getDirection());

			Log.e(TAG, "Camera Type::" + result.getCameraType());
		}
	}

	/**
	 * A failed or timed-out lookup releases the gate so that the next fix can start a new task.
	 */
	@Override
	public void onTaskCancelled(String result, boolean isTimeOut) {
		isCalculating = false;
	}

	/**
	 * Report type sent by reportAnIncident: the radar and helicopter handlers set 40 and 41 before
	 * each countdown.
	 */
	private int cameraType = 41;

	/**
	 * A bearing of 270 in the opposite direction becomes 450 and is wrapped to 90; only values
	 * above 360 wrap, so 180 + 180 is sent as 360. Helicopter reports always send -1. Offline mode
	 * sends nothing, and isReporting stays false.
	 */
	private void reportAnIncident() {
		// isReporting is set only when the report is sent, and cleared by its reply.
		if (isReporting)
			return;

		JSONObject object = new JSONObject();

		if (latlng == null) {
			return;
		}

		int angle = bearingAngle;

		if (isOppositeDirection) {
			angle = angle + 180;
		}

		if (angle > 360) {
			angle = angle - 360;
		}

		if (cameraType == 41) {
			angle = -1;
		}

		if (!preferences.getBoolean("offline_mode", false)) {
			try {
				object.put("latitude", latlng.latitude);
				object.put("longitude", latlng.longitude);
				object.put("direction", angle);
				object.put("description", "");
				object.put("typeId", cameraType);
				object.put("speed", 0);
			} catch (Exception e) {
				Log.e(TAG, "Exception occured.." + e.getMessage());

				try {
					object.put("description", "");
				} catch (Exception ex) {

				}
			}
			Log.e(TAG, "JSON OBJECT:: " + object.toString());

			HTTPAsync httpAsync = new HTTPAsync(this, this, getString(
					R.string.base_url), getString(
					R.string.scout_report_url), object.toString(), 5);

			isReporting = true;
			httpAsync.execute();
		}
	}

	private LatLng latlng;

	/**
	 * Type 5 is the incident report: a missing or unparsable Report_Id leaves 0 and shows the
	 * failure toast, while a real id shows success and asks GetLiveDataServie to refresh. Type 6
	 * saves the static-data fetch point and allows the next fetch.
	 */
	@Override
	public void onTaskComplete(String result, int type) {

		switch (type) {
			case 5:
				isReporting = false;

				JSONObject reportJson = new JSONObject();
				Log.e(TAG, "Data::" + result);
				int reportId = 0;
				try {
					reportJson = new JSONObject(result);

					JSONObject reportIdVal = reportJson
							.getJSONObject("InsertScoutReportResult");

					reportId = reportIdVal.getInt("Report_Id");
				} catch (Exception ex) {
					Log.e(TAG, "Exception occured.." + ex.getMessage());
				}

				Log.e(TAG, "Report Id::" + reportId);
				radarSelectLayout.setVisibility(View.VISIBLE);
				radarReportLayout.setVisibility(View.GONE);
				helicopterReportLayout.setVisibility(View.GONE);

				if (reportId == 0) {
					Toast.makeText(this,
							getString(R.string.report_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							getString(R.string.report_success_msg),
							Toast.LENGTH_SHORT).show();

					GetLiveDataServie.accessData();
				}

				break;
			case 6:
				isUpdatedData = false;
				SharedPreferences sharedPreferences = getApplicationContext()
						.getSharedPreferences("PREF_REGISTRATION",
								MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("static_latitude", ""
						+ staticDataLatitude);
				editor.putString("static_longitude", ""
						+ staticDataLongitude);
				editor.commit();
				break;

			default:
				break;
		}

	}

	/**
	 * Shared by the report and static-data requests, so both in-flight flags are cleared and the
	 * report-failed toast shows whichever request failed.
	 */
	@Override
	public void onTaskCancelled(String result) {
		isReporting = false;
		isUpdatedData = false;
		radarSelectLayout.setVisibility(View.VISIBLE);
		radarReportLayout.setVisibility(View.GONE);
		helicopterReportLayout.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.report_failed),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only a count of exactly 3 stops live updates; any other count, including higher ones, sets
	 * isLiveUpdated again on the next broadcast.
	 */
	protected class MyListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.fennenia.live.LIVE_DATA")) {

				Log.e(TAG, " === Live data updated ======== ");

				if(helicopterReportCount==3){
					isLiveUpdated=false;
				}
				else
				{
					isLiveUpdated=true;
				}
			}
		}
	}

	/**
	 * One instance per provider. It keeps a copy of the last fix and forwards every fix unfiltered
	 * to onLocationUpdated.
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
			mLastLocation.set(location);
			onLocationUpdated(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e(TAG, "onProviderDisabled: " + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e(TAG, "onProviderEnabled: " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e(TAG, "onStatusChanged: " + provider);
		}
	}

	private static final int LOCATION_INTERVAL = 0;
	private static final float LOCATION_DISTANCE = 0;
	private int speedCount=0;
	/**
	 * Index 0 is GPS and index 1 is network; onCreate registers them by these indices and
	 * onDestroy removes both.
	 */
	LocationListener[] mLocationListeners = new LocationListener[] {
			new LocationListener(LocationManager.GPS_PROVIDER),
			new LocationListener(LocationManager.NETWORK_PROVIDER) };

	private void initializeLocationManager() {

		Log.e(TAG, "initializeLocationManager");

		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}

	}

	boolean isReporting = false;

	/**
	 * Returns true only when the Play services check reports SUCCESS.
	 */
	private boolean servicesAvailable() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Root of the overlay added in displayORUpdateSpeed; onDestroy removes it from the window
	 * manager.
	 */
	View myview=null;

	/**
	 * Stops the repeating phone vibration and any vibration in progress; exceptions are ignored.
	 */
	public void onDismiss() {
		try {

			cancelThreadAndRunnable();
			cancelVibration();
		} catch (Exception e) {

		}
	}

	/**
	 * Restarts a one-second vibration on each call; vibrator must already be set by one of the
	 * callers that fetch it.
	 */
	private void playVibration(){

		vibrator.cancel();
		vibrator.vibrate(1000);
	}
	/**
	 * Nulling vibrateThread lets the next over-limit reading start a fresh one. removeCallbacks is
	 * needed because after its first run the runnable reposts itself on vibrateHandler, which
	 * interrupting the thread does not stop.
	 */
	private void cancelThreadAndRunnable() {

		try {
			if (vibrateThread != null) {
				vibrateThread.interrupt();
				vibrateThread = null;
			}

			if (virbrateRunnable !=null &&vibrateHandler != null) {

				vibrateHandler.removeCallbacks(virbrateRunnable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void cancelVibration() {

		if (vibrator != null) {
			vibrator.cancel();
		}

	}
	/**
	 * Above a positive track speed, the repeating vibration starts once and keeps going; for
	 * example 85 against 80 starts it. Any other reading, including a track speed of 0, stops it.
	 */
	private void doVibrationLogicTrackControl(int phoneSpeed,int camerSpeed){

		if (phoneSpeed > camerSpeed&&camerSpeed>0){
			if (vibrateThread == null) {
				 vibrateThread = new Thread(virbrateRunnable);
				 vibrateThread.start();
			}
			return;
		}
		cancelThreadAndRunnable();
		cancelVibration();
	}

	/**
	 * Above a positive speed, the repeating vibration starts. Otherwise the band width is the
	 * camera range divided by 3, minus 50: a range of 900 gives 250. That puts 0–250 m at three
	 * 500 ms pulses, 251–500 at two and 501–750 at one, each firing once per alert. Ranges under
	 * 150 give a negative width, so no band matches.
	 */
	private void doVibrationLogic(int phoneSpeed,int cameraDist,int camerSpeed,int cameraType){

		if (phoneSpeed > camerSpeed&&camerSpeed>0){
			if (vibrateThread == null) {
				vibrateThread = new Thread(virbrateRunnable);
				vibrateThread.start();
			}
			return;
		}
		cancelThreadAndRunnable();

		int view_range = Utils.getRadiusBasedOnCamera(
				getApplicationContext(), cameraType);
		int cameraDistance=view_range/3;
		Log.e(TAG, "cameraDistance :: "+ cameraDistance);
		cameraDistance=cameraDistance-50;
		if(cameraDist>=0&&cameraDist<=cameraDistance){
			if(isPattern3Fired) {
				return;
			}
			isPattern3Fired=true;
			long[] pattern ={0,500,500,500,500,500};
			vibrator.vibrate(pattern,-1);
			return;
		}
		else if(cameraDist>cameraDistance&&cameraDist<=cameraDistance*2){
			if(isPattern2Fired) {
				return;
			}
			isPattern2Fired=true;
			long[] pattern ={0,500,500,500};
			vibrator.vibrate(pattern,-1);
			return;
		}
		else if(cameraDist>cameraDistance*2&&cameraDist<=cameraDistance*3){
			if(isPattern1Fired) {
				return;
			}
			isPattern1Fired=true;
			long[] pattern ={0,500};
			vibrator.vibrate(pattern,-1);
			return;
		}


	}
	/**
	 * The first run happens on vibrateThread; later runs repost every 1000 ms on vibrateHandler's
	 * looper, giving one second of vibration each second until cancelThreadAndRunnable removes it.
	 */
	private Runnable virbrateRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				isRunning= true;
				
				playVibration();

				vibrateHandler.postDelayed(this, 1*1000);
			} catch (Exception e) {

				e.printStackTrace();
				isRunning = false;
			}
		}
	};
}
