package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.DownloadAPKDialog;
import com.melmerix.widget.dialog.UpgradeNoteDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** Jobs 1-3: the start logged in, the upgrade prompt and download, the welcome pages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private AppStart start() {
		return Robolectric.buildActivity(AppStart.class).setup().get();
	}

	private ViewPager welcomePages(AppStart activity) throws Exception {
		AppTestSupport.waitFor("welcome pages", () -> {
			ViewPager p = (ViewPager) activity.findViewById(R.id.welcomeViewPager);
			return p.getAdapter() != null;
		});
		return (ViewPager) activity.findViewById(R.id.welcomeViewPager);
	}

	private <T extends Dialog> T waitDialog(Class<T> type) throws Exception {
		AppTestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void loggedInStartChecksTheDatabaseAndOpensHome() throws Exception {
		SharedDB.saveStrDB("phone_nb", "AccountID", "10001");
		AppStart activity = start();
		assertEquals(HomeActivity.class.getName(), AccountSupport.nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(activity.getDatabasePath("lbstethoscope_10001.db").exists());
	}

	@Test
	public void welcomePagesFollowTheAssetsAndTheLastLeadsToLogin() throws Exception {
		AppStart activity = start();
		ViewPager pager = welcomePages(activity);
		int n = activity.getAssets().list("welcome").length;
		assertEquals(n, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll_point_group_guide);
		assertEquals(n, dots.getChildCount());

		shadowOf(Looper.getMainLooper()).idle();
		pager.beginFakeDrag(); // a swipe by one page
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		RelativeLayout.LayoutParams red = (RelativeLayout.LayoutParams) activity.findViewById(R.id.view_red_point).getLayoutParams();
		assertEquals(dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft(), red.leftMargin);
		assertTrue(red.leftMargin > 0);

		pager.setCurrentItem(n - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.btn_start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void acceptedUpgradeDownloadsTheApkAndOpensTheInstaller() throws Exception {
		byte[] apk = "new apk".getBytes();
		backend.setVersion("2.0", 1, "fixes", apk);
		AppStart activity = start();
		UpgradeNoteDialog note = waitDialog(UpgradeNoteDialog.class);
		assertEquals("V2.0", ((TextView) note.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("0.01K", ((TextView) note.findViewById(R.id.tv_size)).getText().toString());
		assertEquals("fixes", ((TextView) note.findViewById(R.id.tv_note)).getText().toString());

		click(note, R.id.btn_dialog_negative);
		Intent install = AccountSupport.nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File file = new File(FileManager.instance().getAPKPath());
		assertEquals(file.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aDownloadCancelledAsItEndsOpensNoInstaller() throws Exception {
		backend.setVersion("2.0", 1, "", new byte[10]);
		AppStart activity = start();
		click(waitDialog(UpgradeNoteDialog.class), R.id.btn_dialog_negative);
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof DownloadAPKDialog);
		// the download's worker ends and its result waits for the main thread, where the user cancels first
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("LoadAPKTask")) {
				worker.join(10000);
			}
		}
		click(download, R.id.btn_dialog_positive);
		welcomePages(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByDottedPartAndAnEmptyOrOddOneStillStarts() throws Exception {
		// the app is 1.0: the same with one more part, none at all, a part that is no number
		for (String version : new String[] { "1.0.0", "", "1.0b" }) {
			backend.setVersion(version, 1, "", new byte[10]);
			welcomePages(start());
			assertFalse(version, ShadowDialog.getLatestDialog() instanceof UpgradeNoteDialog);
		}
		backend.setVersion("2", 1, "", new byte[10]);
		start();
		waitDialog(UpgradeNoteDialog.class);
	}

	@Test
	public void optionalUpgradeCancelGoesOnForcedCancelClosesTheStart() throws Exception {
		backend.setVersion("2.0", 1, "", new byte[10]);
		AppStart optional = start();
		click(waitDialog(UpgradeNoteDialog.class), R.id.btn_dialog_positive);
		welcomePages(optional);

		backend.setVersion("2.0", 2, "", new byte[10]);
		AppStart forced = start();
		UpgradeNoteDialog note = waitDialog(UpgradeNoteDialog.class);
		assertEquals(View.GONE, note.findViewById(R.id.btn_dialog_positive).getVisibility());
		click(note, R.id.btn_dialog_negative);
		click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_positive);
		assertTrue(forced.isFinishing());
	}
}
