/*
 * Binds a list of JSON objects to grid cells inflated from cameratype_row, one object per cell.
 * Each object's "type" int is set as the cell button's background resource and its "lbl" string as
 * the caption beneath it.
 */
package com.fennenia.live.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GridViewCamaraTypesAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list, indexed by grid position. It also supplies getCount and getItem, so the grid's
	 * cell count always matches its size.
	 */
	private ArrayList<JSONObject> data;
	@SuppressWarnings("unused")
	private Dialog dialog = null;
	private static final String TAG = "GridViewCamaraTypesAdapter";
	
	public GridViewCamaraTypesAdapter(Context context,	ArrayList<JSONObject> soundNamesEft,Dialog dialog) {
		this.mContext = context;
		this.data = soundNamesEft;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		if (row == null) {
			row = new View(mContext);
			// A new cell is inflated only when the grid offers no recycled view. Otherwise the
			// recycled cell is refilled with this position's values.
			convertView = inflater.inflate(R.layout.cameratype_row, null);
		}
		Button button = (Button)convertView.findViewById(R.id.camera_type_btn);
		TextView label = (TextView)convertView.findViewById(R.id.camera_type_lbl);
		
		// A missing "type" or "lbl" key throws here and is only logged. The cell is still
		// returned, keeping whatever the recycled view last showed or the layout's defaults.
		try {
			button.setBackgroundResource(data.get(position).getInt("type"));
			label.setText(data.get(position).getString("lbl"));
		} catch (Exception e) {
			Log.e(TAG,"Exception occured.."+ e.getMessage() );
		}		
		return convertView;
	}	
}
