/*
 * Checks, under Robolectric against a backend started for each test, what AddMemberActivity's back
 * button does depending on how the screen was opened. After a registration made through the app's
 * own network tasks, the screen gets the FromRegister extra, and backing out must start
 * HomeActivity, finish, and leave the push alias equal to the stored AccountID. Opened without the
 * extra, the screen only finishes. setUp clears the push alias first, so the alias checks start
 * from a known empty value, and tearDown stops the backend every time.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.melmerix.common.Globals;
import com.melmerix.datan.net.command.CreateAccountTask;
import com.melmerix.datan.net.command.SendVerifyCodeTask;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Job 6: leaving member management after registering completes the login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterMemberTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		// Sets alias and tags to null, so the assertEquals in the first test and the assertNull in
		// the second both start from the same empty state.
		JPushInterface.setAliasAndTags(MemberTestSupport.app(), null, null, null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void leavingAfterRegisteringOpensHomeWithThePushAlias() throws Exception {
		String account = register("13800000041");
		AddMemberActivity members = open(true);
		members.findViewById(R.id.btn_back).performClick();

		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(members.isFinishing());
		assertEquals(account, JPushInterface.getAlias());
		// Expects the db_version entry in the preferences named by Globals.getSP_Cname() to read 4
		// once the login is completed this way.
		assertEquals(4, SharedDB.loadFromDB(Globals.getSP_Cname(), "db_version"));
	}

	@Test
	public void leavingFromSettingsJustGoesBack() throws Exception {
		MemberTestSupport.login(backend, "13800000042");
		AddMemberActivity members = open(false);
		members.findViewById(R.id.btn_back).performClick();
		// Without FromRegister no activity is started at all, and the alias stays null as setUp
		// left it.
		assertNull(shadowOf(members).getNextStartedActivity());
		assertTrue(members.isFinishing());
		assertNull(JPushInterface.getAlias());
	}

	/** Registers with the app's tasks, as RegisterStep1/2 do; returns the stored AccountID. */
	private String register(String phone) throws Exception {
		// Sends the code first so the backend holds one for this phone, and lastVerifyCode on the
		// next line can read it back for CreateAccountTask.
		AppTestSupport.run(new SendVerifyCodeTask(MemberTestSupport.app(), phone));
		AppTestSupport.run(new CreateAccountTask(MemberTestSupport.app(), phone, "secret1", backend.lastVerifyCode(phone)));
		// If CreateAccountTask stored no AccountID this returns an empty string, and the alias
		// check would then compare against an empty string.
		return SharedDB.loadStrFromDB("phone_nb", "AccountID", "");
	}

	/** Opens member management the way RegisterStep3Fragment (true) or SetActivity (false) does. */
	private AddMemberActivity open(boolean fromRegister) throws Exception {
		Intent intent = new Intent(MemberTestSupport.app(), AddMemberActivity.class);
		if (fromRegister) {
			intent.putExtra("FromRegister", true);
		}
		AddMemberActivity members = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.listView1);
		// setup() can return before the member list is loaded, so the helper polls until the
		// ListView has an adapter and callers act only on a loaded screen.
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null);
		return members;
	}
}
