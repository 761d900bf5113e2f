/*
 * Adapts a list of direction steps, each a map of strings, into sliding_drawer_row views. Each row
 * shows the htmlInstructions text and the distance, sets the bg_color background, and sets an icon
 * from htmlInstructionSymbols. The constructor also sets a transparent background on the host
 * activity's window.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.live.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DirectonsListAdapter extends BaseAdapter {
	private static final String TAG = "DirectonsListAdapter";
	private Activity activity;
	private ArrayList<HashMap<String, String>> listItems;
	/**
	 * The inflater is static, so every new adapter replaces it for all instances.
	 */
	private static LayoutInflater inflater = null;

	public DirectonsListAdapter(Activity a, ArrayList<HashMap<String, String>> listItems) {
		this.activity = a;
		this.listItems = listItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	public int getCount() {
		Log.d(TAG, "DirectonsListAdapter data size" + listItems.size());
		return listItems.size();
	}

	/**
	 * Returns the position itself, not the step map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its old state, so every field below is set again for each position.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.sliding_drawer_row, null);
		}
		RelativeLayout rl = (RelativeLayout) vi.findViewById(R.id.relLayoutList);
		TextView tvDirectionText = (TextView) vi.findViewById(R.id.tvDirectionText);
		tvDirectionText.setText(listItems.get(position).get("htmlInstructions"));
		TextView tvMiniContinue = (TextView) vi.findViewById(R.id.tvMiniContinue);
		tvMiniContinue.setText((listItems.get(position).get("distance")));
		ImageView directionImage = (ImageView) vi.findViewById(R.id.direction_image);
		// bg_color must be a string Color.parseColor accepts, such as "#FF0000". A rejected value
		// is ignored, which leaves a recycled row with the earlier item's color.
		try {
			rl.setBackgroundColor(Color.parseColor(listItems.get(position).get("bg_color")));
		} catch (Exception e) {
		}
		// htmlInstructionSymbols must be present: "" clears the icon, and any other value is
		// parsed as a decimal drawable resource id.
		if (listItems.get(position).get("htmlInstructionSymbols").equals("")) {
			directionImage.setImageDrawable(null);
		} else {
			directionImage.setImageResource(Integer.parseInt(listItems.get(position).get("htmlInstructionSymbols")));

		}
		return vi;
	}
}
