/*
 * Wraps android.util.Log so every message uses one tag. DEBUG_N gates the info calls and also the
 * START and END error calls, DEBUG_E gates only LogE, and setIsNeedLog changes both flags at
 * runtime.
 */
package com.melmerix.common;

import android.util.Log;

public class JLog {
	
	private static final String TAG = "LBStethoscope";

	private static boolean DEBUG_E = true;

	private static boolean DEBUG_N = true;
	
	public static void i(String text) {
		if (DEBUG_N) {
			Log.i(TAG, text);
		}
	}
	
	public static void LogI_S(String text) {
		if (DEBUG_N) {
			Log.i(TAG, "<START>>>" + text);
		}
	}
	
	public static void LogI_E(String text) {
		if (DEBUG_N) {
			Log.i(TAG, "<END>>>" + text);
		}
	}
	
	public static void LogE_S(String text) {
		if (DEBUG_N) {
			Log.e(TAG, "<START>>>" + text);
		}
	}
	
	public static void LogE_E(String text) {
		if (DEBUG_N) {
			Log.e(TAG, "<END>>>" + text);
		}
	}

	public static void LogE(String text) {
		if (DEBUG_E) {
			Log.e(TAG, text);
		}
	}
	
	public static void setIsNeedLog(boolean normal, boolean error) {
		DEBUG_N = normal;
		DEBUG_E = error;
	}
}
