/*
 * Shows a report prompt for one location and sends it as a JSON request when the user presses the
 * report button or when a six-second countdown ends, whichever comes first. The constructor stores
 * the location, heading, speed and cameraType, and onCreate fills the views, wires the direction
 * toggles and starts MyCountDownTimer. Both triggers lead to reportAnIncident, whose isReporting
 * flag lets only one request out per dialog. The request goes to HTTPAsync with this dialog as
 * listener, and onTaskComplete either dismisses the dialog on a non-zero Report_Id or leaves a
 * failure message showing.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.GetLiveDataServie;
import com.fennenia.live.R;

import org.json.JSONObject;

public class ReportDirectionDialog extends Dialog implements AsyncTaskListener {
    private static final String TAG = "ReportDirectionDialog";
    private ImageView img_close = null; // Close button
    private ImageView img_header = null; // Dialog header image
    private TextView header_text = null; // Header text
    private ImageView direction_same = null;
    private ImageView direction_opposite = null;
    private ImageView report_helicopter_img = null;
    private TextView reporting_msg;
    private TextView report_timer = null;
    private TextView address_msg = null;
    private final long startTime = 1000 * 6;// milliseconds (1000 ms = 1 second)
    private final long interval = 1 * 1000;// milliseconds (1000 ms = 1 second)
    private CountDownTimer countDownTimer;
    private LinearLayout report_button = null;

    private Activity activity = null;
    private Context context;

    private int icon;
    private String headerMsg;
    private LatLng latlng;
    private String address;
    private SharedPreferences preferences;
    /**
     * Heading in degrees sent with the report. reportAnIncident rewrites it in place: it is turned
     * by 180 for the opposite side, or set to -1 when cameraType is 41.
     */
    private int direction;
    private int speed = 0;
    private int cameraType = 0;
    private LinearLayout directionLayout = null;
    /**
     * Read by reportAnIncident and set by the direction image clicks. It starts false to match the
     * same-direction image, which is shown selected at first.
     */
    private boolean isOppositeDirection = false;
    /**
     * Set at the start of the first reportAnIncident call and not cleared anywhere in this class,
     * so the button and the timer together send at most one request.
     */
    private boolean isReporting = false;

    public ReportDirectionDialog() {
        super((Context) null);
        activity = null;
    }

    public ReportDirectionDialog(Context context, int icon, String headerMsg, LatLng latlng, String address, int direction, int speed, int camereType, Activity activity) {
        super(context);
        this.context = context;
        this.icon = icon;
        this.headerMsg = headerMsg;
        this.address = address;
        this.latlng = latlng;
        this.direction = direction;
        this.speed = speed;
        this.cameraType = camereType;
        this.activity = activity;

        // The speed_type entry in this store decides whether the cameraType 40 speed check counts
        // in miles or kilometres. This lookup needs a non-null activity.
        preferences = this.activity.getSharedPreferences(
                "PREF_REGISTRATION", Context.MODE_PRIVATE);

        // A transparent window background, so that the layout's own background is what shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_direction_dialog);

        img_close = (ImageView) findViewById(R.id.img_close);
        img_header = (ImageView) findViewById(R.id.img_header);
        header_text = (TextView) findViewById(R.id.header_text);
        address_msg = (TextView) findViewById(R.id.address_msg);
        direction_same = (ImageView) findViewById(R.id.direction_same);
        direction_opposite = (ImageView) findViewById(R.id.direction_opposite);
        report_timer = (TextView) findViewById(R.id.report_timer);
        report_button = (LinearLayout) findViewById(R.id.report_button);
        reporting_msg = (TextView) findViewById(R.id.reporting_msg);
        directionLayout = (LinearLayout) findViewById(R.id.directionLayout);

        report_helicopter_img = (ImageView) findViewById(R.id.report_helicopter_img);

        // Starts empty. reportAnIncident and the task callbacks put the sending and failure
        // messages here.
        reporting_msg.setText("");

        img_header.setImageResource(icon);
        header_text.setText(headerMsg);
        address_msg.setText(address);

        // For cameraType 41 the direction choice is hidden and the helicopter image takes its
        // place. INVISIBLE keeps the hidden layout's space. reportAnIncident also sends direction
        // -1 for this type.
        if (cameraType == 41) {
            directionLayout.setVisibility(View.INVISIBLE);
            report_helicopter_img.setVisibility(View.VISIBLE);
        } else {
            directionLayout.setVisibility(View.VISIBLE);
            report_helicopter_img.setVisibility(View.INVISIBLE);
        }

        // Close the dialog on cross button click
        img_close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing also reaches onStop, which cancels the timer again.
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {

                }
                dismiss();
            }
        });

        // Same direction starts selected: its plain image sits against the hover-style image on
        // the opposite button. The click handlers below swap these pairs. The request uses
        // isOppositeDirection, not the tags.
        direction_same.setImageResource(R.drawable.dir_l);
        direction_same.setTag(true);
        direction_opposite.setImageResource(R.drawable.dir_r_hvr);
        direction_opposite.setTag(true);

        direction_same.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                direction_same.setImageResource(R.drawable.dir_l);
                direction_same.setTag(true);
                isOppositeDirection = false;

                direction_opposite.setImageResource(R.drawable.dir_r_hvr);
                direction_opposite.setTag(false);
            }
        });

        direction_opposite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                direction_opposite.setImageResource(R.drawable.dir_r);
                direction_opposite.setTag(true);
                isOppositeDirection = true;

                direction_same.setImageResource(R.drawable.dir_l_hvr);
                direction_same.setTag(false);
            }
        });

        //Calling the timer for counting down
        countDownTimer = new ReportDirectionDialog.MyCountDownTimer(startTime, interval);
        // The label starts at 6 (6000 / 1000), and each onTick then shows the whole seconds left,
        // so it steps down once per second.
        report_timer.setText(String.valueOf((startTime / 1000)));
        countDownTimer.start();

        report_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the countdown from sending its own report. If the speed
                // check below then fails, nothing is sent and the countdown does not resume.
                try
                {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception occured while cancelling the timer.." + e.getMessage());
                }

                // Camera type 40 is only reported above a minimum speed (20 km/h or its mph equivalent)
                if (40 == cameraType) {
                    // In miles per hour the limit becomes 20 * 0.621371 = 12.43, so with an int
                    // speed a value of 13 passes and 12 does not. In km/h the speed must be 21 or
                    // more.
                    if (preferences.getString("speed_type", "").equalsIgnoreCase(activity.getResources().getString(R.string.miles_hour))) {
                        if (speed > 20* 0.621371) {
                            reportAnIncident();
                        }
                    } else {
                        if (speed > 20) {
                            reportAnIncident();
                        }
                    }

                } else {
                    reportAnIncident();
                }
            }
        });
    }

    //Method to call the report an incident web api
    private void reportAnIncident() {
        // Whichever of the button and the timer calls first gets past this point, and every later
        // call returns here.
        if(isReporting)
            return;
        isReporting = true;

        Log.e(TAG, "Reporting the incident");
        // Hiding the button before sending stops further presses while the request is out. Nothing
        // in this dialog shows it again.
        report_button.setVisibility(View.INVISIBLE);
        JSONObject jsonRequest = new JSONObject();
        if (latlng == null)
            return;
        // The opposite side turns the heading by 180 and wraps values above 360: 270 becomes 450,
        // then 90. A result of exactly 360 is left as it is.
        if (isOppositeDirection) {
            direction = direction + 180;
        }

        if (direction > 360) {
            direction = direction - 360;
        }
        // cameraType 41 overrides any heading with -1, after the turn above.
        if (cameraType == 41) {
            direction = -1;
        }
        // An absent address goes out as an empty description. A null value given to JSONObject.put
        // would remove the key instead.
        if (address == null)
            address = "";
        reporting_msg.setText(context.getString(R.string.reporting_msg));
        try {
            // The speed key is sent as 0, not the speed given to the constructor. If a put fails,
            // the catch sets an empty description, and the request still goes out with the keys
            // already set.
            jsonRequest.put("latitude", latlng.latitude);
            jsonRequest.put("longitude", latlng.longitude);
            jsonRequest.put("direction", direction);
            jsonRequest.put("description", address);
            jsonRequest.put("typeId", cameraType);
            jsonRequest.put("speed", 0);
        } catch (Exception e) {
            Log.e(TAG, "Exception occured.." + e.getMessage());
            try {
                jsonRequest.put("description", "");
            } catch (Exception ignoreExc) {

            }
        }
        // The dialog passes itself as the AsyncTaskListener, so onTaskComplete or onTaskCancelled
        // below handles the outcome. The base and report URLs come from string resources.
        Log.e(TAG, "JSON OBJECT:: " + jsonRequest.toString());
        // Calling the async task for processing the service
        new HTTPAsync(context, this, context.getString(R.string.base_url), context.getString(R.string.scout_report_url), jsonRequest.toString(), 5).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // However the dialog closes, its countdown ends with it and sends nothing.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onTaskComplete(String data, int serviceCode) {
        // responseCode stays 0 when data does not parse as JSON or lacks InsertScoutReportResult
        // or Report_Id, so each of these counts as a failure below.
        int responseCode = 0;
        JSONObject jObject = new JSONObject();
        Log.e(TAG, "Data::" + data);

        try {
            jObject = new JSONObject(data);
            jObject = jObject.getJSONObject("InsertScoutReportResult");
            responseCode = jObject.getInt("Report_Id");
        } catch (Exception e) {
            Log.e(TAG, "Exception occured.." + e.getMessage());
        }
        Log.e(TAG, "Report Id::" + responseCode);

        // On failure the button stays hidden and isReporting stays set, so the failure message is
        // final for this dialog. On success GetLiveDataServie.accessData is called before the
        // dialog closes.
        if (responseCode == 0) {
            report_button.setVisibility(View.INVISIBLE);
            reporting_msg.setText(context.getString(R.string.report_failed));
        } else {
            reporting_msg.setText("");
            GetLiveDataServie.accessData();
            try {
                dismiss();
            } catch(Exception ex) {
                Log.e(TAG, "Exception occured while closing.." + ex.getMessage());
            }
        }
    }

    @Override
    public void onTaskCancelled(String data) {
        // The null checks cover a cancel that arrives before onCreate has looked up these views.
        if (reporting_msg != null) {
            reporting_msg.setText(context.getString(R.string.report_failed));
        }
        if (report_button != null) {
            report_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-static inner class, so it reaches the dialog's report_timer and reportAnIncident. The
     * expiry path skips the button's cameraType 40 speed check.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            reportAnIncident();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: with 4999 ms left the label shows 4.
            report_timer.setText("" + millisUntilFinished / 1000);
        }
    }
}
