/*
 * Tests NetListenDetailActivity, the detail screen of a record that is already on the server. Each
 * test gets a Backend whose files live in a temporary folder, a signed-in account, and freshly
 * created TransferService and MediaService. uploaded() records the six sites and sends them
 * through TransferService. The tests then check several things: the shown analysis result, and
 * that a site plays from the phone when its file is there and streams from the object store when
 * it is not. They also check that play-all stops at a missing file when there is no network, that
 * a result push refreshes the open screen, and that a record deleted meanwhile closes it.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.HistoryTest.rows;
import static com.melmerix.lbstethoscope.HistoryTestSupport.context;
import static com.melmerix.lbstethoscope.HistoryTestSupport.recording;
import static com.melmerix.lbstethoscope.HistoryTestSupport.signIn;
import static com.melmerix.lbstethoscope.HistoryTestSupport.withServerRecord;
import static com.melmerix.lbstethoscope.LocalListenDetailTest.path;
import static com.melmerix.lbstethoscope.LocalListenDetailTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.DeleteRecordTask;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver;
import com.melmerix.lbstethoscope.transfer.service.TransferService;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.widget.ListenResultView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetListenDetailTest {
	/**
	 * Root folder handed to the Backend; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder store = new TemporaryFolder();
	private Backend backend;
	private ServiceController<TransferService> transfer;
	private ServiceController<MediaService> media;

	@Before
	public void setUp() throws Exception {
		backend = HistoryTestSupport.startBackend(store.getRoot());
		signIn(backend);
		transfer = Robolectric.buildService(TransferService.class).create();
		media = Robolectric.buildService(MediaService.class).create();
	}

	@After
	public void tearDown() {
		// The services are destroyed before the backend stops, in the reverse of the order setUp
		// created them.
		media.destroy();
		transfer.destroy();
		backend.stop();
	}

	/** Records the six sites and uploads them, as the history's state button does. */
	private LocalListenHistory uploaded() throws Exception {
		LocalListenHistory llh = withServerRecord(recording("20200102030405"));
		Bundle bundle = new Bundle();
		bundle.putInt("id", llh.getId());
		// TransferService is driven by this broadcast, with the bundle carrying the local row's
		// id.
		BroadcastManager.sendBroadcast(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD, bundle);
		// The local history row is removed once the upload completes, so its disappearance is the
		// signal to continue.
		AppTestSupport.waitFor("the upload", () -> new LocalListenHistoryDaoImpl(context()).get(llh.getId()) == null);
		return llh;
	}

	@Test
	public void showsTheResultPlaysLocalFilesAndStreamsTheRest() throws Exception {
		LocalListenHistory llh = uploaded();
		// Gives the record a server analysis before the history list loads, so the detail screen
		// opens with a result to show.
		backend.analyseRecord(llh.getRecordID(), "异常", new int[] { 0, 100, 0, 0, 0, 0 }, new int[6]);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listView1);
		AppTestSupport.waitFor("the list", () -> rows(list).size() == 1);
		// Tapping the first row makes HistoryActivity start the detail screen; its intent is
		// reused so the screen gets exactly what the list sends.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(history).getNextStartedActivity();
		NetListenDetailActivity activity = Robolectric.buildActivity(NetListenDetailActivity.class, intent).setup().get();
		ListenResultView result = (ListenResultView) activity.findViewById(R.id.listenResultView1);

		assertEquals(activity.getString(R.string.listen_result_wrong), result.tv_result.getText().toString());
		assertEquals(activity.getString(R.string.listen_resu_no), result.tv_resuNote.getText().toString());
		AppTestSupport.assertOnScreen(activity, R.id.btn_playAll, R.id.btn_inquiry, R.id.btn_share);

		LocalListenDetailTest.playable();
		activity.findViewById(R.id.pb1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// past the end of the one-second take
		// Site one's file is still on the phone, so the player was started with its local path.
		assertEquals(path(0), started().get(0));

		// the phone no longer has the files: site two comes from the object store
		byte[] site2 = Files.readAllBytes(Paths.get(path(1)));
		FileUtil.delFiles(FileManager.instance().getRecordedPath("20200102030405"));
		String url = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), llh.getFileGUID() + "/2.wav")
				.getResourceURL();
		// The shadow player needs media info for a source before it can prepare it; this
		// one-second entry lets the streamed URL play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.pb2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For a streamed site, the started entry is the object key rather than a local path.
		assertEquals(llh.getFileGUID() + "/2.wav", started().get(1));
		assertEquals("回放：部位二", result.tv_state.getText().toString());
		// Fetching the URL shows that the upload carried site two's file unchanged.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(site2, in.readAllBytes());
		}

		// site three while site two still streams: site two's player is stopped, not left playing
		String url3 = url.replace("/2.wav", "/3.wav");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url3), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.pb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(llh.getFileGUID() + "/3.wav", started().get(2));
		// Searches every broadcast sent so far for a stop of site two's stream, showing that
		// switching to site three stopped it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> i.getAction().endsWith("media_stream_play_stop") && (llh.getFileGUID() + "/2.wav").equals(i.getStringExtra("path"))));
	}

	@Test
	public void streamingASiteKeepsTheOtherSitesPlayingFromThePhone() throws Exception {
		LocalListenHistory llh = uploaded();
		NetListenDetailActivity activity = Robolectric.buildActivity(NetListenDetailActivity.class, new Intent(context(), NetListenDetailActivity.class)
				.putExtra("NetListenHistory", new NetListenHistoryDaoImpl(context()).get(llh.getRecordID()))).setup().get();
		LocalListenDetailTest.playable();
		// Only site two's file is removed, so site three must still play from the phone after site
		// two has streamed.
		new File(path(1)).delete();
		String url = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), llh.getFileGUID() + "/2.wav")
				.getResourceURL();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.pb2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// past the end of the streamed take
		assertEquals(llh.getFileGUID() + "/2.wav", started().get(0));

		activity.findViewById(R.id.pb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(path(2), started().get(1));
		// The stored row keeps its local date, so streaming one site did not unlink the record
		// from its files on the phone.
		assertEquals("20200102030405", new NetListenHistoryDaoImpl(context()).get(llh.getRecordID()).getLocalDate());
	}

	@Test
	public void playAllWithoutNetworkStopsAtAMissingFileAndShowsTheButtons() throws Exception {
		LocalListenHistory llh = uploaded();
		NetListenDetailActivity activity = Robolectric.buildActivity(NetListenDetailActivity.class, new Intent(context(), NetListenDetailActivity.class)
				.putExtra("NetListenHistory", new NetListenHistoryDaoImpl(context()).get(llh.getRecordID()))).setup().get();
		LocalListenDetailTest.playable();
		new File(path(1)).delete();
		// A null active network makes the phone look offline, so the missing site two cannot be
		// streamed.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_playAll).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));// past the end of the first take
		// Only site one started: play-all stopped at the missing file instead of skipping past it,
		// and the result buttons are visible.
		assertEquals(Arrays.asList(path(0)), started());
		assertEquals(View.VISIBLE, ((ListenResultView) activity.findViewById(R.id.listenResultView1)).ll_btn.getVisibility());
	}

	@Test
	public void listenResultRefreshesTheShownRecord() throws Exception {
		LocalListenHistory llh = uploaded();
		Intent intent = new Intent(context(), NetListenDetailActivity.class)
				.putExtra("NetListenHistory", new NetListenHistoryDaoImpl(context()).get(llh.getRecordID()));
		NetListenDetailActivity activity = Robolectric.buildActivity(NetListenDetailActivity.class, intent).setup().get();
		ListenResultView result = (ListenResultView) activity.findViewById(R.id.listenResultView1);
		// Before any analysis, the screen shows the default result and hides the share button.
		assertEquals(activity.getString(R.string.listen_result_default), result.tv_result.getText().toString());
		assertEquals(View.GONE, result.btn_share.getVisibility());

		backend.analyseRecord(llh.getRecordID(), "正常", new int[6], new int[6]);
		// Delivers the push that the analysis produced while the detail screen is open.
		HistoryTestSupport.deliverLastPush(backend);
		AppTestSupport.waitFor("the result",
				() -> activity.getString(R.string.listen_result_normal).equals(result.tv_result.getText().toString()));
		// The stored row's status is updated to 4 along with the screen.
		assertEquals(4, new NetListenHistoryDaoImpl(context()).get(llh.getRecordID()).getStatus());
		assertEquals(View.VISIBLE, result.btn_share.getVisibility());
	}

	@Test
	public void aResultNoticeForARecordDeletedMeanwhileClosesWithTheServersMessage() throws Exception {
		int id = HistoryTestSupport.serverRecord().getRecordID();
		AppTestSupport.run(new DeleteRecordTask(context(), id)); // deleted meanwhile from another phone
		// Only the record id is passed, so the screen has to fetch the record and receives the
		// server's not-found message.
		Intent intent = new Intent(context(), NetListenDetailActivity.class).putExtra("recordID", id);
		NetListenDetailActivity activity = Robolectric.buildActivity(NetListenDetailActivity.class, intent).setup().get();
		// Closing and the toast are checked in one poll, since neither is known to come first.
		AppTestSupport.waitFor("the screen to close",
				() -> activity.isFinishing() && "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
