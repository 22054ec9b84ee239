package com.melmerix.lbstethoscope.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.melmerix.app.AppContext;

/**
 * App-wide broadcasts on the application context, so receivers registered here and the services'
 * own receivers all hear them; system actions (e.g. HEADSET_PLUG) can be registered too.
 */
public class BroadcastManager {

	/** extras may be null. */
	public static void sendBroadcast(String action, Bundle extras) {
		Context context = AppContext.getContext();
		Intent intent = new Intent(action);
		// The package restricts delivery to this app's receivers.
		intent.setPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Both register methods register the same way.
	 */
	public static void registerBoradcastReceiver1(BroadcastReceiver receiver, String... actions) {
		register(receiver, actions);
	}

	public static void registerBoradcastReceiver2(BroadcastReceiver receiver, String... actions) {
		register(receiver, actions);
	}

	/** Null or not registered receivers are ignored. */
	public static void unregisterBoradcastReceiver(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			// Works only for receivers registered through this class on the application context;
			// any other receiver falls into the ignored exception.
			AppContext.getContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	private static void register(BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		// With no actions the filter matches nothing.
		for (String action : actions) {
			filter.addAction(action);
		}
		Context context = AppContext.getContext();
		// Exported so that system broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The flags overload exists from API 33; older versions use the overload without
			// flags.
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
