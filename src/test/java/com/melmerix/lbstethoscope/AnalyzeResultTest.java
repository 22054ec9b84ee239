package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melmerix.entity.NetListenHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeResultTest {

	@Test
	public void normalAndAbnormalRecordsShowTheirTitleAndResult() {
		NetListenHistory normal = record("breath sounds clear");
		NetListenHistory abnormal = record("moist rales at site 3");
		abnormal.setScore2(100);
		NetListenHistory notAnalysed = record("");
		notAnalysed.setStatus(1);

		Activity a = open(normal);
		Activity b = open(abnormal);
		Activity c = open(notAnalysed);
		assertEquals("breath sounds clear", text(a, R.id.tv_result));
		assertEquals("moist rales at site 3", text(b, R.id.tv_result));
		assertNotEquals(text(a, R.id.text_title), text(b, R.id.text_title));
		assertNotEquals(text(c, R.id.text_title), text(a, R.id.text_title));
		assertNotEquals(text(c, R.id.text_title), text(b, R.id.text_title));
	}

	@Test
	public void itsButtonOpensTheTeachingSounds() {
		Activity a = open(record("breath sounds clear"));
		a.findViewById(R.id.btn_listenTeach).performClick();
		assertEquals(ListenTeachActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static NetListenHistory record(String result) {
		NetListenHistory r = new NetListenHistory();
		r.setRecordID(1);
		r.setStatus(4);
		r.setResult(result);
		return r;
	}

	private static Activity open(NetListenHistory record) {
		return Robolectric.buildActivity(AnalyzeResultActivity.class,
				new Intent().putExtra("NetListenHistory", record)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
