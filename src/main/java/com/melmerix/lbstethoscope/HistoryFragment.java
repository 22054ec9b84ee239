/*
 * Shows a role's listening history as a swipeable list with three tabs (all, normal, abnormal) and
 * keeps it in step with the server, the local database and upload broadcasts. onCreateView builds
 * the views and the handler, then GetRecordsTask replaces the user's cached server rows before
 * initItems builds the three lists from SQLite and registers the upload receiver. Every list
 * change and redraw is posted to mHandler, which onCreateView creates on the UI thread. Deleting a
 * row calls the server first and then removes files, database rows and list entries. Upload
 * broadcasts update local rows' state and progress in place.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.adapter.ListenHistoryAdapter;
import com.melmerix.adapter.modual.ListenHistoryVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.DeleteRecordTask;
import com.melmerix.datan.net.command.GetRecordsTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.transfer.receiver.ATFToEventReceiver;
import com.melmerix.lbstethoscope.util.CommUtil;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.swipelistView.SwipeMenu;
import com.melmerix.widget.swipelistView.SwipeMenuCreator;
import com.melmerix.widget.swipelistView.SwipeMenuItem;
import com.melmerix.widget.swipelistView.SwipeMenuLayout;
import com.melmerix.widget.swipelistView.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Tab codes kept in currentListType; they pick which list setListSelected binds and which list
	 * deleteItem and onItemClick index by position.
	 */
	private static final int TYPE_ALL = 0;
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_WRONG = 2;
	private Context mContext;

	private LinearLayout ll_bottom = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private RelativeLayout rl_nodata = null;
	private RelativeLayout rl_all = null;
	private RelativeLayout rl_wrong = null;
	private RelativeLayout rl_normal = null;

	private SwipeMenuListView listView = null;
	private Handler mHandler = null;
	private Task mTask = null;
	/**
	 * The three lists keep the same instances for the fragment's life, because initItems only
	 * clears and refills them. Entries of type 0 wrap a NetListenHistory and entries of type 1
	 * wrap a LocalListenHistory; the normal and abnormal lists hold only type 0.
	 */
	private List<ListenHistoryVO> lhVOAllList = null;
	private List<ListenHistoryVO> lhVONormalList = null;
	private List<ListenHistoryVO> lhVOWrongList = null;
	private ListenHistoryAdapter adapter = null;

	/**
	 * Written synchronously by setListSelected but read later inside the posted runnable, so when
	 * two tab clicks are queued both runnables bind the last tab chosen.
	 */
	private int currentListType = TYPE_ALL;

	/**
	 * Registered at the end of initItems and unregistered in onDestroy.
	 */
	private TFToEventReceiver mTFToEventReceiver = null;

	/**
	 * Set by onTouch and onScrollStateChanged; the progress broadcast skips redrawing a single row
	 * while either is true.
	 */
	private boolean isTouch;
	private boolean isScroll;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through mContext, which onAttach set, because onAttach runs before
		// onCreateView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.history_layout, container, false);

		// initView must run first because it creates mHandler, and the task's callbacks reach
		// noData and setListSelected, which post to it.
		initView(view);
		getRecordsTask();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer that onPause ends with onPageEnd under the same page
		// name.
		MobclickAgent.onPageStart("HistoryFragment"); // 统计页面
	}

	@Override
	public void onDestroy() {
		BroadcastManager.unregisterBoradcastReceiver(mTFToEventReceiver);
		super.onDestroy();
	}

	/**
	 * 根据本地记录的状态决定显示的状态
	 * 
	 * @param llh
	 * @return
	 */
	private int checkLocalStateToShow(LocalListenHistory llh) {
		// Maps a local record's state to the display state stored in its list entry: 0 gives 5, 1
		// gives 6, 2 gives 4. A null record or any other state keeps the default 5.
		// deleteFromLocal treats 6 as an upload in progress.
		int result = 5;
		if (null != llh) {
			switch (llh.getState()) {
			case 0:
				result = 5;
				break;
			case 1:
				result = 6;
				break;
			case 2:
				result = 4;
				break;
			}
		}
		return result;
	}

	/**
	 * 查询对应记录的状态
	 * 
	 * @param nlh
	 * @return
	 */
	private int checkResult(NetListenHistory nlh) {
		// Display state of a server record: 3 unless status is 4; with status 4, any score field
		// equal to 100 gives 2 and otherwise 1. For example, status 4 with scores 0, 0, 100, 0, 0,
		// 0 gives 2, and status 4 with all zeros gives 1.
		int result = 3;
		if (null != nlh && nlh.getStatus() == 4) {
			if (nlh.getScore0() == 100 || nlh.getScore1() == 100
					|| nlh.getScore2() == 100 || nlh.getScore3() == 100
					|| nlh.getScore4() == 100 || nlh.getScore5() == 100) {
				result = 2;
			} else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * 得到聆听记录
	 */
	private void getRecordsTask() {
		// The result is kept in mTask, and the shared loading dialog is opened in onStarted and
		// closed on failure, cancel or success. Both failure and success rebuild the lists from
		// the database, so cached rows still show when the fetch fails.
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
			public void onFail(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				initItems();
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				AppContext.instance.closeLoading();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// arg[0] is taken to be the server's record list; with no list, the database is
				// left as it was before initItems runs.
				if (null != arg && arg.length > 0) {
					List<NetListenHistory> _nlhList = (List<NetListenHistory>) arg[0];
					if (null != _nlhList) {
						SQLiteDatabase db = new DBHelper(mContext)
								.getWritableDatabase();
						NetListenHistoryDaoImpl _nlhdaoImpl = new NetListenHistoryDaoImpl(
								mContext);
						try {
							// Lookup, delete and insert run in one transaction, so an exception
							// rolls back to the old rows because setTransactionSuccessful is then
							// skipped.
							db.beginTransaction();

							// 是否本地已经有数据了。
							for (NetListenHistory nlh : _nlhList) {

								// Each incoming record copies localDate from the cached row with
								// the same record_id. This lookup has to come before the delete
								// below, or the date, which deleteFromNet later uses to find
								// recorded files, would be lost.
								List<NetListenHistory> _list = _nlhdaoImpl
										.findIncludTransaction(db, null,
												"record_id='"
														+ nlh.getRecordID()
														+ "'", null, null,
												null, null, null);

								if (null != _list && _list.size() > 0) {
									NetListenHistory _nlh = _list.get(0);
									nlh.setLocalDate(_nlh.getLocalDate());
								}
							}

							// 先删除历史记录
							String _userID = SharedDB.loadStrFromDB(
									"phone_nb", "RoleID", "");

							// Clears every cached row for the current role id before reinserting,
							// so records removed on the server disappear here as well.
							db.delete(_nlhdaoImpl.getTableName(), "user_id=?",
									new String[] { _userID });

							for (NetListenHistory nlh : _nlhList) {
								_nlhdaoImpl.insertIncludTransaction(db, nlh);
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

				}

				// The lists are rebuilt after the transaction has ended and the database has been
				// closed, so initItems reads the committed rows.
				initItems();
				AppContext.instance.closeLoading();
			}
		});
		mTask.start();
	}

	/**
	 * 初始化基本信息
	 */
	private void initItems() {
		if (null == lhVOAllList) {
			lhVOAllList = new ArrayList<ListenHistoryVO>();
		}
		if (null == lhVONormalList) {
			lhVONormalList = new ArrayList<ListenHistoryVO>();
		}
		if (null == lhVOWrongList) {
			lhVOWrongList = new ArrayList<ListenHistoryVO>();
		}
		// Built anew from the database each time, also when the view is created again.
		lhVOAllList.clear();
		lhVONormalList.clear();
		lhVOWrongList.clear();

		NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(
				mContext);
		// The same role id from SharedDB filters server rows by user_id and local rows by role_id.
		String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID",
				"");
		String _sqlAll = "select * from net_listen_history where user_id=?"
				+ " and status > 1 ";

		JLog.i("HistoryFragment _sqlAll=" + _sqlAll);

		List<NetListenHistory> _nlhList = _nlhDaoImpl
				.rawQuery(_sqlAll, new String[] { _userID });

		if (_nlhList != null) {
			for (NetListenHistory nlh : _nlhList) {

				// The all list takes server rows with status above 1, with the state from
				// checkResult, followed by every local row with its mapped state; the sort below
				// interleaves the two kinds by date.
				lhVOAllList.add(new ListenHistoryVO(0, nlh.getRecordCreateDate(),
						checkResult(nlh), 0, nlh));
			}
		}

		// 获取所有本地信息
		LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(
				mContext);
		String _sqlLocal = "select * from local_listen_history where role_id=?";

		List<LocalListenHistory> _llhList = _llhDaoImpl.rawQuery(_sqlLocal,
				new String[] { _userID });

		if (_llhList != null) {
			for (LocalListenHistory llh : _llhList) {
				lhVOAllList.add(new ListenHistoryVO(1, llh.getCreate_time(),
						checkLocalStateToShow(llh), 0, llh));
			}
		}

		// The empty view is chosen from the all list only, and the list is sorted newest first
		// only when it has two or more entries.
		if (null != lhVOAllList && lhVOAllList.size() > 0) {
			noData(false);
			if (lhVOAllList.size() > 1) {
				Collections.sort(lhVOAllList, new TimeComparator());
			}
		} else {
			noData(true);
		}

		// 得到所有正常的记录
		String _sqlNormal = "select * from net_listen_history where user_id=?"
				+ " and status = 4 "
				+ "and (score0 = 0 and score1 = 0 and score2 = 0 and score3 = 0 and score4 = 0 and score5 = 0 ) "
				+ "order by record_create_date desc";

		JLog.i("HistoryFragment _sqlNormal=" + _sqlNormal);

		List<NetListenHistory> _nlhList1 = _nlhDaoImpl.rawQuery(_sqlNormal,
				new String[] { _userID });
		if (_nlhList1 != null) {
			for (NetListenHistory nlh : _nlhList1) {
				lhVONormalList.add(new ListenHistoryVO(0, nlh
						.getRecordCreateDate(), 1, 0,
						nlh));
			}
		}

		// 得到所有异常的记录
		String _sqlWrong = "select * from net_listen_history where user_id=?"
				+ " and status = 4 "
				+ "and (score0 = 100 or score1 = 100 or score2 = 100 or score3 = 100 or score4 = 100 or score5 = 100 ) "
				+ "order by record_create_date desc";

		JLog.i("HistoryFragment _sqlWrong=" + _sqlWrong);
		List<NetListenHistory> _nlhList2 = _nlhDaoImpl.rawQuery(_sqlWrong,
				new String[] { _userID });
		if (_nlhList2 != null) {
			for (NetListenHistory nlh : _nlhList2) {
				lhVOWrongList.add(new ListenHistoryVO(0, nlh
						.getRecordCreateDate(), 2, 0,
						nlh));
			}
		}

		// Binds the all tab by default, each time the lists are rebuilt.
		setListSelected(TYPE_ALL);

		// Registered after the lists are filled so the upload broadcasts can find their entries by
		// local id.
		mTFToEventReceiver = new TFToEventReceiver();
		BroadcastManager.registerBoradcastReceiver1(
				mTFToEventReceiver,
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_cancel",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_error",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_finish",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_progress_index",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_wait");
	}

	/**
	 * 没有数据显示
	 * 
	 * @param isNodata
	 */
	private void noData(final boolean isNodata) {
		// Posted so that the visibility changes run on the handler's thread, whichever thread
		// calls initItems.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isNodata) {
					ll_bottom.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
				} else {
					ll_bottom.setVisibility(View.VISIBLE);
					rl_nodata.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 初始化列表
	 * 
	 * @param list
	 */
	private void initListView(final List<ListenHistoryVO> list) {

		// A new adapter is bound to the list instance passed in, so later changes made to that
		// same instance appear after notifyDataSetChanged. The adapter field always refers to the
		// tab shown last.
		adapter = new ListenHistoryAdapter(mContext, list);
		listView.setAdapter(adapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(mContext
						.getResources().getColor(R.color.listen_delete_bg)));
				// set item width
				deleteItem.setWidth(CommUtil.dip2px(mContext, 90));
				// set title
				deleteItem.setTitle(mContext.getResources().getString(
						R.string.delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(mContext.getResources().getColor(
						R.color.listen_delete_txt));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		// Index 0 is the only menu item, the delete button built by the creator above.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:// delete
					deleteItem(position);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

	}

	/**
	 * 删除列表的某项
	 * 
	 * @param position
	 */
	private void deleteItem(int position) {

		// position indexes the list of the current tab, so the same row number can point to
		// different records in different tabs. The size checks ignore positions beyond the end of
		// the list.
		switch (currentListType) {
		case TYPE_ALL:
			if (null != lhVOAllList && lhVOAllList.size() > position) {
				ListenHistoryVO _lhVO = lhVOAllList.get(position);
				if (null != _lhVO) {
					switch (_lhVO.getType()) {
					case 0:
						NetListenHistory _nh = (NetListenHistory) _lhVO
								.getObj();
						if (null != _nh) {
							deleteRecordTask(_nh.getRecordID(), false, _lhVO);
						}

						break;
					case 1:
						LocalListenHistory _llh = (LocalListenHistory) _lhVO
								.getObj();
						if (null != _llh) {
							deleteRecordTask(_llh.getRecordID(), true, _lhVO);
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		case TYPE_NORMAL:

			if (null != lhVONormalList && lhVONormalList.size() > position) {
				ListenHistoryVO _lhVO = lhVONormalList.get(position);
				NetListenHistory _nh = (NetListenHistory) _lhVO.getObj();
				if (null != _nh) {
					deleteRecordTask(_nh.getRecordID(), false, _lhVO);
				}
			}

			break;
		case TYPE_WRONG:

			if (null != lhVOWrongList && lhVOWrongList.size() > position) {
				ListenHistoryVO _lhVO = lhVOWrongList.get(position);
				NetListenHistory _nh = (NetListenHistory) _lhVO.getObj();
				if (null != _nh) {
					deleteRecordTask(_nh.getRecordID(), false, _lhVO);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 删除对应的记录
	 * 
	 * @param recordID
	 * @param isLocal
	 * @param lhVO
	 */
	private void deleteRecordTask(int recordID, final boolean isLocal,
			final ListenHistoryVO lhVO) {
		// A record id of -1 skips the server call and removes the record from the device only.
		if (recordID == -1) {
			deleteFromLocal(lhVO);
		} else {
			mTask = new DeleteRecordTask(mContext, recordID);
			mTask.addListener(new ITaskListener<ITask>() {

				@Override
				public void onStarted(ITask task, Object arg) {
					AppContext.instance.showLoading(mContext, "");
				}

				@Override
				public void onProcess(ITask task, Object[] arg) {

				}

				@Override
				public void onFail(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					if (null != arg && arg.length > 0) {
						String _msg = (String) arg[0];
						if (!TextUtils.isEmpty(_msg)) {
							AppContext.instance.showToast(_msg,
									Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onCanceled(ITask task, Object arg) {
					AppContext.instance.closeLoading();
				}

				@Override
				public void onSuccess(ITask task, Object[] arg) {

					// Cleanup waits for the server's success. On failure, the message in arg[0],
					// when there is one and it is not empty, is shown as a toast and nothing is
					// removed.
					if (isLocal) {
						deleteFromLocal(lhVO);
					} else {
						deleteFromNet(lhVO);
					}
					AppContext.instance.closeLoading();
				}
			});
			mTask.start();
		}
	}

	/**
	 * 从网络删除记录
	 * 
	 * @param _lhVO
	 */
	private void deleteFromNet(ListenHistoryVO _lhVO) {

		if (null != _lhVO) {
			NetListenHistory _nlh = (NetListenHistory) _lhVO.getObj();
			// Recorded files may exist under both the local date and the record's create date, so
			// each non-empty one is deleted separately. An IO failure is printed and the database
			// delete still runs.
			if (!TextUtils.isEmpty(_nlh.getLocalDate())) {
				try {
					FileUtil.delFiles(FileManager.instance().getRecordedPath(
							_nlh.getLocalDate()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(_nlh.getRecordCreateDate())) {
				try {
					FileUtil.delFiles(FileManager.instance().getRecordedPath(
							_nlh.getRecordCreateDate()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(
					mContext);
			nlhDaoImpl.delete(_nlh.getRecordID());
			// The list removal is sent as message 0 with the entry's date, so
			// deleteAndRefreshItemByDate mutates the lists on the handler's thread.
			mHandler.obtainMessage(0, _lhVO.getDate()).sendToTarget();
		}
	}

	/**
	 * 从本地删除记录
	 * 
	 * @param _lhVO
	 */
	private void deleteFromLocal(ListenHistoryVO _lhVO) {

		if (null != _lhVO) {
			LocalListenHistory _llh = (LocalListenHistory) _lhVO.getObj();
			// 上传中的记录先通知停止上传
			if (_lhVO.getState() == 6
					&& null != _llh) {
				Bundle _bundle = new Bundle();
				_bundle.putInt("id", _llh.getId());
				BroadcastManager
						.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload",
								_bundle);
			}

			try {
				FileUtil.delFiles(FileManager.instance().getRecordedPath(
						_lhVO.getDate()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(
					mContext);
			String selection = "delete from local_listen_history where create_time=?";
			// Local rows are matched by create_time, which is the date the entry received in
			// initItems. The server cache row with the same record id is deleted as well.
			llhDaoImpl.execSql(selection, new String[] { _lhVO.getDate() });
			NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(
					mContext);
			nlhDaoImpl.delete(_llh.getRecordID());
			mHandler.obtainMessage(0, _lhVO.getDate()).sendToTarget();

		}
	}

	/**
	 * 更新列表
	 * 
	 * @param date
	 */

	private void deleteAndRefreshItemByDate(String date) {

		// Removes the first entry with that date from each list. The break is needed because
		// removing inside a for-each loop and then continuing would make the iterator throw
		// ConcurrentModificationException. Every entry's date must be non-null for equals to work
		// here.
		if (null != lhVOAllList) {
			for (ListenHistoryVO vo : lhVOAllList) {
				if (vo.getDate().equals(date)) {
					lhVOAllList.remove(vo);
					break;
				}
			}
		}
		if (null != lhVONormalList) {
			for (ListenHistoryVO vo : lhVONormalList) {
				if (vo.getDate().equals(date)) {
					lhVONormalList.remove(vo);
					break;
				}
			}
		}

		if (null != lhVOWrongList) {
			for (ListenHistoryVO vo : lhVOWrongList) {
				if (vo.getDate().equals(date)) {
					lhVOWrongList.remove(vo);
					break;
				}
			}
		}

		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 设置列表当前选中项
	 * 
	 * @param type
	 */
	private void setListSelected(int type) {
		// Sets the three tab views' selected states and rebuilds the list view with a new adapter
		// for the chosen list.
		currentListType = type;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				switch (currentListType) {
				case TYPE_ALL:
					rl_all.setSelected(true);
					rl_normal.setSelected(false);
					rl_wrong.setSelected(false);
					initListView(lhVOAllList);
					break;
				case TYPE_NORMAL:
					rl_all.setSelected(false);
					rl_normal.setSelected(true);
					rl_wrong.setSelected(false);
					initListView(lhVONormalList);
					break;
				case TYPE_WRONG:
					rl_all.setSelected(false);
					rl_normal.setSelected(false);
					rl_wrong.setSelected(true);
					initListView(lhVOWrongList);
					break;
				default:
					break;
				}
			}
		});

	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		listView = (SwipeMenuListView) view.findViewById(R.id.listView1);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
		String _roleID = SharedDB.loadStrFromDB("phone_nb", "RoleID",
				"");
		tv_title.setText("未知" + mContext.getResources().getString(R.string.listen_history));
		if (!TextUtils.isEmpty(_roleID)) {
			// The stored role id is parsed as an int; a non-empty value that is not a number
			// throws NumberFormatException. When no role is found, the title keeps the fallback
			// text set above.
			RoleInfo _roleInfo = riDaoImpl.get(Integer.parseInt(_roleID));
			if (null != _roleInfo) {
				tv_title.setText(_roleInfo.getName()
						+ mContext.getResources().getString(R.string.listen_history));
			}
		}

		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
		rl_normal = (RelativeLayout) view.findViewById(R.id.rl_normal);
		rl_wrong = (RelativeLayout) view.findViewById(R.id.rl_wrong);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);

		rl_all.setOnClickListener(this);
		rl_normal.setOnClickListener(this);
		rl_wrong.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// Created on the thread that runs initView, so every message below (0 delete by date, 1
		// full refresh, 2 redraw one row at position arg1) is handled there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 删除列表项
					String _date = (String) msg.obj;
					deleteAndRefreshItemByDate(_date);
					break;
				case 1:// 刷新列表
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:// 更新某项
					updateItem(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 更新列表第i项
	 * 
	 * @param itemIndex
	 */
	public void updateItem(int itemIndex) {
		// -1 is what getLhIndex returns for an id it does not find.
		if (itemIndex == -1) {
			return;
		}
		if (null != listView) {
			// getChildAt takes the index among the rows now on screen, so the adapter position is
			// shifted by the first visible position. For example, position 7 with row 5 at the top
			// gives child 2. A row that is off screen gives null, and nothing is drawn until the
			// next full refresh.
			SwipeMenuLayout layout = (SwipeMenuLayout) listView
					.getChildAt(itemIndex - listView.getFirstVisiblePosition());
			if (null != layout) {
				ListenHistoryAdapter.ListHolder mViewHolder = (ListenHistoryAdapter.ListHolder) layout.getContentView()
						.getTag();

				if (null != mViewHolder) {
					// Reads from the all list only; the receiver sends message 2 only while the
					// all tab is shown.
					if (null != lhVOAllList && lhVOAllList.size() > itemIndex) {
						ListenHistoryVO lhVO = lhVOAllList.get(itemIndex);
						if (null != lhVO) {
							mViewHolder.img.setVisibility(View.INVISIBLE);
							mViewHolder.progress.setVisibility(View.VISIBLE);
							mViewHolder.progress.setProgress(lhVO
									.getProgress());
						}
					}

				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timer started in onResume.
		MobclickAgent.onPageEnd("HistoryFragment"); // 统计页面
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		case R.id.rl_all:
			setListSelected(TYPE_ALL);
			break;
		case R.id.rl_wrong:
			setListSelected(TYPE_WRONG);
			break;
		case R.id.rl_normal:
			setListSelected(TYPE_NORMAL);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据id得到本地记录
	 * 
	 * @param llh_id
	 * @return
	 */
	private LocalListenHistory getLlh(int llh_id) {
		// Linear search of local entries (type 1) in the all list by local row id; returns null
		// when the id is not found or when the list has not been built yet.
		if (null != lhVOAllList) {
			for (ListenHistoryVO lh : lhVOAllList) {
				if (lh.getType() == 1) {
					LocalListenHistory llh = (LocalListenHistory) lh.getObj();
					if (llh.getId() == llh_id) {
						return llh;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 根据id得到列表项
	 * 
	 * @param llh_id
	 * @return
	 */
	private ListenHistoryVO getLhVO(int llh_id) {
		// Same search as getLlh, but returns the list entry that holds the record, so its display
		// state and progress can be changed.
		if (null != lhVOAllList) {
			for (ListenHistoryVO lh : lhVOAllList) {
				if (lh.getType() == 1) {
					LocalListenHistory llh = (LocalListenHistory) lh.getObj();
					if (llh.getId() == llh_id) {
						return lh;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 根据id得到列表项的位置
	 * 
	 * @param llh_id
	 * @return
	 */
	private int getLhIndex(int llh_id) {
		// Same search again, returning the position in the all list, or -1 when not found;
		// updateItem uses this position to locate the row on screen.
		if (null != lhVOAllList) {
			for (int i = 0; i < lhVOAllList.size(); i++) {
				ListenHistoryVO lh = lhVOAllList.get(i);
				if (lh != null && lh.getType() == 1) {
					LocalListenHistory llh = (LocalListenHistory) lh.getObj();
					if (llh.getId() == llh_id) {
						return i;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * 记录列表是否处于滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScroll = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScroll = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScroll = true;
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 判断是否touch状态
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP change the flag. Returning false lets the list still handle the event,
		// so scrolling and swiping keep working.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			break;
		case MotionEvent.ACTION_UP:
			isTouch = false;
			break;
		}
		return false;
	}

	/**
	 * 记录详情页改变后要更新的显示状态
	 * @param netListenHistory
	 */
	public void updateAndRefresh(NetListenHistory netListenHistory) {
		// Matches only server entries (type 0) in the all list. If none has the record's id, no
		// list changes and no refresh is sent.
		if (null != netListenHistory) {
			if (null != lhVOAllList) {
				int state = checkResult(netListenHistory);

				ListenHistoryVO newLhVO = null;

				// Only net rows are matched by record id; an updated record whose state becomes 1
				// or 2 is also added to the normal or wrong list, after its old row is removed
				// from both.
				for (ListenHistoryVO lh : lhVOAllList) {
					if (lh.getType() == 0) {
						NetListenHistory nllh = (NetListenHistory) lh.getObj();
						if (nllh.getRecordID() == netListenHistory
								.getRecordID()) {
							lh.setObj(netListenHistory);
							lh.setState(state);
							newLhVO = lh;
							break;
						}
					}
				}

				if (null != newLhVO) {
					// An Iterator is used so entries can be removed while the loop walks the list.
					// A record can appear in both filtered lists, and every matching entry is
					// removed from each.
					for (List<ListenHistoryVO> list : Arrays.asList(lhVONormalList, lhVOWrongList)) {
						for (Iterator<ListenHistoryVO> it = list.iterator(); it.hasNext();) {
							if (((NetListenHistory) it.next().getObj()).getRecordID() == netListenHistory.getRecordID()) {
								it.remove();
							}
						}
					}
					// Only state 1 adds the entry to the normal list and only state 2 to the
					// abnormal list, each followed by a newest-first sort. States 0 and 3 to 6
					// leave the entry in the all list only.
					switch (state) {
					case 0:

						break;
					case 1:
						lhVONormalList.add(newLhVO);
						Collections.sort(lhVONormalList, new TimeComparator());
						break;
					case 2:
						lhVOWrongList.add(newLhVO);
						Collections.sort(lhVOWrongList, new TimeComparator());
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
					case 6:
						break;
					default:
						break;
					}
					// Message 1 redraws whichever adapter is bound, after the lists have been
					// changed.
					mHandler.obtainMessage(1).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// As in deleteItem, position indexes the current tab's list. Server entries open
		// NetListenDetailActivity and local entries open LocalListenDetailActivity, each receiving
		// its record as a serializable extra.
		switch (currentListType) {
		case TYPE_ALL:

			if (null != lhVOAllList) {
				ListenHistoryVO _lhVO = lhVOAllList.get(position);
				if (null != _lhVO) {
					switch (_lhVO.getType()) {
					case 0:
						NetListenHistory _nlh = (NetListenHistory) _lhVO
								.getObj();
						Intent _intent = new Intent(mContext,
								NetListenDetailActivity.class);
						Bundle _bundle = new Bundle();
						_bundle.putSerializable("NetListenHistory", _nlh);
						_intent.putExtras(_bundle);
						mContext.startActivity(_intent);
						break;
					case 1:
						LocalListenHistory _llh = (LocalListenHistory) _lhVO
								.getObj();
						Intent _intent1 = new Intent(mContext,
								LocalListenDetailActivity.class);
						Bundle _bundle1 = new Bundle();
						_bundle1.putSerializable("LocalListenHistory", _llh);
						_intent1.putExtras(_bundle1);
						mContext.startActivity(_intent1);
						break;
					default:
						break;
					}
				}
			}

			break;
		case TYPE_NORMAL:
			if (null != lhVONormalList) {
				ListenHistoryVO _lhVO = lhVONormalList.get(position);
				if (null != _lhVO) {
					NetListenHistory _nlh = (NetListenHistory) _lhVO.getObj();
					Intent _intent = new Intent(mContext,
							NetListenDetailActivity.class);
					Bundle _bundle = new Bundle();
					_bundle.putSerializable("NetListenHistory", _nlh);
					_intent.putExtras(_bundle);
					mContext.startActivity(_intent);
				}
			}

			break;
		case TYPE_WRONG:
			if (null != lhVOWrongList) {
				ListenHistoryVO _lhVO = lhVOWrongList.get(position);
				if (null != _lhVO) {
					NetListenHistory _nlh = (NetListenHistory) _lhVO.getObj();
					Intent _intent = new Intent(mContext,
							NetListenDetailActivity.class);
					Bundle _bundle = new Bundle();
					_bundle.putSerializable("NetListenHistory", _nlh);
					_intent.putExtras(_bundle);
					mContext.startActivity(_intent);
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 接收本地上传类的广播
	 */
	public class TFToEventReceiver extends ATFToEventReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();

			// 取消上传响应
			if ("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_cancel".equals(action)) {
				// Cancel reads the id with a default of -1, while the other actions default to 0.
				// Every state change below edits the record held by the list entry in place and
				// then applies checkLocalStateToShow to the entry.
				int _id = _bundle.getInt("id", -1);
				LocalListenHistory _llh = getLlh(_id);
				if (null != _llh) {
					_llh.setState(0);

					ListenHistoryVO _lhVO = getLhVO(_id);
					if (null != _lhVO) {
						_lhVO.setState(checkLocalStateToShow(_llh));
					}
				}
				// Outside the all tab only the data changes; the change shows once the all tab is
				// bound again.
				if (currentListType == TYPE_ALL) {
					mHandler.obtainMessage(1).sendToTarget();
				}

			} else if ("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_error".equals(action)) {// 上传错误响应
				int _id = _bundle.getInt("id");

				LocalListenHistory _llh = getLlh(_id);
				if (null != _llh) {
					_llh.setState(0);
					ListenHistoryVO _lhVO = getLhVO(_id);
					if (null != _lhVO) {
						_lhVO.setState(checkLocalStateToShow(_llh));
					}

					JLog.i("HistoryFragment 上传错误=" + _llh.toString());
				}
				if (currentListType == TYPE_ALL) {
					mHandler.obtainMessage(1).sendToTarget();
				}

			} else if ("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_finish".equals(action)) { // 上传完成响应
				int _id = _bundle.getInt("id");

				LocalListenHistory _llh = getLlh(_id);

				JLog.i("HistoryFragment 上传完成=" + _id);

				if (null != _llh) {

					NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(
							mContext);

					// The finished upload's server row is looked up by the local record's record
					// id. The local entry is then replaced by a server entry with state 3 and
					// progress 100; if that row is missing, the local entry is removed and nothing
					// is added.
					NetListenHistory _nlh = _nlhDaoImpl.get(_llh.getRecordID());

					ListenHistoryVO _lhVO = getLhVO(_id);
					if (null != _lhVO) {
						lhVOAllList.remove(_lhVO);
						JLog.i("zjtest mmm 111" + (null != _nlh ? _nlh.getLocalDate() : null));
						if (null != _nlh) {
							lhVOAllList.add(new ListenHistoryVO(0, _nlh
									.getRecordCreateDate(), 3, 100, _nlh));
						}
					}
				}

				if (currentListType == TYPE_ALL) {
					// Sorting and redrawing happen only under the all tab; otherwise the replaced
					// entry stays where it was added until the lists are sorted again.
					Collections.sort(lhVOAllList, new TimeComparator());
					mHandler.obtainMessage(1).sendToTarget();
				}

			} else if ("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_progress_index"
					.equals(action)) { // 上传中
				long totalByteCount = _bundle.getLong("totalByteCount");
				long totalSize = _bundle.getLong("totalSize");
				int _id = _bundle.getInt("id");

				LocalListenHistory _llh = getLlh(_id);

				if (null != _llh) {
					_llh.setState(1);
					ListenHistoryVO _lhVO = getLhVO(_id);
					if (null != _lhVO) {
						_lhVO.setState(checkLocalStateToShow(_llh));
						// The percentage is computed in long arithmetic with the multiplication
						// first, so integer division does not drop it to 0. For example, 300 of
						// 1200 bytes gives 30000 / 1200 = 25.
						_lhVO.setProgress((int) (100 * totalByteCount / totalSize));
					}
				}

				// Redraws only the uploading row, and only on the all tab while the list is
				// neither touched nor scrolling; otherwise the new progress stays in the entry
				// until the next redraw.
				if (currentListType == TYPE_ALL && !isTouch && !isScroll) {
					// 只更新一项
					Message msg = mHandler.obtainMessage(2);
					msg.arg1 = getLhIndex(_id);
					msg.sendToTarget();
				}

			} else if ("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_wait".equals(action)) { // 等待上传
				int _id = _bundle.getInt("id");

				LocalListenHistory _llh = getLlh(_id);
				if (null != _llh) {
					_llh.setState(2);

					ListenHistoryVO _lhVO = getLhVO(_id);
					if (null != _lhVO) {
						_lhVO.setState(checkLocalStateToShow(_llh));
					}
				}

				if (currentListType == TYPE_ALL) {
					mHandler.obtainMessage(1).sendToTarget();
				}

			}
		}

	}

	private class TimeComparator implements java.util.Comparator<ListenHistoryVO> {
		@Override
		public int compare(ListenHistoryVO lhVO0, ListenHistoryVO lhVO1) {
			int result = 0;
			try {
				Date _lDate = LBStringUtils.dateFormater3.get().parse(
						lhVO0.getDate());
				Date _rDate = LBStringUtils.dateFormater3.get().parse(
						lhVO1.getDate());

				int tag = _lDate.compareTo(_rDate);

				// Sorts newest first; equal dates return 0.
				if (tag > 0) {
					result = -1;
				} else if (tag < 0) {
					result = 1;
				}

			} catch (ParseException e) {
				e.printStackTrace();
				// A date that does not parse is compared as text, newest first as well, since
				// the format's text order is its date order.
				result = lhVO1.getDate().compareTo(lhVO0.getDate());
			}
			return result;
		}

	}
}
