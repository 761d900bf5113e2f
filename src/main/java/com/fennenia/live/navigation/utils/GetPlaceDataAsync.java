/*
 * Runs a nearby-place search off the main thread and turns the results into PlaceDetailsModel
 * objects. downloadUrl waits three seconds and downloads the response. When the status is "ok", it
 * appends one model per result to the shared placeDetailsList field and records next_page_token.
 * onPostExecute then hands that same list and the token to the PlacesAsyncTaskListener, which lets
 * a caller request the next page. A non-ok status or a parse error leaves the list holding
 * whatever had been added so far.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPlaceDataAsync extends AsyncTask<Void, Void, ArrayList<PlaceDetailsModel>>
{
	private final static String TAG = "GetPlaceInformationHttpAsync";
	private String directionURL;
	private PlacesAsyncTaskListener mCallback = null;
	private Context context;
	/**
	 * The constructor creates this list and downloadUrl fills it in place; onPostExecute reads
	 * this field rather than its result argument, which refers to the same list.
	 */
	private ArrayList<PlaceDetailsModel> placeDetailsList = null;
	private Location stLocation;
	/**
	 * This is left as "" when the response carries no next_page_token.
	 */
	private String nextPageToken = "";

	public GetPlaceDataAsync(Context context, String directionURL,
			PlacesAsyncTaskListener mCallback, Location stLocation)
	{
		this.context = context;
		this.directionURL = directionURL;
		this.mCallback = mCallback;
		placeDetailsList = new ArrayList<PlaceDetailsModel>();
		this.stLocation = stLocation;
	}

	@Override
	protected ArrayList<PlaceDetailsModel> doInBackground(Void... params)
	{
		Log.e(TAG, "Direction URL::" + directionURL);
		try
		{
			placeDetailsList = downloadUrl(directionURL);
		} catch (Exception e)
		{
			Log.d(TAG, e.toString());
			return placeDetailsList;
		}
		return placeDetailsList;
	}

	private ArrayList<PlaceDetailsModel> downloadUrl(String strUrl) throws IOException
	{
		Log.e(TAG, "DOWNLOAD URL");
		try
		{
			// Every request waits three seconds before connecting; an interrupt is only logged,
			// and the request still goes ahead.
			Thread.sleep(3000);
		} catch (Exception e)
		{
			Log.e(TAG, "Exception occured");
		}

		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}

			String data = sb.toString();
			Log.e(TAG, "DATA::" + data);
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject = new JSONObject(data);
				Log.e(TAG, "STATUS::" + jsonObject.getString("status"));
				// The status check ignores case, and any status other than "ok" returns the list
				// without adding entries.
				if (jsonObject.getString("status").equalsIgnoreCase("ok"))
				{
					JSONArray jsonArray = jsonObject
							.getJSONArray("results");
					Log.e(TAG, "RESULT SIZE::" + jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++)
					{
						PlaceDetailsModel placeDetailsModel = new PlaceDetailsModel();
						placeDetailsModel.setLatitude(jsonArray.getJSONObject(i)
								.getJSONObject("geometry").getJSONObject("location").getString("lat"));
						placeDetailsModel.setLongitude(jsonArray.getJSONObject(i)
								.getJSONObject("geometry").getJSONObject("location").getString("lng"));
						placeDetailsModel.setIcon(jsonArray.getJSONObject(i).getString("icon"));
						placeDetailsModel.setName(jsonArray.getJSONObject(i).getString("name"));
						placeDetailsModel.setTypesArray(jsonArray.getJSONObject(i).getJSONArray("types"));
						Location endLocation = new Location("end point");
						endLocation.setLatitude(Double.parseDouble(placeDetailsModel.getLatitude()));
						endLocation.setLongitude(Double.parseDouble(placeDetailsModel.getLongitude()));
						// distanceTo returns metres, so dividing by 1000 gives kilometres; with
						// the format "#.00", 1534.7 m shows as "1.53 km", and 400 m shows as ".40
						// km" because "#" requires no integer digit.
						float distance = stLocation.distanceTo(endLocation)/1000;
						DecimalFormat df = new DecimalFormat("#.00");
						placeDetailsModel.setDistance(df.format(distance)+" km");
						// Results without a rating get the literal text "Not Available", so the
						// rating is set on every model.
						if(jsonArray.getJSONObject(i).has("rating"))
						{
						   placeDetailsModel.setRating(jsonArray.getJSONObject(i).getString("rating"));
					    }
						else
						{							
							placeDetailsModel.setRating("Not Available");
						}
						placeDetailsModel.setVicinity(jsonArray.getJSONObject(i).getString("vicinity"));
						placeDetailsList.add(placeDetailsModel);
					}
					Log.e(TAG," ==================== ");
					Log.e(TAG,"Length::"+placeDetailsList.size());
					if(jsonObject.has("next_page_token"))
					{
						nextPageToken = jsonObject.getString("next_page_token");
					}
					else
					{
						nextPageToken = "";
					}
					br.close();
				}
				else
				{
					Log.e(TAG, "DATA::" + data);
					return placeDetailsList;
				}
			} catch (Exception e)
			{
				// A JSON error partway through the loop keeps the places parsed before it and
				// leaves nextPageToken at its earlier value.
				Log.e(TAG, "Exception occured.." + e.getMessage());
				e.printStackTrace();
			}

		} catch (Exception e)
		{
			Log.d("Exception while downloading url", e.toString());
			e.printStackTrace();
		} finally
		{
			iStream.close();
			urlConnection.disconnect();
		}
		return placeDetailsList;
	}

	@Override
	protected void onPostExecute(ArrayList<PlaceDetailsModel> result)
	{
		Log.d(TAG, "Post execute");
		super.onPostExecute(result);
		mCallback.onTaskComplete(placeDetailsList, nextPageToken);
	}
}
