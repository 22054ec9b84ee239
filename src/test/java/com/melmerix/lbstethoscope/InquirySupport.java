package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.CreateRecordTask;
import com.melmerix.datan.net.command.CreateUserTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.datan.net.command.QuestionTask;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.Backend;

/** Shared by the inquiry, push and notification tests: a signed-in member, pictures, records, pushes. */
public class InquirySupport {

	/**
	 * Every helper uses the application context, so stores and settings are shared with the
	 * activities under test.
	 */
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}


	/**
	 * An account signed in (LoginTask) with one member, created on the server (CreateUserTask), stored
	 * locally and chosen as the current member, as the member screens do.
	 */
	static RoleInfo signIn(Backend backend, String birthday, String sex) throws Exception {
		// Done first, so the singleton cannot keep a previous test's application.
		resetNotificationManager();
		// The same phone and password every time. Each test starts its own backend, so the account
		// is new there.
		backend.addAccount("13900000009", "pw");
		run(new LoginTask(context(), "13900000009", "pw"));
		return addMember(birthday, sex);
	}

	/** Another member of the signed-in account, made the current one. */
	static RoleInfo addMember(String birthday, String sex) throws Exception {
		// run returns the task's results, and element 0 is the created member.
		RoleInfo role = (RoleInfo) run(new CreateUserTask(context(), "小林", birthday, 0, 0, sex, "avator_01.png"))[0];
		new RoleInfoDaoImpl(context()).insert(role, false);
		// Saving RoleID under "phone_nb" is what makes this member the current one.
		SharedDB.saveStrDB("phone_nb", "RoleID", String.valueOf(role.getUserID()));
		return role;
	}

	/** A record of the member, made on the server and stored as ListenFinishActivity does before the upload. */
	static NetListenHistory record() throws Exception {
		NetListenHistory nlh = (NetListenHistory) run(new CreateRecordTask(context()))[0];
		new NetListenHistoryDaoImpl(context()).insert(nlh, false);
		return nlh;
	}

	/** A question of the current member on the server (pQuestion), as if asked on another phone. */
	static Question ask(String content, String voiceUrl, String attachment) throws Exception {
		return (Question) run(new QuestionTask(context(), "", content, voiceUrl, 2, 30, attachment))[0];
	}

	/** A PNG picture file of the given size in pixels. */
	static File picture(File dir, String name, int w, int h) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Puts a file into the object store as the app does; returns its URL. */
	static String upload(File file, String key) throws Exception {
		OSSFile f = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), key);
		f.setUploadFilePath(file.getPath(), "application/octet-stream");
		// The callback runs off the test thread. The reference carries its outcome back, with null
		// meaning not finished.
		final AtomicReference<String> done = new AtomicReference<String>();
		f.uploadInBackground(new SaveCallback() {
			public void onSuccess(String objectKey) {
				done.set("ok");
			}

			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			public void onFailure(String objectKey, OSSException e) {
				// The failure message becomes the assertion text below.
				done.set(e.getMessage());
			}
		});
		AppTestSupport.waitFor("upload", () -> done.get() != null);
		assertTrue(done.get(), "ok".equals(done.get()));
		return f.getResourceURL();
	}

	/** The last push the server sent. */
	static Backend.Push lastPush(Backend backend) {
		List<Backend.Push> pushes = backend.pushes();
		// Fails rather than index out of range when the server sent none.
		assertTrue("no push", pushes.size() > 0);
		return pushes.get(pushes.size() - 1);
	}


	/** Marks the app's process as in the foreground or not (what CommUtil.isRunningForeground reads). */
	static void foreground(boolean yes) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = context().getPackageName();
		info.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces the whole process list with this one entry.
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	/** The notification manager singleton keeps the first application it saw; each test has its own. */
	static void resetNotificationManager() throws Exception {
		Field f = com.melmerix.notification.MyNotificationManager.class.getDeclaredField("myNotificationManager");
		f.setAccessible(true);
		// The field is static, so the object is null; clearing it makes the next use build a new
		// one.
		f.set(null, null);
	}

	/** The gallery: content://media/... rows whose DATA column is the picture's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, and set before each gallery answer. Null is returned as it stands, which makes a
		 * row without a path.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every URI gets one row holding path, whatever the projection or selection.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks a picture from the gallery as the user does: the add cell, then the gallery's answer. */
	static void pick(Activity edit, File picture) {
		GridView grid = (GridView) edit.findViewById(R.id.myGridView1);
		// The add cell is always last, so its position is count minus one.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, 0);
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		// The add cell must ask the gallery with ACTION_PICK.
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// Set before the result is handed back, when the form queries the gallery.
		Gallery.path = picture.getPath();
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1")));
	}
}
