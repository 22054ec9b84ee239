package com.melmerix.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast factory.
 */
public class MyToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
