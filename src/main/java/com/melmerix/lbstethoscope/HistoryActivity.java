/*
 * Hosts HistoryFragment in R.id.content and listens for "action_listen_result" broadcasts. Each
 * broadcast whose recordID is not -1 starts GetRecordTask. A fetched record that already exists in
 * the local database keeps its stored local date, is written back, and is handed to the fragment
 * to refresh its list. Failures are only logged.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.GetRecordTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class HistoryActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "HistoryActivity::";
	private FrameLayout content = null;

	private FragmentManager fm = null;
	private Context mContext;
	
	private Fragment step1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		// Hands the receiver and the single action it reacts to to the base class helper before
		// the fragment is set up.
		openBoradcastReceiver(mBroadcastReceiver, "action_listen_result");
		initControl();
		initData();
		// On recreation the fragment manager restores the existing fragment, which is looked up
		// by its tag so pushed results still refresh the list.
		fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			step1 = new HistoryFragment();
			FragmentTransaction tx = fm.beginTransaction();
			// The tag "ONE" must match the lookup used after recreation, or step1 would stay null
			// and refreshes would be skipped.
			tx.replace(R.id.content, step1, "ONE");
			tx.commit();
		} else {
			step1 = fm.findFragmentByTag("ONE");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void initControl() {
		content = (FrameLayout) findViewById(R.id.content);
	}

	@Override
	public void initData() {

	}

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			if(action.equals("action_listen_result")){
				JLog.i("zjtest 4444");
				// Bundle.getInt returns 0 when the key is absent, so a broadcast without recordID
				// fetches record 0 instead of being skipped by the -1 test.
				int _recordID = _bundle.getInt("recordID");
				if(_recordID != -1){
					getRecordTask(_recordID);
				}
			}
		}
	};
	
	private Task mTask;
	
	private void getRecordTask(final int recordID){
		mTask = new GetRecordTask(mContext, recordID);
		mTask.addListener(new ITaskListener<ITask>() {
			
			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}
			
			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}
			
			@Override
			public void onSuccess(ITask task, Object[] arg) {
				closeLoading();
				if(arg != null && arg.length > 0){
					NetListenHistory netListenHistory = (NetListenHistory)arg[0];
					if(netListenHistory != null){
						NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
						// Only records already stored locally are updated; a record with no local
						// copy is neither inserted nor shown.
						NetListenHistory oldNlh = _nlhDaoImpl.get(recordID);
						if(oldNlh != null){
							// Copies the stored local date onto the fetched record so the update
							// writes it back unchanged.
							netListenHistory.setLocalDate(oldNlh.getLocalDate());
							_nlhDaoImpl.update(netListenHistory);
							// The cast relies on the fragment under tag "ONE" being a
							// HistoryFragment, which both branches of onCreate produce.
							if(step1 != null){
								((HistoryFragment)step1).updateAndRefresh(netListenHistory);
							}
						}
						
					}
				}
			}
			
			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				// The failure message is only tested for being non-empty; a fixed text is logged
				// and nothing is shown to the user.
				if (arg != null && arg.length > 0) {
					String _msg = (String) arg[0];
					if (!TextUtils.isEmpty(_msg)) {
						JLog.i(TAG+"推送更新分析结果获取失败");
					}
				}
			}
			
			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}
		});
		mTask.start();
	}

}
