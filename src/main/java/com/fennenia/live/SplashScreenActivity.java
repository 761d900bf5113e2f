package com.fennenia.live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fennenia.live.utils.Singleton;

import java.util.Locale;

/**
* SplashScreenActivity This is an initial screen of the App
*
*/
public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashScreenActivity";
	/**
	 * Thread that opens the registration screen after the delay
	 * 
	 */
	private volatile IntentLauncher launcher = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		
		/** Updating the Rating preference **/
		
		SharedPreferences registrationPrefs = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", MODE_PRIVATE);
		// -1 when never set; only a positive value is counted up, so 0 or -1 stays as it is on
		// each launch.
		int rating = registrationPrefs.getInt("rating", -1);
		if(rating > 0 ){
			SharedPreferences.Editor editor = registrationPrefs.edit();
			editor.putInt("rating", ++rating);
			editor.commit();
		}
		
		
		// The index maps to a locale in the switch below; 0 (Spanish) is used when nothing is
		// stored, and an index above 6 keeps the device locale.
		int selectedLanguage = registrationPrefs.getInt("language_selected_index", 0);
		Configuration config = new Configuration(getResources().getConfiguration());
		switch (selectedLanguage) {
			case 0:
				config.locale = new Locale("es", "ES");
				break;
			case 1:
				config.locale = new Locale("ca", "CA");
				break;
			case 2:
				config.locale = Locale.ENGLISH;
				break;
			case 3:
				config.locale = Locale.FRENCH;
				break;
			case 4:
				config.locale = new Locale("pt", "PT");
				break;
			case 5:
				config.locale = Locale.GERMAN;
				break;
			case 6:
				config.locale = Locale.ITALIAN;
				break;

			default:
				break;
		}
		
		
		// Applies the chosen locale to this process's resources before the next screen loads its
		// strings.
		getResources().updateConfiguration(config,getResources().getDisplayMetrics());
		
        // Singleton instance creation
        Singleton.getInstance().connection(SplashScreenActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		// Interrupting only ends the sleep early; run() still starts the registration screen, so
		// Back skips the wait rather than cancelling it.
		if(launcher != null)
			launcher.interrupt();
	};
	
	/**
	 * In seconds; multiplied by 1000 for Thread.sleep.
	 */
	private static final int SLEEP_TIME = 5; // Sleep for some time
	
	private class IntentLauncher extends Thread {
		/**
		 * Sleep for some time and than start new activity.
		 */
		@Override
		public void run() {
			// Any exception, interruption included, is ignored so the launch below always happens.
			try {
				// Sleeping
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (Exception e) {
			}
			// A screen stopped meanwhile (left or rotated) starts nothing; it waits anew when
			// it starts again.
			if (launcher != this) {
				return;
			}
			// Start registration activity
			// The application context is used because this runs on a worker thread, not inside an
			// activity callback.
			Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);  
			startActivity(intent);
			finish();
		}
	}	
	
	@Override
	public void onStart() {
	    super.onStart();
		//Set timer for 5 seconds
		launcher = new IntentLauncher();
		launcher.start();
	}

	@Override
	public void onStop(){
	    super.onStop();
	    launcher = null;
	}
	
}
