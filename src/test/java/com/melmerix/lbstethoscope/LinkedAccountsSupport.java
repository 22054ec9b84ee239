package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melmerix.datan.net.command.BindAccountTask;
import com.melmerix.datan.net.command.ConfirmBindAccountTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.backend.Backend;

/** The other phone for the linked account tests: sessions, app tasks run to the end, pushes. */
class LinkedAccountsSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs an app task to its end and returns its success values; a failure fails the test. */
	static Object[] run(Task task) throws Exception {
		final Object[][] result = new Object[1][];
		final String[] failure = new String[1];
		task.addListener(new ITaskListener<ITask>() {
			public void onStarted(ITask t, Object arg) {
			}

			public void onProcess(ITask t, Object[] arg) {
			}

			public void onSuccess(ITask t, Object[] arg) {
				result[0] = arg == null ? new Object[0] : arg;
			}

			public void onCanceled(ITask t, Object arg) {
				failure[0] = "canceled";
			}

			public void onFail(ITask t, Object[] arg) {
				failure[0] = "failed: " + (arg != null && arg.length > 0 ? arg[0] : "");
			}
		});
		task.start();
		AppTestSupport.waitFor("a task", () -> result[0] != null || failure[0] != null);
		assertNull(failure[0]);
		return result[0];
	}

	/** Makes the stored session this account's, as the other phone would have it. */
	static void loginAs(String phone, String password) throws Exception {
		run(new LoginTask(app(), phone, password));
	}

	/** Phone 1 asks phone 2 and phone 2 agrees, through the app's tasks; then the session is phone 1's. */
	static void link(long askerID, String asker, String askerPassword, String other, String otherPassword)
			throws Exception {
		loginAs(asker, askerPassword);
		run(new BindAccountTask(app(), other));
		loginAs(other, otherPassword);
		run(new ConfirmBindAccountTask(app(), (int) askerID));
		loginAs(asker, askerPassword);
	}

	/** The newest push the stand-in sent to this account. */
	static Backend.Push lastPushTo(Backend backend, long accountID) {
		List<Backend.Push> pushes = backend.pushes();
		for (int i = pushes.size() - 1; i >= 0; i--) {
			if (pushes.get(i).alias.equals(String.valueOf(accountID))) {
				return pushes.get(i);
			}
		}
		throw new AssertionError("no push to " + accountID + " in " + pushes);
	}

	static int type(Backend.Push push) throws Exception {
		return new JSONObject(push.extras).getInt("type");
	}

	/** Hands a push to the app the way the push client does: its custom message broadcast. */
	static void deliver(Backend.Push push) throws Exception {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(app().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, push.message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, push.extras);
		app().sendBroadcast(intent);
		AppTestSupport.waitFor("the push", () -> true);
	}

	/** True once the fragment with this tag is the one shown. */
	static boolean showing(FragmentActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isVisible();
	}
}
