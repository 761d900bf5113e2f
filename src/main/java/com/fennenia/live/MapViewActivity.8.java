package com.fennenia.live;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.DirectonsListAdapter;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.GetPlaceInformationHttpAsync;
import com.fennenia.live.navigation.utils.PlaceDetailsModel;
import com.fennenia.live.navigation.utils.PlaceMarkerObject;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
		LiveDataAsyncTaskListener, AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection,
		TextToSpeech.OnInitListener, Animation.AnimationListener, PlacesAsyncTaskListener, DirectionsAsyncTaskListener,
		TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

	private String routeDirections = "";
	private ArrayList<HashMap<String, String>> routeDirectionsList = null;
	private TextView txtRoute = null;
	private TextView txtDistance = null;

	private LinearLayout slidingDrawer = null;
	private ListView slidingListView = null;
	private RelativeLayout slidingAboveText = null;
	private TextView txtVia = null;

	private DirectonsListAdapter directionsAdapter = null;
	private Animation animSlideUp;
	private Animation animSideDown;
	private int counter = -1;
	private LinearLayout directionsView = null;
	private ImageView directionIcon = null;

	private int selectedRouteIndex = -1;
	private GoogleMap mMap;
	private JSONObject directionsJsonObject = null;
	private TextToSpeech tts;
	private boolean isSliderOpen = false;
	private boolean isListClick = false;

	private String routeName = "";
	private List<Polyline> directionList = null;
	private List<LatLng> originalPolyLineList = null;
	private String placesLocation = null;
	private String placesRadius = "";

	private int[] polyLineColors = new int[] { Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY };
	private String startAddress = "";
	private String endAddress = "";

	private Button transh_navigation_button = null;

	private ArrayList<PlaceMarkerObject> placeMarkerObject = null;

	private RelativeLayout singleRouteLayout = null;
	private TextView tvSingleRoute = null;
	private TextView tvSingleDistance = null;
	private TextView tvSingleDuration = null;

	private Marker loadSelectedSrcMarker = null;
	private Marker loadSelectedDesMarker = null;

	private ImageView layout_next_img = null;

	private ArrayList<ActionPointBean> actionPointArrayList = null;

	private boolean isFirstTime;

	/** Loads Selected Route **/
	private void loadSelectedRoute() throws JSONException {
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

		// Parsed into a field before the status check, so a response whose status is not "ok"
		// still replaces the previous directionsJsonObject before the early return.
		directionsJsonObject = new JSONObject(routeDirections);
		if (!directionsJsonObject.getString("status").toString().equalsIgnoreCase("ok")) {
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
		// selectedRouteIndex must already point at an existing route; at its initial -1
		// getJSONObject throws JSONException and nothing below runs.
		routeName = routesArray.getJSONObject(selectedRouteIndex).getString("summary");
		// The emptiness test runs before the null test, so the null check can never be what
		// catches a missing summary; getString throws first if the key is absent.
		if (routeName.equalsIgnoreCase("") || routeName == null) {
			routeName = getString(R.string.route_name_transit).toString() + " " + (selectedRouteIndex + 1);
		}
		JSONArray legsJsonArray = routesArray.getJSONObject(selectedRouteIndex).getJSONArray("legs");
		PolylineOptions lineOptions = new PolylineOptions();
		lineOptions.width(10);
		// The route index also picks the line colour, so only indexes 0 to 4 have a colour; a
		// sixth route would throw ArrayIndexOutOfBoundsException here.
		lineOptions.color(polyLineColors[selectedRouteIndex]);
		String distance = "";
		String duration = "";
		LatLng startPosition = null;
		double lat_ = 0.0D;
		double lng_ = 0.0D;
		long distanceInKilometers = 0L;
		routeDirectionsList = new ArrayList<HashMap<String, String>>();
		endAddress = "";
		if (directionsJsonObject == null) {
			return;
		}
		LatLng endPosition = null;
		// With several legs, only the last leg's addresses, distance, duration and end point
		// survive the loop, while the start marker and startAddress also end up from the last leg.
		// Steps from every leg are still appended to one polyline and one directions list.
		for (; i < legsJsonArray.length(); i++) {
			startAddress = legsJsonArray.getJSONObject(i).getString("start_address");
			distance = legsJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
			distanceInKilometers = legsJsonArray.getJSONObject(i).getJSONObject("distance").getLong("value");
			duration = legsJsonArray.getJSONObject(i).getJSONObject("duration").getString("text");
			endAddress = legsJsonArray.getJSONObject(i).getString("end_address");
			double startPointLat = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("start_location")
					.getString("lat"));
			double startPointLng = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("start_location")
					.getString("lng"));
			startPosition = new LatLng(startPointLat, startPointLng);
			lat_ = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lat"));
			lng_ = Double.parseDouble(legsJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lng"));
			endPosition = new LatLng(lat_, lng_);

			JSONArray stepsJsonArray = legsJsonArray.getJSONObject(i).getJSONArray("steps");

			for (int stepIndex = 0; stepIndex < stepsJsonArray.length(); stepIndex++) {
				// Each step's encoded polyline is decoded twice: once with bearings for the
				// action-point task, once as plain LatLng for drawing and for
				// originalPolyLineList.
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
				String instruction_distance = getString(R.string.continue_for).toString() + " "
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
				// The first step gets a distinct background colour; every later step and the
				// closing destination row use #2b2b2b.
				if (stepIndex == 0) {
					map.put("bg_color", "#5e6026");
				} else {
					map.put("bg_color", "#2b2b2b");

				}
				routeDirectionsList.add(map);
			}
		}

		// The whole selected route is drawn as a single polyline, so directionList only ever holds
		// one entry after this point.
		Polyline polyline = mMap.addPolyline(lineOptions);
		directionList = new ArrayList<Polyline>();
		directionList.add(polyline);
		// A closing row is appended for the destination, reusing the last leg's end point as both
		// start and end with zero distance and duration, so the list has one more row than there
		// are steps.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("distance", "");
		map.put("duration", "");
		map.put("distance_json", "0");
		map.put("distance_value", "0");
		map.put("duration_value", "0");
		String lat = "" + lat_;
		String lng = "" + lng_;
		String endLocation = lat + "," + lng;
		map.put("endLocation", endLocation);
		map.put("startLocation", endLocation);
		map.put("travelMode", "");
		map.put("htmlInstructions", endAddress);
		JSONObject iconObject = new JSONObject();
		iconObject = Utils.performNavigationIcon("destinatinIcon");
		// Unlike the per-step rows, these use getString, so a missing key in the destination icon
		// object throws JSONException and aborts the load.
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
		// Despite the variable name, this stores the last leg's raw "distance.value" as read from
		// the response, not a converted kilometre figure.
		editor.putLong("navigation_current_distance", distanceInKilometers);
		editor.commit();

		tvSingleRoute.setText(routeName);
		tvSingleDistance.setText(distance);
		tvSingleDuration.setText(duration);
		// Row 1 supplies the "next" icon and row 0 the current one; with a single step, row 1 is
		// the destination row. Parsing failures are swallowed so the icons are just left
		// unchanged.
		try {
			layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(1).get(
					"html_instruction_next_symbol")));
			directionIcon.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(0).get(
					"html_instruction_next_symbol")));
		} catch (Exception e) {
		}
		txtVia.setText(getString(R.string.via_direction).toString() + " " + routeName);

		// Reached only after addPolyline above has already dereferenced mMap, so this guard only
		// matters for the marker code below.
		if (mMap == null)
			return;
		try {

			// Both markers use the same source drawable; the destination marker differs only by
			// title and snippet.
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

		// Runs once per activity instance. It parses the leading number of the stored report
		// setting (e.g. "10 ..." gives 10000 / 2 = 5000); a non-numeric value throws
		// NumberFormatException.
		if (!isFirstTime) {
			String updateValue = new SettingsDBAdapter(this)
					.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);
			int totalDelay = Integer.parseInt(updateValue.split(" ")[0]);
			totalDelay = (totalDelay * 1000) / 2;
			isFirstTime = true;
		}
		transh_navigation_button.setVisibility(View.VISIBLE);

		actionPointArrayList = new ArrayList<ActionPointBean>();
		// Action points are rebuilt from every decoded point of the selected route; the list is
		// reset first so the task fills a fresh collection.
		UpdateActionPointAsyncTask task = new UpdateActionPointAsyncTask(allRoutePoint, false);
		task.execute();
		updateFirstPoint(false);
		closeLoading();
	}

	@Override
	public void onInit(int status) {
		Locale locale;
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE);
		// Index 0, 1, any unknown value and the -1 default all map to Spanish; this table must
		// stay in step with the language codes chosen in addPlaces.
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
		// The locale is only applied when the engine initialised successfully; on failure the
		// engine keeps its own default.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(locale);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both slide animations share this listener, so the drawer is hidden only when the slider
		// has been marked closed by the time an animation ends.
		if (!isSliderOpen) {

			slidingDrawer.setVisibility(View.GONE);
			slidingListView.setVisibility(View.GONE);
			slidingAboveText.setVisibility(View.GONE);
			singleRouteLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Reloaded on every route load, and this activity is registered as the listener so
	 * onAnimationEnd fires for both directions.
	 */
	private void loadAnimation() {
		// load the animation
		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		animSlideUp.setAnimationListener(this);
		animSideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		animSideDown.setAnimationListener(this);
	}

	private void addPlaces(String latlng, String radius, String pageToken) {
		// An empty page token marks a fresh search, so old place markers are cleared; a non-empty
		// token is a follow-up page and keeps the markers already shown.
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
		// Each enabled category is joined with "|" into one types value; when none is enabled the
		// method returns before any request or loading indicator.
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
			searchType += "food";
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
		String languageCode = "es";
		// Same index mapping as onInit, expressed as a language code; unknown indexes keep the
		// "es" default.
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
			// The page token is only appended for follow-up pages, so the first request carries no
			// pagetoken parameter.
			if (!pageToken.equalsIgnoreCase(""))
				source_url.append("&pagetoken=" + pageToken);

		} catch (Exception e) {

		}
		GetPlaceInformationHttpAsync getPlaceInformationHttpAsync = new GetPlaceInformationHttpAsync(this,
				source_url.toString(), this);
		getPlaceInformationHttpAsync.execute();
	}

	@Override
	public void onTaskComplete(ArrayList<PlaceDetailsModel> result, String pageToken) {
		StringBuilder source_url = new StringBuilder();
		try {
			source_url.append("&pagetoken=" + pageToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result ends loading without touching markers; an empty list also closes loading
		// but still continues to the toast and paging checks below.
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
			// Stays 0 when no listed type matches, so fromResource gets 0 and the resulting
			// exception is caught below, skipping that marker.
			int imageType = 0;
			try {
				for (int i = 0; i < detailModel.getTypesArray().length(); i++) {
					// The first matching type wins and the loop breaks, so a place listed as both
					// restaurant and gas_station gets the restaurant icon.
					if ("restaurant".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "bar".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "lodging".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))
							|| "establishment".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_restaurant_gas_bar_icon;
						break;
					} else if ("gas_station".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
						imageType = R.drawable.map_gasstation_icon;
						break;
					} else if ("food".equalsIgnoreCase((String) detailModel.getTypesArray().get(i))) {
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
				// Markers are only kept if placeMarkerObject was created earlier; otherwise this
				// add throws and the catch drops the marker after it was already added to the map.
				placeMarkerObject.add(markerModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (placeMarkerObject != null && placeMarkerObject.size() == 0) {
			Toast.makeText(MapViewActivity.this, getString(R.string.no_places_found).toString(), Toast.LENGTH_SHORT)
					.show();
		}

		// A non-empty token chains the next page's request with the same location and radius, so
		// loading stays open until a response comes back without a token.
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
	 * Applies the stored map type and traffic layer; does nothing until the map is ready.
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

}
