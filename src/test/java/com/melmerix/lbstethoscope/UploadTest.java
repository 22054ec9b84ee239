/*
 * Tests uploading a local recording's six files to a server record through TransferService,
 * against a backend that keeps uploaded files in a temporary folder. Each test creates the service
 * as HomeActivity would and destroys it afterwards. Uploads start from the local detail screen,
 * from the state icon in the history list, or from the broadcasts sent by control. The checks
 * cover the bytes stored on the server, the local state values (2 while queued, 0 after a cancel
 * or failure) and the local row disappearing once an upload finishes. Other tests cover queueing,
 * giving up, failures, cancel-all, missing files, a refused server update and a stray listen
 * result.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.HistoryTest.rows;
import static com.melmerix.lbstethoscope.HistoryTestSupport.context;
import static com.melmerix.lbstethoscope.HistoryTestSupport.dialog;
import static com.melmerix.lbstethoscope.HistoryTestSupport.recording;
import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static com.melmerix.lbstethoscope.HistoryTestSupport.signIn;
import static com.melmerix.lbstethoscope.HistoryTestSupport.stored;
import static com.melmerix.lbstethoscope.HistoryTestSupport.tapInRow;
import static com.melmerix.lbstethoscope.HistoryTestSupport.withServerRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.datan.net.command.DeleteRecordTask;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver;
import com.melmerix.lbstethoscope.transfer.service.TransferService;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder store = new TemporaryFolder();
	private Backend backend;
	private ServiceController<TransferService> transfer;

	@Before
	public void setUp() throws Exception {
		backend = HistoryTestSupport.startBackend(store.getRoot());
		signIn(backend);
		// The service is only created, not started or bound. It is driven by the control
		// broadcasts and the app's own taps.
		transfer = Robolectric.buildService(TransferService.class).create(); // as HomeActivity starts it
	}

	@After
	public void tearDown() {
		// Destroyed before the backend stops, the reverse of the order in setUp.
		transfer.destroy();
		backend.stop();
	}

	@Test
	public void analyzeUploadsTheSixFilesAndMakesAServerRecord() throws Exception {
		LocalListenHistory llh = recording("20200102030405");
		LocalListenDetailActivity detail = Robolectric.buildActivity(LocalListenDetailActivity.class, detailIntent(llh)).setup().get();
		detail.findViewById(R.id.btn_analyzeResult).performClick();
		AppTestSupport.waitFor("the upload screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The row handed to UploadActivity carries the file GUID and record id that the
		// server-side checks below use.
		LocalListenHistory sent = (LocalListenHistory) next.getSerializableExtra("LocalListenHistory");

		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
		// Advances the main looper by 500 ms so delayed work posted by UploadActivity can run.
		// waitFor then polls for the finishing toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppTestSupport.waitFor("the finish", () -> "上传完毕，分析中...".equals(ShadowToast.getTextOfLatestToast()));

		for (int i = 0; i < 6; i++) {
			// Local take i, from 0 to 5, must match server file i + 1. Take 0 is stored as 1.wav
			// and take 5 as 6.wav.
			assertArrayEquals(Files.readAllBytes(Paths.get(FileManager.instance().getRecordedFilePath("20200102030405", i))),
					stored(sent.getFileGUID() + "/" + (i + 1) + ".wav"));
		}
		assertEquals("100%", ((TextView) upload.findViewById(R.id.tv_upload)).getText().toString());
		// After a finished upload the local row is gone, and the server record mirrored locally
		// has status 2 and the recording's local date.
		assertNull(new LocalListenHistoryDaoImpl(context()).get(llh.getId()));
		NetListenHistory nlh = new NetListenHistoryDaoImpl(context()).get(sent.getRecordID());
		assertEquals(2, nlh.getStatus());
		assertEquals("20200102030405", nlh.getLocalDate());
	}

	@Test
	public void stateButtonInTheHistoryUploadsALocalRecording() throws Exception {
		recording("20200102030405");
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 1);

		tapInRow(list, 0, R.id.iv_state);
		// The row turns from a local entry into a net entry when the upload finishes. The expected
		// strings read as kind, key and a number, for example "net <recordID> 3".
		AppTestSupport.waitFor("the server record", () -> rows(list).get(0).startsWith("net "));
		NetListenHistory nlh = (NetListenHistory) HistoryTest.vo(list, 0).getObj();
		assertEquals(Arrays.asList("net " + nlh.getRecordID() + " 3"), rows(list));
		assertEquals(2, new NetListenHistoryDaoImpl(context()).get(nlh.getRecordID()).getStatus());
		assertNotNull(stored(nlh.getFileGUID() + "/6.wav"));
	}

	@Test
	public void queuedUploadWaitsForTheRunningOneAndGivingUpCancelsIt() throws Exception {
		LocalListenHistory first = withServerRecord(recording("20200101010101"));
		LocalListenHistory second = withServerRecord(recording("20200101010102"));
		LocalListenHistory third = withServerRecord(recording("20200101010103"));
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 3);

		tapInRow(list, 2, R.id.iv_state); // newest first: the first recording is the last row
		tapInRow(list, 1, R.id.iv_state);
		tapInRow(list, 0, R.id.iv_state);
		// Lets the queue settle while the first upload runs. The second and third wait at state 2,
		// and the second's row shows 4.
		shadowOf(Looper.getMainLooper()).idle();
		LocalListenHistoryDaoImpl llhDao = new LocalListenHistoryDaoImpl(context());
		assertEquals(2, llhDao.get(second.getId()).getState());
		assertEquals(2, llhDao.get(third.getId()).getState());
		assertTrue(rows(list).contains("local 20200101010102 4"));

		// Reloads third from the DAO so the intent carries its current queued state.
		Intent intent = new Intent(context(), UploadActivity.class).putExtra("LocalListenHistory", llhDao.get(third.getId()));
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
		upload.findViewById(R.id.ib_giveUp).performClick();
		// Giving up is confirmed through the dialog's btn_dialog_negative button, and the third
		// recording drops back to state 0.
		dialog("是否放弃").findViewById(R.id.btn_dialog_negative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(upload.isFinishing());
		assertEquals(0, llhDao.get(third.getId()).getState());

		// Only after the first upload has removed its local row is the queue expected to move on
		// to the second.
		AppTestSupport.waitFor("the first upload", () -> llhDao.get(first.getId()) == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the queue moves on
		AppTestSupport.waitFor("the second upload", () -> llhDao.get(second.getId()) == null);
		assertNotNull(stored(second.getFileGUID() + "/6.wav"));
		assertEquals(0, llhDao.get(third.getId()).getState());
		// No file of the cancelled third upload reached the server.
		assertNull(stored(third.getFileGUID() + "/1.wav"));
	}

	@Test
	public void aFailedUploadLetsTheQueuedOneRun() throws Exception {
		LocalListenHistory first = withServerRecord(recording("20200101010101"));
		LocalListenHistory second = withServerRecord(recording("20200101010102"));
		// Take 5 is the sixth file. Deleting it makes the first upload fail after 5.wav has been
		// stored.
		new File(FileManager.instance().getRecordedFilePath("20200101010101", 5)).delete(); // the sixth take is lost
		LocalListenHistoryDaoImpl llhDao = new LocalListenHistoryDaoImpl(context());
		control(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, first);
		control(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, second);

		// Waits for both conditions: 5.wav reached the server and the first row went back to state
		// 0.
		AppTestSupport.waitFor("the failure", () -> stored(first.getFileGUID() + "/5.wav") != null
				&& llhDao.get(first.getId()).getState() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the queue moves on
		AppTestSupport.waitFor("the second upload", () -> llhDao.get(second.getId()) == null);
		assertNotNull(stored(second.getFileGUID() + "/6.wav"));
	}

	@Test
	public void cancellingAllCancelsTheQueuedOnesAndLaterUploadsStillRun() throws Exception {
		LocalListenHistory first = withServerRecord(recording("20200101010101"));
		LocalListenHistory second = withServerRecord(recording("20200101010102"));
		LocalListenHistory third = withServerRecord(recording("20200101010103"));
		LocalListenHistoryDaoImpl llhDao = new LocalListenHistoryDaoImpl(context());
		control(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, first);
		control(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, second);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, llhDao.get(second.getId()).getState());

		control(ControlTFReceiver.CONTROL_TRANSFER_STOP_UPLOAD_ALL, null); // as clearing the cache does
		shadowOf(Looper.getMainLooper()).idle();
		// The queued second upload is reset to 0 by the stop-all command.
		assertEquals(0, llhDao.get(second.getId()).getState());

		// A start sent after stop-all must still run through to the end.
		control(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, third);
		AppTestSupport.waitFor("the later upload", () -> llhDao.get(third.getId()) == null);
		assertNotNull(stored(third.getFileGUID() + "/6.wav"));
	}

	@Test
	public void missingFilesAreNotUploaded() throws Exception {
		LocalListenHistory llh = withServerRecord(recording("20200102030405"));
		// Removes the recording's files while keeping its local row.
		FileUtil.delFiles(FileManager.instance().getRecordedPath("20200102030405"));
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 1);

		tapInRow(list, 0, R.id.iv_state);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("音频文件不存在或已损坏，无法上传。", ShadowToast.getTextOfLatestToast());
		// After the refused start the row stays local and shows the number 5.
		assertEquals(Arrays.asList("local 20200102030405 5"), rows(list));
		assertNull(stored(llh.getFileGUID() + "/1.wav"));
	}

	@Test
	public void refusedServerUpdateKeepsTheRecordingLocal() throws Exception {
		LocalListenHistory llh = withServerRecord(recording("20200102030405"));
		// Removing the server record first makes the server update after the upload fail.
		run(new DeleteRecordTask(context(), llh.getRecordID())); // deleted meanwhile from another phone
		Intent intent = new Intent(context(), UploadActivity.class).putExtra("LocalListenHistory", llh);
		Robolectric.buildActivity(UploadActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		AppTestSupport.waitFor("the error dialog", () -> dialog("分析超时") != null);
		assertEquals("上传失败！未能更新服务器记录。", ShadowToast.getTextOfLatestToast());
		// The recording keeps its local row, reset to state 0.
		assertEquals(0, new LocalListenHistoryDaoImpl(context()).get(llh.getId()).getState());
	}

	@Test
	public void aListenResultWithNoRecordOnScreenIsIgnored() throws Exception {
		// Built with no extras, so no record is on screen.
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
		Bundle result = new Bundle();
		// With no record on screen, a listen result for any recordID must not finish the activity.
		result.putInt("recordID", 7);
		BroadcastManager.sendBroadcast("action_listen_result", result);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(upload.isFinishing());
	}

	/** Sends a transfer command, for this record when one is given. */
	private static void control(String action, LocalListenHistory llh) {
		// The bundle stays null for commands that name no record, such as stop-all.
		Bundle bundle = null;
		if (llh != null) {
			bundle = new Bundle();
			// Only the local row id goes into the broadcast.
			bundle.putInt("id", llh.getId());
		}
		BroadcastManager.sendBroadcast(action, bundle);
	}

	static Intent detailIntent(LocalListenHistory llh) {
		// Puts the row under the LocalListenHistory key, the same key these tests use when opening
		// UploadActivity.
		return new Intent(context(), LocalListenDetailActivity.class).putExtra("LocalListenHistory", llh);
	}
}
