/*
 * Tests the ask-a-doctor form against the Backend, with the object store in a temporary folder,
 * the Gallery provider answering picks and a member signed in with a 1980 birthday. Pictures enter
 * through InquirySupport.pick, which clicks the grid's last cell and feeds the gallery's answer
 * back; each upload's state is then polled. The full test also chooses a record through
 * HistoryChoiceActivity, sends the form and reads the Question handed to InquiryTalkActivity and
 * the one stored locally. The other tests cover upload key naming, a pick without a path, a failed
 * upload and the 5 MB limit.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.LocalDate;
import java.time.Period;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.sdk.android.oss.OSSService;

import standin.backend.Backend;

/** Asking a doctor (InquiryEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class InquiryEditTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		OSSService.setRoot(tmp.newFolder("oss"));
		Robolectric.setupContentProvider(InquirySupport.Gallery.class, "media");
		InquirySupport.signIn(backend, "19800101000000", "女");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void askWithAPictureAndARecordingStoresTheQuestionAndOpensTheTalk() throws Exception {
		NetListenHistory nlh = InquirySupport.record();
		backend.analyseRecord(nlh.getRecordID(), "", new int[6], new int[6]);
		final Activity edit = Robolectric.buildActivity(InquiryEditActivity.class).setup().get();
		// The form must prefill whole years since the signed-in birthday, computed at run time,
		// and select the woman button.
		int age = Period.between(LocalDate.of(1980, 1, 1), LocalDate.now()).getYears();
		assertEquals(String.valueOf(age), ((EditText) edit.findViewById(R.id.et_age)).getText().toString());
		assertTrue(edit.findViewById(R.id.btn_woman).isSelected());

		final GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		InquirySupport.pick(edit, InquirySupport.picture(tmp.getRoot(), "chest.png", 40, 30));
		// The only picture is item 0; the add cell stays last.
		final UploadPicVO pic = (UploadPicVO) grid.getAdapter().getItem(0);
		AppTestSupport.waitFor("the picture upload", () -> pic.getState() == 2);

		edit.findViewById(R.id.ll_voice).performClick();
		// The voice row starts the record chooser for a result; the test builds that activity from
		// the same intent and passes its result back by hand, since Robolectric does not carry
		// results between activities.
		ShadowActivity.IntentForResult choose = shadowOf(edit).getNextStartedActivityForResult();
		final Activity choice = Robolectric.buildActivity(HistoryChoiceActivity.class, choose.intent).setup().get();
		final ListView records = (ListView) choice.findViewById(R.id.listView1);
		// Exactly one row is expected: the record made above.
		AppTestSupport.waitFor("the records", () -> records.getAdapter() != null && records.getChildCount() == 1);
		records.getChildAt(0).findViewById(R.id.rl_bg).performClick();
		choice.findViewById(R.id.btn_next).performClick();
		shadowOf(edit).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Draining the looper after the result must leave that one record in the form's list.
		assertEquals(1, ((ListView) edit.findViewById(R.id.myListView1)).getAdapter().getCount());

		((EditText) edit.findViewById(R.id.et_content)).setText("胸口闷");
		edit.findViewById(R.id.btn_inquiry).performClick();
		// The picker's and the chooser's intents stay in the started list, so wait for the form to close.
		AppTestSupport.waitFor("the talk", edit::isFinishing);
		Intent talk = shadowOf(edit).getNextStartedActivity();
		assertEquals(InquiryTalkActivity.class.getName(), talk.getComponent().getClassName());
		Question q = (Question) talk.getSerializableExtra("question");
		assertEquals("胸口闷", q.getContent());
		// The woman button gives sex 2, the attachment is the uploaded picture's URL and the voice
		// URL is "audio=" followed by the record's file GUID.
		assertEquals(2, q.getSex());
		assertEquals(age, q.getAge());
		assertEquals(pic.getUrl(), q.getAttachment());
		assertEquals("audio=" + nlh.getFileGUID(), q.getVoiceUrl());
		// The same question must be in the local table under its ID.
		assertEquals("胸口闷", new QuestionDaoImpl(edit).get(q.getQuestionID()).getContent());
	}

	@Test
	public void aPictureIsKeyedByItsFileNameAndAPickWithoutAPathIsSkipped() throws Exception {
		Activity edit = Robolectric.buildActivity(InquiryEditActivity.class).setup().get();
		final GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		// The dot in the folder name checks that only the file name gives the extension: chest.png
		// yields a 36-character key ending in .png, while scan yields the bare key.
		InquirySupport.pick(edit, InquirySupport.picture(tmp.newFolder("my.photos"), "chest.png", 40, 30));
		InquirySupport.pick(edit, InquirySupport.picture(tmp.getRoot(), "scan", 40, 30));
		// The second pick went to the front, so chest.png is now item 1.
		assertTrue(((UploadPicVO) grid.getAdapter().getItem(1)).getUrl().matches(".*/[0-9a-f-]{36}\\.png"));
		assertTrue(((UploadPicVO) grid.getAdapter().getItem(0)).getUrl().matches(".*/[0-9a-f-]{36}"));

		// Gallery.path is static; null makes the provider answer with a row whose DATA column is
		// null.
		InquirySupport.Gallery.path = null; // the gallery row has no file path
		// Position 2 is the add cell after two pictures; the count stays 3, two pictures plus the
		// add cell, so the pathless pick adds nothing.
		grid.performItemClick(null, 2, 0);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1")));
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void aPictureThatFailedToUploadIsNotSent() throws Exception {
		final Activity edit = Robolectric.buildActivity(InquiryEditActivity.class).setup().get();
		final GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		// Pointing the store's root at a plain file instead of a folder makes the upload end in
		// state 3.
		OSSService.setRoot(tmp.newFile("full")); // the store takes nothing
		InquirySupport.pick(edit, InquirySupport.picture(tmp.getRoot(), "chest.png", 40, 30));
		final UploadPicVO pic = (UploadPicVO) grid.getAdapter().getItem(0);
		AppTestSupport.waitFor("the failed upload", () -> pic.getState() == 3);

		((EditText) edit.findViewById(R.id.et_content)).setText("胸口闷");
		edit.findViewById(R.id.btn_inquiry).performClick();
		AppTestSupport.waitFor("the talk", edit::isFinishing);
		// The failed picture leaves the sent question's attachment empty.
		assertEquals("", ((Question) shadowOf(edit).getNextStartedActivity().getSerializableExtra("question")).getAttachment());
	}

	@Test
	public void aPictureOverFiveMegabytesIsRefused() throws Exception {
		Activity edit = Robolectric.buildActivity(InquiryEditActivity.class).setup().get();
		final GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		AppTestSupport.waitFor("the picture grid", () -> grid.getAdapter() != null);
		File big = tmp.newFile("big.jpg");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// One byte over 5 × 1024 × 1024 = 5,242,880 bytes, the smallest size that must be
			// refused.
			f.setLength(5 * 1024 * 1024 + 1);
		}
		InquirySupport.pick(edit, big);
		// Draining the looper lets the toast be posted before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("图片大于5M，不允许上传", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount()); // only the add cell
	}
}
