/*
 * Application subclass whose onCreate adds nothing to the framework's startup.
 */
package com.fennenia.live;

import android.app.Application;

public class MainApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
	
}
