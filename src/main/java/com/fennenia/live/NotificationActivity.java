/*
 * Activity that closes during its own creation without setting any layout, so launching it leaves
 * no screen behind.
 */
package com.fennenia.live;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//... finish to avoid displaying anything
		finish();
	}
	
}
