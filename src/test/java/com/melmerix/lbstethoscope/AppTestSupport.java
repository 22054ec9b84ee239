package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.https.URLs;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.backend.Backend;

/**
 * Shared by the start and the tests: the backend stand-in on 127.0.0.1, waiting for workers, app tasks
 * run to their end, pushes delivered, screenshots.
 */
public class AppTestSupport {

	/** Each view shows and lies inside the window. */
	public static void assertOnScreen(Activity activity, int... ids) {
		View window = activity.getWindow().getDecorView();
		for (int id : ids) {
			View view = activity.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			assertTrue(view.getContentDescription() + " on screen", view.isShown() && view.getWidth() > 0
					&& at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
					&& at[1] + view.getHeight() <= window.getHeight());
		}
	}

	/** Starts the backend stand-in and points the app at it. */
	public static Backend startBackend() throws IOException {
		Backend backend = new Backend();
		backend.start();
		URLs.HOST = backend.url();
		return backend;
	}

	/** Runs the main looper until the condition holds; task callbacks come from worker threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Starts the app's task and waits for its success values; a failure fails the test. */
	public static Object[] run(Task task) throws Exception {
		final Object[][] ok = new Object[1][];
		final Object[][] failed = new Object[1][];
		task.addListener(new ITaskListener<ITask>() {
			public void onStarted(ITask t, Object arg) {
			}

			public void onProcess(ITask t, Object[] arg) {
			}

			public void onSuccess(ITask t, Object[] arg) {
				ok[0] = arg == null ? new Object[0] : arg;
			}

			public void onFail(ITask t, Object[] arg) {
				failed[0] = arg == null ? new Object[0] : arg;
			}

			public void onCanceled(ITask t, Object arg) {
				failed[0] = new Object[] { "canceled" };
			}
		});
		task.start();
		String name = task.getClass().getSimpleName();
		waitFor(name, () -> ok[0] != null || failed[0] != null);
		if (failed[0] != null) {
			fail(name + " failed: " + Arrays.toString(failed[0]));
		}
		return ok[0];
	}

	/** Delivers a push the way the push client does: its broadcast, caught by the manifest's receiver. */
	public static void deliver(Backend.Push push) {
		Context c = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(c.getPackageName());
		intent.setPackage(c.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, push.message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, push.extras);
		c.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
