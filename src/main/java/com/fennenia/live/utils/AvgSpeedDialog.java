/*
 * Transparent, undimmed dialog that shows a camera speed limit and the current speed, shading the
 * current speed red above the limit and green otherwise. Callers feed isOverSpeed each new speed.
 * When is_motor_bike_enabled is set, it either stops local vibration and hands control to
 * Singleton when device_connected is true, or vibrates the phone once a second while over the
 * limit. The local loop runs as a Runnable that first runs on vibrateThread and then reposts
 * itself through vibrateHandler, so it keeps going until cancelThreadAndRunnable or onDismiss
 * removes it.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.live.R;

public class AvgSpeedDialog extends Dialog{
	private static final String TAG = "AvgSpeedDalog";
	private ImageView img_close                      = null;
	private RelativeLayout layout_current_speed      = null;
	private RelativeLayout layout_speed_limit        = null;
	private TextView alert_camera_speed              = null;
	private TextView alert_current_speed             = null;

	/**
	 * The camera's limit; 0 hides the limit panel, keeps the current speed green and disables
	 * local vibration.
	 */
	private int speed                        = 0;
	private Activity activity                = null;
	private Context context                  = null;

	boolean isRunning                        = false;
	/**
	 * Non-null means the loop has started; doVibrationLogic starts a new one only when this is
	 * null.
	 */
	Thread vibrateThread                     = null;

	boolean isPattern1Fired                  = false;
	boolean isPattern2Fired                  = false;
	boolean isPattern3Fired                  = false;

	Vibrator vibrator                        = null;

	public AvgSpeedDialog() {
		super(null);
	}

	public AvgSpeedDialog(Context context, int speed, Activity activity) {

		super (context);

		this.speed    = speed;
		this.context  = context;
		this.activity = activity;
		// Keeps whatever is behind the dialog visible and undimmed.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avg_speed_dialog);

		img_close             = (ImageView)findViewById(R.id.img_close);
		layout_current_speed  = (RelativeLayout)findViewById(R.id.layout_current_speed);
		layout_speed_limit    = (RelativeLayout)findViewById(R.id.layout_speed_limit);
		alert_camera_speed    = (TextView) findViewById(R.id.alert_camera_speed);
		alert_current_speed    = (TextView) findViewById(R.id.alert_current_speed);


		alert_camera_speed.setText(""+Math.round(speed));
		if (Math.round(speed) == 0){
			layout_speed_limit.setVisibility(View.GONE);
		}

		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


	}

	/**
	 * With limit 50, current 62 turns red and 50 stays green. Any exception is caught, so a call
	 * before onCreate has found the views also skips the vibration step.
	 */
	public void isOverSpeed(boolean isTriggered, int currentSpeed){
			Log.e("RAM", "SPEED::"+currentSpeed);
			try {

				if (Math.round(speed) > 0) {
					alert_current_speed.setText(""+currentSpeed);
					if (currentSpeed > Math.round(speed)) {
						layout_current_speed.setBackgroundResource(R.drawable.alert_red_bg);
					} else {
						layout_current_speed.setBackgroundResource(R.drawable.alert_green_bg);
					}
				} else {
					layout_current_speed.setBackgroundResource(R.drawable.alert_green_bg);
					alert_current_speed.setText(""+currentSpeed);
				}

				SharedPreferences appDetails = context.getSharedPreferences("PREF_REGISTRATION", 0);
				if (appDetails.getBoolean("is_motor_bike_enabled", false)) {

					if(appDetails.getBoolean("device_connected",false)) {
						cancelVibration();
						cancelThreadAndRunnable();
						Singleton.getInstance().doVibrationLogicTrackControl(currentSpeed, speed);
					}else {
						// Fetched here each time, so playVibration and cancelVibration have a
						// vibrator only after this path has run once.
						vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
						doVibrationLogic(currentSpeed);
					}
				}


			} catch (Exception e) {
			}
	}

	/**
	 * Each pulse lasts 1000 ms and the loop reposts every 1000 ms, giving near-continuous
	 * vibration.
	 */
	private void playVibration(){
		vibrator.cancel();
		vibrator.vibrate(1000L);
	}



	/**
	 * Interrupting the thread does not stop the reposted runs; removeCallbacks does, and clearing
	 * vibrateThread lets the next over-limit speed start a new loop.
	 */
	private void cancelThreadAndRunnable(){
		if(vibrateThread != null){
			vibrateThread.interrupt();
			vibrateThread = null;
		}
		if(virbrateRunnable != null && vibrateHandler != null){
			vibrateHandler.removeCallbacks(virbrateRunnable);
		}
		cancelVibration();
	}


	public void onDismiss(){
		try {
			cancelThreadAndRunnable();
			cancelVibration();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void cancelVibration() {
		if (vibrator != null)
			vibrator.cancel();
	}

	// vibrates repeatedly while over the camera's speed limit, stops otherwise
	private void doVibrationLogic(int currentSpeed){
		// With limit 50, a current speed of 51 starts the loop if it is not running, and 50 or
		// less cancels it.
		if(currentSpeed > Math.round(speed) && Math.round(speed) > 0){

			if(vibrateThread == null){
				vibrateThread = new Thread(virbrateRunnable);
				vibrateThread.start();
			}
		}else{
			cancelThreadAndRunnable();
		}
	}

	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * dialog, where repeated runs execute.
	 */
	private Handler vibrateHandler = new Handler();
	private Runnable virbrateRunnable = new Runnable()
	{
		public void run()
		{
			try {
				isRunning = true;
				playVibration();
				// Reposts itself every 1000 ms until the callbacks are removed; a run that throws
				// does not repost, which ends the loop.
				vibrateHandler.postDelayed(this, 1000L);
			} catch (Exception e) {
				e.printStackTrace();
				isRunning = false;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
