/*
 * Finds, on a background thread, the one alert point to report for the device's current location.
 * Points inside a bounding box sized from the largest static and live alert radius settings are
 * read from the static and live databases, merged into one list with rounded distances, and
 * sorted. Stored directions of points now outside their radius are deleted. Each point is then
 * checked against its own radius, its direction window and the priority of the previously reported
 * point. onPostExecute attaches the chosen point's priority tier and hands it to the listener, or
 * reports cancellation when no point was chosen.
 */
package com.fennenia.live.staticdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.R;
import com.fennenia.live.livedata.LiveDBAdapter;
import com.fennenia.live.livedata.LiveDataAlertControls;
import com.fennenia.live.livedata.LiveDataAsyncTaskListener;
import com.fennenia.live.livedata.LiveDataColumns;
import com.fennenia.live.settings.DirectionDataBase;
import com.fennenia.live.settings.DirectionsAdapterColumns;
import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.StaticDataTypeCollection;
import com.fennenia.live.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Created with the previous alert's report id and camera type, where -1 in either means there was
 * no earlier alert; the car speed must be set before execution for speed adaptation to use it.
 */
public class StaticDataAsync extends AsyncTask<Void, Void, LiveDataAlertControls> {

	public static final String TAG = "StaticDataAsync";
	private LiveDataAsyncTaskListener mCallback = null;
	private Context context;
	private Location location;
	private int previousCameraType;
	/**
	 * Updated inside doInBackground whenever a point is picked, so later points in the same pass
	 * are compared against the newest pick rather than the constructor value.
	 */
	private int previousReportId;
	private int directionAngle;
	/**
	 * When false, live points without a fixed direction are skipped entirely.
	 */
	private boolean isLiveUpdated = false;
	/**
	 * Read only when the adapt-speed preference is on, where Utils.calculateAdaptToSpeed uses it
	 * to scale each camera's radius.
	 */
	private int carSpeed;

	public int getCarSpeed() {
		return carSpeed;
	}

	public void setCarSpeed(int carSpeed) {
		this.carSpeed = carSpeed;
	}

	public StaticDataAsync(Context context, LiveDataAsyncTaskListener mCallback, Location location, int previousCameraType, int previousReportId, int directionAngle, boolean isLiveUpdated) {
		this.mCallback = mCallback;
		this.location = location;
		this.context = context;
		this.previousCameraType = previousCameraType;
		this.previousReportId = previousReportId;
		this.directionAngle = directionAngle;
		this.isLiveUpdated = isLiveUpdated;
	}

