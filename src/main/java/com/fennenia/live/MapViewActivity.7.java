package com.fennenia.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.LayersActivity;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.AvgSpeedDialog;
import com.fennenia.live.utils.Singleton;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

public class MapViewActivity extends ParentActivity implements
OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
LocationListener, GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener,
AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener,Animation.AnimationListener,
PlacesAsyncTaskListener, DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer,ICallback{

	private SharedPreferences preferences;

	private Activity mainActivity = null;
	private String address = null;
	private int speed = 0;
	private boolean isPlayingAudio = false;
	private AvgSpeedDialog avgSpeedDialog = null;
	public int MAX_QUEUE_SIZE = 2000;
	private BlockingQueue<String> m_queue = null;
	private Thread m_httpClientThread;
	private ProgressDialog progressDialog = null;
	private ArrayList<HashMap<String, String>> routeDirectionsList = null;
	private TextView txtRoute = null, txtDistance = null;
	private LinearLayout slidingDrawer = null;
	private ListView slidingListView = null;
	private RelativeLayout slidingAboveText = null;

	private int counter = -1;
	private ImageView directionIcon = null;
	private RelativeLayout transparent_layout = null;
 	private int selectedRouteIndex = -1;
	
 	private Button leftTag = null,rightTag = null;
 	
 	private boolean isSliderOpen = false;
 	private boolean isListClick = false;
 	private double currLati = 0.0, currLongi = 0.0;
 	private boolean isAddsDisplaying = false;
 	private RelativeLayout singleRouteLayout = null;
 	
 	private GoogleMap mMap;
 	private Location currentLocation = null;
 	private int currentActionIndex = -1;
 	private ImageView layout_next_img = null;
 	private AudioManager audioManager = null;
 	private boolean isAudioPlaying = false;
 	
	private boolean isTrackSpeed;
 	
 	private void checkTrackControl(Location location, boolean needForceTracking) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
		boolean isTracking = prefs.getBoolean("TRACK_IS_TRACKING", false);

		if (!isTracking)
			return;

		// TRACK_TIME is written by startTrackControl in epoch milliseconds; the 0 default makes
		// the elapsed time huge, so a missing value falls into the expiry branch below.
		Long time = prefs.getLong("TRACK_TIME", 0);

		// Tracking stays active for ten minutes unless it is forced to end
		if ((new Date().getTime()) - time < 600000
				&& !needForceTracking) {
			
			boolean isStart = prefs.getBoolean("TRACK_IS_START", false);
			
			if (!isStart)
				return;
			
			// The dialog is created once per tracking session and reused; it is set back to null
			// only on dismissal, which lets a later start create a new one.
			if (avgSpeedDialog == null) {
				
				try {

					avgSpeedDialog = new AvgSpeedDialog(this,
							Math.round(prefs.getFloat("TRACK_SPEED", 0f)),
							mainActivity);
					avgSpeedDialog.setCanceledOnTouchOutside(false);
					avgSpeedDialog.setCancelable(false);
					// Dismissing the dialog ends the whole tracking session: both TRACK_IS_START
					// and TRACK_IS_TRACKING are cleared, so checkTrackControl returns early from
					// then on.
					avgSpeedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							try {
								avgSpeedDialog.onDismiss();
							} catch (Exception ex) {
							}

							try {
								// With a paired device the device is told about the dismissal;
								// otherwise the phone vibrates as the closing signal.
								if (preferences.getBoolean("device_connected",
										false))
									Singleton.getInstance().onDismiss();
								else
									Utils.doVibrationOnClose(getApplicationContext());
							} catch (Exception ex) {
								Log.e("MapViewActivity", "Singleton removing ondismiss.."
										+ ex.getMessage());
							}
							avgSpeedDialog = null;

							SharedPreferences prefs = getApplicationContext()
									.getSharedPreferences("TRACK_CONTROL", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("TRACK_IS_START",	false);
							editor.putBoolean("TRACK_IS_TRACKING", false);
							editor.commit();
						}
					});

					avgSpeedDialog.show();
					
				} catch (Exception e) {
				}
			}

			float maxSpeed = prefs.getFloat("TRACK_SPEED", 0);
			// Both sides are rounded, so a speed that exceeds the limit by less than half a unit
			// counts as not over. Example: limit 50.4 rounds to 50 and speed 50 stays under; a
			// limit of 49.6 also rounds to 50.
			if (Math.round(speed) > Math.round(maxSpeed)){
				// The sound plays only on the transition into speeding; isTrackSpeed stays true
				// while over the limit, so the alert is not repeated on every location update.
				if(!isTrackSpeed){					
					speedingSound();
				}
				isTrackSpeed = true;
			}
			else
				isTrackSpeed = false;
				
			if (avgSpeedDialog != null)
				avgSpeedDialog.isOverSpeed(isTrackSpeed, Math.round(speed));

		} else {
										
			// Expiry or forced end: tracking is switched off and the time reset, but
			// TRACK_IS_START is cleared only when a dialog was open, so without a dialog it keeps
			// its old value until the next start.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("TRACK_IS_TRACKING", false);
			editor.putLong("TRACK_TIME", 0);
			
			if (avgSpeedDialog != null) {
				avgSpeedDialog.dismiss();
				
				try {
					avgSpeedDialog.onDismiss();
				} catch (Exception ex) {
				}
							
				try {
					if (preferences.getBoolean("device_connected", false))
						Singleton.getInstance().onDismiss();
					else
						Utils.doVibrationOnClose(getApplicationContext());
				} catch (Exception ex) {
					Log.e("MapViewActivity", "Singleton removing ondismiss.."
							+ ex.getMessage());
				}
				avgSpeedDialog = null;

				editor.putBoolean("TRACK_IS_START", false);
			}
			
			editor.commit();

		}
	}

 	private void endTrackSound(){
 		
 		selectTypeAndPlay(true, "2131492921");
 		selectTypeAndPlay(true, "" + Utils.getMusicFileBasedOnCamera(MapViewActivity.this,19));
 	}
 	
	/**
	 * Starting tracking stores the speed limit and the start time and sets both flags;
	 * checkTrackControl treats the session as live for ten minutes from this time.
	 */
	private void startTrackControl(double Latti, double Longi, float speed) {
		Date dt = new Date();

		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"TRACK_CONTROL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("TRACK_IS_TRACKING", true);
		editor.putFloat("TRACK_SPEED", speed);
		editor.putLong("TRACK_TIME", dt.getTime());
		editor.putBoolean("TRACK_IS_START", true);
		editor.commit();
	}
 	/*
	 * Posts the given data to the queue processed by the background thread,
	 * unless sound alerts are disabled.
	 */

	private void postData(String data) {

		SettingsDBAdapter settingDBAdpater = new SettingsDBAdapter(this);

		String isSoundEnabled = settingDBAdpater
				.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS);

		// The value is compared as text, so any stored value other than "false" (in any letter
		// case) keeps sound alerts on.
		if (isSoundEnabled.equalsIgnoreCase("false")) {
			return;
		}

		// The check allows one item past MAX_QUEUE_SIZE, since an add is allowed when the size
		// equals the limit; data beyond that is dropped silently.
		if (m_queue.size() <= MAX_QUEUE_SIZE) {
			try {
				m_queue.add(data);

				// A Thread can be started only once, so a finished worker is replaced by a new
				// one; when the worker is still alive, the queued item waits for it.
				if (m_httpClientThread == null)
					m_httpClientThread = new Thread(m_background);
				if (!m_httpClientThread.isAlive()) {
					m_httpClientThread = new Thread(m_background);
					m_httpClientThread.start();
				}

			} catch (Exception e) {
				Log.e("MapViewActivity", "Exception occured while adding records in the queue "
						+ e.getMessage());
				e.printStackTrace();
			}

		}
	}
	
	private Runnable m_background;
	
	private void resumeDeviceSounds() {

		// Bluetooth SCO is released only when no audio is left in the queue, so queued items can
		// still play over the headset.
		if (m_queue != null && m_queue.size() == 0) {

			if (audioManager != null) {
				if (audioManager.isBluetoothScoOn()) {
					audioManager.setBluetoothScoOn(false);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.stopBluetoothSco();
				}
			}
		}
		
		// For any audio_mode other than the default 1, music playback is resumed by broadcast, but
		// only if it was playing before and the queue is empty.
		if (getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).getInt("audio_mode", 1) != 1) {

			if (m_queue != null && m_queue.size() == 0) {
				if (isAudioPlaying) 
				{				
					Intent i = new Intent("com.android.music.musicservicecommand");
					i.putExtra("command","play");
					sendBroadcast(i);
				}
				}
		}
		
		isPlayingAudio = false;
	}
	
	private void removeBluetoothSCO() {
		Log.e("MapViewActivity", " resume audio::"
				+ isAudioPlaying);
		Log.e("MapViewActivity", "Trying to disconnect sco");

		if (audioManager != null) {
			if (audioManager.isBluetoothScoOn()) {
				audioManager.setBluetoothScoOn(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.stopBluetoothSco();
			}
		}
		
		isPlayingAudio = false;
	}
	
	public void handleNavigarionMenu(View v) {
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = !isSliderOpen;
		}

		Intent obj = new Intent(MapViewActivity.this, LayersActivity.class);
		obj.putExtra("isAddsDisplaying", isAddsDisplaying);
		obj.putExtra("lat", currLati);
		obj.putExtra("lon", currLongi);
		obj.putExtra("address", address);
		obj.putExtra("isInRoadView", false);

		// The selected route index is passed only when the transparent overlay is not visible;
		// both branches use request code 2.
		if (transparent_layout != null
				&& transparent_layout.getVisibility() == View.VISIBLE) {

			startActivityForResult(obj, 2);

		} else {
			obj.putExtra("selectedRouteIndex", selectedRouteIndex);
			startActivityForResult(obj, 2);
		}
	}
	
	private void showLoading(String message) {

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MapViewActivity.this);
				progressDialog.setMessage(message);
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		} catch (Exception ex) {
		}
	}

	private void showPlacesLoading() {

		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MapViewActivity.this);
				progressDialog.setMessage(getString(R.string.places_loading_msg)
						.toString());
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}
		} catch (Exception ex) {
		}
	}

	private void closeLoading() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
		}
	}

	public void handleSlidingDrawer(View v) {
		singleRouteLayout.setVisibility(View.GONE);
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
		} else {
			slidingListView.setVisibility(View.VISIBLE);
			slidingDrawer.setVisibility(View.VISIBLE);
			slidingAboveText.setVisibility(View.VISIBLE);
			slidingDrawer.startAnimation(animSideDown);
		}

		isSliderOpen = !isSliderOpen;
	}
	

	public void onBackPressed() {
		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = false;
		}

		else
			handleRoadView(null);
	}
	
	public void handleLeftArrowClick(View v) {
		isListClick = false;
		performNavigation(-1, true);
	}

	public void handleRightArrowClick(View v) {
		isListClick = false;
		performNavigation(1, true);
	}
	
	private void performNavigation(int direction, boolean playAudio) {
		singleRouteLayout.setVisibility(View.VISIBLE);
		directionIcon = (ImageView) findViewById(R.id.direction_icon);
		// A counter of -1 means no step has been shown yet, so the first step starts at index 0.
		if (counter == -1)
			counter = 0;

		if (routeDirectionsList == null)
			return;
		if (routeDirectionsList.size() == 0)
			return;

		// A list click sets counter directly, so the arrow step is skipped; arrow moves are
		// clamped to the range 0..size-1.
		if (!isListClick) {
			if (direction > 0) {
				counter++;
				if (counter >= routeDirectionsList.size())
					counter = routeDirectionsList.size() - 1;
			} else if (direction < 0) {
				counter--;
				if (counter < 0)
					counter = 0;
			}
		}

		// Arrow backgrounds show the disabled look at the first and last step; a single-step route
		// disables both.
		if (counter == 0)
			leftTag.setBackgroundResource(R.drawable.left_arrow_bg_disabled);
		else
			leftTag.setBackgroundResource(R.drawable.left_arrow_bg);

		if (counter == routeDirectionsList.size() - 1)
			rightTag.setBackgroundResource(R.drawable.right_arrow_bg_disabled);
		else
			rightTag.setBackgroundResource(R.drawable.right_arrow_bg);

		slidingAboveText.setVisibility(View.GONE);

		if (isSliderOpen) {
			slidingDrawer.startAnimation(animSlideUp);
			isSliderOpen = !isSliderOpen;
		}

		// This guards a counter left out of range by a list click when the list has since become
		// shorter.
		if (routeDirectionsList.size() <= counter)
			return;

		// An empty symbol value falls back to the default icon; otherwise the value must parse as
		// an int resource id.
		if (routeDirectionsList.get(counter)
				.get("htmlInstructionSymbolsBlack").equals(""))
			directionIcon.setBackgroundResource(R.drawable.direction_icon);
		else
			directionIcon.setBackgroundResource(Integer
					.parseInt(routeDirectionsList.get(counter).get(
							"htmlInstructionSymbolsBlack")));

		currentActionIndex = counter;
		updateDistanceTime(currentActionIndex);
		
		try {
			// At the last step counter + 1 equals the size, so get throws and the catch leaves the
			// next-step image unchanged.
			if (counter + 1 <= routeDirectionsList.size()) {
				layout_next_img.setBackgroundResource(Integer
						.parseInt(routeDirectionsList.get(counter + 1).get(
								"html_instruction_next_symbol")));
			}
		} catch (Exception ex) {

		}

		// startLocation holds "lat,lng"; the camera moves to the start of the current step, for
		// example "12.5,77.6" gives lat 12.5 and lng 77.6.
		String end_location[] = routeDirectionsList.get(counter)
				.get("startLocation").split(",");
		double lat = Double.parseDouble(end_location[0]);
		double lng = Double.parseDouble(end_location[1]);

		if (mMap == null)
			return;

		Location curDestLoc = new Location("End point");
		curDestLoc.setLatitude(lat);
		curDestLoc.setLongitude(lng);

		// Without a current fix the bearing is 0, so the camera faces north.
		float bearingValue = 0;
		try {
			if(currentLocation!=null){
				bearingValue = currentLocation.getBearing();
			}
		} catch (Exception ex) {

		}
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lng)).zoom(18).bearing(bearingValue)
				.tilt(80).build();
		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		String playString = routeDirectionsList.get(counter).get(
				"htmlInstructions");
		txtRoute.setText(playString);
		txtDistance.setText(routeDirectionsList.get(counter).get("distance"));

		if(playAudio){
			try{
				playTTSSound(playString);					
			}catch(Exception ex){}
		}
		
		// Every row is reset to the normal colour before the current step is highlighted, so only
		// one row stands out in the list.
		for (int i = 0; i < routeDirectionsList.size(); i++) {
			routeDirectionsList.get(i).put("bg_color", "#2b2b2b");
		}
		
		routeDirectionsList.get(counter).put("bg_color", "#5e6026");
	}

	private Animation animSideDown, animSlideUp;
	
	
	
}
