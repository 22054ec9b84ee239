/*
 * Tests LoginActivity and LoginTask against a Backend that setUp starts and tearDown stops for
 * each test. One test types a known phone and password and taps login. It then checks that
 * HomeActivity is started and that the account id is saved in SharedDB. The other test feeds a
 * body that is not JSON straight into the task's response handler, with no network involved, and
 * checks that the task fails and the stream is closed.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void loginStoresTheAccountAndOpensHome() throws Exception {
		// addAccount returns the server's id for the account, and the last assertion compares it,
		// as a string, with what the app saved.
		long id = backend.addAccount("13800000001", "secret1");
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editText_phone)).setText("13800000001");
		((EditText) activity.findViewById(R.id.editText_code)).setText("secret1");
		activity.findViewById(R.id.btn_login).performClick();
		// Login finishes asynchronously, so the test polls with peek, which leaves the started
		// intent queued for getNextStartedActivity below to take.
		AppTestSupport.waitFor("home", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(id), SharedDB.loadStrFromDB("phone_nb", "AccountID", ""));
	}

	@Test
	public void aReplyThatIsNotJsonFailsTheLoginAndIsClosed() throws Exception {
		// A one-element array lets the anonymous stream subclass set a flag that the test reads
		// afterwards.
		final boolean[] closed = new boolean[1];
		InputStream reply = new ByteArrayInputStream("<html>502 Bad Gateway</html>".getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		LoginTask task = new LoginTask(RuntimeEnvironment.getApplication(), "13800000001", "secret1");
		// Calls the JSON response handler directly with the HTML body, so parsing fails inside the
		// task rather than anywhere in the network.
		task.getRequest().getResponseJson().response(reply);
		assertEquals(ITask.STATE_FAIL, task.getState());
		assertTrue(closed[0]);
	}
}
