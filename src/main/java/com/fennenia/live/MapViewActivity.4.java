package com.fennenia.live;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import org.json.JSONObject;

/**
 * Map screen: hosts the map, follows location updates with a moving arrow marker, restores a route
 * passed in from the road view, and binds the live data service unless offline mode is set.
 */
public class MapViewActivity extends ParentActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener,LiveDataAsyncTaskListener, AsyncTaskListener,
		TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener, Animation.AnimationListener,
		PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener,
		DeviceScanInterfacer,ICallback {

	private GoogleMap mMap;

	private GoogleApiClient mLocationClient = null; // Connection to the location services

	private Button north_location_button = null;

	private RotateAnimation rotateAnimation = null;
	private float previousAngle = 0.0f;
	private LatLng latlong = null;
	private boolean isCalculating = false;
	private String routeDirections = "";
	SharedPreferences Navigationpref = null;
	private TextView txtRoute = null;
	private TextView txtDistance = null;
	private LinearLayout slidingDrawer = null;
	private ListView slidingListView = null;
	private RelativeLayout slidingAboveText = null;
	private TextView txtVia = null;
	private int counter = -1;
	private LinearLayout directionsView = null;
	private LinearLayout leftSideButtons = null;
	private LinearLayout rightSideButtons = null;
	private LinearLayout bottomHandleButtons = null;

	private LinearLayout multipleRoutesheader = null;
	private ImageView directionIcon = null;
	private RelativeLayout transparent_layout = null;
	private int selectedRouteIndex = -1;
	private Button leftTag = null;
	private Button rightTag = null;
	private int adjustSpeedval = -20;
	private RelativeLayout singleRouteLayout = null;
	private TextView tvSingleRoute = null;
	private TextView tvSingleDistance = null;
	private TextView tvSingleDuration = null;

	private ImageView layout_next_img = null;

	private Marker mPositionMarker = null;
	private AudioManager audioManager = null;
	private boolean isAudioPlaying = false;
	private ServiceConnection liveConnection;
	private SharedPreferences preferences;
	private TextToSpeech tts;
	private boolean fromRoadViewtoMap;

	/**
	 * Returns the alert icon, map icon and title for the given camera type.
	 * Unknown types give an empty object.
	 */
	private JSONObject cameraTypeName(int type) {
		// Keys are icon, mapIcon and title. Codes 40 to 44 use the same alert icons and titles as
		// their codes above but with the "_live" map icons.
		JSONObject object = new JSONObject();
		try {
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
			// Code 19 uses the same drawable for both the alert and the map.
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
	 * Failures while binding are ignored, so the screen still runs without live data.
	 */
	private void doLiveDataBindService() {
		try {
			Intent intent = new Intent(this, GetLiveDataServie.class);
			intent.setPackage("com.android.vending");
			bindService(intent, liveConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isAudioPlaying = audioManager.isMusicActive();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// The client may already be connecting from setUpLocationClientIfNeeded; connect is called
		// again on each resume.
		mLocationClient.connect();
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
			Utils.updateLoginStatus(this, this, jLogin.toString());
		}

		// txtRoute acts as a first-run flag: views, the TextToSpeech engine and the route restore
		// are set up once, not on every resume.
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
			tts = new TextToSpeech(this, this);
			counter = -1;
			layout_next_img = (ImageView) findViewById(R.id.layout_next_img);
			mapDirections();
		}

		// Reset on every resume, unlike the views above.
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
		// An empty record splits to a single empty string, so the default of 20 applies.
		String maxDistance = data[0].isEmpty() ? "20" : data[0];
		// The stored maximum distance is read as kilometres and halved into metres: "20" gives 20
		// * 1000 / 2 = 10000. A non-numeric first word throws NumberFormatException here, outside
		// any try block.
		int radius = Integer.parseInt(maxDistance) * 1000 / 2;
		// No places search happens until a location has been stored in latlong.
		if (latlong != null) {
			addPlaces(latlong.latitude + "," + latlong.longitude, "" + radius, "");
		}
	}

	private void mapDirections() {
		if (mMap != null) {
			Bundle extras = getIntent().getExtras();
			// Only acts when the intent carries the flag. The extra is removed afterwards so a
			// later resume does not load the route again.
			if (extras != null && extras.containsKey("fromRoadViewtoMap")) {
				fromRoadViewtoMap = extras.getBoolean("fromRoadViewtoMap");
				// Needs both the flag and saved directions; with the flag alone, only the extra is
				// cleared.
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
			// The map is sized to the display height minus 50 pixels.
			Iparams.height = (getWindowManager().getDefaultDisplay().getHeight() - 50);
			fragment.getView().setLayoutParams(Iparams);
			fragment.getMapAsync(this);
			// Zoom level defaults to 14 when none is stored.
			int zoomVal = getApplicationContext().getSharedPreferences("PREF_REGISTRATION",
					Context.MODE_PRIVATE).getInt("map_zoom_level", 14);
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				Bundle extras = getIntent().getExtras();
				// Unlike mapDirections, extras are not null-checked here; an intent without extras
				// throws.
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
				// Fixed view of bearing 0 and tilt 80 around latlong; latlong must be set by now
				// or the marker creation below throws.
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
						// Runs only after the camera animation finishes, not when it is cancelled,
						// so the north button then keeps its old angle.
						handleMapRotate(currentPosition.bearing);
					}

					@Override
					public void onCancel() {
					}

				});

				// Only one position marker is created; later moves reuse it.
				if (mPositionMarker == null) {
					mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_arrow))
							.anchor(0.5f, 0.5f).position(
									new LatLng(latlong.latitude, latlong.longitude)));
				}
			}
		}
	}

	private void handleMapRotate(float bearing) {
		// The button turns opposite to the map bearing so it keeps pointing north: bearing 90
		// gives 270.
		final float currentAngle = 360 - bearing;
		// Nothing is rotated while the button has not been assigned.
		if (north_location_button == null) {
			return;
		}
		// Rotation starts from the last end angle, so consecutive turns chain without a jump back
		// to zero.
		rotateAnimation = new RotateAnimation(previousAngle, currentAngle, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(100);
		rotateAnimation.setRepeatCount(0);
		// Keeps the button at its end angle after the animation ends, instead of snapping back.
		rotateAnimation.setFillAfter(true);
		north_location_button.startAnimation(rotateAnimation);
		// Stored so the next rotation starts where this one ended.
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
	 * Behaves the same as changeCamera.
	 */
	private void changeCamera1(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback cancelableCallback) {
		mMap.animateCamera(cameraUpdate, cancelableCallback);
	}

	private void setUpLocationClientIfNeeded() {

		// Only one client is built per activity instance; later calls reuse it.
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
			mLocationClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			devicePermissions(MapViewActivity.this);
		}
		// Updates are requested even when the permission check above has just asked for
		// permissions; the request itself may then fail.
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this); // LocationListener

		// Connects again right after the connected callback.
		mLocationClient.connect();
	}

	/**
	 * Location request: updates every second, at high accuracy.
	 */
	final private static LocationRequest REQUEST = LocationRequest.create().setInterval(1000) // milliseconds
			.setFastestInterval(16) // milliseconds

			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Slides the marker from its current position and rotation toward the new location over 500 ms
	 * on the calling thread's looper. Uses mPositionMarker for the projection, so it must already
	 * exist.
	 */
	private void animateMarker(final Marker marker, final Location location) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		final LatLng startLatLng = marker.getPosition();
		final double startRotation = marker.getRotation();
		final long duration = 500;
		Projection proj = mMap.getProjection();
		Point bottomPoint = proj.toScreenLocation(mPositionMarker.getPosition());
		// This point is 200 pixels above the marker on screen; its map position is computed and
		// then dropped, so only the projection calls take effect here.
		Point maxPoint = new Point(bottomPoint.x, bottomPoint.y - 200);
		proj.fromScreenLocation(maxPoint);

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed over 500 ms gives the linear fraction t; at 250 ms t is 0.5 and the
				// marker sits halfway between its start and the new fix. t can pass 1.0 on the
				// last frame, so the final step may overshoot slightly.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
				double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;

				// Rotation is blended linearly, not along the shorter arc: going from 350 to 10
				// degrees turns through 340 degrees backwards instead of 20 forwards.
				float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);
				marker.setPosition(new LatLng(lat, lng));
				marker.setRotation(rotation);

				// Each frame reposts itself about every 16 ms until t reaches 1, so one call runs
				// for roughly 500 ms, about 31 frames.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
}
