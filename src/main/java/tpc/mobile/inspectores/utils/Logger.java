/*
 * Writes info messages to the Android log under one shared tag.
 */
package tpc.mobile.inspectores.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "Inspectores";

	public static void i(String message) {
		Log.i(TAG, message);
	}
}
