/*
 * Shows a floating alert for one live incident report and, while it is open, turns the distance to
 * that incident into vibration. The constructor takes the report data and onCreate fills the
 * layout from it. Each call to updateDistance, with a new device position and speed, redraws the
 * distance. When motorbike mode is set in the PREF_REGISTRATION preferences, it also either
 * delegates vibration to Singleton or runs doVibrationLogic locally. Tapping view_no posts the
 * report id to the update_live_status endpoint and dismisses the dialog; onDismiss() stops the
 * repeating buzz, its thread and the vibrator.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenia.live.GetLiveDataServie;
import com.fennenia.live.R;
import com.fennenia.live.livedata.LiveDBAdapter;

import org.json.JSONObject;

public class ViewLiveAlertDialog extends Dialog implements AsyncTaskListener {
    private ImageView img_header = null;
    private TextView reporting_msg;

    private TextView header_text = null;
    private TextView view_alert_distance = null;
    private TextView view_alert_address = null;
    private TextView view_alert_report_time = null;
    private LinearLayout view_no = null;

    private String distance = "";
    private String address = "";
    private String reportTime = "";
    public int cameraType = 0;
    public int reportId = 0;
    private double deviceLat = 0;
    private double deviceLon = 0;
    public double incidentLat = 0;
    public double incidentLon = 0;
    private Context context;

    private static final String TAG = "ViewLiveAlertDialog";

    public int direction;
    public boolean isSelected = false;
    private Activity activity = null;

    Vibrator vibrator;
    boolean isRunning = false;
    Thread vibrateThread = null;
    /**
     * Each flag lets its distance pattern fire once; nothing in this class resets them, so each
     * pattern plays at most once per dialog instance.
     */
    boolean isPattern1Fired = false;
    boolean isPattern2Fired = false;
    boolean isPattern3Fired = false;
    private float liveSpeed;

    /**
     * Bound to the thread that builds the dialog, so the postDelayed repeats run on that thread's
     * looper, while the first run happens on vibrateThread.
     */
    private Handler vibrateHandler = new Handler();
    /**
     * Buzzes for one second and reposts itself every second, giving a continuous buzz until
     * cancelThreadAndRunnable removes it; an exception stops the loop and clears isRunning.
     */
    private Runnable virbrateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                isRunning = true;
                playVibration();
                vibrateHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                isRunning = false;
            }

        }
    };

    public ViewLiveAlertDialog() {
        super(null);
    }

    public ViewLiveAlertDialog(Context context, String distance,
                               String address, String reportTimeStr, int cameraType,
                               int reportId, double deviceLat, double deviceLon, double incidentLat,
                               double incidentLon, int direction, Activity activity, float liveSpeed) {
        super(context);
        this.context = context;
        this.distance = distance;
        this.address = address;
        this.reportTime = reportTimeStr;

        this.cameraType = cameraType;
        this.reportId = reportId;
        this.deviceLat = deviceLat;
        this.deviceLon = deviceLon;
        this.incidentLat = incidentLat;
        this.incidentLon = incidentLon;
        this.direction = direction;

        this.activity = activity;

        this.liveSpeed = liveSpeed;

        // A ColorDrawable of 0 is fully transparent, and clearing FLAG_DIM_BEHIND leaves the
        // screen behind undimmed, so only the layout itself is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void updateDistance(double deviceLat, double deviceLon, int kmph) {

        int dist = 0;

        this.deviceLat = deviceLat;
        this.deviceLon = deviceLon;

        try {
            // Distance is rounded to whole metres; if distFrom throws, dist stays 0 and the alert
            // shows 0m.
            dist = Double.valueOf(Math.round(Utils.distFrom(deviceLat,
                    deviceLon, this.incidentLat, this.incidentLon))).intValue();
        } catch (Exception e) {
        }

        Log.i(TAG, "Distacne..." + dist);
        // The views exist only after onCreate, so an update that arrives earlier just records the
        // position.
        if (view_alert_distance != null)
            view_alert_distance.setText(Math.round(dist) + "m ");

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "PREF_REGISTRATION", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("is_motor_bike_enabled", false)) {

            // With a device connected, local vibration is stopped first, and Singleton gets the
            // same speed, distance, speed limit and camera type.
            if (sharedPreferences.getBoolean("device_connected", false)) {
                cancelVibration();
                cancelThreadAndRunnable();

                Singleton
                        .getInstance()
                        .doVibrationLogic(this.context, kmph, dist,
                                liveSpeed, cameraType);
            } else {
                // The vibrator is fetched only on this path, before any local vibration starts.
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                doVibrationLogic(kmph, Math.round(dist));
            }
        }
    }

    private void playVibration() {

        // Cancels any running vibration before starting a fresh one-second buzz.
        vibrator.cancel();
        vibrator.vibrate(1000);
    }

    private void cancelThreadAndRunnable() {

        // Interrupting the thread alone does not end the loop, because the runnable reposts itself
        // to vibrateHandler; removing its callbacks is what ends the repeats.
        if (vibrateThread != null) {
            vibrateThread.interrupt();
            vibrateThread = null;
        }

        if (virbrateRunnable != null) {

            if (vibrateHandler != null) {
                vibrateHandler.removeCallbacks(virbrateRunnable);
            }

        }

    }

    public void onDismiss() {
        cancelThreadAndRunnable();
        cancelVibration();

    }

    private void cancelVibration() {

        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void doVibrationLogic(int kmph, int distanceToLive) {

        // Speeding takes priority over distance. With liveSpeed 60.4, rounded to 60, and kmph 65,
        // the repeating buzz starts once, guarded by vibrateThread being null. A liveSpeed that
        // rounds to 0 turns this check off.
        if (kmph > Math.round(liveSpeed) && Math.round(liveSpeed) > 0) {

            if (vibrateThread == null) {
                vibrateThread = new Thread(virbrateRunnable);
                vibrateThread.start();
            }

        } else {
            cancelThreadAndRunnable();
            // Splits the camera's radius into three bands, using integer division less 50. A
            // radius of 900 gives 250, so 0 to 250 m plays three pulses, 251 to 500 two, 501 to
            // 750 one, and beyond 750 nothing.
            int radius = Utils.getRadiusBasedOnCamera(context, cameraType) / 3 - 50;

            if (distanceToLive >= 0 && distanceToLive <= radius) {
                if (isPattern3Fired)
                    return;
                isPattern3Fired = true;
                // Pattern arrays alternate wait and buzz times, starting with a 0 ms wait, so this
                // one is three 500 ms buzzes with 500 ms gaps; -1 plays it once without repeating.
                long[] v = {0, 500, 500, 500, 500, 500};
                vibrator.vibrate(v, -1);
            } else if (distanceToLive > radius && distanceToLive <= radius * 2) {
                if (isPattern2Fired)
                    return;
                isPattern2Fired = true;
                long[] v = {0, 500, 500, 500};
                vibrator.vibrate(v, -1);
            } else if (distanceToLive > radius * 2
                    && distanceToLive <= radius * 3) {
                if (isPattern1Fired)
                    return;
                isPattern1Fired = true;
                long[] v = {0, 500};
                vibrator.vibrate(v, -1);
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_live_alert_dialog);
        setCanceledOnTouchOutside(false);
        Log.e(TAG, "Distance::" + this.distance);

        // Reset on each creation; clearIncident sets it to true just before dismissing, so it
        // tells whether the user closed the alert through view_no.
        isSelected = false;

        img_header = (ImageView) findViewById(R.id.img_header);
        header_text = (TextView) findViewById(R.id.header_text);
        view_alert_distance = (TextView) findViewById(R.id.view_alert_distance);
        view_alert_address = (TextView) findViewById(R.id.view_alert_address);
        view_alert_report_time = (TextView) findViewById(R.id.view_alert_report_time);
        view_no = (LinearLayout) findViewById(R.id.view_no);
        reporting_msg = (TextView) findViewById(R.id.reporting_msg);
        reporting_msg.setText("");

        view_alert_report_time.setText(Utils.convertToLocalDate(reportTime));

        // Codes 40 to 44 pick the icon and title; any other value keeps the layout's defaults and
        // only logs.
        switch (cameraType) {
            case 40:
                img_header.setImageResource(R.drawable.alert_speedcam);
                header_text.setText(context.getString(R.string.grid_mobile_radar));
                break;
            case 41:
                img_header.setImageResource(R.drawable.alert_helicopter);
                header_text.setText(context.getString(R.string.grid_helicopter));
                break;
            case 42:
                img_header.setImageResource(R.drawable.alert_accident);
                header_text.setText(context.getString(R.string.grid_live_acc_pt));
                break;
            case 43:
                Log.e(TAG, "Red light");
                img_header.setImageResource(R.drawable.traffic_alert);
                header_text.setText(context.getString(R.string.grid_traffic));
                break;
            case 44:
                img_header.setImageResource(R.drawable.alert_ddrive);
                header_text.setText(context.getString(R.string.grid_drinkdrive));
                break;
            default:
                Log.e(TAG, "No camera found");
                break;
        }
        // The initial distance string is shown as given until updateDistance overwrites it with
        // whole metres.
        view_alert_distance.setText(distance);
        view_alert_address.setText(address);

        view_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearIncident();
            }
        });

    }

    @Override
    public void onTaskCancelled(String errorString) {

    }

    private void clearIncident() {

        /**
         * Checking whether the record is truth one
         */
        LiveDBAdapter adapter = new LiveDBAdapter(this.context);
        int isTruth = adapter.isTruthRecord(reportId);
        Log.e(TAG, "Report id truth::" + isTruth);
        // When isTruthRecord returns 0, the id is lowered by 500 before sending, so 1234 becomes
        // 734; the field itself changes, so the new value stays on this dialog.
        if (isTruth == 0) {
            reportId = (reportId - 500);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("reportId", reportId);
        } catch (Exception e) {
        }

        // The listener is the context cast to AsyncTaskListener, so the reply for service type 8
        // goes to that activity and not to this dialog's onTaskComplete; a context that does not
        // implement the interface throws ClassCastException here.
        HTTPAsync httpAsync = new HTTPAsync(this.context, (AsyncTaskListener) this.context, this.context
                .getString(R.string.base_url), this.context
                .getString(R.string.update_live_status),
                jsonObject.toString(), 8);
        httpAsync.execute();
        isSelected = true;
        dismiss();

    }

    /**
     * Ignores serviceType and the result text beyond logging, and calls
     * GetLiveDataServie.accessData() for any completed request.
     */
    @Override
    public void onTaskComplete(String result, int serviceType) {
        Log.e(TAG, "Task complete..." + result);
        GetLiveDataServie.accessData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only forwards to Dialog; vibration keeps running until onDismiss() is called.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
