/*
 * Tests the detail screen of one stored local recording. setUp starts a backend whose store is a
 * temporary folder, signs in, and creates the MediaService the screen plays through. Each test
 * stores a recording for a fixed date and gives its six files one second of length. The screen is
 * then driven by advancing the main looper. The files actually played are read back from the
 * play-start broadcasts in the order sent, so a single tap and play-all show up in one list.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.HistoryTestSupport.context;
import static com.melmerix.lbstethoscope.HistoryTestSupport.recording;
import static com.melmerix.lbstethoscope.HistoryTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.widget.ListenResultView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LocalListenDetailTest {
	/**
	 * Fixed date stamp keying the six recorded file paths.
	 */
	private static final String DATE = "20200102030405";
	@Rule
	public TemporaryFolder store = new TemporaryFolder();
	private Backend backend;
	private ServiceController<MediaService> media;

	@Before
	public void setUp() throws Exception {
		backend = HistoryTestSupport.startBackend(store.getRoot());
		signIn(backend);
		media = Robolectric.buildService(MediaService.class).create(); // as HomeActivity starts it
	}

	@After
	public void tearDown() {
		// The service is destroyed before the backend stops.
		media.destroy();
		backend.stop();
	}

	@Test
	public void playsEachSiteAndAllSitesAndAnalyzeLeadsToTheUpload() throws Exception {
		LocalListenHistory llh = recording(DATE);
		// Without this the player would know no length for the files.
		playable();
		LocalListenDetailActivity activity = Robolectric.buildActivity(LocalListenDetailActivity.class, UploadTest.detailIntent(llh)).setup().get();
		ListenResultView result = (ListenResultView) activity.findViewById(R.id.listenResultView1);
		AppTestSupport.assertOnScreen(activity, R.id.btn_playAll, R.id.btn_analyzeResult, R.id.btn_inquiry);

		activity.findViewById(R.id.pb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping site 3 shows its playback state at once.
		assertEquals("回放：部位三", result.tv_state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// past the end of the one-second take
		// Once the take ends the button row is visible again.
		assertEquals(View.VISIBLE, result.ll_btn.getVisibility());

		activity.findViewById(R.id.btn_playAll).performClick();
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// past the end of each take
		}
		// The first entry, path(2), is the single tap; play-all then starts every site in order.
		assertEquals(Arrays.asList(path(2), path(0), path(1), path(2), path(3), path(4), path(5)), started());
		assertEquals(View.VISIBLE, result.ll_btn.getVisibility());

		// Analyzing uploads nothing itself; it fills the net paths, creates the net row and hands
		// off to UploadActivity.
		activity.findViewById(R.id.btn_analyzeResult).performClick();
		AppTestSupport.waitFor("the upload screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
		LocalListenHistory stored = new LocalListenHistoryDaoImpl(context()).get(llh.getId());
		assertEquals(stored.getFileGUID() + "/1.wav", stored.getNet_path_1());
		assertEquals(stored.getFileGUID(), ((LocalListenHistory) next.getSerializableExtra("LocalListenHistory")).getFileGUID());
		// The new net row has status 0, and the detail screen finishes.
		assertEquals(0, new NetListenHistoryDaoImpl(context()).get(stored.getRecordID()).getStatus());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playAllStopsAtAMissingFile() throws Exception {
		LocalListenHistory llh = recording(DATE);
		playable();
		// Site 4, index 3, is removed so play-all meets a missing file.
		new File(path(3)).delete();
		LocalListenDetailActivity activity = Robolectric.buildActivity(LocalListenDetailActivity.class, UploadTest.detailIntent(llh)).setup().get();

		activity.findViewById(R.id.btn_playAll).performClick();
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		// Playback stops before index 3: only the first three files started, and a toast reports
		// the file.
		assertEquals(Arrays.asList(path(0), path(1), path(2)), started());
		assertEquals("听诊文件不存在或已损坏,无法播放。", ShadowToast.getTextOfLatestToast());
		ListenResultView result = (ListenResultView) activity.findViewById(R.id.listenResultView1);
		assertEquals(View.VISIBLE, result.ll_btn.getVisibility());
		// The screen returns to its idle state, with buttons and the disclaimer showing.
		assertEquals(View.VISIBLE, result.tv_liabilityExemption.getVisibility());
	}

	/** Each recording plays for a second. */
	static void playable() {
		for (int i = 0; i < 6; i++) {
			// Registered per file path, so only these six paths get one-second lengths.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(i)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	static String path(int index) {
		return FileManager.instance().getRecordedFilePath(DATE, index);
	}

	/** The files whose playback started, in order. */
	static List<String> started() {
		List<String> paths = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Local-file and stream playback both count, matched by the end of the action name.
			if (i.getAction().endsWith("media_local_play_start") || i.getAction().endsWith("media_stream_play_start")) {
				paths.add(i.getStringExtra("path"));
			}
		}
		return paths;
	}
}
