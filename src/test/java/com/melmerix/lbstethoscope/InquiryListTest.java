/*
 * Tests the inquiry history list against the Backend with a signed-in member. Questions are
 * created on the server through InquirySupport.ask, replies through replyQuestion, and the latest
 * push is handed to the app with AppTestSupport.deliver. The first test delivers a reply while the
 * app is in the background, waits for one notification, then opens InquiryActivity and checks each
 * row's order, day label, unread marker and state text, and the tap into InquiryTalkActivity. The
 * second opens the list first and delivers a reply in the foreground, expecting the open list to
 * mark its question.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.entity.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Inquiry history (InquiryActivity, InquiryFragment). */
@RunWith(RobolectricTestRunner.class)
public class InquiryListTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		InquirySupport.signIn(backend, "19800101000000", "女");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Polls until the list exists, has an adapter and shows exactly rows children, so getChildAt
	 * finds laid-out rows; the list is then looked up again to return it.
	 */
	private static ListView list(final Activity activity, final int rows) throws Exception {
		AppTestSupport.waitFor(rows + " questions listed", () -> {
			ListView list = (ListView) activity.findViewById(R.id.listView1);
			return list != null && list.getAdapter() != null && list.getChildCount() == rows;
		});
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void questionsAreListedNewestFirstWithTheUnreadReplyMarkedAndATapOpensTheTalk() throws Exception {
		Question first = InquirySupport.ask("第一个问题", "", "");
		// Without the gap both questions could share a creation time, and newest-first order would
		// not be fixed.
		Thread.sleep(1100); // creation times are kept to the second
		InquirySupport.ask("第二个问题", "", "");
		backend.replyQuestion(first.getQuestionID(), "按时吃药", "李", "主治医师", "协和", "");
		// With the process marked cached, the delivered reply is expected to post a notification;
		// one notification is the sign the push was handled.
		InquirySupport.foreground(false);
		AppTestSupport.deliver(InquirySupport.lastPush(backend));
		final NotificationManager nm = (NotificationManager) InquirySupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		AppTestSupport.waitFor("the reply saved", () -> shadowOf(nm).size() == 1);

		Activity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		ListView list = list(activity, 2);
		View newest = list.getChildAt(0), older = list.getChildAt(1);
		assertEquals("第二个问题", text(newest, R.id.tv_content));
		// The newest question was asked today and has no reply: marker hidden and the waiting text
		// shown.
		assertEquals("今天", text(newest, R.id.tv_time));
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.iv_new).getVisibility());
		assertEquals(activity.getString(R.string.inquiry_waiting), text(newest, R.id.tv_state));
		assertEquals("第一个问题", text(older, R.id.tv_content));
		// The older question has the reply: marker shown and the replied text filled with the
		// doctor's name.
		assertEquals(View.VISIBLE, older.findViewById(R.id.iv_new).getVisibility());
		assertEquals(activity.getString(R.string.inquiry_replied, "李"), text(older, R.id.tv_state));

		// Tapping position 1 must open the talk for the older question, passed as a serialized
		// Question.
		list.performItemClick(older, 1, 0);
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(InquiryTalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(first.getQuestionID(), ((Question) talk.getSerializableExtra("question")).getQuestionID());
	}

	@Test
	public void aReplyWhileTheListIsOpenMarksItsQuestion() throws Exception {
		Question q = InquirySupport.ask("头晕", "", "");
		Activity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		// Before any reply the only row's marker is hidden.
		assertEquals(View.INVISIBLE, list(activity, 1).getChildAt(0).findViewById(R.id.iv_new).getVisibility());

		// With the process in the foreground, the push must mark the question in the list that is
		// already open.
		InquirySupport.foreground(true);
		backend.replyQuestion(q.getQuestionID(), "休息", "李", "主治医师", "协和", "");
		AppTestSupport.deliver(InquirySupport.lastPush(backend));
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the marker", () -> list.getChildCount() == 1
				&& list.getChildAt(0).findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.inquiry_replied, "李"), text(list.getChildAt(0), R.id.tv_state));
	}
}
