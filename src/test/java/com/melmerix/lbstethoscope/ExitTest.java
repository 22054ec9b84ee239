/*
 * Tests logging out, being signed out when the same account logs in elsewhere, and closing the
 * app. Setup logs one account in and builds both HomeActivity and SetActivity, so the tests can
 * check that both get finished. post talks to the backend directly over HTTP, acting as a second
 * phone, and returns the JSON resultCode. resultCodeFor uses it to test whether a token is still
 * accepted: "0" while the session is live, "3" once it has ended.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.melmerix.lbstethoscope.bluetooth.BluetoothOperationService;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.transfer.service.TransferService;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/** Jobs 10 and 11: log out (also when the session ends elsewhere) and close the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	private Backend backend;
	private HomeActivity home;
	private SetActivity set;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		backend.addAccount("13400000001", "secret1");
		AccountSupport.login("13400000001", "secret1");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The stand-in's result code for a request, made as another phone would. */
	private String post(String method, String body) throws Exception {
		// The method name is appended to the backend's base URL.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes());
		}
		try (InputStream in = c.getInputStream()) {
			// The reply must be a JSON object with a resultCode string, or getString throws.
			return new org.json.JSONObject(new String(in.readAllBytes())).getString("resultCode");
		}
	}

	private String resultCodeFor(String token) throws Exception {
		// The token is placed inside the JSON string as it is, so it must contain no quote
		// characters.
		return post("pGetUsers", "{\"token\":\"" + token + "\"}");
	}

	private Dialog exitDialog() {
		// Clicking rl_exit on the settings screen shows the exit dialog, which is then the latest
		// dialog.
		click(set, R.id.rl_exit);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void logOutClearsTheAccountStopsServicesAndShowsLogin() throws Exception {
		// The token is read before logging out, because the check afterwards needs the old one.
		String token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		assertEquals("0", resultCodeFor(token));
		exitDialog().findViewById(R.id.rl_exitAccount).performClick();
		// The logout asks for confirmation in a second dialog; its negative button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();

		assertEquals(LoginActivity.class.getName(), AccountSupport.nextStarted(set).getComponent().getClassName());
		// The logout reaches the server asynchronously, so the test polls until the old token is
		// refused with "3".
		AppTestSupport.waitFor("logout", () -> "3".equals(resultCodeFor(token)));
		assertEquals("", AccountSupport.accountID());
		Set<String> stopped = new HashSet<String>();
		// Drains every stopped-service intent until none are left. A set makes the check ignore
		// order and count each service once.
		for (Intent i; (i = shadowOf(set).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertEquals(Set.of(BluetoothOperationService.class.getName(), MediaService.class.getName(),
				TransferService.class.getName()), stopped);
		assertTrue(home.isFinishing());
		assertTrue(set.isFinishing());
	}

	@Test
	public void aSessionEndedElsewhereSignsOut() throws Exception {
		// the same account logs in on another phone, so this phone's token is no longer valid
		assertEquals("0", post("pLogin", "{\"phoneNum\":\"13400000001\",\"password\":\"secret1\"}"));
		// Opening a screen after that is enough for the app to go to LoginActivity, clear the
		// account ID and show the toast checked below.
		AddMemberActivity members = Robolectric.buildActivity(AddMemberActivity.class).setup().get();

		assertEquals(LoginActivity.class.getName(), AccountSupport.nextStarted(members).getComponent().getClassName());
		assertEquals("", AccountSupport.accountID());
		AccountSupport.waitToast("登录已失效，请重新登录");
	}

	@Test
	public void closeAppFromTheDialogOrBackTwiceOnHome() throws Exception {
		// The close option finishes both open activities, which the test waits for.
		exitDialog().findViewById(R.id.rl_closeApp).performClick();
		AppTestSupport.waitFor("closed", () -> home.isFinishing() && set.isFinishing());

		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first back press only shows the exit_program toast and leaves the activity running;
		// the second press finishes it.
		home.onBackPressed();
		AccountSupport.waitToast(home.getString(R.string.exit_program));
		assertFalse(home.isFinishing());
		home.onBackPressed();
		AppTestSupport.waitFor("closed by back", () -> home.isFinishing());
	}
}
