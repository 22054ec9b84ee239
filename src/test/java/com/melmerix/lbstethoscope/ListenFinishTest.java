/*
 * Tests the screen shown after a recording session. setUp writes six takes for the current date
 * stamp to the paths FileManager gives for site indices 0 to 5. It also makes every media file
 * report one second, then opens ListenFinishActivity with that "date". Playback is driven by
 * advancing the main looper's clock, and progress is read from the six round bars. Re-recording
 * goes through ListenActivity with ListenTest.recordSites. Analyzing writes local and net history
 * rows that share one record ID.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmerix.common.LBStringUtils;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.pelrelix.respiratorysensor.ListenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** ListenFinishActivity over a session whose six takes are on disk. */
@RunWith(RobolectricTestRunner.class)
public class ListenFinishTest {
	/**
	 * Round progress bars of sites 1 to 6, indexed 0 to 5 like the recorded file paths.
	 */
	private static final int[] SITES = { R.id.pb1, R.id.pb2, R.id.pb3, R.id.pb4, R.id.pb5, R.id.pb6 };
	/**
	 * A 44-byte header slot plus 16000 bytes; at the 8 kHz, 16-bit mono rate ListenTest checks,
	 * that is one second of sound. Files written with it are compared byte for byte after a
	 * re-record.
	 */
	private static final byte[] TAKE = new byte[44 + 16000];

	private ListenSupport support;
	private String date;
	private ListenFinishActivity activity;

	@Before
	public void setUp() throws Exception {
		support = new ListenSupport();
		// Starts the services the screen's playback and recording rely on; closed again in
		// tearDown.
		support.startListenServices();
		// every take plays for one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The date stamp keys all six file paths and is the "date" extra the screen reads.
		date = LBStringUtils.getSystemCurrentTime3();
		for (int i = 0; i < 6; i++) {
			File f = new File(FileManager.instance().getRecordedFilePath(date, i));
			// The record folder may not exist yet in a fresh test run.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), TAKE);
		}
		activity = Robolectric.buildActivity(ListenFinishActivity.class,
				new Intent().putExtra("date", date)).setup().get();
	}

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void reviewPlaysOneSiteThenAllSites() {
		// only play-all and upload show, each with its word; the detail screens' buttons do not
		for (int id : new int[] { R.id.btn_playAll, R.id.btn_analyzeResult, R.id.btn_inquiry, R.id.btn_share }) {
			assertFalse(activity.findViewById(id).isShown());
		}
		// Of the button row's children, exactly two are VISIBLE.
		assertEquals(2, shownChildren((ViewGroup) activity.findViewById(R.id.ll_listenFinishBtn)));
		// Site 2 is index 1, so only that bar should move.
		activity.findViewById(R.id.pb2).performClick();
		// Halfway through the one-second take.
		idle(500);
		assertPlaying(1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_reRecord).getVisibility());
		// 500 + 600 ms passes the 1000 ms length, so the take has ended and every bar is back to
		// zero.
		idle(600);
		assertPlaying(-1);

		activity.findViewById(R.id.ib_playAllRecord).performClick();
		// Each take is checked at its 500 ms midpoint, then 500 ms more carries playback to the
		// next site.
		for (int i = 0; i < 6; i++) {
			idle(500);
			assertPlaying(i);
			idle(500);
		}
		// After six seconds plus 200 ms the last take is over.
		idle(200);
		assertPlaying(-1);
	}

	@Test
	public void reRecordReplacesTheTakeOfOneSite() throws Exception {
		// A bonded device is needed before ListenActivity can record.
		ListenSupport.Stethoscope stethoscope = support.bondStethoscope();
		// Selecting site 3 (index 2) is what re-record then replaces.
		activity.findViewById(R.id.pb3).performClick();
		// Lets playback start so the re-record button is shown.
		idle(300);
		activity.findViewById(R.id.ib_reRecord).performClick();
		AppTestSupport.waitFor("the stethoscope", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListenActivity.class.getName(), next.getComponent().getClassName());

		// A single take is recorded, since re-record covers one site.
		ListenTest.recordSites(Robolectric.buildActivity(ListenActivity.class, next).setup(), 1);
		// Only index 2 holds a new WAV; its neighbours still hold the bytes setUp wrote.
		ListenTest.assertWav(read(2), stethoscope);
		assertArrayEquals(TAKE, read(1));
		assertArrayEquals(TAKE, read(3));
	}

	@Test
	public void analyzeCreatesTheRecordAndOpensUpload() throws Exception {
		activity.findViewById(R.id.ib_analyzeResult).performClick();
		AppTestSupport.waitFor("the record", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());

		// Exactly one local row is created for the session.
		List<LocalListenHistory> local = new LocalListenHistoryDaoImpl(activity).find();
		assertEquals(1, local.size());
		LocalListenHistory row = local.get(0);
		assertTrue(row.getRecordID() > 0);
		// The net path of site 1 is the row's file GUID plus "/1.wav", while its local path is the
		// index 0 file.
		assertEquals(row.getFileGUID() + "/1.wav", row.getNet_path_1());
		assertEquals(FileManager.instance().getRecordedFilePath(date, 0), row.getLocal_path_1());
		List<NetListenHistory> net = new NetListenHistoryDaoImpl(activity).find();
		assertEquals(1, net.size());
		// The net row and the local row share the record ID, and the same ID is in the extra
		// passed to UploadActivity.
		assertEquals(row.getRecordID(), net.get(0).getRecordID());
		assertEquals(row.getRecordID(),
				((LocalListenHistory) next.getSerializableExtra("LocalListenHistory")).getRecordID());
	}

	/** Only the round bar of site index shows progress; -1: none. */
	private void assertPlaying(int index) {
		for (int i = 0; i < 6; i++) {
			// A bar counts as playing when its progress is above zero; the failure message names
			// the 1-based site.
			int progress = ((ProgressBar) activity.findViewById(SITES[i])).getProgress();
			assertEquals("site " + (i + 1) + " at " + progress, i == index, progress > 0);
		}
	}

	private byte[] read(int site) throws Exception {
		return Files.readAllBytes(new File(FileManager.instance().getRecordedFilePath(date, site)).toPath());
	}

	/**
	 * Counts only VISIBLE children; INVISIBLE and GONE both count as hidden.
	 */
	private static int shownChildren(ViewGroup group) {
		int shown = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			shown += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	private static void idle(int ms) {
		// Advances the main looper's clock, running every message and delay that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
