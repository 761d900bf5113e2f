package com.fennenia.live;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.GetDistanceTimeDirectionsTask;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.navigation.utils.WrongDirectionAlertDialog;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map screen that draws a Directions API route, follows the device position along it and announces
 * each step by text-to-speech; it also re-requests a driving route when the user leaves the route.
 */
public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
		LiveDataAsyncTaskListener, AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection,
		TextToSpeech.OnInitListener, Animation.AnimationListener, PlacesAsyncTaskListener,
		DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

	private GoogleMap mMap;
	private Marker mPositionMarker = null;

	// navigation related variables 
	private TextToSpeech tts;
	private int speed = 0;

	private String routeDirections = "";
	private ArrayList<HashMap<String, String>> routeDirectionsList = null;
	private TextView txtRoute = null;
	private TextView txtDistance = null;
	private LinearLayout slidingDrawer = null;
	private ListView slidingListView = null;
	private RelativeLayout slidingAboveText = null;
	private TextView txtVia = null;
	private int counter = -1;
	private boolean isFirstTime;
	private LinearLayout directionsView = null;
	private LinearLayout leftSideButtons = null;
	private LinearLayout rightSideButtons = null;
	private LinearLayout bottomHandleButtons = null;
	private LinearLayout multipleRoutesheader = null;
	private ImageView directionIcon = null;
	private RelativeLayout transparent_layout = null;

	private int selectedRouteIndex = -1;
	private JSONObject directionsJsonObject = null;

	private Button leftTag = null;
	private Button rightTag = null;

	private List<Polyline> directionList = null;
	// handle mylocation navigation 
	private List<LatLng> originalPolyLineList = null;

	private int[] polyLineColors = { Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY };

	private String startAddress = "";
	private String endAddress = "";
	// 2 - drive
	private int travelMode = 0; 

	// transit 
	private Button transh_navigation_button = null;

	private boolean isInWrongDirection = false;

	private RelativeLayout singleRouteLayout = null;
	private TextView tvSingleRoute = null;
	private TextView tvSingleDistance = null;
	private TextView tvSingleDuration = null;

	// map markers 
	private Marker loadSelectedSrcMarker = null;
	private Marker loadSelectedDesMarker = null;

	private Location currentLocation = null;
	private int currentActionIndex = -1;

	private WrongDirectionAlertDialog wrongDirectionAlertDialog = null;
	private ImageView layout_next_img = null;


	private long startTime = 0L;

	private Handler customTimeHandler = new Handler();
	private Runnable updateTimerThread;

	private ArrayList<ActionPointBean> actionPointArrayList = null;

	private boolean isCalculatingDirections = false;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Fields are restored from the saved bundle, then counter is forced back to 0.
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

		tts = new TextToSpeech(this, this);
		counter = 0;
		layout_next_img = (ImageView) findViewById(R.id.layout_next_img);
		// No saved route: show the plain map and skip route drawing and the route summary.
		if (routeDirections.equalsIgnoreCase("")) {
			resetMap();
			return;
		}

		Handler mHandler = new Handler();
		// The 3 s delay gives the map and text-to-speech time to start before the saved route is
		// drawn; -1 means no route was picked yet, so every alternative is drawn.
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
			// Each route header gets an equal share of the screen width; a response with no routes
			// divides by zero and is swallowed by the catch below.
			int individualWidth = width / noRoutes;
			endAddress = "";

			// open shared prefs 
			SharedPreferences.Editor et = getSharedPreferences("navigation_pref", Context.MODE_PRIVATE).edit();
			et.putInt("routes_length", noRoutes);

			String routeLabel = "";
			String routeDesc = "";
			// Stores one name and "distance - duration" line per route under route_name_N /
			// route_desc_N for other screens, with routes_length as the count.
			for (int routeCount = 0; routeCount < noRoutes; routeCount++) {
				routeLabel = directionsJsonObject.getJSONArray("routes").getJSONObject(routeCount).getString("summary");

				// An empty summary gets a numbered label (1-based); the null check comes after the
				// call, so it cannot catch a null.
				if (routeLabel.equalsIgnoreCase("") || routeLabel == null) {
					routeLabel = getString(R.string.route_name_transit).toString() + " " + (routeCount + 1);
				}

				String durationText = "";
				String distanceText = "";
				JSONArray legsArr = directionsJsonObject.getJSONArray("routes").getJSONObject(routeCount)
						.getJSONArray("legs");
				// Only the first leg's distance and duration are shown; a route with no legs gets
				// " - ".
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

	private void addPolylineOnMapClear() {
		if (currentLocation != null) {

			// Camera follows the user at the stored zoom (default 14), tilted and turned to the
			// travel bearing.
			int zoomLevel = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0).getInt(
					"map_zoom_level", 14);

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

			// The arrow marker is created once and then only moved.
			if (mPositionMarker == null) {
				mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_arrow)).anchor(0.5f, 0.5f)
						.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
			}

			animateMarker(mPositionMarker, currentLocation);
		}

		// Without directions only the position marker is kept up to date.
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
			// Draws only the selected route; selectedRouteIndex picks both the route and its
			// colour, so it must be 0 to 4, or this throws and nothing is drawn.
			JSONArray routeSteps = directionsJsonObject.getJSONArray("routes").getJSONObject(selectedRouteIndex)
					.getJSONArray("legs");

			PolylineOptions polyOptions = new PolylineOptions();
			polyOptions.color(polyLineColors[selectedRouteIndex]);

			if (directionsJsonObject == null)
				return;

			LatLng sourceLocation = null;
			LatLng destinationLocation1 = null;

			// Source and destination markers end up at the first leg's start and the last leg's
			// end, since each leg overwrites them.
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
				destinationLocation1 = new LatLng(lat2, lng2);

				JSONArray arr2 = routeSteps.getJSONObject(i).getJSONArray("steps");

				for (int x = 0; x < arr2.length(); x++) {
					// Step polylines are concatenated in order into one line; originalPolyLineList
					// keeps the same points for tracking the user along the route.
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
				loadSelectedDesMarker = map.addMarker(new MarkerOptions().position(destinationLocation1)
						.title("Destination").snippet(endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

		transh_navigation_button.setVisibility(View.VISIBLE);
	}

	private void showWrongDirectionDialog() {
		// Clearing the step index and action points makes the recalculated route start announcing
		// from its first step.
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

		// The "recalculating" voice is delayed 1 s so it does not overlap the sound played just
		// above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				playRecalculatingSound();
			}
		}, 1000);
	}

	private void playRecalculatingSound() {
		if (tts == null)
			return;

		try {
			playTTSSound(getString(R.string.recalculating_voice).toString());
		} catch (Exception e) {
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selectTypeAndPlay(true, "2131492923");
			}
		}, 2000);
	}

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

	private void updateDistanceTime(int index) {
		if (routeDirectionsList == null)
			return;

		try {
			if (customTimeHandler != null && updateTimerThread != null) {
				customTimeHandler.removeCallbacks(updateTimerThread);
			}
		} catch (Exception e) {
		}

		// Restarts the trip timer from now; the previous callback is removed first so only one
		// timer runs.
		startTime = SystemClock.uptimeMillis();
		customTimeHandler.postDelayed(updateTimerThread, 0);

		double totalDistance = 0;
		int totalTime = 0;

		// Sums the remaining steps from index to the end; values are metres and seconds. Example:
		// 1200 m and 850 m left, 90 s and 150 s, give 2.05 km shown as "2" (DecimalFormat "#.#"
		// rounds half-even) and 4 mins.
		try {
			for (int i = index; i < routeDirectionsList.size(); i++) {
				String distance_value = routeDirectionsList.get(i).get("distance_value");
				String duration_value = routeDirectionsList.get(i).get("duration_value");
				totalDistance += Double.parseDouble(distance_value);
				// Adding a double to an int with += narrows back to int, dropping any fraction of
				// each step's seconds.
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

			// Whole minutes; seconds below 60 are dropped, so under a minute shows an empty
			// duration.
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

			// Always overwrites the text set above, so zero distance still shows "0" plus the
			// unit.
			tvSingleDistance.setText(oneDigit.format(distInKm) + " "
					+ getString(R.string.track_distance_notation).toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

			// Spanish is the default for an unset (-1) or unknown index; 0 and 1 both mean
			// Spanish.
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
				// Position strings are URL-encoded, so the comma is escaped.
				urlString.append("&origin=" + URLEncoder.encode(fromPosition));
				urlString.append("&destination=" + URLEncoder.encode(toPosition));
				urlString.append("&language=" + URLEncoder.encode(lang));
				urlString.append("&mode=driving");
				urlString.append("&alternatives=false");

				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("navigation_pref", 0);

				boolean mode_tolls = sharedPreferences.getBoolean("mode_tolls", false);
				boolean mode_highways = sharedPreferences.getBoolean("mode_highways", false);

				// Both avoid options go in one avoid value, separated by "|".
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

	@Override
	public void onTaskComplete(String result, int statusCode, int routeIndex, int requestIndex, String routeLabel,
			int routeLength) {

		closeShowDirectionDialog();
		closeLoading();

		// An empty result leaves the current route and map as they are.
		if (result.equalsIgnoreCase(""))
			return;

		resetMap();

		travelMode = 2; // driving mode
		this.routeDirections = result;
		// If parsing fails, an empty object is kept so later lookups throw inside their own
		// catches instead of hitting null.
		directionsJsonObject = new JSONObject();

		try {
			directionsJsonObject = new JSONObject(routeDirections);
		} catch (Exception e) {
		}

		onRouteChange(routeIndex);

		// Cleared only after the new route is in place, so no second recalculation starts while
		// the first is running.
		isInWrongDirection = false;
	}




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

		// Same step as last time: nothing to do, so each step is announced at most once while the
		// index stays the same.
		if (currentActionIndex == index) {
			isCalculatingDirections = false;
			return;
		}

		if (index == -1) {
			isCalculatingDirections = false;
			return;
		}
		// While speech is still playing the step is left untriggered and currentActionIndex is not
		// advanced, so the next location update retries it.
		if(tts !=null) {
			if (tts.isSpeaking()) {
				isCalculatingDirections = false;
				return;
			}
		}

		currentActionIndex = index;

		if (currentActionIndex == -1) {
			isCalculatingDirections = false;
			return;
		}

		// trigger the action once the user is within range of its start point 
		try {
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
			// range, so steps are announced earlier.
			if (longSpeedStr > dist) {
				execute = true;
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
				// An empty symbol falls back to the generic arrow; otherwise the value must parse
				// as an int resource id or the catch below skips the rest of this step.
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
				// actionPointArrayList must line up index-for-index with routeDirectionsList;
				// showWrongDirectionDialog empties it, so until it is refilled this line throws
				// and is caught.
				actionPointArrayList.get(currentActionIndex).setAlreadyTrigger(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared on every exit path so the next location update can run this check again.
		isCalculatingDirections = false;
	}



}
