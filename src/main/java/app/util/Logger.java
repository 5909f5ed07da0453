/*
 * Logs info-level messages under one tag. String.valueOf turns a null message into "null".
 */
package app.util;

import android.util.Log;

public class Logger {
	static final String TAG = "KidsWorld";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
