/*
 * Tests the history screen of the signed-in member "Wang". Records are made on the backend and as
 * local recordings, then the screen's list is read back through rows(), which turns each item into
 * "net <recordID> <state>" or "local <create_time> <state>". The tests cover the full listing and
 * the two filter tabs, the empty view, swipe deletion of server records and of local recordings
 * with their files, a delete the server refuses, and listing from the stored records once the
 * backend is down. Two more tests check that neither rebuilding the fragment view nor a result
 * broadcast adds duplicate rows. joinTasks waits for the app's named worker threads so results are
 * in before asserting.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.HistoryTestSupport.analysedRecord;
import static com.melmerix.lbstethoscope.HistoryTestSupport.context;
import static com.melmerix.lbstethoscope.HistoryTestSupport.recording;
import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static com.melmerix.lbstethoscope.HistoryTestSupport.signIn;
import static com.melmerix.lbstethoscope.HistoryTestSupport.swipeAndTapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.adapter.modual.ListenHistoryVO;
import com.melmerix.datan.net.command.DeleteRecordTask;
import com.melmerix.datan.net.command.GetRecordsTask;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Rule
	public TemporaryFolder store = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = HistoryTestSupport.startBackend(store.getRoot());
		signIn(backend);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void historyListsTheMembersRecordsByTab() throws Exception {
		// The states asserted below are 1 for this record, 2 for the one with 100 at index 1, 3
		// for the unanalysed one, and 5 for the local recording.
		int normal = analysedRecord(backend, new int[6]);
		int wrong = analysedRecord(backend, new int[] { 0, 100, 0, 0, 0, 0 });
		int pending = analysedRecord(backend, null);
		HistoryTestSupport.serverRecord(); // created, nothing uploaded: not listed
		recording("20200102030405");
		// stored earlier, since deleted on the server
		new NetListenHistoryDaoImpl(context()).insert(new NetListenHistory(999, SharedDB.loadStrFromDB("phone_nb", "RoleID", ""),
				"g", "", 4, "20200101000000", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), false);

		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// This waits for the first rows only; the exact contents are compared afterwards.
		AppTestSupport.waitFor("the list", () -> rows(list).size() > 0);

		// The title is the current member's name followed by the listen_history text.
		assertEquals("Wang" + activity.getString(R.string.listen_history), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// Compared as sets, because the order of the rows isn't asserted.
		assertEquals(new HashSet<String>(Arrays.asList("net " + normal + " 1", "net " + wrong + " 2", "net " + pending + " 3",
				"local 20200102030405 5")), new HashSet<String>(rows(list)));
		assertNull(new NetListenHistoryDaoImpl(context()).get(999));
		// Each tab filter needs an idle to refresh the adapter: rl_normal keeps only state 1 and
		// rl_wrong only state 2.
		activity.findViewById(R.id.rl_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("net " + normal + " 1"), rows(list));
		activity.findViewById(R.id.rl_wrong).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("net " + wrong + " 2"), rows(list));
	}

	@Test
	public void emptyHistoryShowsTheEmptyView() throws Exception {
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// An empty history must still set an adapter with zero items; a null adapter would fail
		// the count check below.
		AppTestSupport.waitFor("the empty view", () -> activity.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void swipeDeletesServerRecordsAndLocalRecordings() throws Exception {
		int id = analysedRecord(backend, new int[6]);
		LocalListenHistory llh = recording("20200102030405");
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 2);
		// The cast assumes row 0 is the server record, ahead of the local recording.
		String date = ((NetListenHistory) vo(list, 0).getObj()).getRecordCreateDate();
		// Puts a file at the place the app keeps recordings of this date, so the test can check
		// the folder is removed with the record.
		HistoryTestSupport.writeWav(FileManager.instance().getRecordedFilePath(date, 0), 0);

		swipeAndTapMenu(list, 0);
		// The server delete runs asynchronously, so the test waits for the row count to drop to 1.
		AppTestSupport.waitFor("the server record to go", () -> rows(list).size() == 1);
		assertEquals(0, ((List<?>) run(new GetRecordsTask(context()))[0]).size());
		assertNull(new NetListenHistoryDaoImpl(context()).get(id));
		assertFalse(new File(FileManager.instance().getRecordedPath(date)).exists());

		backend.stop(); // a never uploaded recording needs no server
		swipeAndTapMenu(list, 0);
		// The local deletion needs only an idle of the main looper, with no waiting on the
		// backend.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(list).size());
		assertNull(new LocalListenHistoryDaoImpl(context()).get(llh.getId()));
		assertFalse(new File(FileManager.instance().getRecordedPath("20200102030405")).exists());
	}

	@Test
	public void refusedServerDeleteKeepsTheRecord() throws Exception {
		int id = analysedRecord(backend, new int[6]);
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 1);
		// Deleting the record on the server first makes the app's own delete request fail.
		run(new DeleteRecordTask(context(), id)); // deleted meanwhile from another phone

		swipeAndTapMenu(list, 0);
		// The toast must carry the server's message. Both the row and the stored record stay.
		AppTestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list).size());
		assertNotNull(new NetListenHistoryDaoImpl(context()).get(id));
	}

	@Test
	public void offlineHistoryShowsTheStoredRecords() throws Exception {
		int id = analysedRecord(backend, new int[6]);
		// The first open stores the fetched records locally. The second open, after the backend
		// stops, can only show those.
		HistoryActivity first = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		AppTestSupport.waitFor("the list", () -> rows((ListView) first.findViewById(R.id.listView1)).size() == 1);
		backend.stop();

		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the stored list", () -> rows(list).size() == 1);
		assertEquals(Arrays.asList("net " + id + " 1"), rows(list));
	}

	@Test
	public void aRebuiltViewListsEachRecordOnce() throws Exception {
		int id = analysedRecord(backend, new int[6]);
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		AppTestSupport.waitFor("the list", () -> rows((ListView) activity.findViewById(R.id.listView1)).size() == 1);
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment history = fm.findFragmentByTag("ONE");
		// Detaching and attaching the "ONE" fragment rebuilds its view, which starts another
		// GetRecordsTask fetch. executePendingTransactions runs each transaction at once.
		fm.beginTransaction().detach(history).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(history).commit();
		fm.executePendingTransactions();
		// This waits for the refetch thread, and the idle then delivers its result, so a
		// duplicated row would show up in the check.
		joinTasks("GetRecordsTask");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("net " + id + " 1"), rows((ListView) activity.findViewById(R.id.listView1)));
	}

	@Test
	public void aResultForARecordAlreadyInItsTabKeepsOneRow() throws Exception {
		int id = analysedRecord(backend, new int[6]);
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 1);
		Bundle result = new Bundle();
		result.putInt("recordID", id);
		// A listen result for a record that is already listed makes the app fetch that record on a
		// GetRecordTask thread.
		BroadcastManager.sendBroadcast("action_listen_result", result);
		shadowOf(Looper.getMainLooper()).idle();
		joinTasks("GetRecordTask");
		// Switching to the normal tab shows whether the fetched record was added a second time.
		activity.findViewById(R.id.rl_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("net " + id + " 1"), rows(list));
	}

	/** Waits for the task threads of this name to end. */
	private static void joinTasks(String name) throws InterruptedException {
		// getAllStackTraces lists only live threads, so ones that have already ended are skipped.
		// join gives up after 10 seconds without failing.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals(name)) {
				worker.join(10000);
			}
		}
	}

	static ListenHistoryVO vo(ListView list, int position) {
		// The item at position must be a ListenHistoryVO.
		return (ListenHistoryVO) list.getAdapter().getItem(position);
	}

	/** The shown rows: "net <recordID> <state>" or "local <create_time> <state>". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list, so waitFor conditions can call rows before the fetch
		// completes.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ListenHistoryVO vo = (ListenHistoryVO) adapter.getItem(i);
			// Type 0 holds a NetListenHistory; any other type is read as a LocalListenHistory.
			if (vo.getType() == 0) {
				rows.add("net " + ((NetListenHistory) vo.getObj()).getRecordID() + " " + vo.getState());
			} else {
				rows.add("local " + ((LocalListenHistory) vo.getObj()).getCreate_time() + " " + vo.getState());
			}
		}
		return rows;
	}
}
