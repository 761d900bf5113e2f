/*
 * Shows an undimmed alert for a reported camera or road hazard and keeps it current as the device
 * moves. The constructor stores the report (camera type, speed limit in speed, incident
 * coordinates), and onCreate picks the header icon and title from cameraType. Each updateDistance
 * call recomputes the distance to the incident, recolours the current-speed box against the limit
 * and, when the motorbike setting is on, either hands vibration to the Singleton (device
 * connected) or runs the local doVibrationLogic. Callers must call onDismiss to stop the repeating
 * vibration runnable, any running vibration and the timer.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.live.R;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.util.Timer;
import java.util.TimerTask;

public class ViewStaticAlertDialog extends Dialog
{
    private static final String TAG = "ViewAlertDialog";
    private Runnable mRunnable;
    private Context context;

    private ImageView img_header = null;
    private TextView header_text = null, view_alert_distance = null, view_alert_address = null;
    private String distance = "", address = "";
    /**
     * Selects the header in onCreate and the vibration radius in doVibrationLogic; values outside
     * the switch cases keep the layout's default header.
     */
    public int cameraType = 0;

    private double deviceLat = 0.0, deviceLon = 0.0;

    public double incidentLat = 0.0, incidentLon = 0.0;

    /**
     * Starts at -1 and is only read or written through its getter and setter; nothing else in this
     * class uses it.
     */
    private int withoutDirectionAngle = -1;

    private RelativeLayout layout_current_speed = null, layout_speed_limit = null;
    private TextView alert_camera_speed = null, alert_current_speed = null;

    private Activity activity = null;

    Timer timer = new Timer ();
    final Handler handler = new Handler();

    public int reportId =0;
    /**
     * Camera speed limit, compared after rounding; a rounded value of 0 means no limit, which
     * hides both speed boxes and disables over-limit vibration.
     */
    public float speed = 0.0f;
    public int direction = 0;

    private WriteCommandToBLE mWriteCommand;

    /**
     * The Dialog superclass needs a context, so with this null one the construction throws.
     */
    public ViewStaticAlertDialog() {
        super(null);
    }

    /*
    Assign all the variables to this class
     */
    public ViewStaticAlertDialog(Context context, String distance, String address, int cameraType,
                                 double deviceLat, double deviceLon, double incidentLat, double incidentLon, int reportId, float speed, int direction, Activity activity)
    {

        super(context);

        this.context = context;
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

        this.activity = activity;

        // A transparent window background lets only the layout's own shapes show, and clearing
        // FLAG_DIM_BEHIND leaves the screen behind the alert undimmed.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Created for the band device here but not called anywhere in this class.
        mWriteCommand = new WriteCommandToBLE(context);

    }


    public int getWithoutDirectionAngle() {
        return withoutDirectionAngle;
    }

    public void setWithoutDirectionAngle(int withoutDirectionAngle) {
        this.withoutDirectionAngle = withoutDirectionAngle;
    }

    /*
    Function that executes when the dialog is dismissed
    Stop the vibration thread, its runnable and any running vibration
     */
    public void onDismiss() {

       // Dialog has no onDismiss() to override, so this runs only when a caller invokes it; after
       // timer.cancel the Timer can no longer schedule tasks.
       cancelThreadAndRunnable();
       cancelVibration();
       timer.cancel();
    }



    /**
     * The parameter speed is the current speed and shadows the field this.speed, which holds the
     * camera limit. Safe to call before onCreate: the null check and the try block absorb the
     * missing views.
     */
    public void updateDistance(double deviceLat, double deviceLon, int speed)
    {
        this.deviceLat = deviceLat;
        this.deviceLon = deviceLon;

        int distance = 0;
        try
        {
            // The distance is rounded to whole metres; if distFrom throws, the exception is
            // ignored and distance stays 0, which falls in the closest vibration band.
            distance = Double.valueOf(Math.round(Utils.distFrom(deviceLat, deviceLon, incidentLat, incidentLon))).intValue();
        }
        catch (Exception e)
        {

        }


        if(view_alert_distance!=null){
            view_alert_distance.setText(Math.round(distance)+"m ");
        }

        try{
            // Only when a limit exists. A current speed above the rounded limit gives the red
            // background, equal or below gives green; for example, limit 50.4 rounds to 50, so 51
            // is red and 50 is green.
            if(Math.round(this.speed)>0){
                alert_current_speed.setText(speed+"");
                if(speed>Math.round(this.speed)){
                    layout_current_speed.setBackgroundResource(R.drawable.alert_red_bg);
                }else{
                    layout_current_speed.setBackgroundResource(R.drawable.alert_green_bg);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Mode 0 is Context.MODE_PRIVATE; both flags default to false, so with no stored setting
        // there is no vibration at all.
        SharedPreferences settings = context.getSharedPreferences("PREF_REGISTRATION", 0);
        boolean is_motor_bike_enabled = settings.getBoolean("is_motor_bike_enabled", false);

        if(is_motor_bike_enabled) {
            /*
            Vibration logic handling code
             */
            boolean isMotoBikeConnected = settings.getBoolean("device_connected",false);
            if(isMotoBikeConnected) { //Connected device: the vibration logic is handed over to the Singleton

                // Local vibration and its repeating runnable are stopped first so that only the
                // Singleton drives vibration while the device is connected.
                cancelVibration();
                cancelThreadAndRunnable();
                Singleton.getInstance().doVibrationLogic(context, speed, distance, this.speed, cameraType);

            }else{  //Triggers the vibration in the phones own device
                // The vibrator is fetched here, so doVibrationLogic and playVibration rely on
                // updateDistance having taken this branch at least once.
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                doVibrationLogic(speed, distance);
            }
        }
    }


    TimerTask timerTask;
    Vibrator vibrator;
    /**
     * Set true when the runnable runs and false if it throws; the shown code does not read it.
     */
    boolean isRunning = false;



    /**
     * Cancelling first stops any pattern or pulse still running before the new one-second pulse
     * starts.
     */
    private void playVibration(){

        vibrator.cancel();

        final long vibrationDuration = 1000; //in milliseconds

        vibrator.vibrate(vibrationDuration);
    }



    Thread vibrateThread = null;

    /**
     * Its first run happens on vibrateThread. It then reposts itself to vibrateHandler, so it
     * pulses every 1000 ms on the handler's thread until cancelThreadAndRunnable removes the
     * callbacks.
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



    /**
     * Interrupting and clearing the thread lets doVibrationLogic start a new one. Removing the
     * callbacks stops the repeating pulses already queued on vibrateHandler.
     */
    private void cancelThreadAndRunnable() {

        if(vibrateThread != null)
        {
            vibrateThread.interrupt();
            vibrateThread = null;
        }
        if(virbrateRunnable!=null) {
            if(vibrateHandler!=null) {
                vibrateHandler.removeCallbacks(virbrateRunnable);
            }
        }

    }

    private void cancelVibration() {
        if(vibrator != null)
            vibrator.cancel();
    }


    /**
     * Over the limit, the one-second repeating pulse starts. Otherwise the repeat stops and one
     * pattern fires for the distance band. With a radius of 600, oneThirdPart is 600/3 - 50 = 150.
     * So 0 to 150 m gives three pulses, 151 to 300 two and 301 to 450 one; beyond 450 nothing
     * fires.
     */
    private void doVibrationLogic(int currentSpeed, int distance) {

        //Check whether current speed is greater than camera speed & start vibrating
        if (currentSpeed > Math.round(speed) && Math.round(speed) > 0) { //over the speed limit
            // The null check keeps repeated over-limit updates from starting a second runnable
            // chain.
            if (vibrateThread == null) {
                vibrateThread = new Thread(virbrateRunnable);
                vibrateThread.start();
            }
        } else { //within the speed limit or no limit

            /*
            Cancel vibration runnable
             */
            cancelThreadAndRunnable();

            /*
            The camera radius (minus a margin) is split into three parts; each part fires its
            vibration pattern once, with more pulses the closer the camera is
             */

            int oneThirdPart = (Utils.getRadiusBasedOnCamera(context, cameraType) / 3) - 50;

            // A negative distance or one past three parts matches no branch, so nothing vibrates.
            if (distance >= 0 && distance <= oneThirdPart) {  //closest part: three pulses

                if(isPattern3Fired){
                    return;
                }

                isPattern3Fired = true;

                // The first element is the start delay and the rest alternate on and off in
                // milliseconds. Repeat index -1 plays the pattern once, so this gives three 500 ms
                // pulses with 500 ms gaps.
                long[] mVibratePattern = new long[]{0, 500, 500, 500, 500, 500};
                vibrator.vibrate(mVibratePattern, -1);


            } else if (distance > oneThirdPart && distance <= (oneThirdPart * 2)) {  //middle part: two pulses

                if(isPattern2Fired){
                    return;
                }

                isPattern2Fired = true;

                long[] mVibratePattern = new long[]{0, 500, 500, 500};
                vibrator.vibrate(mVibratePattern, -1);

            } else if (distance > (oneThirdPart * 2) && distance <= (oneThirdPart * 3)) {  //farthest part: one pulse

                if(isPattern1Fired){
                    return;
                }

                isPattern1Fired = true;

                long[] mVibratePattern = new long[]{0, 500};
                vibrator.vibrate(mVibratePattern, -1);
            }
        }

    }

    /**
     * Nothing in this class clears these once set, so each band's pattern fires at most once for
     * the life of a dialog instance.
     */
    boolean isPattern1Fired = false;
    boolean isPattern2Fired = false;
    boolean isPattern3Fired = false;

    /**
     *
     * Vibrate Handler
     *
     **/
    private Handler vibrateHandler = new Handler();

    /*
    The code that creates the simple dialog
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_static_alert_dialog);

        Log.e(TAG,"Distance::"+this.distance);

        setCanceledOnTouchOutside(false);

        img_header = (ImageView) findViewById(R.id.img_header);

        header_text = (TextView) findViewById(R.id.header_text);
        view_alert_distance = (TextView) findViewById(R.id.view_alert_distance);
        view_alert_address = (TextView) findViewById(R.id.view_alert_address);


        // Shows the distance string passed to the constructor until the first updateDistance
        // replaces it with the computed metres.
        view_alert_distance.setText(this.distance);
        view_alert_address.setText(this.address);

        layout_current_speed = (RelativeLayout) findViewById(R.id.layout_current_speed);
        layout_speed_limit = (RelativeLayout) findViewById(R.id.layout_speed_limit);

        alert_camera_speed = (TextView) findViewById(R.id.alert_camera_speed);
        alert_current_speed = (TextView) findViewById(R.id.alert_current_speed);

        alert_camera_speed.setText(Math.round(speed)+"");



        // A rounded limit of 0 means no limit is known, so both the limit and the current-speed
        // boxes are hidden.
        if(Math.round(speed)==0){
            layout_current_speed.setVisibility(View.GONE);
            layout_speed_limit.setVisibility(View.GONE);
        }



        switch (cameraType) {


            case 23:// curve
                img_header.setImageResource(R.drawable.alert_curve);
                header_text.setText(context.getString(R.string.grid_curve));
                break;

            case 1:// Traffic light camera
                Log.e(TAG,"Red light");
                img_header.setImageResource(R.drawable.stopsign_alert);
                header_text.setText(context.getString(R.string.grid_traffic));
                break;
            case 3:// seat belt
                Log.e(TAG,"SEAT_BELT");
                img_header.setImageResource(R.drawable.alert_mobile);
                header_text.setText(context.getString(R.string.grid_seat_belt_pt));
                break;
            case 4:// average speed
                img_header.setImageResource(R.drawable.alert_root);
                header_text.setText(context.getString(R.string.grid_begin_track));
                break;
            case 5:// variable speed
                img_header.setImageResource(R.drawable.alert_variable_speed);
                header_text.setText(context.getString(R.string.grid_variable_speed));
                break;
            case 7:// speed cams
                img_header.setImageResource(R.drawable.alert_speedcam);
                header_text.setText(context.getString(R.string.grid_mobile_radar));
                break;

            // Uses a different icon from case 1 but the same title string.
            case 15:
                img_header.setImageResource(R.drawable.alert_danger_cross_trns);
                header_text.setText(context.getString(R.string.grid_traffic));
                break;
            case 13://ACCIDENT
                img_header.setImageResource(R.drawable.alert_accident);
                header_text.setText(context.getString(R.string.grid_accident));
                break;
            case 25:// tunnel radar
                img_header.setImageResource(R.drawable.alert_tunnel);
                header_text.setText(context.getString(R.string.grid_tunnel_radar));
                break;
            case 33:// mobile control
                img_header.setImageResource(R.drawable.alert_speedview_cam);
                header_text.setText(context.getString(R.string.grid_mobile_control));
                break;
            case 34:// helicopter
                img_header.setImageResource(R.drawable.alert_helicopter);
                header_text.setText(context.getString(R.string.grid_helicopter));
                break;

            case 36:// fixed radar
                img_header.setImageResource(R.drawable.alert_fixed_radar);
                header_text.setText(context.getString(R.string.grid_fixed_radar));
                break;
            case 37:// drink drive
                img_header.setImageResource(R.drawable.alert_ddrive);
                header_text.setText(context.getString(R.string.grid_drinkdrive));
                break;
            case 19://END TRACK CONTROL
                header_text.setText(context.getString(R.string.map_end_track_control));
                img_header.setImageResource(R.drawable.end_track_control);
                break;
            default:
                Log.e(TAG, "No camera found");
                break;
        }


    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
