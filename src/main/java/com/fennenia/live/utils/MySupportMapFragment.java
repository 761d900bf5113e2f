/*
 * Supplies the map fragment's view wrapped in a TouchableWrapper so the wrapper sits above the map
 * in the layout. getView still returns the unwrapped map view, so code asking the fragment for its
 * view gets the map itself, not the container.
 */
package com.fennenia.live.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

	public View mOriginalContentView;
	public TouchableWrapper mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);   
		mTouchView = new TouchableWrapper(getActivity());
		// Must run after super.onCreateView, because the map view only exists once the parent has
		// built it.
		mTouchView.addView(mOriginalContentView);
		return mTouchView;
	}

	@Override
	public View getView() {
		return mOriginalContentView;
	}
}
