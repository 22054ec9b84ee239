package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static com.melmerix.lbstethoscope.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Job 8: changing the password from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AmendCodeTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void submit(AmendCodeActivity activity, String old, String code) {
		type(activity, R.id.et_oldCode, old);
		type(activity, R.id.editText_code, code);
		type(activity, R.id.editText_codeRepeat, code);
		click(activity, R.id.btn_next2);
	}

	@Test
	public void wrongOldPasswordIsRefusedRightOneChangesIt() throws Exception {
		backend.addAccount("13600000001", "oldpass1");
		AccountSupport.login("13600000001", "oldpass1");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.rl_amendCode);
		Intent next = AccountSupport.nextStarted(set);
		AmendCodeActivity activity = Robolectric.buildActivity(AmendCodeActivity.class, next).setup().get();

		submit(activity, "notmine1", "newpass1");
		AccountSupport.waitToast("原密码错误");
		submit(activity, "oldpass1", "newpass1");
		click(AccountSupport.waitStep(activity, "TWO").getView(), R.id.btn_yes);
		assertTrue(activity.isFinishing());
		assertEquals(HomeActivity.class.getName(), AccountSupport.login("13600000001", "newpass1").getComponent().getClassName());
	}
}
