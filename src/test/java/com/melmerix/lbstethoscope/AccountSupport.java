package com.melmerix.lbstethoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the start and account tests (issue 3). */
public class AccountSupport {

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	/** In a step's own views: hidden steps below it use the same ids. */
	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent nextStarted(Activity activity) throws Exception {
		AppTestSupport.waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void waitToast(String text) throws Exception {
		AppTestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the step fragment with this tag is shown. */
	public static Fragment waitStep(FragmentActivity activity, String tag) throws Exception {
		AppTestSupport.waitFor("step " + tag, () -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible();
		});
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Logs in through LoginActivity, as the user does; returns the intent it opened. */
	public static Intent login(String phone, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.editText_phone, phone);
		type(activity, R.id.editText_code, password);
		click(activity, R.id.btn_login);
		return nextStarted(activity);
	}

	public static String accountID() {
		return SharedDB.loadStrFromDB("phone_nb", "AccountID", "");
	}
}
