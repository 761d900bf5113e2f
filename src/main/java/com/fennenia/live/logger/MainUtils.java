/*
 * Provides static helpers for timestamps and for turning duration strings into milliseconds, on an
 * Application subclass with a lazily created instance. Logger calls getSystemDateTime to stamp
 * every queued record.
 */
package com.fennenia.live.logger;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainUtils extends Application {
	private static MainUtils _instance = null;

	/**
	 * Creates the instance with new the first time it is asked for and returns the same object
	 * afterwards; this check is not synchronized.
	 */
	public static MainUtils getInstance() {
		if (_instance == null) {
			_instance = new MainUtils();
		}
		return _instance;
	}

	/**
	 * Returns this package's versionName, or "" if the lookup throws for any reason.
	 */
	public String getAppVersion() {
		try {
			return this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSystemDateTime() {
		Calendar currentDateTime = Calendar.getInstance();
		// Output looks like yyyy-MM-dd HH:mm:ss in the default time zone. Building a new formatter
		// per call means no SimpleDateFormat is shared between the threads that log.
		SimpleDateFormat currentDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateTimeString = currentDateTimeFormatter.format(currentDateTime.getTime());
		return currentDateTimeString;
	}

	/**
	 * Converts a value such as "5m" to milliseconds: "5m" gives 300000. An unknown
	 * suffix gives 6000; an empty string or a non-numeric prefix throws.
	 */
	public static long convertToMillis(String time) {
		// The unit letter is matched in any case, so "2H" gives 2 * 3600000 = 7200000.
		String format = time.substring(time.length() - 1, time.length());
		String value = time.substring(0, time.length() - 1);
		long interval = 6000;
		if (format.toLowerCase().equals("s")) {
			// The value is parsed as an int and then multiplied as a long, so "48h" gives
			// 172800000 without int overflow.
			interval = Integer.parseInt(value) * 1000L;
		} else if (format.toLowerCase().equals("m")) {
			interval = Integer.parseInt(value) * 1000L * 60;
		} else if (format.toLowerCase().equals("h")) {
			interval = Integer.parseInt(value) * 1000L * 60 * 60;
		}
		return interval;
	}

}
