/*
 * Tests the screen for picking analysed records. Setup signs a member in with an empty object
 * store in a temporary folder. The test creates two analysed records, one uploaded but not
 * analysed, and one local recording, then opens HistoryChoiceActivity with the "wrong" record's id
 * passed in "recordIDs". It checks that only the two analysed records are listed, that the passed
 * record starts checked, and that after tapping the "normal" row, Next returns RESULT_OK with only
 * the normal record's id.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.HistoryTestSupport.analysedRecord;
import static com.melmerix.lbstethoscope.HistoryTestSupport.context;
import static com.melmerix.lbstethoscope.HistoryTestSupport.recording;
import static com.melmerix.lbstethoscope.HistoryTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melmerix.adapter.modual.HistoryChoiceVO;
import com.melmerix.entity.NetListenHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HistoryChoiceTest {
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
	public void listsTheAnalysedRecordsAndReturnsTheChosenIds() throws Exception {
		// new int[6] is six zero scores; the second record differs only by 100 at index 1.
		int normal = analysedRecord(backend, new int[6]);
		int wrong = analysedRecord(backend, new int[] { 0, 100, 0, 0, 0, 0 });
		// Null scores leave the record uploaded (status 2) but never analysed.
		analysedRecord(backend, null); // not analysed yet
		recording("20200102030405"); // never uploaded
		Intent intent = new Intent(context(), HistoryChoiceActivity.class)
				.putIntegerArrayListExtra("recordIDs", new ArrayList<Integer>(Arrays.asList(wrong)));
		Activity activity = Robolectric.buildActivity(HistoryChoiceActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null);
		// Idling lets the list lay out its rows and bind their checkboxes before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		Map<Integer, Integer> rowOf = new HashMap<Integer, Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Maps each record id to its row through the nested view objects. A local recording
			// row would fail this cast.
			rowOf.put(((NetListenHistory) ((HistoryChoiceVO) list.getAdapter().getItem(i)).getListenHistoryVO().getObj()).getRecordID(), i);
		}
		// Two entries mean only the analysed records are listed: the pending record and the local
		// recording are left out.
		assertEquals(2, rowOf.size());
		assertTrue(checked(list, rowOf.get(wrong)));

		// getChildAt takes a child index, which equals the position only while the list is
		// scrolled to the top, as it is with two rows.
		list.getChildAt(rowOf.get(normal)).findViewById(R.id.rl_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result holds only the normal record's id, not the wrong one passed in.
		assertEquals(Arrays.asList(normal), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("recordIDs"));
		assertTrue(activity.isFinishing());
	}

	private static boolean checked(ListView list, int row) {
		// Same child-index rule as for the tap above: the row must be among the visible children.
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.checkBox1)).isChecked();
	}
}
