package com.fennenia.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.livedata.LiveDataAlertControls;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.CameraTypesDummyDialog;
import com.fennenia.live.utils.GPSTracker;
import com.fennenia.live.utils.ReportDirectionDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.fennenia.live.utils.ViewLiveAlertDialog;
import com.fennenia.live.utils.ViewStaticAlertDialog;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MapViewActivity extends ParentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener,
        AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener, Animation.AnimationListener,
        PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener,
        DeviceScanInterfacer, ICallback {

    private LatLng latlong = null;
    private String address = null;
    private int speed = 0;
    private int directionAngle;
    private Activity mainActivity = null;
    // Global variable to hold the current location
    private GPSTracker gpsTracker;
    private Location previousLocation;
    private GoogleMap mMap;
    private GoogleApiClient mLocationClient = null;
    private CameraTypesDummyDialog cameraTypeDialog = null;
    private TextView map_speed_textView = null;
    private ReportDirectionDialog reportDialogDirection = null;
    private boolean isCalculating = false;
    private ViewStaticAlertDialog viewAlertDialog = null;
    private ViewLiveAlertDialog viewLiveAlertDialog = null;
    private boolean isUpdatedData = false;
    private MediaPlayer mediaPlayer = null;
    private int currentAlertReportId = -1;
    private int currentAlertCameraType = -1;
    private boolean isPlayingAudio = false;
    private int bearingAngle = 0;
    private boolean isLiveUpdated = false;
    private SharedPreferences preferences;
    private BlockingQueue<String> m_queue = null;
    private String routeDirections = "";
    SharedPreferences Navigationpref = null;
    private LinearLayout directionsView = null;
    private LinearLayout multipleRoutesheader = null;
    private int selectedRouteIndex = -1;
    private int travelMode = 0;
    private boolean isMapClicked = false;
    private boolean isInWrongDirection = false;
    private RelativeLayout singleRouteLayout = null;
    private TextView tvSingleRoute = null;
    private TextView tvSingleDistance = null;
    private TextView tvSingleDuration = null;
    private int currentActionIndex = -1;
    private long startTime = 0L;
    private Handler customTimeHandler = new Handler();
    private ArrayList<ActionPointBean> actionPointArrayList = null;
    private boolean isCalculatingDirections = false;
    private ServiceConnection mConnection;
    private ServiceConnection liveConnection;
    private boolean showAddDirections;
    private Runnable updateTimerThread;
    /**
     * Gives to current postion of Mobile ui
     */
    public void showMyLocation(View view) {
        // Both the location client and the map must exist before the camera can be moved to the
        // current position.
        if (mLocationClient == null)
            return;
        if (mMap == null)
            return;
         SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
         int zoomLevel = pref.getInt("map_zoom_level", 14);
        try {
            // The camera uses the saved zoom level, default 14, and a tilt of 80 for a perspective
            // view; any failure while moving is ignored.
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

    public void handleHelicopter(View view) {
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        // The helicopter report passes -1 as the direction, so it does not depend on a known
        // bearing, unlike the speed camera report.
        reportDialogDirection = new ReportDirectionDialog(this, R.drawable.helicopter_hdr, getString(R.string.grid_helicopter).toString(), latlong, address, -1, speed, 41, mainActivity);
        if (reportDialogDirection != null) {
            reportDialogDirection.show();

        }
    }

    public void handleSpeedCam(View view) {
        directionAngle = bearingAngle;
        // A zero bearing is treated as no direction known, so no speed camera report can be made
        // yet.
        if (directionAngle == 0)
            return;
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        reportDialogDirection = new ReportDirectionDialog(this, R.drawable.speedcam_hdr, getString(R.string.grid_mobile_radar).toString(), latlong, address, directionAngle, speed, 40, mainActivity);
        // The report dialog is created every time but shown only above a speed of 20, so slow or
        // stationary users cannot submit a speed camera report.
        if (speed > 20 && reportDialogDirection != null) {
            reportDialogDirection.show();

        }

    }

    public void handleZoomIn(View view) {
        if (mMap == null)
            return;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int zoomLevel = pref.getInt("map_zoom_level", 14);
        // The new level is computed from the stored value, not the live camera, and is not clamped
        // here; from the default 14 one tap asks for 15.
        zoomLevel = zoomLevel + 1;
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("map_zoom_level", zoomLevel);
        editor.commit();
    }

    public void handleZoomOut(View view) {
        if (mMap == null)
            return;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        int zoomLevel = pref.getInt("map_zoom_level", 14);
        // Mirrors zoom in, lowering the stored level by one with no lower bound here; from the
        // default 14 one tap asks for 13.
        zoomLevel = zoomLevel - 1;
        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("map_zoom_level", zoomLevel);
        editor.commit();
    }

    public void handleRoadView(View view) {
        isMapClicked = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("directions", routeDirections);
        returnIntent.putExtra("selectedRouteIndex", selectedRouteIndex);
        returnIntent.putExtra("showAddDirections", showAddDirections);
        // The extra is put and then removed when false, so the caller sees it only when it is
        // true.
        if(!showAddDirections)
            returnIntent.removeExtra("showAddDirections");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void handleSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        // This relies on previousLocation having been set by an earlier location update.
        intent.putExtra("latitude", previousLocation.getLatitude());
        intent.putExtra("longitude", previousLocation.getLongitude());
        startActivityForResult(intent, 1);
    }


    public void handleAlerts(View view) {
        directionAngle = bearingAngle;

        cameraTypeDialog = new CameraTypesDummyDialog(MapViewActivity.this, mainActivity);
        cameraTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // -1 means the user closed the type picker without choosing, so no report dialog
                // follows.
                if (cameraTypeDialog.selectedTypeIndex == -1)
                    return;
                handleCameraTypes(cameraTypeDialog.selectedTypeIndex);
            }
        });
        cameraTypeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        isPlayingAudio = false;
        // The unit label is refreshed on every return from a child activity, since the speed unit
        // may have been changed in settings.
        if (preferences.getString("speed_type", "").equalsIgnoreCase(getString(R.string.miles_hour).toString())) {
            map_speed_textView.setText("mi/hr");
        } else {
            map_speed_textView.setText("km/hr");
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                radiusChanged = data.getBooleanExtra("radiusChanged", false);
                // When the radius changed, the method returns before the offline check below, so
                // services are neither bound nor unbound on that path.
                if (radiusChanged) {
                    return;
                } else {
                    boolean updateMap = data.getBooleanExtra("settingChanged", false);
                    if (updateMap) {
                        addStaticDataMarkers();
                    }
                }
            }
            // Offline mode unbinds both services, each in its own try, so a failure on one still
            // lets the other be unbound; otherwise the services are bound again.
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
                    // Index -1 means a new route was set up rather than one picked from the list,
                    // so directions are reloaded from preferences and the navigation progress is
                    // reset.
                    if (selectedRouteIndex == -1) {
                        if (Navigationpref.getString("directions", "") != null) {
                            // A stored empty string is ignored, so the current directions are
                            // kept.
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

    private void onRouteChange(int selectedRouteIndex) {
        // With no directions loaded there is no route to show, so the views are left as they are.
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
    public void onCameraChange(CameraPosition arg0) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
        // The stored level is an int while the camera zoom is a float, so any fractional zoom
        // differs and triggers a write; the value is truncated, so 14.7 is saved as 14.
        int zoomLevel = pref.getInt("map_zoom_level", 14);
        // Every camera move, including those from the zoom buttons, lands here, so this keeps the
        // stored level in step with what the user actually sees.
        if (zoomLevel != arg0.zoom) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("map_zoom_level", (int) arg0.zoom);
            editor.commit();
        }
    }

    @SuppressWarnings("static-access")
    private void handleCameraTypes(int cameraType) {
        if (reportDialogDirection != null) {
            reportDialogDirection.dismiss();
            reportDialogDirection = null;
        }
        // Any open report dialog is closed first, so even when the missing bearing stops a new
        // report, the old dialog does not stay on screen.
        if (directionAngle == 0)
            return;
        // Types 40 to 44 each map to their own header image and title; any other value leaves the
        // dialog null and nothing is shown.
        switch (cameraType) {
            case 40:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.speedcam_hdr,
                        getString(R.string.grid_mobile_radar).toString(), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 41:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.helicopter_hdr,
                        getString(R.string.grid_helicopter).toString(), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 42:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.accident_hdr,
                        getString(R.string.grid_accident).toString(), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 43:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.traffic_hdr,
                        getString(R.string.grid_stopsign).toString(), latlong, address, directionAngle, speed, cameraType, mainActivity);
                break;
            case 44:
                reportDialogDirection = new ReportDirectionDialog(this, R.drawable.police_hdr,
                        getString(R.string.grid_police).toString(), latlong, address, directionAngle, speed, cameraType, mainActivity);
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

    private boolean radiusChanged = false;
    private boolean isSpeeding = false;
    private long alertWakeUpTime = 0;
    private void throwAlert(String description , String createdDate, int cameraType, String distance,
                                   boolean isLive, int reportId, double devLatitude, double devLongitude,
                                   double latitude, double longitude, int priority, float speed, int direction) {
        // Camera type 19 re-runs the track check against the last known location and later ends
        // the track sound instead of playing an alert.
        if(cameraType == 19) {
            checkTrackControl(previousLocation, true);
            isCalculating = false;
        }
        // The same report id arriving twice is ignored so one incident raises one dialog and one
        // sound; isCalculating is cleared on every exit so the next alert can be processed.
        if (currentAlertReportId == reportId) {
            isCalculating = false;
            return;
        } else {
            currentAlertReportId = reportId;
            currentAlertCameraType = cameraType;
        }
        if (isLive) {
            // A new live alert is shown only if the previous one could be closed; otherwise the
            // alert is dropped, but the report id has already been recorded, so the same report
            // will not be retried.
            boolean isAlertClosed = closeLiveAlert(currentAlertReportId);
            if (isAlertClosed == false) {
                isCalculating = false;
                return;
            }
            viewLiveAlertDialog = new ViewLiveAlertDialog(this, distance, description , createdDate, cameraType, reportId, devLatitude, devLongitude, latitude, longitude, direction, mainActivity, speed);
            // The wake-up time records when this alert appeared.
            alertWakeUpTime = new Date().getTime();
            viewLiveAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss listener reads the field at dismiss time, so it closes whichever
                    // report is current then, not necessarily the one this dialog showed.
                    closeLiveAlert(currentAlertReportId);
                }
            });
            // A live helicopter report marks live data as updated.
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
            isSpeeding = false;
        }
        if(cameraType != 19) {
            double meters = 0;
            try {
                // The distance is rounded to whole meters before being passed to the sound; if the
                // calculation throws, 0 is used.
                meters = Double.valueOf(Math.round(Utils.distFrom(devLatitude, devLongitude, latitude, longitude)));
            } catch(Exception e) {}
            playSound(Utils.getMusicFileBasedOnCamera(this, cameraType), speed, isLive, (int)meters);
        }
        else
            endTrackSound();
        isCalculating = false;
    }


    private void speedingSound() {
        try {
            selectTypeAndPlay(true, "2131492923");
            selectTypeAndPlay(true, "2131492924");
        } catch(Exception exp) {
        }
        doVibration();
    }

    private void stopSound() {
        isPlayingAudio = false;
        try {
            if (mediaPlayer != null) {
                // The player is set to null after stopping so a later null check knows no playback
                // is active; vibration only happens if something was actually playing.
                mediaPlayer.stop();
                mediaPlayer = null;
                doVibration();
            }
        }catch (Exception e){}
    }

    private void passingSound() {
        try {
            // The queue is cleared first so the passing sound is not stuck behind sounds already
            // waiting.
            m_queue.clear();
            selectTypeAndPlay(true, "2131492922");
        } catch(Exception exp) {
        }
        doVibration();
    }


    private void playSound(int cameraId, float speed, boolean isLive, int distance) {

        selectTypeAndPlay(true, "2131492921");
        selectTypeAndPlay(true, "" + cameraId);
        // The speed announcement is queued only for static alerts with a known non-zero speed;
        // live alerts play just the alert prefix and the camera sound.
        if (isLive == false && speed != 0) {
            selectTypeAndPlay(true, "2131492903");
            selectTypeAndPlay(true, "" + Utils.getSpeedSound(Math.round(speed)));
        }
        doVibration();
    }


    private void doVibration() {
        // Done for vibration on band
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("PREF_REGISTRATION", 0);
        try {
            boolean isMotorBikeEnabled = pref.getBoolean(
                    "is_motor_bike_enabled", false);
            // Vibration happens only when motorbike mode is on; a connected band vibrates instead
            // of the phone, otherwise the phone vibrates for 800 ms.
            if (isMotorBikeEnabled) {
                // This flag is read from the activity preferences field, not from
                // PREF_REGISTRATION used for the motorbike flag.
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

    @Override
    public void onTaskComplete(LiveDataAlertControls controls, boolean isProceed) {
        // A null result means no alert applies, so only the busy flag is cleared.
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

    @Override
    public void onTaskCancelled(String result, boolean isProceed) {
        isCalculating = false;
    }

    @Override
    public void onTaskComplete(String result, int flag) {

        // Flag 6 means refreshed static data, so the markers are redrawn; flag 111 carries route
        // progress as JSON.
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
                // A route distance larger than the last stored one means the user is moving away
                // from the destination; the -1 sentinel skips this check on the first result after
                // the value is cleared.
                if(current != -1 && routeDistanceVal > current) {
                    isInWrongDirection = true;
                    // The timer runnable is removed before the dialog so it does not keep firing
                    // while the wrong-direction prompt is shown.
                    if(customTimeHandler != null && updateTimerThread != null)
                        customTimeHandler.removeCallbacks(updateTimerThread);
                    startTime = 0;
                    showWrongDirectionDialog();
                    // Returning here leaves the stored distance unchanged, so the next result is
                    // still compared with the last good one.
                    isCalculatingDirections = false;
                    return;
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Storing the shorter distance makes it the baseline for the next comparison,
                    // so progress toward the destination is tracked step by step.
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
}
