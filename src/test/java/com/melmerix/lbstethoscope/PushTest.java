/*
 * Tests how pushes are handled depending on whether the app is in the foreground and whose record
 * a result belongs to. setUp signs in a member on a new Backend. Each test makes the Backend
 * produce a push, takes the last one and delivers it. It then checks the saved data, the
 * notifications posted through NotificationManager, and the screen a notification opens.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/** Pushes from the server reaching JPushMessageReceiver: a doctor's reply (type 5), an analysis result (type 4). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Backend backend;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		InquirySupport.signIn(backend, "19800101000000", "女");
		nm = (NotificationManager) InquirySupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void replyInTheBackgroundIsSavedUnreadAndItsNotificationOpensTheConversation() throws Exception {
		final Question q = InquirySupport.ask("咳嗽两周", "", "");
		// The backend reply produces the push, and the app is set to background before delivery so
		// the reply must arrive as a notification.
		backend.replyQuestion(q.getQuestionID(), "多喝水", "王医生", "主任医师", "协和", "");
		InquirySupport.foreground(false);
		Backend.Push push = InquirySupport.lastPush(backend);
		AppTestSupport.deliver(push);

		AppTestSupport.waitFor("the reply notice", () -> shadowOf(nm).getNotification(0x86ab) != null);
		Question saved = new QuestionDaoImpl(InquirySupport.context()).get(q.getQuestionID());
		assertEquals("多喝水", saved.getReplyContent());
		// The reply is stored locally and flagged as new, so it shows as unread.
		assertEquals(1, saved.isNew());
		Notification n = shadowOf(nm).getNotification(0x86ab);
		// The notification's text is the push's own message.
		assertEquals(push.message, shadowOf(n).getContentText());

		// The saved intent is the one a tap would send; starting InquiryTalkActivity with it must
		// show the reply text.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(InquiryTalkActivity.class.getName(), open.getComponent().getClassName());
		final Activity talk = Robolectric.buildActivity(InquiryTalkActivity.class, open).setup().get();
		AppTestSupport.waitFor("the reply on screen", () -> {
			TextView reply = (TextView) talk.findViewById(R.id.tv_replyContent);
			return reply != null && "多喝水".equals(reply.getText().toString());
		});
	}

	@Test
	public void resultInTheForegroundIsBroadcastWithoutANotice() throws Exception {
		NetListenHistory nlh = InquirySupport.record();
		final List<Integer> heard = new ArrayList<Integer>();
		// Listens for the result broadcast before the push arrives, recording the record id each
		// broadcast carries.
		BroadcastManager.registerBoradcastReceiver1(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getIntExtra("recordID", -1));
			}
		}, "action_listen_result");
		InquirySupport.foreground(true);
		backend.analyseRecord(nlh.getRecordID(), "", new int[6], new int[6]);
		AppTestSupport.deliver(InquirySupport.lastPush(backend));

		// Exactly one broadcast arrives, for this record, and in the foreground no notification is
		// posted at all.
		assertEquals(List.of(nlh.getRecordID()), heard);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void resultInTheBackgroundNotifiesAndTheNoticeOpensTheRecord() throws Exception {
		NetListenHistory nlh = InquirySupport.record();
		InquirySupport.foreground(false);
		// In the background the result arrives as notification 0x86aa, a different id from the
		// reply's.
		backend.analyseRecord(nlh.getRecordID(), "", new int[] { 0, 100, 0, 0, 0, 0 }, new int[6]);
		Backend.Push push = InquirySupport.lastPush(backend);
		AppTestSupport.deliver(push);

		Notification n = shadowOf(nm).getNotification(0x86aa);
		assertEquals(push.message, shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NetListenDetailActivity.class.getName(), open.getComponent().getClassName());
		// Opening the detail screen from the notification's intent must load and show the analysis
		// result for the record.
		final Activity detail = Robolectric.buildActivity(NetListenDetailActivity.class, open).setup().get();
		final String wrong = detail.getString(R.string.listen_result_wrong);
		AppTestSupport.waitFor("the result on screen",
				() -> wrong.equals(((TextView) detail.findViewById(R.id.tv_result)).getText().toString()));
	}

	@Test
	public void resultOfAnotherMemberOnlyNotifiesWithNothingToOpen() throws Exception {
		NetListenHistory nlh = InquirySupport.record();
		// Same foreground state as the broadcast test, but the record now belongs to a member who
		// is not the current one.
		InquirySupport.addMember("19900101000000", "男"); // another member becomes the current one
		InquirySupport.foreground(true);
		backend.analyseRecord(nlh.getRecordID(), "", new int[6], new int[6]);
		AppTestSupport.deliver(InquirySupport.lastPush(backend));

		// A notification is still posted, yet it carries no content intent, so tapping it opens
		// nothing.
		assertNull(shadowOf(nm).getNotification(0x86aa).contentIntent);
	}
}