	@Override
	protected LiveDataAlertControls doInBackground(Void... args) {
		Log.e(TAG,"============ LOCATION UPDATE =========================");
		int STATIC_FIXED_RADAR = 0;
		int STATIC_TUNNEL_RADAR = 0;
		int STATIC_TRACK_CONTROL = 0;
		int STATIC_RED_LIGHT = 0;
		int STATIC_AUTOVELOX = 0;
		int STATIC_MOBILE_RADAR = 0;
		int STATIC_DANGEROUS_POINT = 0;
		int STATIC_DANGEROUS_CURVE = 0;
		int STATIC_POLICE_CONTROL = 0;
		int STATIC_HELICOPTER_CONTROL = 0;
		int STATIC_SEAT_BELT = 0;

		// Reused below to hold the maximum of the live radii.
		double maxOfST = 0;
		Double distIntermediata = 0.0;
		double distMinima = 0;

		double minsLat = 0;
		double maxLat = 0;
		double maxLon = 0;
		double minLon = 0;

		LiveDataAlertControls liveDataAlertControl = null;
		Cursor mCursor = null;
		Cursor mCursorLive = null;
		ArrayList<StaticDataTypeCollection> staticDataTypeCollections = new ArrayList<StaticDataTypeCollection>();
		SettingsDBAdapter settingsDBAdapter = new SettingsDBAdapter(context);
		// Each static radius setting is converted to metres, and only their maximum sizes the
		// static bounding box.
		STATIC_FIXED_RADAR = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_FIXED_RADAR));
		STATIC_TUNNEL_RADAR = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_TUNNEL_RADAR));
		STATIC_TRACK_CONTROL = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_TRACK_CONTROL));
		STATIC_RED_LIGHT = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_RED_LIGHT));
		STATIC_AUTOVELOX = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_AUTOVELOX));
		STATIC_MOBILE_RADAR = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_MOBILE_RADAR));
		STATIC_DANGEROUS_POINT = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DANGEROUS_POINT));
		STATIC_DANGEROUS_CURVE = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE));
		STATIC_POLICE_CONTROL = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_POLICE_CONTROL));
		STATIC_HELICOPTER_CONTROL = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_HELICOPTER_CONTROL));
		STATIC_SEAT_BELT = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.STATIC_SEAT_BELT));
		// set the max value from all static parameters

		maxOfST = Math.max(STATIC_SEAT_BELT, Math.max(STATIC_FIXED_RADAR, Math.max(STATIC_TUNNEL_RADAR, Math.max(STATIC_TRACK_CONTROL, Math.max(STATIC_RED_LIGHT, Math.max(STATIC_AUTOVELOX, Math.max(
				STATIC_MOBILE_RADAR, Math.max(STATIC_DANGEROUS_POINT, Math.max(STATIC_DANGEROUS_CURVE, Math.max(STATIC_POLICE_CONTROL, STATIC_HELICOPTER_CONTROL))))))))));

		// The largest radius is rounded up to whole kilometres with a floor of 1 km; 2500 m gives
		// ceil(2.5) = 3, and all radii at 0 give 1.
		double maxRadiusKM = (int)Math.ceil((double) maxOfST / 1000);
		if (maxRadiusKM == 0)
			maxRadiusKM = 1;

		// Degrees per kilometre are 0.008889 of latitude and 0.012778 of longitude, so 3 km widens
		// the box by 0.026667 degrees north and south and 0.038334 degrees east and west.
		double northLatitude = this.location.getLatitude() + 0.008889 * maxRadiusKM;
		double southLatitude = this.location.getLatitude() - 0.008889 * maxRadiusKM;

		double eastLongitude = this.location.getLongitude() + 0.012778 * maxRadiusKM;
		double westLongitude = this.location.getLongitude() - 0.012778 * maxRadiusKM;

		minsLat = Math.min(northLatitude, southLatitude); // min
		maxLat = Math.max(northLatitude, southLatitude); // max
		minLon = Math.min(eastLongitude, westLongitude); // min
		maxLon = Math.max(eastLongitude, westLongitude); // max
		StaticDBAdapter staticDbAdapter = null;
		try {
			staticDbAdapter = new StaticDBAdapter(context);
			staticDbAdapter.open();
			mCursor = staticDbAdapter.fetchRows(minsLat, maxLat, minLon, maxLon);
			Log.e(TAG, "STATIC - CURSOR LENGTH::" + mCursor.getCount());
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while opening database");
		}
		// With no cursor, the close call throws and the catch returns null, so the task ends
		// before the live lookup. An empty cursor is closed here, and the loop below then finds no
		// rows.
		if (mCursor == null || mCursor.getCount() == 0) {
			try {
				mCursor.close();
				staticDbAdapter.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception occured.." + e.getMessage());
				return null;
			}
		}

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					StaticDataTypeCollection staticDataCollection = new StaticDataTypeCollection();
					staticDataCollection.setRecord_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.RECORD_ID)));
					staticDataCollection.setDirection(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.DIRECTION)));
					staticDataCollection.setIsActive(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.IS_ACTIVE)));
					staticDataCollection.setLatitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LATITUDE)));
					staticDataCollection.setLongitude(mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LONGITUDE)));
					staticDataCollection.setReport_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.REPORT_ID)));
					staticDataCollection.setSpeed(mCursor.getFloat(mCursor.getColumnIndex(StaticDataColumns.SPEED)));
					staticDataCollection.setType_id(mCursor.getInt(mCursor.getColumnIndex(StaticDataColumns.TYPE_ID)));
					staticDataCollection.setDescription(mCursor.getString(mCursor.getColumnIndex(StaticDataColumns.DESCRIPTION)));
					staticDataCollection.setLive(false);
					// The distance from the device is rounded to a whole number before it is
					// stored, so 149.6 becomes 150; this rounded value is what is later compared
					// with the camera radius.
					distIntermediata = Utils.distFrom(this.location.getLatitude(), this.location.getLongitude(), mCursor.getDouble(mCursor.getColumnIndex(StaticDataColumns.LATITUDE)), mCursor.getDouble(mCursor
							.getColumnIndex(StaticDataColumns.LONGITUDE)));
					Double dou = Double.valueOf(Math.round(distIntermediata));
					int roundInt = dou.intValue();
					staticDataCollection.setDistance(roundInt);
					staticDataTypeCollections.add(staticDataCollection);
				} while (mCursor.moveToNext());

			}
			mCursor.close();
			staticDbAdapter.close();
		}

		// Retrieve points from the live DB using the live alert radius settings
		int LIVE_ACCIDENT = 0;
		int LIVE_HELICOPTER_CONTROL = 0;
		int LIVE_MOBILE_SPEEDCAM = 0;
		int LIVE_OTHERS = 0;
		int LIVE_POLICE_CONTROL = 0;
		int LIVE_TRAFFIC_INCIDENT = 0;

		// The live radii size a separate box, so live points may come from a wider or narrower
		// area than static ones.
		LIVE_ACCIDENT = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_ACCIDENT));
		LIVE_HELICOPTER_CONTROL = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL));
		LIVE_MOBILE_SPEEDCAM = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_MOBILE_SPEEDCAM));
		LIVE_OTHERS = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_OTHERS));
		LIVE_POLICE_CONTROL = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_POLICE_CONTROL));
		LIVE_TRAFFIC_INCIDENT = Utils.converToMeters(settingsDBAdapter.getRecordByType(SettingsAdapterColumns.LIVE_TRAFFIC_INCIDENT));

		// set the max value from all live parameters
		maxOfST = Math.max(LIVE_ACCIDENT, Math.max(LIVE_HELICOPTER_CONTROL, Math.max(LIVE_MOBILE_SPEEDCAM, Math.max(LIVE_OTHERS, Math.max(LIVE_POLICE_CONTROL, LIVE_TRAFFIC_INCIDENT)))));

		maxRadiusKM = (int)Math.ceil((double) maxOfST / 1000);
		if (maxRadiusKM == 0)
			maxRadiusKM = 1;

		northLatitude = this.location.getLatitude() + 0.008889 * maxRadiusKM;
		southLatitude = this.location.getLatitude() - 0.008889 * maxRadiusKM;

		eastLongitude = this.location.getLongitude() + 0.012778 * maxRadiusKM;
		westLongitude = this.location.getLongitude() - 0.012778 * maxRadiusKM;

		minsLat = Math.min(northLatitude, southLatitude); // min
		maxLat = Math.max(northLatitude, southLatitude); // max
		minLon = Math.min(eastLongitude, westLongitude); // min
		maxLon = Math.max(eastLongitude, westLongitude); // max
		LiveDBAdapter liveDbAdapter = null;
		try {
			liveDbAdapter = new LiveDBAdapter(context);
			liveDbAdapter.open();
			mCursorLive = liveDbAdapter.fetchRows(minsLat, maxLat, minLon, maxLon);
			Log.e(TAG, "LIVE - CURSOR LENGTH::" + mCursorLive.getCount());
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while opening database");
		}

		// Unlike the static lookup, a missing live cursor is swallowed silently, and processing
		// continues with static points only.
		if (mCursorLive == null || mCursorLive.getCount() == 0) {
			try {
				mCursorLive.close();
				liveDbAdapter.close();
			} catch (Exception e) {
			}
		}

		if (mCursorLive != null) {
			if (mCursorLive.moveToFirst()) {
				do {
					StaticDataTypeCollection staticDataCollection = new StaticDataTypeCollection();
					staticDataCollection.setRecord_id(mCursorLive.getInt(mCursorLive.getColumnIndex(LiveDataColumns.RECORD_ID)));
					staticDataCollection.setDirection(mCursorLive.getInt(mCursorLive.getColumnIndex(LiveDataColumns.DIRECTION)));
					staticDataCollection.setIsActive(mCursorLive.getInt(mCursorLive.getColumnIndex(LiveDataColumns.IS_ACTIVE)));
					staticDataCollection.setLatitude(mCursorLive.getDouble(mCursorLive.getColumnIndex(LiveDataColumns.LATITUDE)));
					staticDataCollection.setLongitude(mCursorLive.getDouble(mCursorLive.getColumnIndex(LiveDataColumns.LONGITUDE)));
					staticDataCollection.setReport_id(mCursorLive.getInt(mCursorLive.getColumnIndex(LiveDataColumns.REPORT_ID)));
					staticDataCollection.setSpeed(mCursorLive.getFloat(mCursorLive.getColumnIndex(LiveDataColumns.SPEED)));
					staticDataCollection.setType_id(mCursorLive.getInt(mCursorLive.getColumnIndex(LiveDataColumns.TYPE_ID)));
					staticDataCollection.setDescription(mCursorLive.getString(mCursorLive.getColumnIndex(LiveDataColumns.DESCRIPTION)));
					// Only live points carry a created date; static ones leave it unset, and the
					// value is copied to the alert unchanged.
					staticDataCollection.setCreatedDate(mCursorLive.getString(mCursorLive.getColumnIndex(LiveDataColumns.DATE_TIME)));
					staticDataCollection.setLive(true);
					distIntermediata = Utils.distFrom(this.location.getLatitude(), this.location.getLongitude(), mCursorLive.getDouble(mCursorLive.getColumnIndex(LiveDataColumns.LATITUDE)), mCursorLive
							.getDouble(mCursorLive.getColumnIndex(LiveDataColumns.LONGITUDE)));
					Double dou = Double.valueOf(Math.round(distIntermediata));
					int roundInt = dou.intValue();
					staticDataCollection.setDistance(roundInt);
					staticDataTypeCollections.add(staticDataCollection);
				} while (mCursorLive.moveToNext());
			}
			mCursorLive.close();
			liveDbAdapter.close();
		}

		// SORT THE LIST BASED ON THE DISTANCE
		Collections.sort(staticDataTypeCollections, new DistanceComparator());
		DirectionDataBase directionDataBase = null;
		Cursor myCur = null;
		try {
			directionDataBase = new DirectionDataBase(context);
			directionDataBase.open();
			myCur = directionDataBase.getRecordIds();
		} catch (Exception e1) {
			Log.e(TAG, "Exception occured.." + e1.getMessage());
		}

		if (myCur != null) {
			// drop stored directions of points that are now out of their alert radius
			while (myCur.moveToNext()) {
				int reportId = myCur.getInt(myCur.getColumnIndex(DirectionsAdapterColumns.REPORT_ID));
				int cameraType = myCur.getInt(myCur.getColumnIndex(DirectionsAdapterColumns.CAMERA_TYPE));
				double latitude = myCur.getDouble(myCur.getColumnIndex(DirectionsAdapterColumns.LATITUDE));
				double longitude = myCur.getDouble(myCur.getColumnIndex(DirectionsAdapterColumns.LONGITUDE));
				Location pointLocation = new Location("End Point");
				pointLocation.setLatitude(latitude);
				pointLocation.setLongitude(longitude);
				// Location.distanceTo measures in metres. A stored direction is deleted once the
				// device is farther away than the camera type's unadapted radius, so a later
				// approach records a fresh bearing.
				int distance = Math.round(this.location.distanceTo(pointLocation));
				int liveDataVal = Utils.getRadiusBasedOnCamera(context, cameraType);
				if (distance > liveDataVal) {
					directionDataBase.removeRecord(reportId);
				}
			}
			myCur.close();
			directionDataBase.close();
		}

		// Sorting again gives the same farthest-first order, because the list has not changed
		// since the first sort.
		Collections.sort(staticDataTypeCollections, new DistanceComparator());
		int radius = 0;

		for (int i = 0; i < staticDataTypeCollections.size(); i++) {
			StaticDataTypeCollection staticCollection = staticDataTypeCollections.get(i);
			int cameraType = staticCollection.getType_id();

			// The preference is read for each point and decides whether that camera's radius is
			// scaled by the current car speed.
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
			boolean isSpeedAdaptEnabled = prefs.getBoolean("is_adapt_speed_enabled", false);
			if (isSpeedAdaptEnabled) {
				radius = Utils.calculateAdaptToSpeed(getCarSpeed(), Utils.getRadiusBasedOnCamera(context, cameraType));
			} else {
				radius = Utils.getRadiusBasedOnCamera(context, cameraType);
			}
			// A radius of 0 excludes the point, and so does a distance beyond the radius.
			if (radius != 0) {
				// get details of CAM
				double latitude = staticCollection.getLatitude();
				double longitude = staticCollection.getLongitude();
				// get Distance from the current location
				distMinima = staticCollection.getDistance();
				// compare distance to the alert radius
				if (radius >= distMinima) {
					Location pointLocation = new Location("end point");
					pointLocation.setLatitude(latitude);
					pointLocation.setLongitude(longitude);
					// bearingTo yields -180 to 180 degrees. Negative values are shifted so that
					// all bearings share the 0 to 359 scale, so -30 becomes 330.
					int angle = Math.round(this.location.bearingTo(pointLocation));
					int directionTemp = Math.round(staticCollection.getDirection());
					if (angle < 0)
						angle = (360 + angle);
					// A point with a fixed direction only alerts when both the bearing to the
					// point and the device heading lie within ±40 degrees of it. The window
					// wraps around, so a direction of 10 accepts a heading of 355.
					if (directionTemp != -1) {
						int directionllimit = directionTemp - 40;
						int directionulimit = directionTemp + 40;
						if (!(Utils.isBearingInRange(directionllimit, directionulimit, angle)
								&& Utils.isBearingInRange(directionllimit, directionulimit, this.location.getBearing()))) {
							continue;
						}
					} else if (staticCollection.isLive()) {
						// Live points without a fixed direction pass without any bearing test, but
						// they are only considered when the task was started with isLiveUpdated
						// set.
						if (!isLiveUpdated)
							continue;
						int bearing = -1;
						DirectionDataBase sbase = null;
						try {
							sbase = new DirectionDataBase(context);
							bearing = (int)sbase.searchRecord(staticCollection.getReport_id());
						} catch (Exception e1) {
							Log.e(TAG, "Exception occured.." + e1.getMessage());
						}
						// A first sighting stores the point with bearing 0, which this point's
						// filtering never uses.
						if (bearing == -1) {
							sbase.insertValues(staticCollection.getReport_id(), latitude, longitude, staticCollection.getDirection(), Math.round(staticCollection.getSpeed()), 0, staticCollection.getType_id());
						}
					} else {
						// Static points without a fixed direction use the device's bearing to them
						// at first sighting, stored in the direction table so that later passes
						// keep the same reference.
						int bearing = -1;
						DirectionDataBase sbase = null;
						try {
							sbase = new DirectionDataBase(context);
							bearing = (int)sbase.searchRecord(staticCollection.getReport_id());
						} catch (Exception e1) {
							Log.e(TAG, "Exception occured.." + e1.getMessage());
						}
						if (bearing == -1) {
							bearing = Math.round(this.location.bearingTo(pointLocation));
							if (bearing < 0)
								bearing = (360 + bearing);
							sbase.insertValues(staticCollection.getReport_id(), latitude, longitude, staticCollection.getDirection(), Math.round(staticCollection.getSpeed()), bearing, staticCollection.getType_id());
						}
						// The window is ±90 degrees around that first bearing; a stored 350 gives
						// limits of 260 and 440. Both the current bearing to the point and the
						// device heading must fall inside it.
						int directionllimit = bearing - 90;
						int directionulimit = bearing + 90;
						if (!(Utils.isBearingInRange(directionllimit, directionulimit, angle)
								&& Utils.isBearingInRange(directionllimit, directionulimit, this.location.getBearing()))) {
							continue;
						}
					}
					LiveDataAlertControls alertController;
					// With no previous alert, the first point that passes the filters is returned
					// at once; because of the farthest-first sort, this is the farthest qualifying
					// point.
					if (previousReportId == -1 || previousCameraType == -1) {
						alertController = new LiveDataAlertControls();
						alertController.setDescription(staticCollection.getDescription());
						alertController.setCreatedDate(staticCollection.getCreatedDate());
						alertController.setDistance(staticCollection.getDistance() + "m ");
						alertController.setLive(staticCollection.isLive());
						alertController.setReportId(staticCollection.getReport_id());
						alertController.setDevLatitude(this.location.getLatitude());
						alertController.setDevLongitude(this.location.getLongitude());
						alertController.setIncidentLatitude(latitude);
						alertController.setIncidentLongitude(longitude);
						alertController.setCameraType(staticCollection.getType_id());
						alertController.setSpeed(staticCollection.getSpeed());
						alertController.setDirection(staticCollection.getDirection());
						previousCameraType = staticCollection.getType_id();
						previousReportId = staticCollection.getReport_id();
						return alertController;
					}
					// Meeting the already-reported point clears any pick made earlier in this
					// pass, so the task ends with null unless a later, nearer point is picked.
					if (previousReportId == staticCollection.getReport_id()) {
						liveDataAlertControl = null;
					} else if (checkStaticCameraPriority(previousCameraType, staticCollection.getType_id(), previousReportId, staticCollection.getReport_id())) {
						previousCameraType = staticCollection.getType_id();
						previousReportId = staticCollection.getReport_id();
						alertController = new LiveDataAlertControls();
						alertController.setDescription(staticCollection.getDescription());
						alertController.setCreatedDate(staticCollection.getCreatedDate());
						alertController.setDistance(staticCollection.getDistance() + "m ");
						alertController.setLive(staticCollection.isLive());
						alertController.setReportId(staticCollection.getReport_id());
						alertController.setDevLatitude(this.location.getLatitude());
						alertController.setDevLongitude(this.location.getLongitude());
						alertController.setIncidentLatitude(latitude);
						alertController.setIncidentLongitude(longitude);
						alertController.setCameraType(staticCollection.getType_id());
						alertController.setSpeed(staticCollection.getSpeed());
						alertController.setDirection(staticCollection.getDirection());
						liveDataAlertControl = alertController;
					}
				}
			}
		}
		return liveDataAlertControl;
	}

	/**
	 * Returns -1 when left is farther, which gives descending distance: points at 100 and 500 sort
	 * as 500, then 100.
	 */
	public static class DistanceComparator implements Comparator<StaticDataTypeCollection> {
		public int compare(StaticDataTypeCollection left, StaticDataTypeCollection right) {
			return left.getDistance() > right.getDistance()?-1:(left.getDistance() < right.getDistance() ) ? 1 : 0;
		}
	}

	/**
	 * Tiers come from the resource arrays priority_1 to priority_5 of type ids, scanned in order,
	 * so a type listed in several arrays takes the highest-numbered tier. Returns true only when
	 * both types have a tier and the previous tier number is at least the current one: previous in
	 * tier 3 and current in tier 1 gives true, and the reverse gives false. A type found in no
	 * array gets 0, which gives false; a non-numeric entry makes Integer.parseInt throw.
	 */
	private boolean checkStaticCameraPriority(int previousCameraType,int currentCameraType, int previousReportId, int currentReportId) {

		if (previousReportId == currentReportId) {
			return false;
		}
		int presentItemAdded = 0;
		int nextItemAdded = 0;
		String[] priority_1 = context.getResources().getStringArray(R.array.priority_1);
		for(int k=0; k< priority_1.length; k++ ) {
			if(Integer.parseInt(priority_1[k]) == previousCameraType) {
				presentItemAdded = 1;
			}
			if(Integer.parseInt(priority_1[k]) == currentCameraType) {
				nextItemAdded = 1;
			}
		}

		String[] priority_2 = context.getResources().getStringArray(R.array.priority_2);
		for(int l=0; l < priority_2.length; l++) {
			if(Integer.parseInt(priority_2[l]) == previousCameraType) {
				presentItemAdded = 2;
			}
			if(Integer.parseInt(priority_2[l]) == currentCameraType) {
				nextItemAdded = 2;
			}
		}

		String[] priority_3 = context.getResources().getStringArray(R.array.priority_3);
		for(int m=0; m< priority_3.length; m++ ) {
			if(Integer.parseInt(priority_3[m]) == previousCameraType) {
				presentItemAdded = 3;
			}
			if(Integer.parseInt(priority_3[m]) == currentCameraType) {
				nextItemAdded = 3;
			}
		}

		String[] priority_4 = context.getResources().getStringArray(R.array.priority_4);
		for(int n=0; n< priority_4.length; n++ ) {
			if(Integer.parseInt(priority_4[n]) == previousCameraType) {
				presentItemAdded = 4;
			}
			if(Integer.parseInt(priority_4[n]) == currentCameraType) {
				nextItemAdded = 4;
			}
		}

		String[] priority_5 = context.getResources().getStringArray(R.array.priority_5);
		for(int o=0; o< priority_5.length; o++) {
			if(Integer.parseInt(priority_5[o]) == previousCameraType) {
				presentItemAdded = 5;
			}
			if(Integer.parseInt(priority_5[o]) == currentCameraType) {
				nextItemAdded = 5;
			}
		}
		if (presentItemAdded != 0 && nextItemAdded != 0) {
			if (presentItemAdded >= nextItemAdded) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Performs the same tier lookup for a single type, returning 0 when the type appears in no
	 * priority array.
	 */
	private int getStaticCameraPriority(int cameraType) {
		int nextItemPriority = 0;
		String[] priority_1 = context.getResources().getStringArray(R.array.priority_1);
		for(int k=0; k< priority_1.length; k++ ) {
			if(Integer.parseInt(priority_1[k]) == cameraType) {
				nextItemPriority = 1;
			}
		}

		String[] priority_2 = context.getResources().getStringArray(R.array.priority_2);
		for(int l=0; l < priority_2.length; l++) {
			if(Integer.parseInt(priority_2[l]) == cameraType) {
				nextItemPriority = 2;
			}
		}

		String[] priority_3 = context.getResources().getStringArray(R.array.priority_3);
		for(int m=0; m< priority_3.length; m++ ) {
			if(Integer.parseInt(priority_3[m]) == cameraType) {
				nextItemPriority = 3;
			}
		}

		String[] priority_4 = context.getResources().getStringArray(R.array.priority_4);
		for(int n=0; n< priority_4.length; n++ ) {
			if(Integer.parseInt(priority_4[n]) == cameraType) {
				nextItemPriority = 4;
			}
		}

		String[] priority_5 = context.getResources().getStringArray(R.array.priority_5);
		for(int o=0; o< priority_5.length; o++) {
			if(Integer.parseInt(priority_5[o]) == cameraType) {
				nextItemPriority = 5;
			}
		}
		return nextItemPriority;
	}

	@Override
	protected void onPostExecute(LiveDataAlertControls result) {
		super.onPostExecute(result);
		if ((result != null) && (mCallback != null)) {
			// The tier is attached here rather than in doInBackground, and the alert is handed on
			// with false as the second argument.
			int priority = getStaticCameraPriority(result.getCameraType());
			result.setPriority(priority);
			mCallback.onTaskComplete(result, false);
		} else if (mCallback != null) {
			mCallback.onTaskCancelled(null, true);
		}
	}
}
