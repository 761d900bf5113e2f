package com.fennenia.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.NavigationDirectionDialog;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlaceMarkerObject;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.GPSTracker;
import com.fennenia.live.utils.TouchableWrapper;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener, AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener, Animation.AnimationListener, PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer, ICallback {

    private GPSTracker gpsTracker;
    private GoogleMap mMap;
    private SharedPreferences preferences;
    private TextToSpeech tts;

    private Activity mainActivity = null;
    private Button north_location_button = null;
    private TextView map_speed = null;
    private TextView map_speed_textView = null;
    private TextView map_scount_count = null;
    private LatLng latlong = null;
    private String address = null;

    private BlockingQueue<String> m_queue = null;
    private Thread m_httpClientThread;
    private Runnable m_background;

    private String routeDirections = "";
    SharedPreferences Navigationpref = null;
    private LinearLayout slidingDrawer = null;
    private ListView slidingListView = null;
    private RelativeLayout slidingAboveText = null;
    private int counter = -1;

    private LinearLayout directionsView = null;
    private LinearLayout leftSideButtons = null;
    private LinearLayout rightSideButtons = null;
    private LinearLayout bottomHandleButtons = null;

    private LinearLayout multipleRoutesheader = null;
    private RelativeLayout transparent_layout = null;
    private int selectedRouteIndex = -1;
    private JSONObject directionsJsonObject = null;
    private boolean isListClick = false;
    private List<Polyline> directionList = null;
    private List<LatLng> originalPolyLineList = null;
    private int totalRoutes = 0;
    private boolean isAddsDisplaying = false;
    private int polyLineColors[] = {Color.BLUE, Color.RED, Color.BLACK, Color.GREEN, Color.GRAY};
    private LatLng startLatlogPos = null;
    private LatLng endLatlogPos = null;
    private String startAddress = "";
    private String endAddress = "";
    private NavigationDirectionDialog navigationDirectionDialog = null;
    private int travelMode = 0;
    private Button transh_navigation_button = null;
    private ArrayList<PlaceMarkerObject> placeMarkerObject = null;
    private RelativeLayout singleRouteLayout = null;
    private Marker loadSelectedSrcMarker = null;
    private Marker loadSelectedDesMarker = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private final BroadcastReceiver mSCOHeadsetAudioState;

    private boolean showAddDirections = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        if (isAddsDisplaying) {
            loadAdds();
        } else {
            closeAdds();
        }

        SharedPreferences p = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);

        p.getInt("device_id", 0);

        String speedType = p.getString("speed_type", "");
        if (speedType.equalsIgnoreCase(getString(R.string.miles_hour).toString())) {
            map_speed_textView.setText("mi/hr");
        } else {
            map_speed_textView.setText("km/hr");
        }

        if (extras != null) {
            double d_lat = extras.getDouble("lat");
            double d_lon = extras.getDouble("lon");
            latlong = new LatLng(d_lat, d_lon);
        }

        transh_navigation_button = (Button) findViewById(R.id.transh_navigation_button);
        transh_navigation_button.setVisibility(View.GONE);
        int screenHeight;
        Point size = new Point();
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenHeight = d.getHeight(); //deprecated
        }

        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWinMgr.getDefaultDisplay().getRotation();

        // The map container is extended below the screen by half its height, about 50 px less in
        // landscape, e.g. 1920 px tall gives a -960 px bottom margin.
        int offset = screenHeight / 2;

        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
            offset = (screenHeight / 2) - 50;
        }

        RelativeLayout parent = (RelativeLayout) findViewById(R.id.mapLayout);

        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vp.setMargins(0, 0, 0, -offset);

        parent.setLayoutParams(vp);
        improveLocationAccuracy();

        m_queue = new LinkedBlockingQueue<String>();
        // m_background is never assigned in this class, so the thread is created with a null
        // Runnable and exits as soon as it starts.
        m_httpClientThread = new Thread(m_background);
        m_httpClientThread.start();

        try {
            tts = new TextToSpeech(this, this);
        } catch (Exception es) {
            es.printStackTrace();
        }

        initializeBluetoothControls();
    }

    private void initializeBluetoothControls() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        // mSCOHeadsetAudioState is final with no initialiser shown, and registerReceiver is given
        // it as-is to receive SCO audio state changes.
        registerReceiver(mSCOHeadsetAudioState, filter);
    }

    private void displayToast(String message) {
        Log.e("MapViewActivity", "Audio state.." + message);
    }

    private void improveLocationAccuracy() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        // When the GPS provider is off, or the check throws, the user is offered the location
        // settings screen; failures to show the dialog are ignored.
        if (!gps_enabled) {
            try {
                createDialog().show();
            } catch (Exception ex) {
            }
        }
    }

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
     * The dialog is dismissed three seconds later via a Handler bound to the calling thread's
     * looper; if a newer dialog replaced the field first, the newer one is dismissed instead.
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
        // Set before the empty-input checks, so the flag is true even when no routes end up shown.
        showAddDirections = true;

        // Null and empty directions are both handled by hiding the direction views and storing
        // zero routes, so readers of navigation_pref see no stale route count.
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

        // The source marker is removed but the field keeps its old reference, unlike the
        // destination marker which is also nulled below.
        if (loadSelectedSrcMarker != null) {
            loadSelectedSrcMarker.remove();
        }

        if (loadSelectedDesMarker != null) {
            loadSelectedDesMarker.remove();
            loadSelectedDesMarker = null;
        }

        transh_navigation_button.setVisibility(View.GONE);

        // Nothing beyond this point runs without a map; the previous markers are already gone and
        // the trash button already hidden.
        if (mMap == null) {
            return;
        }
        getSettingsFromLayersActivity();
        // Gestures stay disabled from here on; this method never re-enables them.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        showLoading(getString(R.string.navigation_loading_msg).toString());

        try {
            slidingAboveText.setVisibility(View.GONE);
            slidingDrawer.setVisibility(View.VISIBLE);
            slidingListView.setVisibility(View.VISIBLE);
            transparent_layout.setVisibility(View.GONE);
            slidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    counter = position;
                    isListClick = true;
                    performNavigation(counter, true);

                }

            });

            // The list listener is attached while the drawer is visible, then the drawer is hidden
            // again.
            slidingDrawer.setVisibility(View.GONE);
        } catch (Exception ex) {

        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int display_width = metrics.widthPixels;

        try {
            directionsJsonObject = new JSONObject(routeDirections);

            String status = directionsJsonObject.getString("status").toString();
            // Any status other than "ok" shows a short toast and stops, closing the loading
            // indicator that was opened above.
            if (status.equalsIgnoreCase("ok")) {

            } else {
                String errorMessage = "No result";

                Toast.makeText(MapViewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                directionsView.setVisibility(View.GONE);
                singleRouteLayout.setVisibility(View.GONE);
                closeLoading();

                return;
            }

            // The second status check is always "ok" here, since other values returned above.
            status = directionsJsonObject.getString("status").toString();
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
            int length = 0;
            length = directionsJsonObject.getJSONArray("routes").length();
            totalRoutes = length;

            // Fails with division by zero when the "routes" array is empty; the surrounding catch
            // then skips all route drawing and the routes_length count in preferences is not
            // committed. Each route tab takes an equal share of the screen width, e.g. 1080 px
            // over 3 routes gives 360 px each.
            int singleWidth = display_width / length;

            multipleRoutesheader.removeAllViews();

            // Start and end positions are reset so markers reflect only this response; after the
            // loop they hold the last leg of the last route, not of route 0.
            startLatlogPos = null;
            endLatlogPos = null;
            startAddress = "";
            endAddress = "";

            SharedPreferences nPrefs = getSharedPreferences("navigation_pref", 0);
            SharedPreferences.Editor editor = nPrefs.edit();
            // Per-route entries are staged in the editor and written in one commit after the loop,
            // as route_name_i and route_desc_i for i from 0 to length - 1.
            editor.putInt("routes_length", length);

            for (int i = 0; i < length; i++) {
                final String summaryValueString = directionsJsonObject.getJSONArray("routes").getJSONObject(i).getString("summary");
                String distanceString = "";
                String durationString = "";
                JSONArray jsonarray = directionsJsonObject.getJSONArray("routes").getJSONObject(i).getJSONArray("legs");

                int size = jsonarray.length();

                // Distance and duration come only from the first leg; a route with no legs keeps
                // empty strings, giving a description of " - ".
                if (size != 0) {
                    distanceString = jsonarray.getJSONObject(0).getJSONObject("distance").getString("text");
                    durationString = jsonarray.getJSONObject(0).getJSONObject("duration").getString("text");
                }

                String temp = summaryValueString;

                // An empty summary becomes a numbered transit name, e.g. the second route becomes
                // that label followed by " 2".
                if (summaryValueString.equalsIgnoreCase("") || summaryValueString == null) {
                    temp = getString(R.string.route_name_transit).toString() + " " + (i + 1);
                }

                editor.putString("route_name_" + i, temp);
                editor.putString("route_desc_" + i, distanceString + " - " + durationString);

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
                // The tag holds the route index that the click handler reads back to choose the
                // polyline set.
                subLayout.setTag(i);

                // Route 0 starts highlighted to match drawPolylineDirectionsOnMap(0) called after
                // the loop.
                if (i == 0) {
                    subLayout.setBackgroundResource(R.drawable.multiple_routes_selector_selected);
                } else {
                    subLayout.setBackgroundResource(R.drawable.multiple_routes_selector);
                }

                subLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading(getString(R.string.navigation_loading_msg).toString());
                        // All tabs are reset before the tapped one is marked, so only one appears
                        // selected.
                        resetMultipleDirectionHeader();
                        v.setBackgroundResource(R.drawable.multiple_routes_selector_selected);
                        selectedRouteIndex = (Integer) v.getTag();
                        drawPolylineDirectionsOnMap((Integer) v.getTag());

                        closeLoading();

                    }
                });

                LinearLayout firstColumn = new LinearLayout(this);
                firstColumn.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams firstColumnParams = new LinearLayout.LayoutParams(singleWidth - 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                firstColumn.setWeightSum(6);
                firstColumn.setLayoutParams(firstColumnParams);

                LinearLayout child1 = new LinearLayout(this);
                child1.setBackgroundColor(Color.parseColor("#604d4d4d"));
                child1.setOrientation(LinearLayout.VERTICAL);
                child1.setLayoutParams(firstColumnParams);

                TextView textNameView = new TextView(this);
                textNameView.setText(temp);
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
                // startLatlogPos stays null if no route had legs; the resulting exception is
                // caught so the destination marker and drawing still run.
                loadSelectedSrcMarker = mMap.addMarker(new MarkerOptions().position(startLatlogPos).title("Source").snippet(startAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            try {
                loadSelectedDesMarker = mMap.addMarker(new MarkerOptions().position(endLatlogPos).title("Destination").snippet(endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_src)));
            } catch (Exception eeee) {
                eeee.printStackTrace();
            }


            // Draws route 0 by default; selectedRouteIndex is not updated here, so it keeps its
            // previous value until a tab is tapped.
            drawPolylineDirectionsOnMap(0);

        } catch (Exception e) {
            e.printStackTrace();
        }


        closeLoading();
    }

    /**
     * Redraws all routes of directionsJsonObject, highlighting the one at index with width 10
     * against width 5 for the rest, then fits the camera to all points. Requires mMap and
     * totalRoutes to match the parsed JSON and index to be within 0 to totalRoutes - 1.
     */
    private void drawPolylineDirectionsOnMap(int index) {
        // Polylines from the previous selection are removed from the map before the list is
        // rebuilt; otherwise each route tap would stack another full set of lines.
        if (directionList != null) {
            for (int i = 0; i < directionList.size(); i++) {
                directionList.get(i).remove();
            }
            directionList.clear();
        }
        directionList = new ArrayList<Polyline>();
        // Collects every decoded point of every drawn route, selected or not, so the camera bounds
        // below cover all alternatives, not just the highlighted one.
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
                // polyLineColors has five entries, so a sixth route (index 5) throws
                // ArrayIndexOutOfBoundsException, and the outer catch stops drawing every
                // remaining line and the camera move.
                polyOptions.color(polyLineColors[i]);

                // This null check runs after directionsJsonObject has already been dereferenced in
                // this iteration, so a null object throws first and is caught by the outer handler
                // instead of returning here.
                if (directionsJsonObject == null) {
                    return;
                }

                for (int z = 0; z < jsonarray.length(); z++) {
                    JSONArray jleg = jsonarray.getJSONObject(z).getJSONArray("steps");
                    for (int j = 0; j < jleg.length(); j++) {
                        String path = jleg.getJSONObject(j).getJSONObject("polyline").getString("points");
                        List<LatLng> list = decodePolyForMap(path);
                        for (int l = 0; l < list.size(); l++) {
                            polyOptions.add((LatLng) list.get(l));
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
            // Same five-colour limit as the unselected routes: an index of 5 or more throws before
            // the selected line is added.
            selectedPolyOptions.color(polyLineColors[index]);
            for (int j = 0; j < jleg.length(); j++) {
                String path = jleg.getJSONObject(j).getJSONObject("polyline").getString("points");
                List<LatLng> list = decodePolyForMap(path);
                for (int l = 0; l < list.size(); l++) {
                    selectedPolyOptions.add((LatLng) list.get(l));
                    originalPolyLineList.add(list.get(l));

                }
            }

            Polyline line = mMap.addPolyline(selectedPolyOptions);
            directionList.add(line);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int latBounds = metrics.heightPixels;

            // Leaves 500 px of the screen height out of the fit area, e.g. 1920 px tall gives a
            // 1420 px box; on screens 500 px or shorter the height goes to zero or below and
            // newLatLngBounds throws, which the outer catch absorbs.
            int height = latBounds - 500;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int z = 0; z < originalPolyLineList.size(); z++) {
                builder.include(originalPolyLineList.get(z));
            }

            // build() throws IllegalStateException when no points were included, i.e. every step
            // polyline decoded to nothing.
            LatLngBounds bounds = builder.build();

            try {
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
     * Puts every route tab back to the unselected background; a missing header is ignored.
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
}
