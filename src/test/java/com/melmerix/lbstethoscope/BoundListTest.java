/*
 * Tests the screen that lists the accounts linked to the logged-in account. Each test gets a fresh
 * backend with two accounts, A and B, linked together, so the list should show B as its only row.
 * The first test checks that row, then unlinks through the confirm dialog and checks that both the
 * local account table and the server's list are empty. The second test checks that a later fetch
 * replaces the stored list rather than adding to it, and that the stored list is still shown once
 * the backend is down.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.LinkedAccountsSupport.app;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.link;
import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melmerix.datan.net.command.GetAccountsTask;
import com.melmerix.db.impl.AccountDaoImpl;
import com.melmerix.entity.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BoundListTest {
	private static final String PHONE_A = "13800000001", PHONE_B = "13800000002";
	private Backend backend;
	/**
	 * Id of account A as returned by the backend; the link is made from this account.
	 */
	private long a;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		a = backend.addAccount(PHONE_A, "secretA");
		backend.addAccount(PHONE_B, "secretB");
		// Links the two accounts, so the list opened later is expected to hold exactly one row,
		// PHONE_B.
		link(a, PHONE_A, "secretA", PHONE_B, "secretB");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static BoundListActivity openList() throws Exception {
		final BoundListActivity activity = Robolectric.buildActivity(BoundListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// The adapter is only set once the fetch has finished, so callers must wait for it; row
		// would otherwise fail on a null adapter.
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null);
		return activity;
	}

	static String row(BoundListActivity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Items are AccountInfo, and i must be below the adapter's count.
		return ((AccountInfo) list.getAdapter().getItem(i)).getPhoneNum();
	}

	@Test
	public void listsTheLinkedAccountsAndUnlinksAllAfterTheConfirm() throws Exception {
		final BoundListActivity activity = openList();
		assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(PHONE_B, row(activity, 0));

		activity.findViewById(R.id.btn_UnBind).performClick();
		// The dialog's negative button is the one this test uses to confirm the unlink.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		AppTestSupport.waitFor("the unlinked notice", () -> showing(activity, "BOUND_LIST_TWO"));

		assertTrue(new AccountDaoImpl(activity).find().isEmpty());
		// run returns an array whose first element is the server's account list.
		assertTrue(((List<?>) run(new GetAccountsTask(app()))[0]).isEmpty());
	}

	@Test
	public void eachFetchReplacesTheStoredListWhichStaysShownWhenTheServerIsAway() throws Exception {
		// The first open stores the fetched list. The second fetch must replace it, so the count
		// stays 1 instead of becoming 2.
		openList().finish();
		BoundListActivity again = openList();
		assertEquals(1, ((ListView) again.findViewById(R.id.listView1)).getAdapter().getCount());
		again.finish();

		// With the backend stopped the fetch fails, and only the stored list is left to show.
		backend.stop();
		BoundListActivity offline = openList();
		assertEquals(PHONE_B, row(offline, 0));
	}
}
