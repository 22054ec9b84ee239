/*
 * Checks WeChat sign-in end to end under Robolectric against a fresh backend per test: the first
 * sign-in creates an account, and a second with the same WeChat id, after the saved account id is
 * cleared, returns that same account.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Job 5: WeChat login; an unknown id gets an account, a known one logs in to it. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private String wechatLogin() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountSupport.click(activity, R.id.btn_wechat);
		Intent next = AccountSupport.nextStarted(activity);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wx_test_1", SharedDB.loadStrFromDB("phone_nb", "WechatID", ""));
		return AccountSupport.accountID();
	}

	@Test
	public void unknownWechatIdGetsAnAccountAndAKnownOneLogsIn() throws Exception {
		// doOauthVerify in the stub answers with this id, so both sign-ins act as one WeChat user.
		UMSocialService.setWechatUid("wx_test_1");
		String created = wechatLogin();
		assertNotEquals("", created);
		// Clearing the saved account id keeps the second result from merely echoing the first.
		SharedDB.saveStrDB("phone_nb", "AccountID", "");
		assertEquals(created, wechatLogin());
	}
}
