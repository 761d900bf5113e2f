package com.fennenia.live;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.navigation.db.PolyLinePointsDBAdapter;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.navigation.utils.PolyDecodeBearingValues;
import com.fennenia.live.utils.ActionPointBean;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.info.CustomTestStatusInfo;
import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends ParentActivity  implements OnMapReadyCallback,
													GoogleApiClient.ConnectionCallbacks,
													GoogleApiClient.OnConnectionFailedListener,
													LocationListener,GoogleMap.OnCameraChangeListener, 
													LiveDataAsyncTaskListener,AsyncTaskListener, TouchableWrapper.UpdateMapAfterUserInterection,TextToSpeech.OnInitListener,
													Animation.AnimationListener,PlacesAsyncTaskListener,DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener,
													DeviceScanInterfacer,ICallback {
		
	/*
	 * SCount Display
	 */
	private TextView              map_scount_count = null;
	
	private String                address = null;
	private int                   speed  = 0;
	
	private boolean isPlayingAudio = false;
	private boolean isLiveUpdated  = false;
	private int  helicopterReportCount = 0;
	
	/*
	 * Navigation variables
	 */
	private ArrayList<HashMap<String, String>> routeDirectionsList  = null;
	private TextView                             txtRoute           = null;
    private TextView                             txtDistance        = null;
    private ImageView                            directionIcon      = null;
	private boolean                              isInWrongDirection = false;
	private int                                  currentActionIndex = -1;
	private ImageView                            layout_next_img    = null;
	
	private ArrayList<ActionPointBean>           actionPointArrayList = null;
	private boolean                              isCalculatingDirections = false;
	private long                                 lastExecutedTime        = 0;
	/*
	 * Audio 
	 */
	private android.media.AudioManager audioManager;
    private boolean isAudioPlaying = false;

    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean isFirstTime;
	/*-----------------------------------------------------------------*/
	/*
	 * Show the current route step in the panel and optionally speak it
	 */
	private void updateFirstPoint(boolean isPlayTTS) {
		
		// The first call starts at step 0. Later calls keep the index already chosen by the action
		// point search.
		if(currentActionIndex == -1) {
			currentActionIndex=0;
		} else {
			isCalculatingDirections = false;
		}
		if(routeDirectionsList == null) {
			isCalculatingDirections = false;
			return;
		}
		
		// Each step map must hold htmlInstructions, distance and htmlInstructionSymbolsBlack. A
		// null symbol value throws here, because only the next-symbol lookup is wrapped in the
		// try.
		HashMap<String, String> map = routeDirectionsList.get(currentActionIndex);
		String value = map.get("htmlInstructions");
		txtRoute.setText(value);
		txtDistance.setText(map.get("distance"));
		
		if(map.get("htmlInstructionSymbolsBlack").equals("")) {
			directionIcon.setBackgroundResource(R.drawable.direction_icon);
		} else {
		    directionIcon.setBackgroundResource(Integer.parseInt(map.get("htmlInstructionSymbolsBlack")));
		}
		
		try {
			// Shows the next step's icon; on the last step its own next symbol is reused. Missing
			// or non-numeric values are ignored.
			if(currentActionIndex < routeDirectionsList.size() - 1) {
				layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(currentActionIndex+1).get("html_instruction_next_symbol")));
			} else if(currentActionIndex == routeDirectionsList.size() - 1){	
				layout_next_img.setBackgroundResource(Integer.parseInt(routeDirectionsList.get(currentActionIndex).get("html_instruction_next_symbol")));
			} 
		} catch(Exception e) {
			
		}
		
		if(isPlayTTS) {
			try {
				playTTSSound(value);
			} catch(Exception e) {
		   }
		}
		
		// Marks the step as reached so lists drawn from routeDirectionsList can colour it.
		map.put("bg_color", "#5e6026");
		map.put("is_passed_point", "true");
		
		updateDistanceTime(currentActionIndex);
		isCalculatingDirections = false;
	}
	/*
	 * Play the tts sound
	 */
	private void playTTSSound(String directionText) {
		selectTypeAndPlay(false,  directionText);
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.e("MapViewActivity","TTS PLAYING COMPLETED");
		resumeDeviceSounds();
    }
	
	/*
	 * Select the audio type 1-normal,2-Bluetooth
	 */

	private void selectTypeAndPlay(boolean isDestination,String message) {
		
		String msg   = "";
		// The prefix tells postData the message type: "1==" for a destination announcement, "2=="
		// for a route instruction.
		if(isDestination) {
			msg = "1==" + message;
		} else {
			msg = "2==" + message;
		}
		
		SharedPreferences pref = getSharedPreferences("PREF_REGISTRATION", 0);
		int checkedRadioId     = pref.getInt("audio_mode", 1);
		
		// Any audio mode other than 1 pauses music through the music service broadcast, but only
		// if music was active when the window last gained focus.
		if(checkedRadioId != 1) {
			if(isAudioPlaying) {
				Intent i = new Intent("com.android.music.musicservicecommand");
					i.putExtra("command", "pause");
					MapViewActivity.this.sendBroadcast(i);
			}
		}
	
		
		Log.e("MapViewActivity","SCO =="+audioManager.isBluetoothScoOn());
		
		// getDefaultAdapter returns null on devices without Bluetooth, which would make the
		// isEnabled call below throw.
		if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
		boolean isEnabled      = pref.getBoolean("is_bluetooth_connected",false);
        
        if(mBluetoothAdapter.isEnabled()) {
        	Log.e("MapViewActivity","bluetooth is enabled");
        	Log.e("MapViewActivity","bluetooth a2dp state .. "+audioManager.isBluetoothA2dpOn());
	        // SCO is started only when A2DP is not already routing audio, the user chose mode 2
	        // and the preference says a headset is connected. The mode is switched to
	        // MODE_IN_COMMUNICATION after startBluetoothSco so the speech goes over the call
	        // channel.
	        if(!audioManager.isBluetoothA2dpOn()) {
	        	if(checkedRadioId == 2 && isEnabled) {
	        		
	        		Log.e("MapViewActivity","user settings phone channel");
	        		
	        		if(!audioManager.isBluetoothScoOn()) {
	        			Log.e("MapViewActivity","audio sco is in off state");
	        			audioManager.setMode(AudioManager.MODE_NORMAL);
	        			audioManager.setBluetoothScoOn(true);
						audioManager.startBluetoothSco();
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	        		 } 
	        	}
	        }
		} 
		postData(msg);
	}
	
	/**
	 * Remember whether music was playing when the window gains focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	     
		super.onWindowFocusChanged(hasFocus);
	     // audioManager is first assigned here, so selectTypeAndPlay must not run before the
	     // window has gained focus once.
	     audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	     
	    Log.e("MapViewActivity","audioManager.isMusicActive()::"+audioManager.isMusicActive());
	 
	    if (hasFocus) {
	    	 try {
		    	 // Records whether music was playing so that selectTypeAndPlay knows whether to
		    	 // pause it.
		    	 if(!isPlayingAudio) {
		    		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    		isAudioPlaying = audioManager.isMusicActive();
		    	
		    	 }
	    	 } catch(Exception e) {
	    		 
	    	 }
	     }
	}
	
	/*
	 * Request the location permissions if they are not granted
	 */
    public static void devicePermissions(Activity args) {		
		// Requests both permissions together if either is missing; the request code 0 is what
		// onRequestPermissionsResult receives.
		if (ActivityCompat.checkSelfPermission(args, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
			|| ActivityCompat.checkSelfPermission(args, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(args,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					0);
		}	    
    }
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	
	@Override
	public void onConnectionSuspended(int arg0) {
		
	}
	
	public void handleTapHere(View v) {
		
	}

	public void displayDirection(View v) {
	   
	}

	public void clearNavitaion(View v) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void OnDataResult(boolean status, int type, byte[] value) {

	}

	/**
	 * Called upon finding a LE device while scanning
	 */
	@Override
	public void LeScanCallback(BluetoothDevice device, int rssi,
			byte[] scanRecord) {

	}

	@Override
	public void OnResultSportsModes(boolean status, int mode, int data,
			int data_,SportsModesInfo info) {
	
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		
	}
	
	/**
	 * Compare based on the distance, farthest first
	 *
	 */
	public static class DistanceComparator implements Comparator<ActionPointBean> {
	    @Override
	    public int compare(ActionPointBean left, ActionPointBean right) {
	        // Sorts in descending order of distance: -1 when left is farther, so it comes first.
	        return left.getDistance() > right.getDistance() ? -1 : (left.getDistance() < right.getDistance() ) ? 1 : 0;
	    }
	}
	/*
	 * Handles the route directions for a location off the main thread
	 */
	class Task implements Runnable {
		private Location location;
		public Task(Location l) {
			location = l;
		}
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			handleRouteDirections(location, speed);		
		}
	}
	
	/*
	 * get the address based on the lati/longi
	 */
	protected class GetAddressTask extends AsyncTask<Location, Void, String> {
		Context localContext;

		public GetAddressTask(Context context) {
			   
			localContext = context;
		}

		@Override
		protected String doInBackground(Location... params) {
			
			Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

			Location location = params[0];
			List<Address> addresses = null;
			String addressText = "";

			try {
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			} catch (IOException ioException) {
				
				ioException.printStackTrace();
				return "";
			} catch (IllegalArgumentException illegalArgumentException) {
				String errorString = getString(R.string.illegal_argument_exception, location.getLatitude(),
								location.getLongitude());
				illegalArgumentException.printStackTrace();
				return "";
			}

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				int count = address.getMaxAddressLineIndex();
				
				// The loop never runs past i == 1, so the text is address line 0 plus line 1. When
				// the highest index is 0, addressText stays empty.
				for (int i = 0; i <= count; i++) {
					if (i > 0) {
						
						addressText = address.getAddressLine(i - 1)
								+ " " + address.getAddressLine(i);
						break;
					}
				}
				return getString(R.string.address_output_string, addressText);
			} else {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String str) {
			// An empty result keeps the previous address rather than clearing it.
			if(!str.equalsIgnoreCase("")) {
				address      = str;
			}
		}
	}
	
	
    public class UpdateActionPointAsyncTask extends AsyncTask<Void, Void, String> {
		
		private ArrayList<PolyDecodeBearingValues> zoomDirectionsList =null;
		private boolean                            isFirstTime        = false;
		
		public UpdateActionPointAsyncTask(ArrayList<PolyDecodeBearingValues> zoomDirectionsList,boolean isFirstTime) {
			this.zoomDirectionsList = zoomDirectionsList;
			this.isFirstTime        = isFirstTime;
		}

		@Override
		protected String doInBackground(Void... voids) {
			
			if(routeDirectionsList == null) {
				return null;
			}
			
			try {
			    for(int i=0;i<routeDirectionsList.size();i++) {
			    	String startLocation = routeDirectionsList.get(i).get("startLocation");
			    	String maneuver      = routeDirectionsList.get(i).get("maneuver");
			    	
					// startLocation is expected as "lat,lon"; a missing key or a malformed value
					// throws and is swallowed by the catch, which stops every later step as well.
					String[] locations  = startLocation.split(",");
					double lat          = Double.parseDouble(locations[0]);
					double lon          = Double.parseDouble(locations[1]);
						
					ActionPointBean bean = new ActionPointBean();
					if(maneuver.equalsIgnoreCase("roundabout-left") || maneuver.equalsIgnoreCase("roundabout-right")) {
				    	bean.setRoundPoint(true);
					} else {
						bean.setRoundPoint(false);
					}
					
					// For each route step, finds the decoded polyline point nearest to the step's
					// start and takes that point's bearing as the expected heading for the step.
					int[] distanceList = new int[zoomDirectionsList.size()];
					for(int j=0;j<zoomDirectionsList.size();j++) {	
						double distance = Utils.distFrom(lat,lon, zoomDirectionsList.get(j).getLatitude(), zoomDirectionsList.get(j).getLongitude());
						int distance_   = (int) Math.round(distance);
						distanceList[j] = distance_;
					}
					
					// The first index holding the minimum wins on ties. If zoomDirectionsList is
					// empty, the index stays -1, the get below throws and the catch ends the whole
					// loop, leaving the list holding only the steps already added.
					int minDistanceIndex = -1;
					int minValue         = Utils.getMinValue(distanceList);
					for(int j=0;j<distanceList.length;j++) {
						if(minValue == distanceList[j]) {
							minDistanceIndex = j;
							break;
						}
					}
					bean.setId(i);
					bean.setLatitude(lat);
					bean.setLongitude(lon);
					bean.setAlreadyTrigger(false);
					bean.setBearing(zoomDirectionsList.get(minDistanceIndex).getBearing());
					actionPointArrayList.add(bean);
			  }
			 
		    } catch(Exception e) {
		    	
		    }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(isFirstTime) {
				updateFirstPoint(true);
			}
			
		   super.onPostExecute(result);
		}
	}
    /*
     * Checks whether the user left the route and picks the next action point
     */
	public class GetPolyLinePointsTask extends AsyncTask<Void, Void, String> {
	    
		private Location location               = null;
		private boolean isDestination           = false;
		private int     calculatedActionIndex   = -1;
		
		public GetPolyLinePointsTask(Location location) {
			this.location = location;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Priority 9 is a background level on the Linux nice scale, so route checks yield to
			// the UI thread.
			android.os.Process.setThreadPriority(9);
			Calendar c = Calendar.getInstance();
	        // Throttles the off-route database check to at most once every 5000 ms;
	        // lastExecutedTime is shared by all instances of this task. The action point search
	        // below still runs on every call.
	        long elapsedTime = c.getTimeInMillis() - lastExecutedTime;
			if(elapsedTime >= 5000) {
				lastExecutedTime = c.getTimeInMillis();
				
				Log.e("MapViewActivity", "speed ::" + speed);
				// maxRadius is in kilometres. The factors turn it into a degree box around the
				// position: 0.008889 degrees of latitude is about 1 km (1/112.5), and 0.012778
				// degrees of longitude is about 1 km at mid latitudes. With maxRadius = 0.5 the
				// box spans ±0.0044 degrees of latitude and ±0.0064 degrees of longitude.
				double maxRadius = Utils.calculateDistanceForWrongDirection(speed) / 1000.0;
				Log.e("MapViewActivity", "maxRadius ::" + maxRadius);

				double upperLat   = (location.getLatitude() + 0.008889 * maxRadius);
				double lowerLat   = (location.getLatitude() - 0.008889 * maxRadius);
				double upperLong  = (location.getLongitude() + 0.012778 * maxRadius);
				double lowerlong  = (location.getLongitude() - 0.012778 * maxRadius);
				
				// min/max keeps the bounds ordered even if maxRadius were negative.
				double minLat  = Math.min(upperLat, lowerLat);
				double maxLat  = Math.max(upperLat, lowerLat);
				double minLong = Math.min(upperLong, lowerlong);
				double maxLong = Math.max(upperLong, lowerlong);
				
				boolean isRecords = false;
				
				try {
					PolyLinePointsDBAdapter dbAdapter = new PolyLinePointsDBAdapter(MapViewActivity.this);
					isRecords = dbAdapter.fetchRows(minLat, maxLat, minLong, maxLong);
				} catch(Exception e) {
					
				}
				Log.e("MapViewActivity","isRecords::"+isRecords);
				// No stored polyline point inside the box means the user is off the route. The
				// destination case only applies once currentActionIndex has been moved one past
				// the last step.
				if(!isRecords) {
					isInWrongDirection = true;
					if(currentActionIndex == routeDirectionsList.size()) {
						isDestination   = true;
						return "";
					}
				}
			}
			
			
			ArrayList<ActionPointBean>   beans   = new ArrayList<ActionPointBean>();
			try {
				
				int maxDistance = Utils.calculateDistanceBasedOnSpeed(speed);
				// Collects action points that have not yet fired and lie within the
				// speed-dependent radius. Roundabouts must also be within 100 m, so one is not
				// picked early at high speed.
				for(int i=0;i<actionPointArrayList.size();i++) {
					if(!actionPointArrayList.get(i).isAlreadyTrigger()) {
						double distance = Utils.distFrom(location.getLatitude(), location.getLongitude(), actionPointArrayList.get(i).getLatitude(), actionPointArrayList.get(i).getLongitude());
						Double distance_       =(double) (Math.round(distance));
						if(distance_.intValue() <= maxDistance) {
							if(actionPointArrayList.get(i).isRoundPoint()) {
								if(distance_.intValue() <= 100) {
									actionPointArrayList.get(i).setDistance(distance_.intValue());
								} else {
									continue;
								}
							} else {
								actionPointArrayList.get(i).setDistance(distance_.intValue());
							}
							beans.add(actionPointArrayList.get(i));
						}
					}
				}
			     
				// Farthest first, so the loop ends with the nearest matching point's id in
				// calculatedActionIndex; a later match overwrites an earlier one.
				Collections.sort(beans,  new DistanceComparator());
                for(int j=0;j<beans.size();j++) {
                	
                	Location end_location = new Location("end point");
        		    end_location.setLatitude(beans.get(j).getLatitude());
        		    end_location.setLongitude(beans.get(j).getLongitude());
        		    int   bearing            = Math.round(location.bearingTo(end_location));
					int   bearingFromServer  = beans.get(j).getBearing() ;
					
					
					// A bearing of 0 or a roundabout skips the heading test and accepts the point
					// by distance alone.
					if(bearingFromServer == 0 || beans.get(j).isRoundPoint()) {
						if(currentActionIndex != beans.get(j).getId()) {
							calculatedActionIndex = beans.get(j).getId();
						}
						continue;
					}
					
					// Location.bearingTo returns -180..180; this maps it into 0..360 to compare
					// with the stored bearing, e.g. -90 becomes 270.
					if(bearing < 0) {
						bearing = 360+bearing;
					}
					
					// Accepts a ±45 degree window around the expected bearing. The window is not
					// wrapped at 0/360, so an expected 10 gives -35..55 and a heading of 350
					// fails. Both the direction to the point and the device's own heading must
					// fall inside it.
					int minBearingValue = bearingFromServer - 45;
		    		int maxBearingValue = bearingFromServer + 45;
		    	    
		    		if(minBearingValue <= bearing && maxBearingValue >=bearing) {
		    			if(minBearingValue <= location.getBearing() && maxBearingValue >= location.getBearing()) {
		    				if(currentActionIndex != beans.get(j).getId()) {
		    					calculatedActionIndex = beans.get(j).getId();
		    				}
				 		}
                    }
				}
			} catch(Exception e) {
				
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
			// Runs on the UI thread; calculatedActionIndex stays -1 when no point matched.
			updateActionPanel(isDestination, location, calculatedActionIndex);
		}
	}
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			 case 1:{
				if(map_scount_count!=null) {
					map_scount_count.setText(msg.arg1+"");
				} else {
					// The count view is looked up lazily on the first message and cached
					// afterwards.
					map_scount_count = (TextView)findViewById(R.id.scountCount);
					map_scount_count.setText(msg.arg1+"");
				}
			 }
			 break;
			 case 2:{
				 // The live-updated flag is cleared once exactly three helicopter reports have
				 // been counted.
				 if(helicopterReportCount == 3) {
					 isLiveUpdated = false;
				 } else {
					 isLiveUpdated = true;
				 }
				 addLiveDataMarkers(msg.obj.toString());
			 }
			 break;
			 default: {
				 super.handleMessage(msg);
			 }
			 break;
			} 
		}
	}

	@Override
	public void onCharacteristicWriteCallback(int value) {

	}

	@Override
	public void onControlDialCallback(boolean b, int value, int value1) {

	}

	@Override
	public void onQueryDialModeCallback(boolean b, int type, int value, int value1) {

	}

	@Override
	public void OnResultHeartRateHeadset(boolean b, int value, int value1, int value2, HeartRateHeadsetSportModeInfo heartRateHeadsetSportModeInfo) {

	}

	@Override
	public void OnResultCustomTestStatus(boolean b, int value, CustomTestStatusInfo customTestStatusInfo) {

	}

	@Override
	public void onIbeaconWriteCallback(boolean b, int value, int value1, String s) {

	}

	@Override
	public void onSportsTimeCallback(boolean b, String s, int value, int value1) {

	}

	@Override
	public void onTaskCancelled(String s) {

	}
}
