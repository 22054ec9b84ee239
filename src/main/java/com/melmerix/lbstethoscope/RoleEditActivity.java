/*
 * Screen for adding, editing or deleting one member, passed in the launching intent's "roleInfo"
 * extra. The state field drives the flow: refreshButton sets it and relabels btn_yes, and
 * btnAction reads it to choose the create, delete or edit server task. Each task reports through
 * an ITaskListener. On success the local database is brought in line, and for deletion the
 * recorded files, history rows and any running upload are cleared too. gotoSuccess then hands the
 * resulting RoleInfo and state to RoleSuccessActivity and finishes this screen. Touching an
 * editable field moves an existing member from delete mode to edit mode.
 */
package com.melmerix.lbstethoscope;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.app.Constants;
import com.melmerix.common.DialogHelper;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.CreateUserTask;
import com.melmerix.datan.net.command.DeleteUserTask;
import com.melmerix.datan.net.command.EditUserTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.RoleInfo;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.DateView;
import com.melmerix.widget.dialog.BottomDialogHelper;
import com.melmerix.widget.dialog.ChooseAvatorDialog;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class RoleEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RoleEditActivity::";

	private Context mContext = null;

	private TextView tv_title = null;

	private ImageButton btn_back = null;

	private RelativeLayout rl_age = null;

	private RelativeLayout rl_name = null;

	private EditText et_name = null;

	private TextView tv_age = null;

	private RelativeLayout rl_man = null;

	private RelativeLayout rl_woman = null;

	private ImageView iv_icon = null;

	private Button btn_yes = null;

	/**
	 * Birthday shown as an age in tv_age. It stays null until initView parses the stored date or
	 * the picker returns one, and addRoleTask and amendRoleTask refuse to run while it is null.
	 */
	private Date date = null;

	/**
	 * Asset file name of the avatar under "avator/". It is sent as-is to the create and edit
	 * tasks, so it is null when none was loaded or picked.
	 */
	private String pic = null;

	private RoleInfo roleInfo = null;

	/**
	 * Mode of btn_yes: 0 add, 1 delete, 2 save changes. It is also forwarded to
	 * RoleSuccessActivity, which titles its result by it.
	 */
	private int state = 0;

	private Task mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_role_edit_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initControl must run first, because initData calls initView, which writes into the views
		// looked up there.
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.amend_member_info));

		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_yes.setOnClickListener(this);

		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		et_name = (EditText) findViewById(R.id.et_name);

		tv_age = (TextView) findViewById(R.id.tv_age);

		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);

		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);

		// set the sex
		rl_man.setSelected(true);
		// Male is the default until initView loads an existing member. onClick keeps the two rows
		// mutually exclusive.
		rl_woman.setSelected(false);

		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_age.setOnClickListener(this);

		rl_name.setOnClickListener(this);
		et_name.setOnClickListener(this);

		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			roleInfo = (RoleInfo) bundle.getSerializable("roleInfo");
		}
		// Without an extra the screen still works on a fresh RoleInfo, so the later roleInfo
		// accesses have an object to use.
		if (null == roleInfo) {
			roleInfo = new RoleInfo();
		}
		initView();
	}

	private void initView() {
		if (roleInfo != null) {
			// A user ID of -1 marks a member not yet created on the server. Any other ID is an
			// existing member, opened in delete mode with its stored fields shown.
			if (roleInfo.getUserID() == -1) {
				// 添加成员
				refreshButton(0);
			} else {
				// 修改
				refreshButton(1);

				// refresh icon
				pic = roleInfo.getPic();
				if(!TextUtils.isEmpty(pic)){
					iv_icon.setImageBitmap(ImageCacheManager.instance()
							.getAssetsBitmap(mContext, "avator/", pic));
				}

				// refresh name
				et_name.setText(roleInfo.getName());

				// refresh sex
				if (roleInfo.getSex().equals("男")) {
					// Any sex string other than the one written when the male row is selected
					// leads to the female row being selected.
					rl_woman.setSelected(false);
					rl_man.setSelected(true);
				} else {
					rl_woman.setSelected(true);
					rl_man.setSelected(false);
				}

				// refresh age
				try {
					// If the stored date does not parse, date stays null and tv_age keeps its
					// layout text, so saving will then ask for a birthday.
					date = LBStringUtils.dateFormater3.get().parse(roleInfo.getDate());
					tv_age.setText(LBStringUtils.getAgeByBirthday(date) + "岁");
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}
		
		
		
	}

	private void refreshButton(int state) {
		// The -1 check overrides the requested mode, so a member that does not exist yet stays in
		// add mode however many fields are touched. For example, refreshButton(2) on a new member
		// still leaves state 0.
		this.state = state;
		if (roleInfo.getUserID() == -1) {
			this.state = 0;
		}
		// The label is set through the base class handler. The runnable reads the field when it
		// runs, so several queued calls all show the latest state.
		mUIHander.post(new Runnable() {
			@Override
			public void run() {
				switch (RoleEditActivity.this.state) {
				case 0:
					btn_yes.setText(getResources().getString(
							R.string.add_member));
					break;
				case 1:
					btn_yes.setText(getResources().getString(
							R.string.delete_member));
					break;
				case 2:
					btn_yes.setText(getResources().getString(
							R.string.amend_member));
					break;
				}
			}
		});
	}

	@Override
	public void uiHandlerData(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoleEditActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoleEditActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showDatePickerDialog() {
		// The picker opens on the current birthday, which is null when none is known yet.
		final DateView dateView = new DateView(mContext, date);
		Dialog dialog = BottomDialogHelper.showDialogInBottom(mContext,
				dateView, null);
		dateView.setParentDialog(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A non-null picker date becomes the new birthday. The mode moves to edit, and
				// both the age label and roleInfo's date string are updated, in the same format
				// initView parses.
				if (dateView != null && dateView.getDateFromPicker() != null) {
					refreshButton(2);
					date = dateView.getDateFromPicker();
					tv_age.setText(LBStringUtils.getAgeByBirthday(date) + "岁");
					roleInfo.setDate(LBStringUtils.dateFormater3.get().format(date));
				}
			}
		});
	}

	private void showChooseAvatorDialog() {
		final ChooseAvatorDialog caDialog = new ChooseAvatorDialog(RoleEditActivity.this);
		caDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty name from the dialog leaves the current avatar and mode untouched.
				String name = caDialog.getCurrentClickName();
				if (!TextUtils.isEmpty(name)) {
					refreshButton(2);
					pic = name;
					iv_icon.setImageBitmap(ImageCacheManager.instance()
							.getAssetsBitmap(mContext, "avator/", pic));
				}
				
			}
		});
		caDialog.show();
	}

	private void showDeleteDialog() {
		RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
		// The member count only picks the warning text, with a separate message when this is the
		// last member.
		List<RoleInfo> list = riDaoImpl.find();

		final CommonDialogBox commDialogBox = DialogHelper
				.getPinterestDialogCancelable(RoleEditActivity.this);
		commDialogBox.setTitle("删除成员？");
		if(list!=null && list.size()>1){
			commDialogBox.setMessage("删除该成员后历史记录也将一并删除。");
		}else{
			commDialogBox.setMessage("是否要删除仅有的一名成员？删除该成员后历史记录也将一并删除。");
		}
		// The positive button carries the "no" label and only closes the dialog; the negative
		// button, labelled "yes", starts the deletion.
		commDialogBox.setPositiveButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						commDialogBox.dismiss();
					}
				});
		commDialogBox.setNegativeButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRoleTask();
						commDialogBox.dismiss();
					}
				});
		commDialogBox.show();
	}

	private void deleteRoleTask() {
		// A -1 ID has no server record to delete, so only a toast is shown.
		if (roleInfo!=null && roleInfo.getUserID() == -1) {
			showToast("未找到指定用户，无法删除。");
		} else {
			mTask = new DeleteUserTask(mContext, roleInfo.getUserID());
			mTask.addListener(new ITaskListener<ITask>() {

				@Override
				public void onStarted(ITask task, Object arg) {
					showLoading("");
					JLog.i("DeleteUserTask onStarted");
				}

				@Override
				public void onProcess(ITask task, Object[] arg) {

				}

				@Override
				public void onCanceled(ITask task, Object arg) {
					closeLoading();
					JLog.i("DeleteUserTask onCanceled");
				}

				@Override
				public void onFail(ITask task, Object[] arg) {
					closeLoading();
					JLog.i("DeleteUserTask onFail");
					// arg[0] is read as the server's error text; missing or empty text gives no
					// toast.
					if (null != arg && arg.length > 0) {
						String msg = (String) arg[0];
						if (!TextUtils.isEmpty(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onSuccess(ITask task, Object[] arg) {

					JLog.i("DeleteUserTask onSuccess");
					// Local clean-up only runs when the task returned a result, while closeLoading
					// and gotoSuccess run either way.
					if (arg != null && arg.length > 0 && roleInfo!=null) {

						//在其正在上传时删除该用户应停止该用户的上传。
						//是否正在上传的该用户
						String currentRole = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
						// Uploads are stopped first when this member is the one stored under
						// RoleID, so the transfer does not keep running on files that are about to
						// be deleted.
						if (String.valueOf(roleInfo.getUserID()).equals(currentRole)) {
							//关闭上传
							BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload_all", null);
							//清除存储的记录信息
							SharedDB.saveStrDB("phone_nb", "RoleID", "");
						}
						
						//删除所有的文件
						try {
							// A failed file deletion is only logged, and the database rows are
							// still removed.
							FileUtil.delFiles(FileManager.instance()
									.getRecordedRolePath(roleInfo.getUserID()));
						} catch (IOException e) {
							e.printStackTrace();
						}

						DBHelper dbHelper = new DBHelper(mContext);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						
						try {
							new RoleInfoDaoImpl(mContext);
							// The three deletes share one transaction. endTransaction in finally
							// commits only if setTransactionSuccessful was reached, so an
							// exception in any statement rolls back all three.
							db.beginTransaction();
							//-------delete from net_listen_history-------
							String sqlNetListenHistory = "delete from net_listen_history" + 
									" where user_id='" + roleInfo.getUserID() + "'"; 
							db.execSQL(sqlNetListenHistory);
							
							//-------delete from local_listen_history-------
							String sqlLocalListenHistory = "delete from local_listen_history" + 
									" where role_id='" + roleInfo.getUserID() + "'";
							db.execSQL(sqlLocalListenHistory);
							
							//-------delete from role_info 删除角色-------
							String sqlRoleInfo = "delete from role_info" + 
									" where user_id='" + roleInfo.getUserID() + "'";
							db.execSQL(sqlRoleInfo);
							
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.endTransaction();
							db.close();
						}
					}
					// state is still 1 here, so the success screen shows the delete result.
					closeLoading();
					gotoSuccess();
				}
			});
			mTask.start();
		}
	}

	private void amendRoleTask() {
		String name = et_name.getText().toString();
		// The same checks as addRoleTask: the name must match Constants.NAME_PATTERN and a
		// birthday must be set. Otherwise a toast is shown and no task starts.
		if (!Constants.NAME_PATTERN.matcher(name).matches()) {
			showToast("名字必须是1到8个只能由字母，汉子，数字组成 的非空字符。", Toast.LENGTH_LONG);
			return;
		} else if (date == null) {
			showToast("请设置生日。");
			return;
		}
		String birthday = LBStringUtils.dateFormater3.get().format(date);
		// The sex string follows which row is selected, and only one of the two is selected at a
		// time.
		String sex = (rl_man.isSelected()) ? "男" : "女";

		mTask = new EditUserTask(mContext, roleInfo.getUserID(), name, birthday,
				0, 0, sex, pic);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {

			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				// Same error handling as the delete task's onFail.
				if (null != arg && arg.length > 0) {
					String msg = (String) arg[0];
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// The task's first result is taken as the updated member, written to the local
				// table and passed to the success screen. An empty result leaves the user on this
				// screen once loading closes.
				if (arg != null && arg.length > 0) {
					roleInfo = (RoleInfo) arg[0];
					if (roleInfo != null) {
						RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(
								mContext);
						riDaoImpl.update(roleInfo);
						gotoSuccess();
					}
				}
				closeLoading();
			}
		});
		mTask.start();
	}

	private void addRoleTask() {
		String name = et_name.getText().toString();
		if (!Constants.NAME_PATTERN.matcher(name).matches()) {
			showToast("名字必须是1到8个只能由字母，汉子，数字组成 的非空字符。", Toast.LENGTH_LONG);
			return;
		} else if (date == null) {
			showToast("请设置生日。");
			return;
		}
		String birthday = LBStringUtils.dateFormater3.get().format(date);
		String sex = (rl_man.isSelected()) ? "男" : "女";

		// Creation sends no user ID. The RoleInfo returned in onSuccess replaces the local one
		// before it is stored.
		mTask = new CreateUserTask(mContext, name, birthday, 0, 0, sex, pic);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {

			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				if (null != arg && arg.length > 0) {
					String msg = (String) arg[0];
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				if (arg != null && arg.length > 0) {
					roleInfo = (RoleInfo) arg[0];
					if (roleInfo != null) {
						RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(
								mContext);
						// The returned member is inserted locally and then shown on the success
						// screen.
						riDaoImpl.insert(roleInfo, false);
						gotoSuccess();
					}
				}
				closeLoading();
			}
		});
		mTask.start();
	}

	private void gotoSuccess() {
		// roleInfo and state go under the keys RoleSuccessActivity reads. finish() removes this
		// screen, so going back from the result skips it.
		Intent intent = new Intent(mContext, RoleSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("roleInfo", roleInfo);
		bundle.putInt("state", state);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void btnAction() {
		// Dispatches on the mode set by refreshButton: 0 creates, 1 asks to confirm deletion, 2
		// saves edits. Any other value does nothing.
		switch (state) {
		case 0:
			addRoleTask();
			break;
		case 1:
			showDeleteDialog();
			break;
		case 2:
			amendRoleTask();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
			showChooseAvatorDialog();
			break;
		case R.id.rl_name:
		case R.id.et_name:
			// Tapping the name area switches to edit mode, focuses the field and asks for the
			// keyboard, which onCreate keeps hidden at start.
			refreshButton(2);
			et_name.requestFocus();
			et_name.requestFocusFromTouch();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.rl_age:
			showDatePickerDialog();
			break;
		case R.id.rl_man:
			refreshButton(2);
			// The sex rows act as a two-way toggle: selecting one clears the other.
			rl_woman.setSelected(false);
			rl_man.setSelected(true);
			break;
		case R.id.rl_woman:
			refreshButton(2);
			rl_woman.setSelected(true);
			rl_man.setSelected(false);
			break;
		case R.id.btn_yes:
			btnAction();
			break;		
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
