/*
 * Tests the three-step password reset. stepOne enters the phone number, requests a code, waits for
 * the backend to record the code it sent, types that code and submits it, then returns the view of
 * the "TWO" step. The reset test enters the new password twice, reaches step "THREE", confirms,
 * and logs in with the new password to land on HomeActivity. The second test recreates the
 * activity after step one and checks that step two is still showing.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static com.melmerix.lbstethoscope.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;

/** Job 7: a forgotten password is reset with a code, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetCodeTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Step 1 with the code the stand-in sent, up to step 2. */
	private View stepOne(ForgetCodeActivity activity) throws Exception {
		type(activity, R.id.editText_phone, "13700000001");
		click(activity, R.id.auth_code);
		// The code is sent asynchronously, and lastVerifyCode stays null until the backend has one
		// for this number.
		AppTestSupport.waitFor("code", () -> backend.lastVerifyCode("13700000001") != null);
		type(activity, R.id.editText_authCode, backend.lastVerifyCode("13700000001"));
		click(activity, R.id.btn_request);
		// Each step's views sit inside the view of its "TWO"/"THREE" step object, so later typing
		// and clicks target that view.
		return AccountSupport.waitStep(activity, "TWO").getView();
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() throws Exception {
		backend.addAccount("13700000001", "oldpass1");
		ForgetCodeActivity activity = Robolectric.buildActivity(ForgetCodeActivity.class).setup().get();
		View step = stepOne(activity);
		// Both password fields must match for btn_next1 to lead on to step "THREE".
		type(step, R.id.editText_code, "newpass1");
		type(step, R.id.editText_codeRepeat, "newpass1");
		click(step, R.id.btn_next1);
		step = AccountSupport.waitStep(activity, "THREE").getView();
		click(step, R.id.btn_yes);
		assertTrue(activity.isFinishing());
		assertEquals(HomeActivity.class.getName(), AccountSupport.login("13700000001", "newpass1").getComponent().getClassName());
	}

	@Test
	public void stepTwoSurvivesRecreation() throws Exception {
		backend.addAccount("13700000001", "oldpass1");
		ActivityController<ForgetCodeActivity> controller = Robolectric.buildActivity(ForgetCodeActivity.class).setup();
		stepOne(controller.get());
		// recreate destroys and rebuilds the activity, as a configuration change would, before the
		// step's visibility is checked.
		assertTrue(AccountSupport.waitStep(controller.recreate().get(), "TWO").isVisible());
	}
}
