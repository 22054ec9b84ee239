/*
 * Tests where AddMemberActivity gets its member list. Each test logs in a fresh account on a new
 * Backend. With the server up, the members it returns fill the list in the server's order and
 * replace the local RoleInfo table. With the server stopped, the list is read from that table
 * instead. names and ids turn the adapter and the table into plain lists for comparison.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Job 1: the member list of AddMemberActivity, from the server or, offline, from the database. */
@RunWith(RobolectricTestRunner.class)
public class MemberListTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		MemberTestSupport.login(backend, "13800000011");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void listComesFromServerAndReplacesTheTable() throws Exception {
		MemberTestSupport.createMember("Bob", "19800101000000", "男", "avator_01.png");
		MemberTestSupport.createMember("Amy", "19900202000000", "女", "avator_02.png");
		RoleInfoDaoImpl dao = new RoleInfoDaoImpl(MemberTestSupport.app());
		// A stale local row with id 99 that the server does not know; the table check below
		// expects it to be gone.
		dao.insert(new RoleInfo(99, "Old", "20000101000000", 0, 0, "男", ""), false);

		AddMemberActivity activity = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null && names(list).size() == 2);
		assertEquals(List.of("Bob", "Amy"), names(list));
		// Polled separately because the table may be written after the list shows; ids 1 and 2 are
		// the only rows expected to remain.
		AppTestSupport.waitFor("the table", () -> ids(dao.find()).equals(List.of(1, 2)));
	}

	@Test
	public void withoutTheNetworkTheListComesFromTheDatabase() throws Exception {
		RoleInfoDaoImpl dao = new RoleInfoDaoImpl(MemberTestSupport.app());
		dao.insert(new RoleInfo(7, "Zed", "19700101000000", 0, 0, "男", ""), false);
		dao.insert(new RoleInfo(3, "Ann", "19750101000000", 0, 0, "女", "avator_03.png"), false);
		backend.stop();

		AddMemberActivity activity = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null);
		// Zed was inserted before Ann, so the shown order does not follow insertion order.
		assertEquals(List.of("Ann", "Zed"), names(list));
	}

	/** Names of the member rows, without the footer. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Footer rows sit after the member rows in the adapter, so stopping at count minus footers
		// reads only RoleInfo items.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((RoleInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	static List<Integer> ids(List<RoleInfo> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RoleInfo r : rows) {
			ids.add(r.getUserID());
		}
		// Sorting in natural order makes the comparison independent of the order in which the DAO
		// returns rows.
		ids.sort(null);
		return ids;
	}
}
