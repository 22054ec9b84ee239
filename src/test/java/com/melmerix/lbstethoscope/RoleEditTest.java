/*
 * Exercises RoleEditActivity for adding, editing and deleting a member, against a backend started
 * and logged into for each test. The checks cover the result screen, the local role_info rows read
 * through RoleInfoDaoImpl, the two listen-history tables and the recording folders.
 * twoMembersWithHistory seeds two members, each with one local history row, one network history
 * row and a recording folder. openFromList and deleteFromList reach the editor from
 * AddMemberActivity's list, as a user does. The package-visible helpers next and text wait for and
 * build the started screen and read a TextView.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.datan.net.command.DeleteUserTask;
import com.melmerix.datan.net.command.GetUsersTask;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/** Jobs 2-4: add, edit and delete a member in RoleEditActivity, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoleEditTest {
	private Backend backend;
	private RoleInfoDaoImpl dao;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		MemberTestSupport.login(backend, "13800000021");
		// The DAO reads the same local database the app writes, so the assertions see the app's
		// own rows.
		dao = new RoleInfoDaoImpl(MemberTestSupport.app());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void addMemberWithBirthdaySexAndAvatar() throws Exception {
		RoleEditActivity edit = Robolectric.buildActivity(RoleEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.et_name)).setText("Lily");
		edit.findViewById(R.id.rl_age).performClick();
		// Tapping the birthday row shows a bottom dialog, which getLatestDialog returns because it
		// is the last one shown.
		Dialog bottom = ShadowDialog.getLatestDialog();
		((DatePicker) bottom.findViewById(R.id.datePicker1)).updateDate(2010, 4, 6);
		bottom.findViewById(R.id.btn_finish).performClick();
		edit.findViewById(R.id.rl_woman).performClick();
		edit.findViewById(R.id.iv_icon).performClick();
		final Dialog avatars = ShadowDialog.getLatestDialog();
		final GridView grid = (GridView) avatars.findViewById(R.id.gridView1);
		AppTestSupport.waitFor("the avatars", () -> grid.getAdapter() != null);
		// Position 1 is the second avatar, expected to be stored as avator_02.png. Picking it must
		// also close the dialog.
		grid.performItemClick(null, 1, 1);
		assertFalse(avatars.isShowing());
		// Runs queued main-looper work so the chosen avatar is applied before btn_yes saves.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.btn_yes).performClick();

		RoleSuccessActivity success = next(edit, RoleSuccessActivity.class);
		assertEquals("添加成功", text(success, R.id.tv_title));
		assertEquals("Lily", text(success, R.id.tv_name));
		// The new member is expected under local id 1, as the first member of this freshly
		// logged-in account.
		RoleInfo row = dao.get(1);
		assertEquals("Lily", row.getName());
		assertEquals("女", row.getSex());
		assertEquals("avator_02.png", row.getPic());
		// The stored date is passed as the failure message, so a mismatch shows the actual value.
		assertTrue(row.getDate(), row.getDate().startsWith("20100506"));
	}

	@Test
	public void addRefusesABadNameAndAMissingBirthday() throws Exception {
		RoleEditActivity edit = Robolectric.buildActivity(RoleEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.et_name)).setText("Li Lei!");
		edit.findViewById(R.id.btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The space and the exclamation mark make "Li Lei!" fail the name rule, so only the prefix
		// of the name toast is compared.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("名字必须是1到8个"));

		((EditText) edit.findViewById(R.id.et_name)).setText("李雷");
		edit.findViewById(R.id.btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请设置生日。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// GetUsersTask's result array holds the member list at index 0. An empty list shows that
		// neither refused tap created a member on the server.
		assertTrue(((List<?>) AppTestSupport.run(new GetUsersTask(MemberTestSupport.app()))[0]).isEmpty());
	}

	@Test
	public void editMemberFromTheList() throws Exception {
		MemberTestSupport.createMember("Bob", "19800101000000", "男", "avator_01.png");
		RoleEditActivity edit = openFromList(0);
		edit.findViewById(R.id.et_name).performClick();
		((EditText) edit.findViewById(R.id.et_name)).setText("Robert");
		edit.findViewById(R.id.btn_yes).performClick();

		RoleSuccessActivity success = next(edit, RoleSuccessActivity.class);
		assertEquals("修改成功", text(success, R.id.tv_title));
		assertEquals("Robert", text(success, R.id.tv_name));
		assertEquals("Robert", dao.get(1).getName());
		// Only the name was changed, so the birthday saved at creation must be kept unchanged.
		assertEquals("19800101000000", dao.get(1).getDate());
	}

	@Test
	public void deleteCurrentMemberRemovesItsRowsAndRecordings() throws Exception {
		File[] dirs = twoMembersWithHistory();
		// Marks Bob (id 1) as the current member, so deleting him must also clear this key.
		SharedDB.saveStrDB("phone_nb", "RoleID", "1");
		RoleEditActivity edit = deleteFromList(0);

		RoleSuccessActivity success = next(edit, RoleSuccessActivity.class);
		assertEquals("删除成功", text(success, R.id.tv_title));
		assertEquals("", SharedDB.loadStrFromDB("phone_nb", "RoleID", ""));
		assertNull(dao.get(1));
		// Bob had one local and one network history row, and both must be gone.
		assertEquals(0, count("local_listen_history", "role_id", 1) + count("net_listen_history", "user_id", 1));
		// Amy's two rows, one in each table, must be untouched.
		assertEquals(2, count("local_listen_history", "role_id", 2) + count("net_listen_history", "user_id", 2));
		assertFalse(dirs[0].exists());
		assertTrue(dirs[1].exists());
		List<?> left = (List<?>) AppTestSupport.run(new GetUsersTask(MemberTestSupport.app()))[0];
		assertEquals("Amy", ((RoleInfo) left.get(0)).getName());
		assertEquals(1, left.size());
	}

	@Test
	public void deletingAnotherMemberKeepsTheCurrentOne() throws Exception {
		twoMembersWithHistory();
		SharedDB.saveStrDB("phone_nb", "RoleID", "2");
		// Deleting Bob while Amy (id 2) is current leaves the RoleID key as it was.
		next(deleteFromList(0), RoleSuccessActivity.class);
		assertEquals("2", SharedDB.loadStrFromDB("phone_nb", "RoleID", ""));
	}

	@Test
	public void aRefusedDeleteShowsTheServerMessageAndKeepsTheRows() throws Exception {
		File[] dirs = twoMembersWithHistory();
		RoleEditActivity edit = openFromList(0);
		// Deleting Bob on the server after the editor is already open makes the in-app delete come
		// back refused with the server's message.
		AppTestSupport.run(new DeleteUserTask(MemberTestSupport.app(), 1)); // deleted from another phone
		confirmDelete(edit);
		// The refusal arrives asynchronously, so the toast text is polled instead of being read
		// once.
		AppTestSupport.waitFor("the message", () -> "成员不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals("Bob", dao.get(1).getName());
		assertEquals(2, count("local_listen_history", "role_id", 1) + count("net_listen_history", "user_id", 1));
		assertTrue(dirs[0].exists());
	}

	// ---- helpers ----

	/** Bob (1) and Amy (2) on the server and in role_info, each with two history rows and a recording. */
	private File[] twoMembersWithHistory() throws Exception {
		MemberTestSupport.createMember("Bob", "19800101000000", "男", "avator_01.png");
		MemberTestSupport.createMember("Amy", "19900202000000", "女", "avator_02.png");
		SQLiteDatabase db = new DBHelper(MemberTestSupport.app()).getWritableDatabase();
		File[] dirs = new File[2];
		for (int id = 1; id <= 2; id++) {
			// The create_time values end in the member id, for example 20240101120001 for Bob, so
			// the rows differ.
			db.execSQL("insert into local_listen_history (role_id, create_time) values (?, ?)",
					new Object[] { String.valueOf(id), "2024010112000" + id });
			db.execSQL("insert into net_listen_history (record_id, user_id) values (?, ?)",
					new Object[] { 100 + id, String.valueOf(id) });
			// FileManager gives each member's recording folder. The empty a.wav makes the folder
			// non-empty, so its removal shows the recordings were deleted.
			dirs[id - 1] = new File(FileManager.instance().getRecordedRolePath(id));
			dirs[id - 1].mkdirs();
			new FileOutputStream(new File(dirs[id - 1], "a.wav")).close();
		}
		db.close();
		return dirs;
	}

	/** Opens member management, waits for the list and taps a row. */
	private RoleEditActivity openFromList(int row) throws Exception {
		AddMemberActivity members = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.listView1);
		// Waits for more than row + 1 child views, for example at least two when row is 0, and not
		// only for the adapter.
		AppTestSupport.waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > row + 1);
		// The row index counts the list's child views from the top.
		list.getChildAt(row).performClick();
		return next(members, RoleEditActivity.class);
	}

	/** Opens a member from the list, taps delete and confirms. */
	private RoleEditActivity deleteFromList(int row) throws Exception {
		RoleEditActivity edit = openFromList(row);
		confirmDelete(edit);
		return edit;
	}

	private void confirmDelete(RoleEditActivity edit) {
		// The same btn_yes serves as delete in edit mode, so its label is checked before the tap.
		assertEquals("删除成员", ((Button) edit.findViewById(R.id.btn_yes)).getText().toString());
		edit.findViewById(R.id.btn_yes).performClick();
		// The delete is confirmed through the dialog's btn_dialog_negative button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
	}

	private int count(String table, String column, int id) {
		SQLiteDatabase db = new DBHelper(MemberTestSupport.app()).getWritableDatabase();
		// Table and column names are joined into the SQL text, and only the id is bound as a
		// parameter.
		try (Cursor c = db.rawQuery("select count(*) from " + table + " where " + column + " = ?",
				new String[] { String.valueOf(id) })) {
			// select count(*) always returns one row, so moveToFirst lands on it.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			// Each call opens and closes its own DBHelper connection.
			db.close();
		}
	}

	/** Waits until the activity starts the next screen, and builds that screen. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		// peek leaves the intent in place, and getNextStartedActivity then consumes it, so a later
		// call sees only activities started after this one.
		AppTestSupport.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the started screen from the real intent, so the extras reach it as the app passed
		// them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
