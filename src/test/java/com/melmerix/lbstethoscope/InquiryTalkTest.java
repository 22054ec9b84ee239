/*
 * Tests the conversation screen opened for one question. Each test signs in against a backend
 * started fresh, with the picture store rooted in a temporary folder. Data goes in through
 * InquirySupport (a question, a recording, an uploaded picture) and through the backend (a
 * doctor's reply delivered as a push). The tests then read it back from the list rows on screen,
 * from GetQuestionTask and from the local database. The helpers pick row children of listView1 and
 * their TextView texts, so every check reads what the screen shows.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.adapter.modual.TalkVO;
import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.datan.net.command.GetQuestionTask;
import com.melmerix.db.impl.QuestionSupplyDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;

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

import com.alibaba.sdk.android.oss.OSSService;

import standin.backend.Backend;

/** The conversation with the doctor (InquiryTalkActivity). */
@RunWith(RobolectricTestRunner.class)
public class InquiryTalkTest {
	/**
	 * Gives each test its own folder, used both as the picture store's root and as the place where
	 * picked pictures are written.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// The backend is stopped in tearDown, so no pushes or stored questions carry over between
		// tests.
		backend = AppTestSupport.startBackend();
		// Pictures upload into this folder; the second test later points the root at a plain file
		// to make the next upload fail.
		OSSService.setRoot(tmp.newFolder("oss"));
		InquirySupport.signIn(backend, "19800101000000", "女");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Passes the whole Question as the "question" extra and runs the activity through its full
	 * setup before returning it.
	 */
	private static Activity open(Question q) {
		Intent intent = new Intent(InquirySupport.context(), InquiryTalkActivity.class).putExtra("question", q);
		return Robolectric.buildActivity(InquiryTalkActivity.class, intent).setup().get();
	}

