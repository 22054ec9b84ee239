/*
 * Shows the user's roles as a grid ending in an extra cell that opens the role editor, plus a
 * button that opens the listen-try screen. Construction starts a GetUsersTask. On success the
 * fetched roles are sorted by user ID and replace the local role table. On failure the stored
 * table is read instead. Both paths call initItems, which appends the add cell and builds the
 * adapter through the handler. Tapping a role saves its user ID to SharedDB and dismisses the
 * dialog.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melmerix.adapter.ChooseRoleDilogAdapter;
import com.melmerix.datan.net.command.GetUsersTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.ListenTryActivity;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.RoleEditActivity;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseRoleDialog extends CommonDialogBox implements
		AdapterView.OnItemClickListener {

	private ChooseRoleDilogAdapter adapter = null;
	private ListDialogOnItemClickListener listener = null;
	private GridView gridView = null;
	private List<RoleInfo> infos = null;
	private Task mTask = null;
	private Handler mHandler = null;

	private Context mContext;

	public ChooseRoleDialog(Context context) {
		super(context, R.style.dialog_common);
		mContext = context;
		init();
		setCanceledOnTouchOutside(true);
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.choose_role_dialog_layout, null);
		setContent(view, 20);

		setPositiveButton(R.string.listen_try,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								ListenTryActivity.class);
						mContext.startActivity(intent);
						dismiss();
					}
				});

		gridView = (GridView) view.findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);

		// Created here, before the task starts, so the callbacks can post adapter work to this
		// handler whatever thread they run on.
		mHandler = new Handler();

		infos = new ArrayList<RoleInfo>();

		getUsersTask();

	}

	private void getUsersTask() {
		mTask = new GetUsersTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object obj) {

			}

			@Override
			public void onCanceled(ITask task, Object obj) {

			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void onSuccess(ITask task, Object[] params) {
				// A null or empty params array leaves the grid unbuilt; params[0] must be a List
				// of RoleInfo for the unchecked cast to hold.
				if (null != params && params.length > 0) {
					infos = (List<RoleInfo>) params[0];
					Collections.sort(infos, new UserIDComparator());

					// save to database

					SQLiteDatabase db = null;
					db = new DBHelper(mContext).getWritableDatabase();

					try {
						db.beginTransaction();

						RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(
								mContext);
						// The clear and every insert share one transaction, so if any insert
						// throws, endTransaction in finally rolls back the clear and the old rows
						// remain.
						riDaoImpl.clearIncludTransaction(db);

						for (RoleInfo roleInfo : infos) {
							riDaoImpl.insertIncludTransaction(db, roleInfo);
						}

						db.setTransactionSuccessful();

					} catch (SQLException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
						db.close();
					}
					// Shown after the write: initItems appends the add cell to infos.
					initItems();
				}
			}

			@Override
			public void onProcess(ITask task, Object[] params) {

			}

			@Override
			public void onFail(ITask task, Object[] params) {
				RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
				// Falls back to the roles that onSuccess last stored, so the grid still fills when
				// the fetch fails.
				infos = riDaoImpl.find();

				Collections.sort(infos, new UserIDComparator());
				initItems();
			}

		});
		mTask.start();

	}

	/**
	 * Sorts roles by ascending user ID; equal IDs give 0, and Collections.sort is stable, so such
	 * ties keep their order.
	 */
	private class UserIDComparator implements Comparator<RoleInfo> {
		@Override
		public int compare(RoleInfo lhs, RoleInfo rhs) {
			return (lhs.getUserID() > rhs.getUserID() ? 1
					: (lhs.getUserID() < rhs.getUserID() ? -1 : 0));
		}
	}

	private void initItems() {
		if (null == infos) {
			infos = new ArrayList<RoleInfo>();
		}
		// The user ID -1 placeholder is appended last, and onItemClick treats the last position as
		// the add cell.
		infos.add(new RoleInfo(-1, "", "", 0,0, "", ""));
		// The measured width is read inside the posted runnable, not at the time of the call, and
		// is handed to the adapter.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				int width = gridView.getMeasuredWidth();
				adapter = new ChooseRoleDilogAdapter(mContext, infos, width);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	public void setOnItemClickListener(ListDialogOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != infos) {	
			// With three roles plus the add cell, size is 4: positions 0 to 2 save that role's ID,
			// and position 3 opens RoleEditActivity.
			if (infos.size() - 1 > position) {
				SharedDB.saveStrDB("phone_nb", "RoleID",
						String.valueOf(infos.get(position).getUserID()));
				dismiss();
			} else {
				Intent intent = new Intent(mContext, RoleEditActivity.class);
				mContext.startActivity(intent);
				dismiss();
			}
		}

	}

}
