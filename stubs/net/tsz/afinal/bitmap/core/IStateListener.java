// Stand-in for the afinal library (project fork): states of one FinalBitmap load, on the main thread.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public interface IStateListener {

	void start(String uri);

	void success(String uri, Bitmap bitmap);

	/** bitmap is the fail image passed to display, or null. */
	void fail(String uri, Bitmap bitmap);

	/** The ImageView was given another image before this load ended. */
	void cancelled(String uri, Bitmap bitmap);
}
