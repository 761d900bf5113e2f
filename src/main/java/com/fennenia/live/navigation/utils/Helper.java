/*
 * Sets a ListView's height to the sum of its rows' natural heights plus the dividers between them,
 * so the list is laid out at full length instead of scrolling. With no adapter the view is left
 * untouched.
 */
package com.fennenia.live.navigation.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper {
	@SuppressWarnings("deprecation")
	public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
           }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        Log.e("RAM", "count::"+myListAdapter.getCount());
        Log.e("RAM", "myListView::"+myListView);
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            Log.e("RAM", "listItem::"+listItem);
            if(listItem instanceof ViewGroup)
				listItem.setLayoutParams(new ViewGroup.LayoutParams
                     (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Zero for both specs means unspecified mode, so each row reports the height its
			// content wants.
			listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();        
            Log.e("RAM", "HEIght::"+listItem.getMeasuredHeight());
        }
        //setting listview item in adapter
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit only between rows: three rows of 50, 60 and 40 with a divider of 2 give 150
        // + 2*2 = 154, and an empty adapter gives 0.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
        // print height of adapter on log
    }
}
