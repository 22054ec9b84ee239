/*
 * Static wrappers over Android SharedPreferences, where each db name selects a preferences file
 * opened with MODE_MULTI_PROCESS. The public overloads take their Context from
 * AppContext.getContext() and delegate to private ones with the same names. Writes run under the
 * SharedDB class lock, commit synchronously and log any exception instead of throwing it. Reads
 * take no lock; int and long reads fall back to 0 for a missing key, while string and boolean
 * reads use the caller's default.
 */
package com.melmerix.lbstethoscope.util.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;

/**
 * 加载保存DB
 * 
 */
public class SharedDB {
	
	
	
	public static void saveStrDB(String db, String key, String value) {
		// Every string save logs both key and value at info level before writing.
		JLog.i("saveStrDB key=" + key + "|value=" + value);
		saveStrDB(AppContext.getContext(), db, key, value);
	}
	
	public static void saveBooleanDB(String db, String key, boolean value) {
		saveBooleanDB(AppContext.getContext(), db, key, value);
	}

	public static String loadStrFromDB(String db, String key, String defaultValue) {
		return loadStrFromDB(AppContext.getContext(), db, key, defaultValue);
	}

	public static boolean loadBooleanFromDB(String db, String key, boolean defaultValue) {
		return loadBooleanFromDB(AppContext.getContext(),db, key, defaultValue);
	}
	public static final String LISTEN_NOTE_AGAIN_CLOSE="listen_note_again_close";
	public static final String LISTEN_HEADSET_NOTE_AGAIN_CLOSE="listen_headset_note_again_close";

	public static void saveDB(String db, String key, int value) {
		saveDB(AppContext.getContext(), db, key, value);
	}

	public static void saveLongDB(String db, String key, long value) {
		saveLongDB(AppContext.getContext(),db, key, value);
	}

	public static int loadFromDB(String db, String key) {
		return loadFromDB(AppContext.getContext(),db, key);
	}

	public static long loadLongFromDB(String db, String key) {
		return loadLongFromDB(AppContext.getContext(),db, key);
	}

	private static void saveDB(Context context, String db, String key, int value) {
		// The class lock serializes writes made through this class within one process; readers do
		// not take it.
		synchronized (SharedDB.class) {
			try {
				SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(key, value);
				// commit() writes synchronously and returns whether it succeeded; that result is
				// not checked here.
				editor.commit();
			} catch (Exception ex) {
				JLog.LogE("SharedDB" + ex.toString());
			}
		}
	}

	private static void saveLongDB(Context context, String db, String key, long value) {
		synchronized (SharedDB.class) {
			try {
				SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(key, value);
				editor.commit();
			} catch (Exception ex) {
				JLog.LogE("SharedDB" + ex.toString());
			}
		}
	}

	private static int loadFromDB(Context context, String db, String key) {
		SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
		// A missing key gives 0, so a stored 0 and an absent key read the same.
		return sp != null ? sp.getInt(key, 0) : 0;
	}

	private static long loadLongFromDB(Context context,String db, String key) {
		SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
		// As with ints, an absent key reads as 0L.
		return sp != null ? sp.getLong(key, 0) : 0;
	}

	private static void saveBooleanDB(Context context,String db, String key, boolean value) {
		synchronized (SharedDB.class) {
			try {
				SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(key, value);
				editor.commit();
			} catch (Exception ex) {
				JLog.LogE("SharedDB" + ex.toString());
			}
		}
	}
	
	private static void saveStrDB(Context context,String db, String key, String value) {
		synchronized (SharedDB.class) {
			try {
				SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, value);
				editor.commit();
			} catch (Exception ex) {
				JLog.LogE("SharedDB" + ex.toString());
			}
		}
	}

	private static boolean loadBooleanFromDB(Context context, String db, String key, boolean defaultValue) {
		SharedPreferences sp = context
				.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
		// Not wrapped in try: a value stored under this key with another type makes getBoolean
		// throw ClassCastException to the caller.
		return sp.getBoolean(key, defaultValue);
	}

	private static String loadStrFromDB(Context context, String db, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
		// Returns defaultValue when the key is absent; it may be null if the caller passes null.
		return sp.getString(key, defaultValue);
	}

	/**
	 * Uses the Context passed in rather than AppContext's, and removes every key in that file.
	 */
	public static void removeAct(Context context, String db) {
		JLog.i("clear " + db);
		SharedPreferences sp = context.getSharedPreferences(db,Context.MODE_MULTI_PROCESS);
		// Runs outside the class lock, so it is not serialized with the save methods.
		sp.edit().clear().commit();
	}
}
