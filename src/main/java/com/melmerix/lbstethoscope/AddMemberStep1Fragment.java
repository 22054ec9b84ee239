/*
 * Lists the account's members sorted by user ID, with a footer row that opens RoleEditActivity to
 * add one. On every onResume a GetUsersTask fetches the users. On success the list is sorted,
 * shown and written to the local table, replacing all rows in one transaction. On failure the
 * local table is read and shown instead. mContext is set in onAttach before the view is built. The
 * handler created in initView carries each list rebuild onto the main thread.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.AddMemberAdapter;
import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.GetUsersTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.RoleInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**Class: 	AddMemberStep1Fragment.java 
 * 				注册页面成员管理*/
public class AddMemberStep1Fragment extends Fragment implements View.OnClickListener{
	private Context mContext = null;
	private ImageButton btn_back = null;
	private TextView tv_title = null;
	
	private View footView = null;
	private RelativeLayout rl_addMember = null;
	private ListView listView = null;
	private AddMemberAdapter adapter = null;
	private List<RoleInfo> infos = null;
	
	//===========================================系统
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}//end==onCreate==
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates from mContext, which onAttach has already set by the time onCreateView runs.
		View view = LayoutInflater.from(mContext).inflate(R.layout.add_member_step1_layout, container,false);
		initView(view);
		
		return view;
	}//end==onCreateView==
	
	//===========================================内部工具

	/**方法名称: initView
	 * 功能描述:   界面内容控件      
	 * 参数说明:   @param view*/
	private void initView(View view){
		// Keeps an existing list across view rebuilds and starts with an empty one only the first
		// time.
		if(infos == null){
			infos = new ArrayList<RoleInfo>();
		}
		listView = (ListView)view.findViewById(R.id.listView1);
		// The footer is inflated without a parent; it is attached to the list later in initItems.
		footView = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.add_member_list_foot), null);
		rl_addMember = (RelativeLayout)footView.findViewById(R.id.rl_addMember);
		rl_addMember.setOnClickListener(this);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.member_manager));
		btn_back = (ImageButton)view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		// Created during view setup on the main thread, so anything posted to it runs there. Its
		// own message handling ignores every message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					default:
						break;
				}
			}
		};
	}//end==initView==
	
	//在主线程中刷新成员列表
	private void initItems(){
		// Task callbacks may arrive off the main thread, so the rebuild is posted instead of
		// touching the ListView directly.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Refreshes happen on every resume, so the footer is removed first to avoid
				// stacking several "add" rows.
				listView.removeFooterView(footView);
				adapter = new AddMemberAdapter(mContext, infos);
				// The footer is added before setAdapter, which older platform versions require for
				// footers to appear.
				listView.addFooterView(footView);
				listView.setAdapter(adapter);
			}
		});
	}

	//===========================================后台任务
	
	private Handler mHandler = null;//处理主线程中的数据刷新操作
	private Task mTask = null;
	
	/**方法名称: getUsersTask
	 * 功能描述:   获取全部用户      
	 * 参数说明:*/
	private void getUsersTask(){
		// A new task is built on each call, so each resume issues a fresh request.
		mTask = new GetUsersTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				AppContext.instance.showLoading(mContext, "");
			}
			@Override
			public void onCanceled(ITask task, Object arg) {
				AppContext.instance.closeLoading();
			}
			@Override
			public void onFail(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				
				//获取本地数据
				RoleInfoDaoImpl _riDaoImpl = new 
						RoleInfoDaoImpl(mContext);
				// Offline fallback: shows whatever the last successful fetch stored.
				infos = _riDaoImpl.find();		
				Collections.sort(infos, new UserIDComparator());
				
				initItems();
			}
			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}
			@Override
			public void onSuccess(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				
				// With null or empty results the loading dialog closes, and neither the list nor
				// the local table changes.
				if(arg != null && arg.length > 0){
					// Assumes the task delivers a List of RoleInfo in the first slot; the cast is
					// unchecked.
					infos = (List<RoleInfo>)arg[0];//返回的集合
					Collections.sort(infos, new UserIDComparator());
					// The list is updated before the database write, so the screen does not wait
					// for the write to finish.
					initItems();
					
					//DB
					SQLiteDatabase _db = new DBHelper(mContext).getWritableDatabase();
					try {
						_db.beginTransaction();
						RoleInfoDaoImpl _riDaoImpl = new 
								RoleInfoDaoImpl(mContext);
						// Clearing and reinserting in one transaction makes the local table mirror
						// the server list exactly.
						_riDaoImpl.clearIncludTransaction(_db);
						for(RoleInfo _riInfo : infos){
							_riDaoImpl.insertIncludTransaction(_db, _riInfo);
						}
						// Only reached if every insert succeeded; otherwise endTransaction rolls
						// back and the previous rows remain.
						_db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Runs on both success and exception, so the transaction is always ended
						// and the database closed.
						_db.endTransaction();
						_db.close();
					}
				}
			}
		});
		mTask.start();
	}

	//===========================================系统

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("AddMemberStep1Fragment");
		
		// Fetching here rather than in onCreate refreshes the list when the user returns from
		// RoleEditActivity.
		getUsersTask();
	}//end==onResume==
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("AddMemberStep1Fragment");
	}//end==onPause==
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}//end==onDestroy==
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
	}//end==onAttach==

	//===========================================界面事件

	/**方法名称: onClick
	 * 功能描述: 点击事件      
	 * 参数说明:   @param v*/
	@Override
	public void onClick(View v) {
		Intent _intent = null;
		switch (v.getId()) {
			case R.id.rl_addMember:
				_intent = new Intent(mContext, RoleEditActivity.class);
				mContext.startActivity(_intent);
				break;
			case R.id.btn_back:
				// Routes through the activity's back handling, so opening from registration still
				// leads to HomeActivity.
				getActivity().onBackPressed();
				break;

			default:
				break;
		}
	}//end==onClick==

	//===========================================内部类

	//按用户ID升序排列
	private class UserIDComparator implements Comparator<RoleInfo> {

		@Override
		public int compare(RoleInfo lhs, RoleInfo rhs) {
			// Compares explicitly instead of subtracting, which avoids overflow. For example, IDs
			// 7, 3 and 5 sort to 3, 5, 7.
			return lhs.getUserID() > rhs.getUserID() ? 1 : (lhs.getUserID() < rhs.getUserID() ? -1 : 0);
		}
	}//end==UserIDComparator==
}
