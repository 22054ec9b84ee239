/*
 * Logs in an account added to the backend and opens settings from HomeActivity's menu row. It then
 * checks that three settings rows each start their expected screen and that the exit row shows an
 * ExitDialog. opens taps a row and returns the class name of the next activity started from the
 * settings screen, so its calls are checked one at a time in order.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmerix.widget.dialog.ExitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** Job 9: the settings screen, from the home menu, reaches its four places. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private String opens(SetActivity set, int row) throws Exception {
		click(set, row);
		return AccountSupport.nextStarted(set).getComponent().getClassName();
	}

	@Test
	public void settingsReachMembersLinkedAccountsPasswordAndExit() throws Exception {
		backend.addAccount("13500000001", "secret1");
		AccountSupport.login("13500000001", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.rl_menuSet);
		// SetActivity is built from the intent the home menu actually started, so it gets whatever
		// extras the app passes.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, AccountSupport.nextStarted(home)).setup().get();

		assertEquals(AddMemberActivity.class.getName(), opens(set, R.id.rl_memberManager));
		assertEquals(BoundListActivity.class.getName(), opens(set, R.id.rl_bound));
		assertEquals(AmendCodeActivity.class.getName(), opens(set, R.id.rl_amendCode));
		click(set, R.id.rl_exit);
		// Exit starts no activity, so only the dialog's type and visibility are checked.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
