/*
 * Logs each call to logcat and queues a JSON record for storage in DBAdapter's table. getInstance
 * creates one Logger, whose constructor starts a worker thread. The level methods call
 * printMessage, which builds a {level, tag, msg, time} object and passes it to postData only when
 * isDebug is true. The worker takes each queued string, opens a fresh DBAdapter, inserts the row
 * and closes the adapter. The on/off flags are static, so they apply to every caller at once.
 */
package com.fennenia.live.logger;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class Logger {

	/**
	 * postData drops a record when the queue already holds more than this, so the queue can reach
	 * 3001 entries: at size 3000 the add still happens.
	 */
	public int MAX_QUEUE_SIZE = 3000;
	
	private static Logger _instance = null;
	private static String TAG = "Logger";
	/**
	 * These flags are static and unsynchronized; changes made on one thread are read by callers on
	 * any other thread.
	 */
	private static boolean isDebug;
	private static boolean logCatLog = true;
	private static boolean debugOn = true;
	private static boolean infoOn = true;
	private static boolean verboseOn = true;

	// Background worker that moves queued records into the database
	private Runnable m_background = new Runnable() {

		// The loop blocks in take() until a record arrives. A failure to parse or insert one
		// record is logged and the loop moves on; only an interrupt ends the thread.
		public void run() {
			try {
				Log.e(TAG, "Sqlite client thread STARTED");
				while (true) {
					try {
						String recordSrc;
						recordSrc = m_queue.take();
						if (logCatLog) Log.i(TAG, "Record is removed from the queue" + recordSrc);
						if (recordSrc == null) {
							Log.e(TAG,"if(recordSrc == null) ==> REQUEST TERMINATE");
							return;
						}
						try {
							// A new adapter is opened and closed for every record, using the
							// context held in AdapterService.context. The JSON keys read here must
							// match the ones printMessage writes.
							DBAdapter mDBAdapter = new DBAdapter(AdapterService.context);
							JSONObject jo = new JSONObject(recordSrc);
							mDBAdapter.open();
							mDBAdapter.insertValues(jo.getString("level"), jo.getString("time"),jo.getString("tag"), jo.getString("msg"));
							mDBAdapter.close();
						} catch (Exception e1) {
							e1.printStackTrace();
							Log.e(TAG, "Exception Occured::" + e1);
						}
						Log.i(TAG, "Inserting it to DB" + recordSrc);
					} catch (InterruptedException e) {
						Log.w(TAG, "InteruptedException" + e);
						break;
					} catch (Exception e) {
						Log.w(TAG, "Exception" + e);
					}
				}
			} finally {
				Log.w(TAG, "Sqlite client thread STOPPED");
			}
		}

	};

	private final BlockingQueue<String> m_queue = new LinkedBlockingQueue<String>();
	/**
	 * Field initializers run before the constructor body, so m_queue already exists when the
	 * constructor starts this thread.
	 */
	private Thread m_dbThread = new Thread(m_background);

	/**
	 * Synchronized, so concurrent first calls still create only one Logger and one worker thread.
	 */
	public static synchronized Logger getInstance() {
		if (_instance == null) _instance = new Logger();
		return _instance;
	}

	private Logger() {
		m_dbThread.start();
		Log.e(TAG, "thread intialized");
	}

	public void setLogCatOn() {
		logCatLog = true;
	}

	public void setLogCatOff() {
		logCatLog = false;
	}

	public void setDebugOn() {
		debugOn = true;
	}

	public void setDebugOff() {
		debugOn = false;
	}

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setInfoOn() {
		infoOn = true;
	}

	public void setInfoOff() {
		infoOn = false;
	}

	public boolean isInfoOn() {
		return infoOn;
	}

	public void setVerboseOn() {
		verboseOn = true;
	}

	public void setVerboseOff() {
		verboseOn = false;
	}

	public boolean isVerboseOn() {
		return verboseOn;
	}

	/**
	 * d, i and v send a record to printMessage only when their flag is on. e, w and f always send
	 * one.
	 */
	public void d(String tag, String msg) {
		if (logCatLog) Log.d(tag, msg);
		if (isDebugOn()) printMessage(LoggerConstants.DEBUG, tag, msg);
	}

	public void e(String tag, String msg) {
		if (logCatLog) Log.e(tag, msg);
		printMessage(LoggerConstants.ERROR, tag, msg);
	}

	public void i(String tag, String msg) {
		if (logCatLog) Log.i(tag, msg);
		if (isInfoOn()) printMessage(LoggerConstants.INFO, tag, msg);
	}

	/**
	 * Verbose messages are written to logcat at debug priority.
	 */
	public void v(String tag, String msg) {
		if (logCatLog) Log.d(tag, msg);
		if (isVerboseOn()) printMessage(LoggerConstants.VERB, tag, msg);
	}

	public void w(String tag, String msg) {
		if (logCatLog) Log.w(tag, msg);
		printMessage(LoggerConstants.WARN, tag, msg);
	}

	public void f(String tag, String msg) {
		if (logCatLog) Log.e(tag, msg);
		printMessage(LoggerConstants.FATAL, tag, msg);
	}

	/**
	 * The first logcat line is written on every call, even with logCatLog off; the record is built
	 * and queued only when isDebug is true.
	 */
	private static void printMessage(String level, String className, String msg) {
		Log.d("Logger","Level::" + level + " - TAG::" + className + " - Message::" + msg);
		if (isDebug) {
			if (logCatLog) Log.d("Logger","Level::" + level + " - TAG::" + className + " - Message::" + msg);
			if (logCatLog) Log.e(TAG, "Context::" + AdapterService.context);
			JSONObject jo = new JSONObject();
			try {
				jo.put("level", level);
				jo.put("tag", className);
				jo.put("msg", msg);
				jo.put("time", MainUtils.getSystemDateTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// _instance is non-null here because the level methods are instance methods, and only
			// getInstance can create an instance.
			_instance.postData(jo.toString());
			if (logCatLog) Log.d(className, msg);
		}
	}

	/**
	 * A LinkedBlockingQueue built without a capacity does not reject add for being full, so the
	 * size check here is the only limit.
	 */
	private void postData(String data) {
		Log.w(TAG, "Saving in the queue");
		// If we have too many requests to service
		if (m_queue.size() > MAX_QUEUE_SIZE) {
			Log.e(TAG, "if(m_queue.size() > " + MAX_QUEUE_SIZE);
		} else {
			try {
				m_queue.add(data);
				Log.w(TAG, "Record is added in the queue" + data);
			} catch (Exception e) {
				Log.w(TAG, "Queue add exception" + e);
			}
		}
	}
}
