/*
 * Tests the whole listening flow against a device from ListenSupport. The flow runs from the home
 * button through two notes and ListenActivity recording six sites to ListenFinishActivity. The
 * files are checked as 8 kHz mono 16-bit WAV whose sound the device sent. The refusals are also
 * checked: no member chosen, low storage, and Bluetooth off or nothing bonded. The static helpers
 * recordSites, closeDialog and assertWav are also used by ListenFinishTest. sent reads every
 * broadcast the app has made so far, so counts grow across a test.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.pelrelix.respiratorysensor.ListenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {
	private ListenSupport support;

	@Before
	public void setUp() throws Exception {
		support = new ListenSupport();
	}

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void listenRecordsTheSixSitesFromTheStethoscope() throws Exception {
		ListenSupport.Stethoscope stethoscope = support.bondStethoscope();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Runs the services the home screen started, which the stethoscope connection needs.
		support.runStartedServices();

		home.findViewById(R.id.btn_listen).performClick();
		closeDialog();// the listening note
		closeDialog();// the headset note
		// The screen opens once the stethoscope connects, so the test waits for the started
		// intent.
		AppTestSupport.waitFor("the stethoscope", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ListenActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<ListenActivity> listen = Robolectric.buildActivity(ListenActivity.class, next).setup();
		// All six sites recorded; the returned intent opens the finish screen.
		Intent finish = recordSites(listen, 6);
		assertEquals(ListenFinishActivity.class.getName(), finish.getComponent().getClassName());
		String date = finish.getStringExtra("date");

		for (int i = 0; i < 6; i++) {
			byte[] wav = Files.readAllBytes(new File(FileManager.instance().getRecordedFilePath(date, i)).toPath());
			assertWav(wav, stethoscope);
		}

		// Opening the finish screen is what stores the local history row checked below.
		Robolectric.buildActivity(ListenFinishActivity.class, finish).setup();
		List<LocalListenHistory> rows = new LocalListenHistoryDaoImpl(home).find();
		assertEquals(1, rows.size());
		assertEquals(date, rows.get(0).getCreate_time());
		// Site 6's path uses index 5.
		assertEquals(FileManager.instance().getRecordedFilePath(date, 5), rows.get(0).getLocal_path_6());
	}

	@Test
	public void listenAsksForAMemberAndEnoughSpace() throws Exception {
		support.bondStethoscope();
		// An empty role ID means no member is chosen.
		SharedDB.saveStrDB("phone_nb", "RoleID", "");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		support.runStartedServices();
		// With no member, home opens a chooser on start; it is closed so the toast can be checked.
		ShadowDialog.getLatestDialog().dismiss();// the member chooser
		home.findViewById(R.id.btn_listen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先选择一个用户进行听诊", ShadowToast.getTextOfLatestToast());

		SharedDB.saveStrDB("phone_nb", "RoleID", support.memberID);
		// 59 MB of free space draws the low-space dialog.
		ListenSupport.setFreeSpaceMB(59);
		home.findViewById(R.id.btn_listen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("存储空间不足", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		// No connect request was broadcast, so the low-space check comes first.
		assertTrue(sent(BT_START).isEmpty());
	}

	@Test
	public void listenFailsWithoutBluetoothOrAStethoscopeAndCanBeTriedAgain() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// First attempt: Bluetooth is off.
		shadowOf(adapter).setEnabled(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		support.runStartedServices();
		for (int attempt = 1; attempt <= 2; attempt++) {
			home.findViewById(R.id.btn_listen).performClick();// works again after the failure
			closeDialog();
			closeDialog();
			// Copied to a final local so the wait's lambda can use it; the failure count must grow
			// by one per attempt.
			final int n = attempt;
			AppTestSupport.waitFor("the failure", () -> sent(BT_FAIL).size() == n);
			// Second attempt: Bluetooth is on but no device is bonded, so it fails too.
			shadowOf(adapter).setEnabled(true);// on now, but nothing bonded
		}
		// Neither failure opened the listening screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * The action strings must match exactly, since sent compares them with equals.
	 */
	private static final String BT_START = "com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect";
	private static final String BT_FAIL = "com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail";

	static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/** Taps the bar of each site, lets the countdown run and waits for the take; closes the screen as the system would. */
	static Intent recordSites(ActivityController<? extends Activity> controller, int sites) throws Exception {
		Activity activity = controller.get();
		for (int i = 0; i < sites; i++) {
			// The title is read before the tap, so a change in it marks that this site is done and
			// the next shown.
			final String title = ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
			activity.findViewById(R.id.pb_horizontal).performClick();
			// Five seconds of looper time pass the countdown before the take starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));// the countdown
			// The last site ends with the screen finishing instead of a new title.
			AppTestSupport.waitFor("site " + (i + 1), () -> activity.isFinishing()
					|| !title.equals(((TextView) activity.findViewById(R.id.tv_title)).getText().toString()));
		}
		assertTrue(activity.isFinishing());
		// The next intent is taken before the controller tears the activity down.
		Intent next = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop().destroy();
		// Runs whatever the teardown posted, such as saves or broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	static void closeDialog() {
		// The dialog may be posted, so the looper runs first; afterwards it must be showing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 44-byte header for 8 kHz, mono, 16-bit PCM, then a run of the PCM the device sent. */
	static void assertWav(byte[] wav, ListenSupport.Stethoscope stethoscope) {
		// Offsets follow the standard 44-byte WAV header: 22 channels, 24 sample rate, 34 bits per
		// sample, 40 data length.
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals("WAVE", new String(wav, 8, 4));
		assertEquals(1, le16(wav, 22));// mono
		assertEquals(8000, le32(wav, 24));
		assertEquals(16, le16(wav, 34));
		assertEquals("data", new String(wav, 36, 4));
		// The data length field must equal the bytes after the header.
		assertEquals(wav.length - 44, le32(wav, 40));
		// At 8000 samples of 2 bytes each, 16000 bytes is one second, so this means more than
		// three seconds.
		assertTrue("a take holds several seconds", wav.length - 44 > 3 * 16000);
		// The sound must be a run the device actually sent, not noise or silence.
		assertTrue(stethoscope.sentContains(Arrays.copyOfRange(wav, 44, wav.length)));
	}

	private static int le16(byte[] b, int off) {
		// Little-endian: bytes 0x40, 0x1F give 0x1F40 = 8000.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
	}

	private static int le32(byte[] b, int off) {
		// The low half comes first, then the high half shifted up by 16 bits.
		return le16(b, off) | le16(b, off + 2) << 16;
	}
}
