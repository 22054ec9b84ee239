package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.CreateRecordTask;
import com.melmerix.datan.net.command.CreateUserTask;
import com.melmerix.datan.net.command.EditRecordTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.CommonDialogBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** Shared by the history, upload and record detail tests: a signed-in member, recordings, records. */
public class HistoryTestSupport {

	/** Starts the backend stand-in with an empty object store in folder. */
	public static Backend startBackend(File folder) throws IOException {
		// Each test passes its own TemporaryFolder, so the object store starts empty.
		OSSService.setRoot(folder);
		return AppTestSupport.startBackend();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs an account in and makes a new member the current one, as login and the role dialog do. */
	public static RoleInfo signIn(Backend backend) throws Exception {
		backend.addAccount("13800000006", "secret6");
		// Logs in through the app's own task, so the token and account the app keeps are set as
		// after a real login.
		run(new LoginTask(context(), "13800000006", "secret6"));
		RoleInfo role = (RoleInfo) run(new CreateUserTask(context(), "Wang", "19800101000000", 170, 60, "男", "avator_01.png"))[0];
		new RoleInfoDaoImpl(context()).insert(role, false);
		// Makes this member current, as the role dialog would. The history and recording rows use
		// this id.
		SharedDB.saveStrDB("phone_nb", "RoleID", String.valueOf(role.getUserID()));
		// earlier tests may have left recordings under the same account folder
		FileUtil.delFiles(FileManager.instance().getAccountCacheFilesPath());
		return role;
	}


	/** The six WAV files of a recording at FileManager's paths, and its row, as ListenFinishActivity keeps them. */
	public static LocalListenHistory recording(String date) throws IOException {
		// Local files are indexed 0 to 5. The net paths in withServerRecord are numbered 1 to 6.
		for (int i = 0; i < 6; i++) {
			writeWav(FileManager.instance().getRecordedFilePath(date, i), i);
		}
		LocalListenHistory llh = new LocalListenHistory(date, SharedDB.loadStrFromDB("phone_nb", "RoleID", ""), 0,
				FileManager.instance().getRecordedFilePath(date, 0),
				FileManager.instance().getRecordedFilePath(date, 1),
				FileManager.instance().getRecordedFilePath(date, 2),
				FileManager.instance().getRecordedFilePath(date, 3),
				FileManager.instance().getRecordedFilePath(date, 4),
				FileManager.instance().getRecordedFilePath(date, 5),
				null, null, null, null, null, null);
		// The DAO returns a long row id, which is cast to int here.
		llh.setId((int) new LocalListenHistoryDaoImpl(context()).insert(llh));
		return llh;
	}

	/** A short mono 8 kHz 16-bit WAV whose samples depend on seed. */
	static void writeWav(String path, int seed) throws IOException {
		// 4000 samples at 8000 Hz is half a second, 8000 data bytes. The file is 44 + 8000 = 8044
		// bytes.
		int samples = 4000;
		byte[] b = new byte[44 + samples * 2];
		put(b, 0, "RIFF");
		// The RIFF size excludes the first 8 bytes: 8044 - 8 = 8036.
		le(b, 4, b.length - 8, 4);
		put(b, 8, "WAVEfmt ");
		le(b, 16, 16, 4);
		le(b, 20, 1, 2);
		le(b, 22, 1, 2);
		le(b, 24, 8000, 4);
		// Byte rate = 8000 Hz × 1 channel × 2 bytes = 16000. Block align below is 1 × 2 = 2.
		le(b, 28, 16000, 4);
		le(b, 32, 2, 2);
		le(b, 34, 16, 2);
		put(b, 36, "data");
		le(b, 40, samples * 2, 4);
		for (int i = 0; i < samples; i++) {
			// Amplitude 3000 fits 16-bit samples. The seed changes the frequency, so the six files
			// differ.
			le(b, 44 + i * 2, (int) (3000 * Math.sin(i * (seed + 1) * 0.05)), 2);
		}
		File f = new File(path);
		// Creates the recording folder, which may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
	}

	/**
	 * One byte per char. This is only meant for ASCII tags such as "RIFF".
	 */
	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Writes the low n bytes of v, least significant first. Negative samples come out as two's
	 * complement, since >> keeps the sign.
	 */
	private static void le(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	/** Creates the server record of a recording and keeps its file GUID and keys, as ListenFinishActivity does. */
	public static LocalListenHistory withServerRecord(LocalListenHistory llh) throws Exception {
		NetListenHistory nlh = serverRecord();
		llh.setRecordID(nlh.getRecordID());
		llh.setFileGUID(nlh.getFileGUID());
		// Server keys are "<fileGUID>/1.wav" to "/6.wav", one per local file.
		llh.setNet_path_1(nlh.getFileGUID() + "/1.wav");
		llh.setNet_path_2(nlh.getFileGUID() + "/2.wav");
		llh.setNet_path_3(nlh.getFileGUID() + "/3.wav");
		llh.setNet_path_4(nlh.getFileGUID() + "/4.wav");
		llh.setNet_path_5(nlh.getFileGUID() + "/5.wav");
		llh.setNet_path_6(nlh.getFileGUID() + "/6.wav");
		new LocalListenHistoryDaoImpl(context()).update(llh);
		// Also stores the server record, so offline screens can list it.
		new NetListenHistoryDaoImpl(context()).insert(nlh, false);
		return llh;
	}

	/** A record on the server for the current member (status 0: created, nothing uploaded). */
	public static NetListenHistory serverRecord() throws Exception {
		return (NetListenHistory) run(new CreateRecordTask(context()))[0];
	}

	/** A record uploaded (status 2) and, with scores, analysed (status 4). */
	public static int analysedRecord(Backend backend, int[] scores) throws Exception {
		// An unanalysed record stays at status 2. Passing null scores stops here.
		int id = serverRecord().getRecordID();
		run(new EditRecordTask(context(), id, 2));
		if (scores != null) {
			// The label depends only on scores[0].
			backend.analyseRecord(id, scores[0] == 100 ? "异常" : "正常", scores, new int[6]);
		}
		return id;
	}

	/** The object store's copy of key, or null. */
	public static byte[] stored(String key) throws IOException {
		// The store keeps key as a file under root/<bucket name>/. Returns null when that file
		// does not exist.
		File f = new File(new File(OSSService.getRoot(), AppContext.instance.getOSSBucket().getBucketName()), key);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Delivers the backend's latest push the way the push client does. */
	public static void deliverLastPush(Backend backend) {
		// Takes the last push sent. With no pushes, get(-1) throws IndexOutOfBoundsException.
		AppTestSupport.deliver(backend.pushes().get(backend.pushes().size() - 1));
	}

	/** The shown app dialog with this title, or null. */
	public static CommonDialogBox dialog(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// Shown dialogs can include ones since dismissed, so isShowing is checked as well.
			if (d instanceof CommonDialogBox && d.isShowing()
					&& title.equals(((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString())) {
				return (CommonDialogBox) d;
			}
		}
		return null;
	}

	/** Taps a view inside row position of a (swipe menu) list. */
	public static void tapInRow(ListView list, int position, int viewId) {
		// getChildAt counts only the visible children, so the first visible position is
		// subtracted.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(viewId).performClick();
	}

	/** Swipes row position of a swipe menu list to the left and taps the first menu button. */
	public static void swipeAndTapMenu(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// From 10 px inside the right edge to 10 px from the left: a full-width left swipe.
		float from = list.getWidth() - 10, to = 10;
		long t = android.os.SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, from, y);
		// Several timed moves, 20 ms apart, so the list reads a drag rather than a single jump.
		touch(list, t + 20, MotionEvent.ACTION_MOVE, from - 40, y);
		touch(list, t + 40, MotionEvent.ACTION_MOVE, to, y);
		touch(list, t + 60, MotionEvent.ACTION_UP, to, y);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the row content. It lies left of 0 only once the menu is open, which is
		// checked before clicking.
		assertTrue("menu open", row.getChildAt(0).getLeft() < 0);
		// Child 1 holds the menu buttons, and the first of them is tapped.
		View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		delete.performClick();
	}

	private static void touch(View v, long t, int action, float x, float y) {
		// Each event is obtained and recycled here, so none is reused after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