	/**
	 * Returns null while the list has not laid out a row at that index yet, which is why the waits
	 * below test for null first.
	 */
	private static View row(Activity talk, int index) {
		return ((ListView) talk.findViewById(R.id.listView1)).getChildAt(index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theTalkShowsQuestionAttachmentsAndReplyAndTakesAFollowUp() throws Exception {
		NetListenHistory nlh = InquirySupport.record();
		String url = InquirySupport.upload(InquirySupport.picture(tmp.getRoot(), "p.png", 40, 30), "talk-1.png");
		Question q = InquirySupport.ask("胸痛", nlh.getFileGUID(), url);
		final Activity talk = open(q);
		// The recording's file GUID shows as one child of the voice area, so waiting for that
		// child also ensures the attachments are bound, not just the row.
		AppTestSupport.waitFor("the question", () -> row(talk, 0) != null
				&& ((LinearLayout) row(talk, 0).findViewById(R.id.ll_addVoice)).getChildCount() == 1);
		View question = row(talk, 0);
		assertEquals("胸痛", text(question, R.id.tv_questionContent));
		LinearLayout pics = (LinearLayout) question.findViewById(R.id.ll_addPic);
		assertEquals(1, pics.getChildCount());
		// The uploaded "talk-1.png" is labelled by position with its extension kept.
		assertEquals("病例照片1.png", text(pics.getChildAt(0), R.id.tv_name));
		// Before any reply the reply block is GONE, not merely empty.
		assertEquals(View.GONE, question.findViewById(R.id.rl_reply).getVisibility());

		// Marks the app as in the foreground before the push arrives, so delivery reaches the open
		// screen.
		InquirySupport.foreground(true);
		backend.replyQuestion(q.getQuestionID(), "做个心电图", "王", "主任医师", "协和", "");
		// Hands the newest push the backend sent to the app's push handling, which refreshes the
		// open conversation.
		AppTestSupport.deliver(InquirySupport.lastPush(backend));
		AppTestSupport.waitFor("the reply", () -> row(talk, 0) != null && "做个心电图".equals(text(row(talk, 0), R.id.tv_replyContent)));
		assertEquals(View.VISIBLE, row(talk, 0).findViewById(R.id.rl_reply).getVisibility());
		assertEquals("王", text(row(talk, 0), R.id.tv_docName));

		((EditText) talk.findViewById(R.id.et_content)).setText("做过了，正常");
		// With a reply present, sending the follow-up is accepted and adds it as the list's second
		// row.
		talk.findViewById(R.id.btn_inquirySupply).performClick();
		AppTestSupport.waitFor("the follow-up", () -> row(talk, 1) != null);
		assertEquals("做过了，正常", text(row(talk, 1), R.id.tv_questionContent));
		// GetQuestionTask yields an array whose [0] is the Question and whose [1] is the list of
		// follow-ups.
		List<?> supplies = (List<?>) AppTestSupport.run(new GetQuestionTask(talk, q.getQuestionID()))[1];
		assertEquals(1, supplies.size());
		// The follow-up stored on the backend is also saved locally under the same supply ID.
		assertNotNull(new QuestionSupplyDaoImpl(talk).get(((com.melmerix.entity.QuestionSupply) supplies.get(0)).getQuestionSupplyID()));
	}

	@Test
	public void aFollowUpSendsAndShowsOnlyStoredPicturesKeyedByTheirFileName() throws Exception {
		// Registers the gallery provider the picture picker queries, under the "media" authority.
		Robolectric.setupContentProvider(InquirySupport.Gallery.class, "media");
		Question q = InquirySupport.ask("胸痛", "", "");
		// The reply is made before opening, so the question fetched back below already carries it
		// and follow-ups are allowed.
		backend.replyQuestion(q.getQuestionID(), "拍个片", "王", "主任医师", "协和", "");
		final Activity talk = open((Question) AppTestSupport.run(new GetQuestionTask(InquirySupport.context(), q.getQuestionID()))[0]);
		AppTestSupport.waitFor("the question", () -> row(talk, 0) != null);
		final GridView grid = (GridView) talk.findViewById(R.id.myGridView1);
		// The grid's adapter is set only after the screen has loaded, so picking earlier would
		// have nowhere to go.
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		InquirySupport.pick(talk, InquirySupport.picture(tmp.newFolder("my.photos"), "scan", 40, 30));
		// Item 0 is the picture just picked; the second pick below is read from index 0 as well.
		final UploadPicVO stored = (UploadPicVO) grid.getAdapter().getItem(0);
		// The state reaches 2 once this upload has finished.
		AppTestSupport.waitFor("the upload", () -> stored.getState() == 2);
		// The stored URL ends in a 36-character hex-and-dash name, not the picked file's name
		// "scan".
		assertTrue(stored.getUrl(), stored.getUrl().matches(".*/[0-9a-f-]{36}"));
		OSSService.setRoot(tmp.newFile("full")); // the store takes nothing more
		InquirySupport.pick(talk, InquirySupport.picture(tmp.getRoot(), "chest.png", 40, 30));
		// The grid again puts this newest pick at index 0, so the earlier stored item has moved
		// down.
		final UploadPicVO failed = (UploadPicVO) grid.getAdapter().getItem(0);
		// This upload cannot write into a file used as a folder, and its state goes to 3.
		AppTestSupport.waitFor("the failed upload", () -> failed.getState() == 3);

		((EditText) talk.findViewById(R.id.et_content)).setText("片子在这");
		talk.findViewById(R.id.btn_inquirySupply).performClick();
		final ListView list = (ListView) talk.findViewById(R.id.listView1);
		// Two list items means the question and the new follow-up.
		AppTestSupport.waitFor("the follow-up", () -> list.getAdapter().getCount() == 2);
		// Of the two picks only the stored one is attached; the failed one is left out.
		assertEquals(1, ((TalkVO) list.getAdapter().getItem(1)).getPicInfos().size());
		AppTestSupport.waitFor("the follow-up's picture", () -> row(talk, 1) != null
				&& ((LinearLayout) row(talk, 1).findViewById(R.id.ll_addPic)).getChildCount() == 1);
		// The label has no extension, since the picked file "scan" had none.
		assertEquals("病例照片1", text(((LinearLayout) row(talk, 1).findViewById(R.id.ll_addPic)).getChildAt(0), R.id.tv_name));
		List<?> supplies = (List<?>) AppTestSupport.run(new GetQuestionTask(talk, q.getQuestionID()))[1];
		// The backend keeps the stored picture's URL as the follow-up's attachment.
		assertEquals(stored.getUrl(), ((QuestionSupply) supplies.get(0)).getAttachment());
	}

	@Test
	public void aReplyWhileNoQuestionIsShownIsIgnored() throws Exception {
		// Only a question ID is passed, no Question object, so the screen has no question to show.
		Intent intent = new Intent(InquirySupport.context(), InquiryTalkActivity.class).putExtra("questionID", 404);
		Activity talk = Robolectric.buildActivity(InquiryTalkActivity.class, intent).setup().get();
		Bundle reply = new Bundle();
		reply.putInt("questionID", 404);
		// A reply broadcast for that same ID must not build the list.
		BroadcastManager.sendBroadcast("action_reply_result", reply);
		// Runs the broadcast's handling on the main looper before checking.
		shadowOf(Looper.getMainLooper()).idle();
		// The list still has no adapter, so the reply was dropped.
		assertNull(((ListView) talk.findViewById(R.id.listView1)).getAdapter());
	}

	@Test
	public void aFollowUpBeforeTheDoctorRepliesIsRefused() throws Exception {
		Question q = InquirySupport.ask("胸痛", "", "");
		final Activity talk = open(q);
		AppTestSupport.waitFor("the question", () -> row(talk, 0) != null);
		((EditText) talk.findViewById(R.id.et_content)).setText("还在痛");
		talk.findViewById(R.id.btn_inquirySupply).performClick();
		// The question has no reply yet, so pressing send only raises this toast.
		AppTestSupport.waitFor("the refusal", () -> "必须医生回复了您，才可以继续追问".equals(ShadowToast.getTextOfLatestToast()));

		List<?> supplies = (List<?>) AppTestSupport.run(new GetQuestionTask(talk, q.getQuestionID()))[1];
		// Nothing reached the backend: the question has no follow-ups.
		assertEquals(0, supplies.size());
	}
}
