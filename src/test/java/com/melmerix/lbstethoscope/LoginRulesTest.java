/*
 * Tests the two ways LoginActivity refuses to log in: a password the Backend rejects, and an empty
 * phone or password field. Each test gets a new Backend and a LoginActivity that is already set up
 * before the test body runs.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static com.melmerix.lbstethoscope.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Job 4, the refusals: a wrong password and an empty field. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
	private Backend backend;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
		backend.addAccount("13800000002", "secret2");
		type(activity, R.id.editText_phone, "13800000002");
		type(activity, R.id.editText_code, "wrong22");
		click(activity, R.id.btn_login);
		// The toast carries the server's refusal text. After it, no screen has been started, the
		// login screen is still open and no AccountID was saved.
		AccountSupport.waitToast("手机号或密码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals("", AccountSupport.accountID());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		// this account's password is empty: a request sent anyway would log in
		backend.addAccount("13800000003", "");
		click(activity, R.id.btn_login);
		AccountSupport.waitToast(activity.getString(R.string.login_phone_empty));
		type(activity, R.id.editText_phone, "13800000003");
		click(activity, R.id.btn_login);
		// With the phone now filled in, the same button complains about the password instead, so
		// the phone field is checked first.
		AccountSupport.waitToast(activity.getString(R.string.login_password_empty));
		// The pause gives a request, had one gone out, time to answer. The same toast must still
		// be found afterwards, and no other screen may have started.
		Thread.sleep(500);
		AccountSupport.waitToast(activity.getString(R.string.login_password_empty));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", AccountSupport.accountID());
	}
}
