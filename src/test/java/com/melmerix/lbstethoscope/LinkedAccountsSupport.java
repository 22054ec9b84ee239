package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AppTestSupport.run;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melmerix.datan.net.command.BindAccountTask;
import com.melmerix.datan.net.command.ConfirmBindAccountTask;
import com.melmerix.datan.net.command.LoginTask;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.backend.Backend;

/** The other phone for the linked account tests: sessions, app tasks run to the end, pushes. */
class LinkedAccountsSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}


	/** Makes the stored session this account's, as the other phone would have it. */
	static void loginAs(String phone, String password) throws Exception {
		// The login task runs to the end and replaces the stored session.
		run(new LoginTask(app(), phone, password));
	}

	/** Phone 1 asks phone 2 and phone 2 agrees, through the app's tasks; then the session is phone 1's. */
	static void link(long askerID, String asker, String askerPassword, String other, String otherPassword)
			throws Exception {
		// Order matters. The request is sent from the asker's session and confirmed from the
		// other's. The last login leaves the asker's session for the caller.
		loginAs(asker, askerPassword);
		run(new BindAccountTask(app(), other));
		loginAs(other, otherPassword);
		// The confirm task takes the asker's ID as an int.
		run(new ConfirmBindAccountTask(app(), (int) askerID));
		loginAs(asker, askerPassword);
	}

	/** The newest push the stand-in sent to this account. */
	static Backend.Push lastPushTo(Backend backend, long accountID) {
		List<Backend.Push> pushes = backend.pushes();
		// Walks from the end so that the newest match wins. The alias is the account ID in
		// decimal.
		for (int i = pushes.size() - 1; i >= 0; i--) {
			if (pushes.get(i).alias.equals(String.valueOf(accountID))) {
				return pushes.get(i);
			}
		}
		// Fails the test at once rather than returning null.
		throw new AssertionError("no push to " + accountID + " in " + pushes);
	}

	static int type(Backend.Push push) throws Exception {
		// The push extras are JSON. A missing "type" throws instead of giving a default.
		return new JSONObject(push.extras).getInt("type");
	}


	/** True once the fragment with this tag is the one shown. */
	static boolean showing(FragmentActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isVisible();
	}
}
