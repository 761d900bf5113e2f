package com.fennenia.live;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.DirectonsListAdapter;
import com.fennenia.live.navigation.db.InsertPolyPointsAsync;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.navigation.utils.SelectBestRouteDirectionTask;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener,
        AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener, Animation.AnimationListener, PlacesAsyncTaskListener,
        DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {



    private GoogleMap mMap;
    private TextToSpeech tts;


    private String routeDirections = "";
    private ArrayList<HashMap<String, String>> routeDirectionsList = null;
    private TextView txtRoute = null;
    private TextView txtDistance = null;
    private ListView slidingListView = null;
    private TextView txtVia = null;
    private DirectonsListAdapter directionsAdapter = null;
    private int counter = -1;
    private LinearLayout directionsView = null;
    private LinearLayout multipleRoutesheader = null;
    private int selectedRouteIndex = -1;
    private JSONObject directionsJsonObject = null;
    private boolean isListClick = false;
    private String routeName = "";
    private List<Polyline> directionList = null;
    private List<LatLng> originalPolyLineList = null;
    private int[] polyLineColors = new int[]{Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY};
    private String endAddress = "";
    private Button transh_navigation_button = null;
    private boolean isInWrongDirection = false;
    private RelativeLayout singleRouteLayout = null;
    private TextView tvSingleRoute = null;
    private TextView tvSingleDistance = null;
    private TextView tvSingleDuration = null;
    private Marker loadSelectedSrcMarker = null;
    private Marker loadSelectedDesMarker = null;
    private int currentActionIndex = -1;
    private ImageView layout_next_img = null;




    private long startTime = 0;
    // custom handler to update the UI
    private Handler customTimeHandler = new Handler();
    private Runnable updateTimerThread;
    private GetPolyLinePointsTask polyPointsCalculation = null;
    // stores the action points of the selected route
    private ArrayList<ActionPointBean> actionPointArrayList = null;
    private boolean isCalculatingDirections = false;

    /**
     * Draws the route at selectedRouteIndex from directionsJsonObject, rebuilds the step list,
     * fits the camera and starts action-point calculation. It does nothing while routeDirections
     * is empty or the map is not ready yet.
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
        SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
        boolean isTrafficActive = preferences.getBoolean("mode_traffic",
                false);
        mMap.setTrafficEnabled(isTrafficActive);

        showLoading(getString(R.string.navigation_loading_msg).toString());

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
        // An empty summary falls back to a numbered name shown from 1, e.g. index 0 gives
        // "<transit label> 1".
        if (routeName.equalsIgnoreCase("") || routeName == null) {
            routeName = getString(R.string.route_name_transit).toString()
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
        // selectedRouteIndex picks the colour, so it must stay within 0..4, the five entries of
        // polyLineColors.
        routePolylineOptions.color(polyLineColors[selectedRouteIndex]);

        endAddress = "";
        routeDirectionsList = new ArrayList<HashMap<String, String>>();

        // road point
        for (int i = 0; i < legJsonArray.length(); i++) {

            // These values are overwritten for each leg, so after the loop distance, duration, the
            // addresses and the end coordinates describe the last leg only.
            distance = legJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
            distance_value = legJsonArray.getJSONObject(i).getJSONObject("distance").getLong("value");

            distance = legJsonArray.getJSONObject(i).getJSONObject("distance").getString("text");
            duration = legJsonArray.getJSONObject(i).getJSONObject("duration").getString("text");
            endAddress = legJsonArray.getJSONObject(i).getString("end_address");
            start_address = legJsonArray.getJSONObject(i).getString("start_address");

            endLat = Double.parseDouble(legJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lat"));
            endLng = Double.parseDouble(legJsonArray.getJSONObject(i).getJSONObject("end_location").getString("lng"));

            JSONArray stepsArray = legJsonArray.getJSONObject(i).getJSONArray("steps");

            for (int k = 0; k < stepsArray.length(); k++) {

                // The same encoded string is decoded twice: once with bearing values for tracking
                // progress, and once as plain LatLng points for drawing and camera bounds.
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
                // The first pass strips HTML tags from the instruction. The second replaces any
                // that remain with spaces, and then non-breaking-space entities become plain
                // spaces too.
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
                // Only the first step of each leg gets the highlight background; all later steps
                // use the dark one.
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
            // Start and end are both the destination, and distance and duration are zero, so this
            // entry adds nothing to route totals.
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
                // Remembers the tapped step so a later reload can reapply it through the counter
                // check below.
                counter = index;
                isListClick = true;
                performNavigation(index, true);
            }
        });

        txtRoute.setText(routeName);
        txtDistance.setText(distance);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the raw metre value of the last leg read. resetMap writes -1 here to mark that no
        // route is active.
        editor.putLong("navigation_current_distance", distance_value);
        editor.commit();


        tvSingleRoute.setText(routeName);
        tvSingleDistance.setText(distance);
        tvSingleDuration.setText(duration);
        txtVia.setText(getString(R.string.via_direction).toString() + " " + routeName);
        try {
            // Index 1 is the entry after the first step. Any failure, such as a list with fewer
            // entries or a non-numeric resource id, leaves the image unchanged.
            layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(1).get("html_instruction_next_symbol")));
        } catch (Exception e) {
        }
        if (showIndicatorMessage) {
            openDirectionDialogPopup(distance, duration, start_address, endAddress);
        }
        closeLoading();

        // The map is checked again before the camera work, after the dialog and loading UI have
        // been handled.
        if(mMap == null){
            return;
        }

        // calculate the zoom of google maps for project map polyline
        DisplayMetrics displayMetrics = new DisplayMetrics() ;
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics) ;
        int width = displayMetrics.widthPixels ;
        // 500 px are taken off the screen height so the fitted route stays clear of the direction
        // panels.
        int height = displayMetrics.heightPixels - 500;

        int padding = 10 ;
        LatLngBounds.Builder builder = new LatLngBounds.Builder() ;
        // The bounds cover every drawn point of the selected route, so the whole route fits on
        // screen.
        for (int i=0; i<originalPolyLineList.size(); ++i) {
            builder.include(originalPolyLineList.get(i)) ;
        }
        LatLngBounds latLngBounds = builder.build() ;
        try {

            // Passing explicit width and height lets this run before the map has been laid out. An
            // IllegalStateException from the map is caught and only logged.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding) ;
            mMap.animateCamera(cameraUpdate);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        closeLoading();

        //perform navigation
        isInWrongDirection = false;

        // Both background tasks receive the same decoded point list with bearings.
        new InsertPolyPointsAsync(MapViewActivity.this, routePolyLinePoints).execute();

        // start calculating actions/  directions during navigation
        actionPointArrayList = new ArrayList<ActionPointBean>();
        new UpdateActionPointAsyncTask(routePolyLinePoints, true)
                .execute();

        // After a reload, such as a restored state or a recalculated route, the previously
        // selected step is reapplied without opening the dialog.
        if (counter != -1) {
            isListClick = true;
            performNavigation(counter, false);
        }

    }

    /**
     * Starts one GetPolyLinePointsTask for the current location. The isCalculatingDirections flag
     * keeps calls from overlapping, and every early return after the flag is set clears it again.
     */
    private void handleRouteDirections(Location location, int lastDirectionIndex) {

        if (isCalculatingDirections) {
            return;
        }

        // check if inside the wrong line direction window
        if (isInWrongDirection) {
            return;
        }
        // The flag is set before the remaining checks, so each of them must reset it before
        // returning.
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

        // The move timer starts only once, on the first location that gets past the checks above.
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
     * Requests a new route from the current position to the last destination address, always in
     * driving mode, passing the current heading along.
     */
    private void recalculateDirection(Location location) {
        if (location != null) {
            drawDirections(location.getLatitude() + ","
                            + location.getLongitude(), endAddress, "driving",
                    location.getBearing());
        }
    }

    /**
     * Builds the Directions request URL and hands it to SelectBestRouteDirectionTask together with
     * the heading rounded to whole degrees.
     */
    private void drawDirections(String sourceAddress, String destinationAddress,
                                String walking, float bearing) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int languageIndex = settings.getInt("language_selected_index", -1);
        String language = "es";
        // Maps the stored language index to a request language. Indexes 0, 1, 6, unknown values
        // and the missing value -1 all give Spanish.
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
        // Converted to seconds, the unit departure_time uses.
        long currentTime = System.currentTimeMillis() / 1000;


        getSettingsFromLayersActivity();
        StringBuilder url = new StringBuilder();
        try{

            url = new StringBuilder(getString(R.string.google_maps_host) + "/maps/api/directions/json");
            url.append("?sensor=true");
            url.append("&origin=" + URLEncoder.encode(sourceAddress));
            url.append("&destination=" + URLEncoder.encode(destinationAddress));
            url.append("&language="+URLEncoder.encode(language));
            // Only transit mode adds a departure time, which is set to now. Any other mode string
            // is passed through as it is.
            url.append("&mode=" + (walking.equalsIgnoreCase("transit") ? ("transit&departure_time=" + currentTime) : walking));
            // Asks for alternative routes so that more than one route can be offered.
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

        // If building the URL threw an exception, the parts appended up to that point are still
        // sent.
        SelectBestRouteDirectionTask directionTask = new SelectBestRouteDirectionTask(this, url.toString(), this, 11, Math.round(bearing));
        directionTask.execute();
    }

    /**
     * Button handler that stops speech, marks a full reset in preferences and clears navigation
     * state. resetAll must be written before resetMap runs, because resetMap returns early unless
     * it is set.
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
        // Setting the index back to -1 and emptying the action list restarts progress tracking
        // from the beginning for the next route.
        currentActionIndex = -1;

        actionPointArrayList = new ArrayList<ActionPointBean>();
        isCalculatingDirections = false;

        stopSound();
    }

    /**
     * Removes route drawings, markers and panels and clears stored route data. It only acts when
     * the "resetAll" preference is true.
     */
    private void resetMap() {

        SharedPreferences preferences = getSharedPreferences("navigation_pref", 0);
        boolean isReset = preferences.getBoolean("resetAll", false);
        if (isReset == false) {
            return;
        }

        // Remove callback for distance move counter
        if (customTimeHandler != null && updateTimerThread != null) {
            // Stops the timer that handleRouteDirections started, so it does not keep running
            // without a route.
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
            // Only the destination marker reference is cleared; the source marker is removed from
            // the map but keeps its reference.
            loadSelectedDesMarker = null;
        }
        
        directionsView.setVisibility(View.GONE);
        singleRouteLayout.setVisibility(View.GONE);
        routeDirections = "";
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("routes_length", 0);
        editor.putLong("navigation_current_distance", -1);

        editor.commit();

        // A null list makes handleRouteDirections return early until a new route is loaded.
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


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);
        // Saves the raw directions and the selection and progress indexes so a recreated activity
        // can redraw the same route and step.
        savedInstanceState.putString("directions", routeDirections);
        savedInstanceState.putInt("selectedRouteIndex", selectedRouteIndex);

        savedInstanceState.putInt("currentActionIndex", currentActionIndex);
        savedInstanceState.putInt("counter", counter);
    }




}
