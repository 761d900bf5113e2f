/*
 * Feeds a list of place types to a list view, drawing each row as a button whose background comes
 * from the item's JSON. Rows are inflated from place_type_row only when no recycled view is
 * offered.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlaceTypesAdapter extends BaseAdapter {
	private static final String TAG = "PlaceTypesAdapter";
	
	private Context mContext;
	private ArrayList<JSONObject> data;
	
	public PlaceTypesAdapter(Context mContext, ArrayList<JSONObject> data){
		this.mContext = mContext;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {		
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView;
        if (convertView == null) {
            rowView = new View(mContext);
            
            rowView = inflater.inflate(R.layout.place_type_row, null);            
        } else {
        	rowView = (View) convertView;
        }
        Button placeIcon = (Button) rowView.findViewById(R.id.place_icon);
		
        try {
        	// The type value is used directly as a drawable resource id; when it is missing or not
        	// an int, the error is logged and the row keeps whatever background it had.
        	placeIcon.setBackgroundResource(this.data.get(position).getInt("type"));
		} catch (Exception e) {
			Log.e(TAG, "Exception occured.."+e.getMessage());
		}
                
		return rowView;
	}

}
