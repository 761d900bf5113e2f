package com.fennenia.live;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.settings.DirectionDataBase;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDataAsync;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.fennenia.live.utils.ViewLiveAlertDialog;
import com.fennenia.live.utils.ViewStaticAlertDialog;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

public class MapViewActivity extends ParentActivity
		implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
		LiveDataAsyncTaskListener, AsyncTaskListener,
		TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener, Animation.AnimationListener,
		PlacesAsyncTaskListener, DirectionsAsyncTaskListener,
		TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

	private GoogleMap mMap;
	private SharedPreferences preferences;
	private LatLng targetPosition;
	private GoogleApiClient mLocationClient = null;
	private TextView map_speed = null;
	private LatLng latlong = null;
	private int speed = 0;
	private boolean isCalculating = false;
	private ViewStaticAlertDialog viewAlertDialog = null;
	private ViewLiveAlertDialog viewLiveAlertDialog = null;
	private int currentAlertReportId = -1;
	private int currentAlertCameraType = -1;
	private long alertWakeUpTime = 0;
    private int bearingAngle = 0;
    private boolean isSpeeding = false;
	private boolean isLiveUpdated = false;
	private int helicopterReportCount = 0;
	private int previousHelicopterReportId = 0;
	private int previousAlertReportId = -1;
	private long addressUpdateTime = 0;
	private String routeDirections = "";
	SharedPreferences Navigationpref = null;
	private LinearLayout multipleRoutesheader = null;
	private int selectedRouteIndex = -1;
	private int adjustSpeedval = -20;
	private double currLati = 0.0, currLongi = 0.0;
	private boolean isMapClicked = false;
	private Location currentLocation = null;
	private long startTime = 0L;
	private Handler customTimeHandler = new Handler();
	private long lastLocationUpdateTime = 0;
	private Marker mPositionMarker = null;
	private boolean initialMapSetup = false;

	private ServiceConnection mConnection;
	private ServiceConnection liveConnection;
    private boolean fromRoadViewtoMap;
	private Runnable updateTimerThread;
	private Location previousLocation;

	/**
	 * This repeats the follow-camera move 2000 ms later. The projection is read when the delayed
	 * task runs, not when it is posted.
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

					int zoomlevel = p.getInt("map_zoom_level", 14);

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

			int zoomlevel = p.getInt("map_zoom_level", 14);

			// While the multiple-routes header is visible, the marker and camera are left alone so
			// the route choice view is not moved.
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

					// A bearing of exactly 0 often means the fix has no heading. Skipping it keeps
					// the camera from snapping to north.
					if (location.getBearing() != 0.0f) {

						animateMarker(mPositionMarker, location); // Helper method for animating the marker.

						Display mdisp = getWindowManager().getDefaultDisplay();

						Projection proj = mMap.getProjection();

						Point markerPosition = proj.toScreenLocation(mPositionMarker.getPosition());

						// The camera target is moved one fifth of the screen height above the
						// marker, so the marker sits below centre and more road ahead is visible.
						// On a 1920 px display the offset is 384 px.
						Point targetPoint = new Point(markerPosition.x,
								markerPosition.y - mdisp.getHeight() / 5);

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

					// This branch runs only for the first fix. Later fixes take the follow-camera
					// branch above.
					initialMapSetup = true;

					Intent intent = MapViewActivity.this.getIntent();
					Bundle data = intent.getExtras();

					// Without the extra, the camera centres north-up and the delayed
					// markertAtposition then re-centres with the offset. The Intent must carry
					// extras, because getExtras() is dereferenced directly.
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
									// The tilted 80° view is applied only when a selected route
									// index was passed from the road view.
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

		// The last non-zero bearing is kept so StaticDataAsync still gets a heading while the car
		// is stopped.
		if (Math.round(location.getBearing()) != 0) {

			bearingAngle = Math.round(location.getBearing());

		}

		GetStaticData(location);

		GetLiveDataServie.latitude = location.getLatitude();
		GetLiveDataServie.longitude = location.getLongitude();
		if (preferences.getString("speed_type", "").equalsIgnoreCase(
				getString(R.string.miles_hour)))
			speed = (int) Utils.roundDecimal(
					Utils.convertSpeedMiles(location.getSpeed()), 2);
		else
			speed = (int) Utils
					.roundDecimal(Utils.convertSpeed(location.getSpeed()), 2);

		// -20 marks the adjustment as not yet loaded. It is read from the settings database once,
		// and onPause resets it so the next session reads it again.
		if (adjustSpeedval == -20) {

			SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(this);
			adjustSpeedval = Integer.parseInt(settingsDBAdapter
					.getRecordByType(SettingsAdapterColumns.SPEED_ADJUST));

		}

		// The adjustment is applied only when the result stays positive and the raw speed is
		// non-zero, so a stopped car shows 0. For example, 50 with an adjustment of -5 shows 45,
		// and 3 with -5 stays 3.
		if (speed + adjustSpeedval > 0 && speed != 0) {

			speed = speed + adjustSpeedval;

		}
		map_speed.setText("" + speed);

		latlong = new LatLng(location.getLatitude(), location.getLongitude());

		// Reverse geocoding runs at most once every 15 s, and only when a network is available.
		if (Utils.isNetworkAvailable(this)) {

			long currentDate = new Date().getTime();
			long seconds = (currentDate - addressUpdateTime) / 1000;
			if (seconds >= 15) {

				new GetAddressTask(this).execute(location);// Update Address
				addressUpdateTime = new Date().getTime();
			}

		}

		checkTrackControl(location, false);

		// isCalculating stops a second fix from running the alert and static-data pass while one
		// is still in progress. Every early return below clears it again; the path that starts
		// StaticDataAsync leaves it set.
		if (isCalculating)
			return;
		isCalculating = true;

		// Heading checks against static alerts start only from the second fix. previousLocation is
		// set after this block, so the first fix skips it.
		if (previousLocation != null) {
			// Getting the angle to actual point from current location
			try {
				if (viewAlertDialog != null) {
					Location incidentLocation = new Location("Incident point");
					incidentLocation.setLatitude(viewAlertDialog.incidentLat);
					incidentLocation.setLongitude(viewAlertDialog.incidentLon);

					int angle = Math.round(location
							.bearingTo(incidentLocation));
					int reportDirection = viewAlertDialog.direction;

					// A speed of 0 means the report has no limit. The speeding sound plays only on
					// the change from not speeding to speeding, not on every fix.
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

					// A direction of -1 means the report has none, so the wider 90° window from
					// DirectionDataBase is used instead. Otherwise the driver is still approaching
					// while both the bearing to the incident and the travel bearing lie within
					// ±40° of the report direction.
					if (reportDirection != -1) {
						// bearingTo returns -180..180. Adding 360 to negatives maps it to 0..360
						// to match the report direction. For example, -30 becomes 330.
						if (angle < 0) {
							angle = 360 + angle;
						}
						int startAngle = reportDirection - 40;
						int endAngle = reportDirection + 40;
						// The window is not wrapped at 0/360. A report direction of 20 gives
						// -20..60, so a bearing of 350 falls outside it.
						if ((startAngle <= angle)
								&& (endAngle >= angle)
								&& (startAngle <= location.getBearing())
								&& (endAngle >= location.getBearing())) {
							// Still heading towards the alert point
						} else {
							// Camera type 4 starts track control at the point where the alert was
							// passed, before the alert closes.
							if (viewAlertDialog.cameraType == 4) {
								startTrackControl(location.getLatitude(),
										location.getLongitude(),
										viewAlertDialog.speed);
							}
							if (closeStaticAlert(viewAlertDialog.reportId)) {
								passingSound();

							} else {
								// If the alert cannot close yet, processing stops for this fix and
								// the flag is released for the next one.
								isCalculating = false;
								return;
							}
						}
					} else if (viewAlertDialog != null) {
						if (angle < 0) {
							angle = 360 + angle;
						}

						// If the lookup fails or finds nothing, -1 stays and the window becomes
						// -91..89.
						int reportDireaction = -1;
						try {
							DirectionDataBase dDB = new DirectionDataBase(this);
							reportDireaction = (int) dDB
									.searchRecord(viewAlertDialog.reportId);
						} catch (Exception e) {
						}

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
		previousLocation = location;

		try {
			if (viewLiveAlertDialog != null) {
				currentAlertCameraType = viewLiveAlertDialog.cameraType;
				currentAlertReportId = viewLiveAlertDialog.reportId;
				viewLiveAlertDialog.updateDistance(location.getLatitude(),
						location.getLongitude(), speed);

				// Getting the angle to actual point from current location
				Location incidentLocation1 = new Location("Incident point");
				incidentLocation1.setLatitude(viewLiveAlertDialog.incidentLat);
				incidentLocation1.setLongitude(viewLiveAlertDialog.incidentLon);
				int angle1 = Math.round(location.bearingTo(incidentLocation1));
				if (angle1 < 0) {
					angle1 = 360 + angle1;
				}
				int reportDirection1 = viewLiveAlertDialog.direction;

				if (reportDirection1 != -1) {

					int startAngle = reportDirection1 - 40;
					int endAngle = reportDirection1 + 40;
					if ((startAngle <= angle1) && (endAngle >= angle1)
							&& (startAngle <= location.getBearing())
							&& (endAngle >= location.getBearing())) {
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

					int reportDireaction = -1;
					DirectionDataBase dDB = null;
					try {
						dDB = new DirectionDataBase(this);
						reportDireaction = (int) dDB
								.searchRecord((int) currentAlertReportId);
					} catch (Exception e) {
					}

					// When no direction is stored for the report, the helicopter count resets and
					// the next StaticDataAsync call is flagged as live-updated.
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
			// Static alert values are read after live ones, so when both dialogs are shown the
			// static alert's type and id are passed to StaticDataAsync.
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

		// Routing and static-data requests run at most once every 2000 ms. Fixes that arrive
		// sooner only clear the busy flag and return.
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
	 * Route direction handling runs off the UI thread at background priority. It reads the speed
	 * field when it runs, so it may see a later fix's value.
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

	private boolean closeLiveAlert(int id) {

		// Id 10 closes the dialog right away and always returns true, skipping the timing checks.
		// onPause uses this to tear down every alert.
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
		// A live alert closes if its id differs from the last closed alert or more than 20 s have
		// passed since alertWakeUpTime. In either case it must also be more than 7 s old, so a
		// dialog stays up at least that long.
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
		// Helicopter alerts use a single 10 s window and no same-id check. A repeat of the same id
		// within that window raises helicopterReportCount.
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
			// The count rises only when the same report closes twice in a row; a different id
			// keeps the count as it is.
			if (previousHelicopterReportId == id) {
				helicopterReportCount++;
			}
			previousHelicopterReportId = id;
			// Clearing isLiveUpdated here is reversed by onLocationChanged when the report has no
			// stored direction.
			isLiveUpdated = false;
			return true;
		} else {
			return false;
		}
	}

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

		// This uses the same 20 s / 7 s rule as closeLiveAlert, and previousAlertReportId is
		// shared between the two. Closing a static alert therefore counts as the last closed alert
		// for live alerts too.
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

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mLocationClient != null) {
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

		// The logout status is sent only when leaving was not caused by a map click and offline
		// mode is off. The flag is then cleared for the next pause.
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
		// Id 10 forces all three alert types closed without the timing checks.
		closeLiveAlert(10);
		closeStaticAlert(10);
		closeLiveHelicopterAlert(10);
		try {
			unbindService(liveConnection);
		} catch (Exception e) {
		}

	}

}
