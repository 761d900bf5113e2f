package com.fennenia.live;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.livedata.LiveDataColumns;
import com.fennenia.live.navigation.utils.DirectionsAsyncTaskListener;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;
import com.fennenia.live.navigation.utils.PolyDecodeBearingValues;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.staticdata.StaticDBAdapter;
import com.fennenia.live.staticdata.StaticDataColumns;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.MarkerDataObject;
import com.fennenia.live.utils.StaticDataHTTPAsync;
import com.fennenia.live.utils.StaticDataTypeCollection;
import com.fennenia.live.utils.TouchableWrapper;
import com.fennenia.live.utils.Utils;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapViewActivity extends ParentActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener, LiveDataAsyncTaskListener, AsyncTaskListener,
		TouchableWrapper.UpdateMapAfterUserInterection, TextToSpeech.OnInitListener,  
		Animation.AnimationListener, PlacesAsyncTaskListener,
		DirectionsAsyncTaskListener, TextToSpeech.OnUtteranceCompletedListener, DeviceScanInterfacer,ICallback {

	private GoogleMap mMap;
	
	private SharedPreferences preferences;
	
	private TextToSpeech tts;

	private boolean isUpdatedData = false;

	private ArrayList<MarkerDataObject> liveMarkerList = new ArrayList<MarkerDataObject>();

	private boolean radiusChanged = false;

	private boolean isPlayingAudio = false;
	private boolean isDebug = false;
	private double debug_latitiude = 40.6248115;
	private double debug_lontitude = -4.0321381;
	private AdView adView = null;
	private Handler customTimeHandler = new Handler();

	private Marker mPositionMarker = null;

	private Runnable updateTimerThread;
	
	private List<LatLng> decodePolyForMap(final String encoded) {
		final List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each pass decodes one latitude and one longitude delta in the encoded polyline format;
		// both are summed into running totals, so every point depends on all the points before it.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character carries 5 data bits offset by 63; a chunk of 0x20 or more means
				// another chunk follows. For example, 'A' gives 65 - 63 = 2, which ends the value
				// with result 2.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat;
			// Zigzag sign: an odd result is negative. A result of 2 gives +1, and 3 gives ~1 = -2.
			if ((result & 1) != 0) {
				dlat = ~(result >> 1);
			} else {
				dlat = (result >> 1);
			}
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng;
			if ((result & 1) != 0) {
				dlng = ~(result >> 1);
			} else {
				dlng = (result >> 1);
			}
			lng += dlng;

			// Coordinates are stored as integers scaled by 1e5, so a total of 1 means 0.00001
			// degrees.
			double latitude = (double) lat / 1E5;
			double longitude = (double) lng / 1E5;
			LatLng p = new LatLng(latitude, longitude);
			poly.add(p);
		}

		return poly;
	}

	/**
	 * Same decoding as decodePolyForMap. When bearing is true, each point also gets the bearing
	 * from the point before it, and long segments are filled in with extra points so that
	 * consecutive points are no more than about 100 units apart.
	 */
	private List<PolyDecodeBearingValues> decodePoly(final String encoded,
			boolean bearing) {
		final List<PolyDecodeBearingValues> poly = new ArrayList<PolyDecodeBearingValues>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat;
			if ((result & 1) != 0) {
				dlat = ~(result >> 1);
			} else {
				dlat = (result >> 1);
			}
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng;
			if ((result & 1) != 0) {
				dlng = ~(result >> 1);
			} else {
				dlng = (result >> 1);
			}
			lng += dlng;

			double latitude = (double) lat / 1E5;
			double longitude = (double) lng / 1E5;

			PolyDecodeBearingValues p = new PolyDecodeBearingValues();

			p.setLatitude(latitude);
			p.setLongitude(longitude);

			if (bearing) {
				// The first point has no predecessor and keeps its default bearing.
				if (poly.size() != 0) {

					double latitudeStart = poly.get(poly.size() - 1)
							.getLatitude();
					double longitudeStart = poly.get(poly.size() - 1)
							.getLongitude();

					double brng;

					Location point1 = new Location("Starting point");
					point1.setLatitude(latitudeStart);
					point1.setLongitude(longitudeStart);

					Location point2 = new Location("End point");
					point2.setLatitude(latitude);
					point2.setLongitude(longitude);

					brng = point1.bearingTo(point2);

					// Location.bearingTo returns -180..180. Adding 360 to negatives puts the value
					// in 0..360, so -90 becomes 270.
					if (brng < 0) {
						brng = 360 + brng;
					}

					p.setBearing(Double.valueOf(brng).intValue());

				}

				poly.add(p);

				// At this point the new point is the last entry, and prevIndex is the point just
				// before it in the original segment.
				if (poly.size() > 1) {

					// index of the segment's start point; extra points are inserted after it
					int prevIndex = poly.size() - 2;

					// check distance between points
					int dist = Double.valueOf(
							Utils.distFrom(
									poly.get(prevIndex).getLatitude(),
									poly.get(prevIndex).getLongitude(),
									poly.get((poly.size() - 1)).getLatitude(),
									poly.get((poly.size() - 1)).getLongitude()))
							.intValue();

					Location point1 = new Location("start point");
					point1.setLatitude(poly.get(prevIndex).getLatitude());
					point1.setLongitude(poly.get(prevIndex)
							.getLongitude());

					// Bearing to be added
					int bearToAdd = poly.get(prevIndex).getBearing();

					if (dist > 100) {
						// Integer division gives the number of extra points. A distance of 350
						// adds 3 points, and a distance of exactly 100 adds none.
						int numOfAdds = dist / 100;

						// add aditional points
						for (int i = 0; i < numOfAdds; i++) {

							LatLng nextPoint = Utils
									.findNextLatlong(point1.getLatitude(),
											point1.getLongitude(), bearToAdd);

							Location point2 = new Location("Next point");
							point2.setLatitude(nextPoint.latitude);
							point2.setLongitude(nextPoint.longitude);

							double nextBrng = point1.bearingTo(point2);

							if (nextBrng < 0) {
								nextBrng = 360 + nextBrng;
							}

							Double nextBearing = nextBrng;

							// A computed bearing of exactly 0 adds no point, and point1 does not
							// move forward, so fewer than numOfAdds points can be inserted.
							if (nextBrng != 0) {

								PolyDecodeBearingValues addingObject = new PolyDecodeBearingValues();

								addingObject.setLatitude(nextPoint.latitude);
								addingObject.setLongitude(nextPoint.longitude);

								addingObject.setBearing(nextBearing.intValue());

								// Points go in directly after the segment's start, in order. The
								// segment's end point is pushed later and stays last in the list.
								int indexAdd = i + 1 + prevIndex;

								poly.add(indexAdd, addingObject);

								// Each following step starts from the point just inserted and uses
								// its own measured bearing.
								point1 = point2;
								bearToAdd = nextBearing.intValue();

							}
						}
					}
				}

			} else {

				poly.add(p);

			}

		}

		return poly;
	}

	/**
	 * Shows the ad container only after the load request has been issued.
	 */
	private void loadAdds() {

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		RelativeLayout layoutAdds = (RelativeLayout) findViewById(R.id.addsLayout);

		layoutAdds.setVisibility(View.VISIBLE);

	}

	private void closeAdds() {

		if (adView != null) {
			adView.destroy();
		}

		RelativeLayout layoutAdds = (RelativeLayout) findViewById(R.id.addsLayout);

		layoutAdds.setVisibility(View.GONE);

	}

	/**
	 * Stops speech, audio routing, the timer callback and any alert before the activity is torn
	 * down. Each step is guarded so that a failure does not stop the ones after it.
	 */
	@Override
	protected void onDestroy() {
		isPlayingAudio = false;
		try {
			if (tts != null) {
				tts.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeBluetoothSCO();
		
		try {
			customTimeHandler.removeCallbacks(updateTimerThread);
		} catch (Exception e) {
		}
		stopSound();
		closeStaticAlert(-1);
		
		super.onDestroy();
		
	}

	/**
	 * Rebuilds the whole map from the static table. The map is cleared, so the position marker and
	 * polylines must be recreated afterwards.
	 */
	private void addStaticDataMarkers() {

		StaticDBAdapter adapter = null;
		Cursor mCursor = null;

		try {

			adapter = new StaticDBAdapter(this);

			adapter.open();

			mCursor = adapter.getRecords();

		} catch (Exception e) {

			adapter.close();

			mCursor = null;

		}

		// If the database could not be opened, the map is left as it was and is not cleared.
		if (null == mCursor) {
			return;
		}

		liveMarkerList.clear();

		try {

			if (mMap != null) {
				mMap.clear();
				
				// mMap.clear() has already removed the marker, so the stale reference is dropped
				// so that it is not reused.
				mPositionMarker = null;
				
				addPolylineOnMapClear();
			}

		} catch (Exception e) {
		}

		ArrayList<StaticDataTypeCollection> data = new ArrayList<StaticDataTypeCollection>();

		if (mCursor.moveToFirst()) {
			do {
				StaticDataTypeCollection item = new StaticDataTypeCollection();

				item.setRecord_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.RECORD_ID)));
				item.setDirection(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.DIRECTION)));
				item.setIsActive(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.IS_ACTIVE)));
				item.setLatitude(mCursor.getDouble(mCursor
						.getColumnIndex(StaticDataColumns.LATITUDE)));
				item.setLongitude(mCursor.getDouble(mCursor
						.getColumnIndex(StaticDataColumns.LONGITUDE)));
				item.setReport_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.REPORT_ID)));
				item.setSpeed(mCursor.getFloat(mCursor
						.getColumnIndex(StaticDataColumns.SPEED)));
				item.setType_id(mCursor.getInt(mCursor
						.getColumnIndex(StaticDataColumns.TYPE_ID)));
				item.setDescription(mCursor.getString(mCursor
						.getColumnIndex(StaticDataColumns.DESCRIPTION)));
				data.add(item);

			} while (mCursor.moveToNext());
		}

		mCursor.close();
		adapter.close();

		data.size();

		for (int i = 0; i < data.size(); i++) {
			// Loading is closed before the last item is processed, so this runs even if that item
			// is skipped below. With no rows at all, it never runs.
			if (i == data.size() - 1) {
				closeLoading();
			}
			
			// A radius of 0 for a camera type means that type is disabled, and none of its markers
			// are drawn.
			if (Utils.getRadiusBasedOnCamera(this, data.get(i).getType_id()) == 0) {
				continue;
			}

			JSONObject details = cameraTypeName(data.get(i).getType_id());

			int mapIcon = 0;
			String iconName = "";

			try {
				iconName = details.getString("title");
				details.getInt("icon");
				mapIcon = details.getInt("mapIcon");
			} catch (Exception e) {
			}
			
			try {
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						// Getting view from the layout file
						View v = null;
						try {
							 v = getLayoutInflater().inflate(R.layout.map_info_window, null);
								if (null != marker) {
						            TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
						            TextView tvSnippet = (TextView) v.findViewById(R.id.textViewSnippet);
						            TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
						            tvTitle.setText(marker.getTitle());
						            // The snippet is built as "speed::description", so splits[1]
						            // is the description. The catch keeps a missing part from
						            // breaking the info window.
						            String[] splits = marker.getSnippet().split("::");
						            tvSnippet.setText(splits[0]);
						            textViewAddress.setText(splits[1]);
								}
						} catch (Exception e) {

						}
		                return v;
					}
				});

				try {
					mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(data.get(i).getLatitude(), data
											.get(i).getLongitude()))
							.title(iconName)
							.snippet(" Speed: " + data.get(i).getSpeed() + " km/h::"+ data.get(i).getDescription())
							.icon(BitmapDescriptorFactory.fromResource(mapIcon)));
					
				} catch (Exception e) {
					// A failed marker is only logged. The remaining items are still drawn.
					Log.e("MapViewActivity", "LATLONGS::" + data.get(i).getReport_id());
					Log.e("MapViewActivity", "LATLONGS::" + data.get(i).getType_id());
				}
			} catch (Exception e1) {
			}

			// Live markers are redrawn after every static item because mMap.clear() removed them.
			addLiveDataMarkers("");
		}

	}

	/**
	 * Fetches static data once per activity instance, and only when the saved reference point is
	 * missing or far from the current location, or when the radius has changed.
	 */
	private void GetStaticData(Location location) {
		if (isUpdatedData) {
			return;
		}

		SharedPreferences sPref = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", MODE_PRIVATE);
		// The stored value "0" means no reference point has been saved yet. This forces a fetch
		// below.
		double sLatitude = Double.parseDouble(sPref.getString(
				"static_latitude", "0"));
		double sLongitude;
		sLongitude = Double.parseDouble(sPref
				.getString("static_longitude", "0"));

		// Get Settings radius
		SettingsDBAdapter sdb = new SettingsDBAdapter(this);
		String settingsRadius = sdb
				.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);

		// The setting may hold a unit after the number. For "20 km", only "20" is kept.
		String[] seperated = settingsRadius.split(" ");
		settingsRadius = seperated[0];
		if (settingsRadius == null || settingsRadius.isEmpty()) {
			settingsRadius = "20"; // Settings || default 20 km.
		}
		int radiusMeters = Integer.parseInt(settingsRadius) * 1000;
		// A refetch happens after moving half the search radius. A 20 km setting gives 20000 m, so
		// it triggers at 10000 m from the saved point.
		int radius = radiusMeters / 2;

		float[] results = new float[3];
		Location.distanceBetween(sLatitude, sLongitude,
				location.getLatitude(), location.getLongitude(), results);

		int distance = Math.round(results[0]);
		if (radiusChanged || distance >= radius || sLatitude == 0
				|| sLongitude == 0) {
			radiusChanged = false;
			// new lat and long
			SharedPreferences.Editor editor = sPref.edit();
			editor.putString("static_latitude", "" + location.getLatitude());
			editor.putString("static_longitude", "" + location.getLongitude());
			editor.commit();
			
			boolean isoffline = preferences.getBoolean("offline_mode", false);
			
			if (!isoffline) {
				JSONObject params = new JSONObject();
				try {
					// The server receives the radius in kilometres, while the local threshold uses
					// metres.
					params.put("radius", radiusMeters / 1000);
					if (isDebug) {
						params.put("latitude", debug_latitiude);
						params.put("longitude", debug_lontitude);
					} else {
						params.put("latitude", location.getLatitude());
						params.put("longitude", location.getLongitude());
					}

				} catch (Exception e) {

				}
				new StaticDataHTTPAsync(this, this, getString(R.string.base_url)
						.toString(), getString(R.string.static_data_url)
						.toString(), params.toString(), 6).execute();
			}
			
			// Places are searched using half the radius in metres, and still run in offline mode.
			addPlaces(location.getLatitude() + "," + location.getLongitude(),
					"" + radius, "");
			// Set last, so a skipped update leaves the next location free to try again.
			isUpdatedData = true;
		}

	}


	// Update Live Data
	private void addLiveDataMarkers(String params) {
		try {
			ArrayList<StaticDataTypeCollection> data = new ArrayList<StaticDataTypeCollection>();

			boolean isEmpty = false;
			// live data
			if (params.equalsIgnoreCase("")) {

				LiveDBAdapter adapter = null;
				Cursor mCursor;
			
				try {
					adapter = new LiveDBAdapter(this);
			
					adapter.open();
				
					mCursor = adapter.getRecords();
				
				} catch (Exception e) {
					// retry once with a fresh adapter
					try {
						// One retry with a new adapter before giving up. With a null cursor,
						// existing markers stay on the map.
						adapter = new LiveDBAdapter(this);
						adapter.open();
						mCursor = adapter.getRecords();
					} catch (Exception e1) {
						mCursor = null;
					}
				} finally {
					try {
						adapter.close();
					} catch (Exception e) {
					}
				}
				
				if (null == mCursor) {
					return;
				}

				if (mCursor.moveToFirst()) {
					do {

						int isTruth = mCursor.getInt(mCursor.getColumnIndex(LiveDataColumns.IS_TRUTH));
						
						// Only rows flagged IS_TRUTH = 1 are shown.
						if (isTruth == 1) {
							StaticDataTypeCollection item = new StaticDataTypeCollection();

							item.setRecord_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.RECORD_ID)));
							item.setDirection(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.DIRECTION)));
							item.setIsActive(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.IS_ACTIVE)));
							item.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LATITUDE)));
							item.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LONGITUDE)));
							item.setReport_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.REPORT_ID)));
							item.setSpeed(mCursor.getFloat(mCursor.getColumnIndex(StaticDataColumns.SPEED)));
							item.setType_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.TYPE_ID)));
							item.setDescription(mCursor.getString(mCursor.getColumnIndex(StaticDataColumns.DESCRIPTION)));
							data.add(item);
						}
					} while (mCursor.moveToNext());
				}

				mCursor.close();
				adapter.close();

			} else {
				try {
					JSONArray dynamicData = new JSONArray();
					try {
						dynamicData = new JSONObject(params)
								.getJSONArray("GetDynamicDataResult");
					} catch (Exception e) {
						// A response without GetDynamicDataResult is treated as empty. The old
						// markers are still removed below, leaving none.
						isEmpty = true;
					}

					if (dynamicData == null || dynamicData.length() == 0) {
						isEmpty = true;
					}
					if (!isEmpty) {
						for (int i = 0; i < dynamicData.length(); i++) {

							ContentValues cv = new ContentValues();
							cv.put(LiveDataColumns.DIRECTION, dynamicData
									.getJSONObject(i).getDouble("Direction"));
							cv.put(LiveDataColumns.IS_ACTIVE, dynamicData
									.getJSONObject(i).getInt("IsActive"));
							cv.put(LiveDataColumns.LATITUDE, dynamicData
									.getJSONObject(i).getDouble("Latitude"));
							cv.put(LiveDataColumns.LONGITUDE, dynamicData
									.getJSONObject(i).getDouble("Longitude"));
							cv.put(LiveDataColumns.REPORT_ID, dynamicData
									.getJSONObject(i).getInt("Report_Id"));
							cv.put(LiveDataColumns.SPEED, dynamicData
									.getJSONObject(i).getDouble("Speed"));
							cv.put(LiveDataColumns.TYPE_ID, dynamicData
									.getJSONObject(i).getInt("TypeId"));
							cv.put(LiveDataColumns.IS_TRUTH, 1);
							cv.put(LiveDataColumns.DESCRIPTION, dynamicData
									.getJSONObject(i).getString("Description"));
							cv.put(LiveDataColumns.DATE_TIME, dynamicData
									.getJSONObject(i).getString("Created_Date"));

							StaticDataTypeCollection item = new StaticDataTypeCollection();

							// Server items have no local record id, so the array position is used
							// instead.
							item.setRecord_id(i);
							item.setDirection((int) Math.round(dynamicData
									.getJSONObject(i).getDouble("Direction")));
							item.setIsActive(1);
							item.setLatitude(dynamicData.getJSONObject(i)
									.getDouble("Latitude"));
							item.setLongitude(dynamicData.getJSONObject(i).getDouble("Longitude"));
							item.setReport_id(dynamicData.getJSONObject(i).getInt("Report_Id"));
							item.setSpeed((int) Math.round(dynamicData.getJSONObject(i).getDouble("Speed")));
							item.setType_id(dynamicData.getJSONObject(i).getInt("TypeId"));
							item.setDescription(dynamicData.getJSONObject(i).getString("Description"));
							data.add(item);

						}
					}

				} catch (Exception e) {
				}
			}
			// The previous live markers are removed before new ones are drawn, so repeated calls
			// do not stack duplicates.
			if (liveMarkerList != null) {
				
				for (int i = 0; i < liveMarkerList.size(); i++) {
					try {
						liveMarkerList.get(i).getMarker().remove();
					} catch (Exception e) {
					}
										
				}
				liveMarkerList.clear();
			}

			for (int i = 0; i < data.size(); i++) {

				JSONObject details = cameraTypeName(data.get(i).getType_id());

				int mapIcon = 0;
				String iconName = "";

				try {
					iconName = details.getString("title");
					details.getInt("icon");
					mapIcon = details.getInt("mapIcon");
				} catch (Exception e) {
				}
				
				try {
					mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

						@Override
						public View getInfoWindow(Marker marker) {
							return null;
						}

						@Override
						public View getInfoContents(Marker marker) {
							// Getting view from the layout file
				            View v = getLayoutInflater().inflate(R.layout.map_info_window, null);
							try {
								if (null != marker) {
						            TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
						            TextView tvSnippet = (TextView) v.findViewById(R.id.textViewSnippet);
						            TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
						            tvTitle.setText(marker.getTitle());
						            String[] splits = marker.getSnippet().split("::");
						            tvSnippet.setText(splits[0]);
						            textViewAddress.setText(splits[1]);
								}
							} catch (Exception e) {
							}
							
			                return v;
						}
					});
				} catch (Exception e1) {
				}
				
				Marker mMarker = null;

				try {
					mMarker = mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(data.get(i).getLatitude(), data
											.get(i).getLongitude()))
							.title(iconName)
							.snippet(" Speed: " + data.get(i).getSpeed() + " km/h::"+ data.get(i).getDescription())
							.icon(BitmapDescriptorFactory.fromResource(mapIcon)));
				} catch (Exception e) {

				}

				// An entry is added even when addMarker failed, with a null marker. The removal
				// loop above tolerates this through its catch.
				MarkerDataObject mdo = new MarkerDataObject();
				mdo.setMarker(mMarker);
				mdo.setReportId(data.get(i).getReport_id());

				liveMarkerList.add(mdo);

			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

}
