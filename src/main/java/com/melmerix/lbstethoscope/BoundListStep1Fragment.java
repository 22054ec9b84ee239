/*
 * This fragment lists the accounts bound to the user. Each onResume fetches them from the server
 * and replaces the local account table with the result in one transaction. After success or
 * failure it sends a handler message that reloads the swipe list from that table. At five or more
 * accounts the add button hides and a full notice shows. Unbinding asks for confirmation, calls
 * the unbind request, clears the table, empties the back stack and replaces this fragment with
 * BoundListStep2Fragment. The add button opens BoundActivity.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.adapter.AccountListAdapter;
import com.melmerix.app.AppContext;
import com.melmerix.common.DialogHelper;
import com.melmerix.datan.net.command.GetAccountsTask;
import com.melmerix.datan.net.command.UnbindAccountTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.AccountDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.AccountInfo;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.melmerix.widget.swipelistView.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BoundListStep1Fragment extends Fragment implements View.OnClickListener{

	private ImageButton btn_back = null;
	private ImageButton btn_add = null;
	private TextView tv_title = null;
	private TextView tv_full = null;
	private Button btn_UnBind = null;
	private RelativeLayout rl_main = null;
	private TextView tv_null = null;

	private Context mContext = null;
	private Handler mHandler = null;

	private SwipeMenuListView listView = null;
	private List<AccountInfo> accountList = null;
	private AccountListAdapter adapter = null;
	
	private Task mTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is set in onAttach, which the fragment lifecycle runs before onCreateView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.cancel_bound_step1_layout, container, false);
		initView(view);
		return view;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

	private void initView(View view) {
		if(accountList == null){
			accountList = new ArrayList<AccountInfo>();
		}
		listView = (SwipeMenuListView) view.findViewById(R.id.listView1);
		rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
		tv_null = (TextView) view.findViewById(R.id.tv_null);
		tv_full = (TextView) view.findViewById(R.id.tv_full);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.bound));
		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);
		
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		btn_UnBind = (Button) view.findViewById(R.id.btn_UnBind);
		btn_UnBind.setOnClickListener(this);
		
		// The no-argument Handler binds to the looper of the thread running onCreateView, so
		// message 0 rebuilds the list on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initListView();
					break;
				default:
					break;
				}
			}
		};
		
	}
	
	/**
	 * 获取好友列表接口
	 */
	private void initItems() {
			mTask = new GetAccountsTask(mContext);
			mTask.addListener(new ITaskListener<ITask>() {
				@Override
				public void onStarted(ITask task, Object arg) {
					// A loading indicator covers the list while the request runs; every callback
					// except onProcess closes it.
					AppContext.instance.showLoading(mContext, "");
				}

				@Override
				public void onProcess(ITask task, Object[] arg) {
				}

				@Override
				public void onSuccess(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					if(arg != null && arg.length > 0) {
						// This is an unchecked cast, and the list is replaced from the database
						// anyway in initListView.
						accountList = (List<AccountInfo>) arg[0];
						
						// Clearing and re-inserting share one transaction. If any step throws,
						// setTransactionSuccessful is skipped and endTransaction rolls back, so
						// the previous rows stay.
						SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
						try{
							db.beginTransaction();
							AccountDaoImpl _atDaoImpl = new AccountDaoImpl(mContext);
							_atDaoImpl.clearIncludTransaction(db);
							for(AccountInfo info : accountList) {
								_atDaoImpl.insertIncludTransaction(db, info, true);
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
					}
					// Sent even for an empty result, so the screen always reflects the table.
					Message _msg = mHandler.obtainMessage(0);
					_msg.sendToTarget();
				}

				@Override
				public void onFail(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					// On failure the list still reloads and shows the last stored accounts.
					Message _msg = mHandler.obtainMessage(0);
					_msg.sendToTarget();
				}

				@Override
				public void onCanceled(ITask task, Object arg) {
					// Cancelling only closes the loading indicator and does not reload the list.
					AppContext.instance.closeLoading();
				}
			});
			mTask.start();
	}
	
	private void initListView(){
		AccountDaoImpl _atDaoImpl = new AccountDaoImpl(mContext);
		accountList = _atDaoImpl.find();
		adapter = new AccountListAdapter(mContext, accountList);
		listView.setAdapter(adapter);
		// A null or empty table leads to the else branch: the list and the unbind button hide and
		// the empty text shows.
		if(accountList != null && accountList.size() > 0){
			rl_main.setVisibility(View.VISIBLE);
			tv_null.setVisibility(View.INVISIBLE);
			btn_UnBind.setVisibility(View.VISIBLE);
			// For example, 4 accounts keep the add button visible, while 5 hide it and show the
			// full notice.
			if(accountList.size() >= 5){//最多5个好友
				tv_full.setVisibility(View.VISIBLE);
				btn_add.setVisibility(View.INVISIBLE);
			}else{
				tv_full.setVisibility(View.INVISIBLE);
				btn_add.setVisibility(View.VISIBLE);
			}
		}else{
			btn_UnBind.setVisibility(View.INVISIBLE);
			rl_main.setVisibility(View.INVISIBLE);
			tv_null.setVisibility(View.VISIBLE);
			tv_full.setVisibility(View.INVISIBLE);
			btn_add.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BoundListStep1Fragment");
		// The list is refreshed on every resume, including when returning from BoundActivity after
		// adding an account.
		initItems();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BoundListStep1Fragment");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 取消关联
	 */
	private void showCancel(){
		final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(mContext);
		commDialogBox.setTitle("是否取消关联");
		commDialogBox.setMessage("取消之后将不再同步原关联账号信息。确定取消关联？");
		// The buttons are assigned by label: the positive button carries the "no" string and only
		// dismisses, while the negative one carries "yes" and starts the unbind.
		commDialogBox.setPositiveButton(getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commDialogBox.dismiss();
			}
		});
		commDialogBox.setNegativeButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unbindAccountTask();
				commDialogBox.dismiss();
			}
		});
		commDialogBox.show();
	}
	
	/**
	 * 解绑账户
	 */
	private void unbindAccountTask() {
		mTask = new UnbindAccountTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				AppContext.instance.showLoading(mContext, "");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				//1. 清空数据库
				AccountDaoImpl _atDaoImpl = new AccountDaoImpl(mContext);
				// The local table is cleared only after the server confirms the unbind; a failure
				// leaves it unchanged and shows the message.
				_atDaoImpl.clear();
				//2. 显示提示
				Fragment step2 = new BoundListStep2Fragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tx = fm.beginTransaction();
				// Every back stack entry is popped before step 2 replaces this fragment, and the
				// replace itself is not added to the back stack.
				clearBackStack();
				tx.replace(R.id.content, step2, "BOUND_LIST_TWO");
				tx.commit();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				if(arg != null && arg.length > 0) {
					String _msg = (String) arg[0];
					if(!TextUtils.isEmpty(_msg)) {
						AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				AppContext.instance.closeLoading();
			}
		});
		mTask.start();
	}
	
	private void clearBackStack() {
		// The count is taken once at the start, and one popBackStack is queued per entry.
		int backStackCount = getFragmentManager().getBackStackEntryCount();
		for(int i = 0; i < backStackCount; i ++) {
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case  R.id.btn_UnBind:
			showCancel();
			break;
		case R.id.btn_back:
			// Back is passed to the activity, which pops the back stack or finishes.
			getActivity().onBackPressed();
			break;
		case R.id.btn_add:
			// A new BoundActivity is opened for adding an account; this list refreshes in onResume
			// when the user returns.
			Intent _intent = new Intent(mContext, BoundActivity.class);
			mContext.startActivity(_intent);
			break;
		}
	}
}
