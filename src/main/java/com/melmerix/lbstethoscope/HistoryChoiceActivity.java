/*
 * Lets the user pick entries from their listening history and hands the chosen record IDs back to
 * the screen that opened it. onCreate reads any previously chosen IDs from the intent, then starts
 * a GetRecordsTask. On success the downloaded records replace the current user's rows in
 * net_listen_history inside one transaction; on success or failure the list is then built from
 * that table. Only the user's rows with status 4 are shown, newest first, and items whose IDs were
 * passed in start ticked. The next button returns the ticked IDs with RESULT_OK and finishes.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.HistoryChoiceAdapter;
import com.melmerix.adapter.modual.HistoryChoiceVO;
import com.melmerix.adapter.modual.ListenHistoryVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.GetRecordsTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryChoiceActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "HistoryChoiceActivity::";

	private Context mContext;
	
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private RelativeLayout rl_nodata = null;
	private Button btn_next = null;

	private ListView listView = null;

	private Task mTask = null;

	private List<HistoryChoiceVO> lhVOList = null;
	
	private HistoryChoiceAdapter adapter = null;
	
	/**
	 * Stays null when the intent has no extras; it is only read, to preset the ticks.
	 */
	private ArrayList<Integer> tempSelectedList = null;//临时的已选择recordIDs，由上级页面传入

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_choice_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initControl();
		
		initData();
		
		getRecordsTask();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryChoiceActivity");
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * 获取诊断结果
	 * 
	 * @param nlh NetListenHistory
	 */
	private int checkResult(NetListenHistory nlh) {
		// Result codes: 3 when the record is null or its status is not 4; otherwise 2 if any of
		// the six scores equals exactly 100, else 1. For example, status 4 with score2 = 100 gives
		// 2, and status 4 with every score at 95 gives 1.
		int result = 0;

		if (nlh != null && nlh.getStatus() == 4) {
			if (nlh.getScore0() == 100 || nlh.getScore1() == 100
					|| nlh.getScore2() == 100 || nlh.getScore3() == 100
					|| nlh.getScore4() == 100 || nlh.getScore5() == 100) {
				result = 2;
			} else {
				result = 1;
			}
		} else {
			result = 3;
		}

		return result;
	}

	/**
	 * 获取网络历史纪录
	 */
	private void getRecordsTask() {
		// The listener drives the loading dialog and decides when the list is filled; start() is
		// called only after it is attached, so no callback can arrive before it.
		mTask = new GetRecordsTask(mContext);
        mTask.addListener(new ITaskListener<ITask>() {

            @Override
            public void onStarted(ITask task, Object arg) {
            	AppContext.instance.showLoading(mContext, "");
            }

            @Override
            public void onProcess(ITask task, Object[] arg) {
            	
            }

            @Override
            public void onCanceled(ITask task, Object arg) {
            	AppContext.instance.closeLoading();
            }

            @Override
            public void onFail(ITask task, Object[] arg) {
            	// Nothing is written on failure, so the list shows whatever the local table
            	// already holds.
            	AppContext.instance.closeLoading();
            	//请到数据库中抓取数据显示到界面
            	initItems();
            }

            @SuppressWarnings("unchecked")
			@Override
            public void onSuccess(ITask task, Object[] arg) {
            	
            	if (arg != null && arg.length > 0) {
            		List<NetListenHistory> _nlhList = (List<NetListenHistory>) arg[0];
            		if (_nlhList != null) {
            			//存入数据库
        				DBHelper dbHelper = new DBHelper(mContext);
        				SQLiteDatabase db = dbHelper
        						.getWritableDatabase();
        				NetListenHistoryDaoImpl _nlhdaoImpl = new NetListenHistoryDaoImpl(mContext);
        				try {
        					db.beginTransaction();
        					
        					//写入前保留本地原有记录的localDate
        					for (NetListenHistory nlh : _nlhList) {
        						// Local dates are copied before the delete below, because the
        						// delete removes the rows they are read from; each copied value
        						// goes back in with that record's insert.
        						List<NetListenHistory> _list = _nlhdaoImpl.findIncludTransaction(db, null, "record_id='" + nlh.getRecordID() + "'", null, null, null, null, null);
        						if (_list != null && _list.size() > 0) {
        							NetListenHistory _nlh = _list.get(0);
        							nlh.setLocalDate(_nlh.getLocalDate());
        						}
        					}
        					
        					//先清空net_listen_history的网络数据
    						String _userID = SharedDB.loadStrFromDB("phone_nb" , "RoleID", "");
    						// Only the current user's rows are removed, so other users' rows in
    						// the same table are kept.
    						String deletesql = "delete from " + _nlhdaoImpl.getTableName() + " where user_id='" + _userID + "'";
    						_nlhdaoImpl.rawQueryIncludTransaction(db, deletesql, null);
        					
        					for (NetListenHistory nlh : _nlhList) {
        						_nlhdaoImpl.insertIncludTransaction(db, nlh);
        					}
        					// If a lookup, the delete or an insert throws, this is skipped and
        					// endTransaction rolls everything back, leaving the old rows in place;
        					// the exception is only printed and the list is still built from the
        					// table.
        					db.setTransactionSuccessful();
        				} catch (SQLException e) {
        					e.printStackTrace();
        				} catch (Exception e) {
        					e.printStackTrace();
        				} finally {
        					db.endTransaction();
        					// Closed here on every path, so each successful download opens its own
        					// helper and connection.
        					db.close();
        				}
            			
            		} 
            	}
            	
            	//请到数据库中抓取数据显示到界面
            	initItems();
            	
            	// The dialog closes after the query has run; the adapter itself is set later
            	// through the runnable posted by initListView.
            	AppContext.instance.closeLoading();
            }
        });
        mTask.start();
	}

	
	/**
	 * Appends one item per matching row to lhVOList, creating the list on first use, then posts
	 * the no-data state and a new adapter through mUIHander rather than touching the views
	 * directly.
	 */
	private void initItems() {
		
		if (lhVOList == null) {
			lhVOList = new ArrayList<HistoryChoiceVO>();
		}
		
		NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
		//加载网路数据
		String _userID = SharedDB.loadStrFromDB("phone_nb" , "RoleID", "");
		StringBuilder strSql = new StringBuilder(); 
		
		strSql.append("select * from net_listen_history where user_id='").append(_userID)
		.append("' and status = 4")
		.append(" order by record_create_date desc");
		
		JLog.i("HistoryFragment _sql=" + strSql);
		
		List<NetListenHistory> _nlhList1 = _nlhDaoImpl.rawQuery(strSql.toString(), null);
		if (_nlhList1 != null) {
			for (NetListenHistory nlh1 : _nlhList1) {
				// Each row is wrapped with type 0, its create date and the checkResult code; type
				// 0 is what initSelectedState and getSelectedIds check before casting the payload
				// to NetListenHistory.
				HistoryChoiceVO _hcVO = new HistoryChoiceVO(new ListenHistoryVO(0, nlh1.getRecordCreateDate(), checkResult(nlh1), 0, nlh1));
				//判断曾经选择过
				initSelectedState(_hcVO);
				lhVOList.add(_hcVO);
			}
		}
		
		// Decided on the whole list, so items appended by an earlier call also count.
		if (lhVOList != null && lhVOList.size() > 0) {
			noData(false);
		} else {
			noData(true);
		}
		
		initListView();

	}
	
	/**
	 * Ticks the item when its record ID appears in tempSelectedList. For example, with 7 and 12
	 * passed in and rows 7, 9 and 12 read, items 7 and 12 start ticked and 9 does not. Items of
	 * another type, or an empty or null input list, leave the flag unchanged.
	 */
	private void initSelectedState(HistoryChoiceVO hcVO) {
		if (hcVO != null) {
			if (tempSelectedList != null && tempSelectedList.size() > 0) {
				ListenHistoryVO lhvo = hcVO.getListenHistoryVO();
				if (lhvo != null && lhvo.getType() == 0) {
					NetListenHistory nlh = (NetListenHistory) lhvo.getObj();
					if (nlh != null) {
						for (int id : tempSelectedList) {
							if (id == nlh.getRecordID()) {
								hcVO.setSelected(true);
								break;
							}
						}
					}
				}
			}
		}
	}

	private void noData(final boolean isNodata) {
		
		mUIHander.post(new Runnable() {

			@Override
			public void run() {
				
				if (isNodata) {
					rl_nodata.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the no-data view's space in the layout.
					rl_nodata.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	private void initListView() {
		mUIHander.post(new Runnable() {

			@Override
			public void run() {
				// A new adapter is built over the same list each time instead of notifying the old
				// one.
				adapter = new HistoryChoiceAdapter(mContext, lhVOList);
				listView.setAdapter(adapter);
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryChoiceActivity");
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Returns null only when the list was never built; otherwise a possibly empty list of the
	 * ticked type-0 record IDs, in list order.
	 */
	private ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> _list = null;
		
		if (lhVOList == null) {
			return _list;
		} else {
			_list = new ArrayList<Integer>();
			for (HistoryChoiceVO vo : lhVOList) {
				if (vo.isSelected()) {
					ListenHistoryVO _vo = vo.getListenHistoryVO();
					if (_vo != null && _vo.getType() == 0) {
						NetListenHistory _nlh = (NetListenHistory) _vo.getObj();
						if (_nlh != null) {
							_list.add(_nlh.getRecordID());
						}
					}
				}
			}
		}
		
		return _list;
	}

	@Override
	public void initControl() {
		mContext = this;
		
		listView = (ListView) findViewById(R.id.listView1);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(this.getResources().getString(R.string.history_choice));
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setVisibility(View.VISIBLE);
		
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {

		Bundle _bundle = this.getIntent().getExtras();
		if (_bundle != null) {
			tempSelectedList =_bundle.getIntegerArrayList("recordIDs");
		}
	}

	@Override
	public void uiHandlerData(Message msg) {
		// Message 0 refreshes the current adapter if one has been set; any other code is ignored.
		switch (msg.what) {
		case 0:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_next:
			Intent intent = new Intent();
			// 把返回数据存入Intent
			ArrayList<Integer> _list = getSelectedIds();
			
			Bundle _bundle = new Bundle();
			
			// With nothing ticked the bundle has no "recordIDs" key, so the caller gets RESULT_OK
			// with an empty bundle rather than an empty list.
			if (_list != null && _list.size() > 0) {
				_bundle.putIntegerArrayList("recordIDs", _list);
			}
			
			intent.putExtras(_bundle);
			// 设置返回数据
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		
	}

}
