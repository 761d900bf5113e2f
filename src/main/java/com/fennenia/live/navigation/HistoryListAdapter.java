/*
 * Adapts history maps into suggestive_route_list_row views that show the destination and search
 * time. The close button reports deletePressed(position, false) to the callback, if one has been
 * set.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.db.HistoryDataColumns;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListAdapter extends BaseAdapter {
	private static final String TAG = "HistoryListAdapter";
	private Activity activity;
	private ArrayList<HashMap<String, String>> listItems;
	/**
	 * Static and replaced by each constructor call, so all instances use the last activity's
	 * inflater.
	 */
	private static LayoutInflater inflater = null;
	private HistoryDeleteAdapterCalllback callback = null;

	public HistoryListAdapter(Activity a, ArrayList<HashMap<String, String>> listItems) {
		this.activity = a;
		this.listItems = listItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCallback(HistoryDeleteAdapterCalllback callback) {
		this.callback = callback;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns the whole map for the row, unlike DirectonsListAdapter, which returns the position.
	 */
	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.suggestive_route_list_row, null);
		}
		Button closeCrossButton = (Button) vi.findViewById(R.id.close_cross);
		TextView destinationTxt = (TextView) vi.findViewById(R.id.destinationTxt);
		TextView timeTxt = (TextView) vi.findViewById(R.id.search_time);

		// Text is looked up under the HistoryDataColumns keys, so the maps must be filled using
		// those same keys.
		destinationTxt.setText(listItems.get(position).get(HistoryDataColumns.DESTINATION));
		timeTxt.setText(listItems.get(position).get(HistoryDataColumns.CURRENT_TIME));

		// A new listener on each bind keeps a recycled row's position current; false marks the
		// press as coming from history, not favorites.
		closeCrossButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "on click.." + position);
				if (callback != null) {
					callback.deletePressed(position, false);
				}
			}
		});

		return vi;
	}
}
