/*
 * Tests the member chooser dialog on the home screen. Setup logs an account in on a fresh backend
 * and creates Bob and then Amy. With no current member yet, building HomeActivity shows a
 * ChooseRoleDialog. members() returns its grid only once it holds both members plus the trailing
 * add cell, and once both members are in the local store. The tests tap the cells by position: 0
 * is Bob, 1 is Amy, 2 is the add cell.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.ChooseRoleDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** Job 5: choosing the current member with ChooseRoleDialog on the listen screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRoleTest {
	private Backend backend;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		MemberTestSupport.login(backend, "13800000031");
		MemberTestSupport.createMember("Bob", "19800101000000", "男", "avator_01.png");
		MemberTestSupport.createMember("Amy", "19900202000000", "女", "avator_02.png");
		// No current member yet, so the listen screen opens the chooser by itself.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void aTapMakesTheMemberCurrentAndNamesTheHomeScreen() throws Exception {
		GridView grid = members();
		// Position 1 is Amy, the second member created.
		grid.performItemClick(null, 1, 0);
		// Runs the UI work posted by the tap before the stored id and the home title are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects "2" for Amy, the second member created on this fresh backend.
		assertEquals("2", SharedDB.loadStrFromDB("phone_nb", "RoleID", ""));
		assertEquals("Amy", RoleEditTest.text(home, R.id.tv_all));
	}

	@Test
	public void theAddCellOpensRoleEdit() throws Exception {
		GridView grid = members();
		// Position 2 is the add cell, which follows the two members.
		grid.performItemClick(null, 2, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RoleEditActivity.class.getName(), next.getComponent().getClassName());
		// Null extras mean RoleEdit is opened to create a member, with no member passed in.
		assertEquals(null, next.getExtras());
	}

	@Test
	public void offlineTheChooserShowsTheStoredMembersAndOneAddCell() throws Exception {
		// Choosing Bob first gives a current member before the backend goes away. Reopening the
		// chooser then has to rely on the members stored locally.
		members().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		backend.stop();
		AppTestSupport.assertOnScreen(home, R.id.ibtn_rolo);
		home.findViewById(R.id.ibtn_rolo).performClick();
		assertEquals(List.of("Bob", "Amy", ""), names(members()));
	}

	/** The chooser on screen, once its grid holds the members and the add cell, and they are stored. */
	private GridView members() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChooseRoleDialog && dialog.isShowing());
		final GridView grid = (GridView) dialog.findViewById(R.id.gridView1);
		final RoleInfoDaoImpl dao = new RoleInfoDaoImpl(MemberTestSupport.app());
		// The check "at least 3" counts two members plus the add cell. Also requiring two stored
		// rows makes sure the offline test finds them after the backend is stopped.
		AppTestSupport.waitFor("the members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3
				&& dao.find().size() >= 2);
		return grid;
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The add cell is also a RoleInfo, and its name is "", as the offline test expects.
			names.add(((RoleInfo) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
