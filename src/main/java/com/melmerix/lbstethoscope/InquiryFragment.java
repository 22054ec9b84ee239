/*
 * Shows the current user's inquiry history in a list. When the view is created, it fetches
 * questions and their supplies from the network and replaces that user's rows in the local
 * database in one transaction. It then reloads the list from the database and shows either the
 * list or a no-data panel. UI updates go through a Handler created in initView, and noData and
 * initListView post to it because initItems is also called from task and broadcast callbacks. A
 * receiver that is active only between onResume and onPause reloads the list when a reply arrives.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.InquiryHistoryAdapter;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.GetQuestionsTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.db.impl.QuestionSupplyDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class InquiryFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Set in onAttach, which runs before onCreateView, so inflation, the task and the DAOs can all
	 * use it.
	 */
	private Context mContext;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private RelativeLayout rl_nodata = null;
	
	private ListView listView = null;
	private Handler mHandler = null;

	private Task mTask = null;
	/**
	 * Replaced by both onSuccess and initItems; the click handler indexes it and the adapter is
	 * built from it.
	 */
	private List<Question> questionList = null;
	private InquiryHistoryAdapter inquiryHistoryAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= LayoutInflater.from(mContext).inflate(R.layout.inquiry_layout,container,false);
		initView(view);
		// Runs after initView because the task callbacks rely on mHandler and the views being set.
		getQuestionsTask();
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	private void initView(View view){
		listView = (ListView)view.findViewById(R.id.listView1);
		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		rl_nodata = (RelativeLayout)view.findViewById(R.id.rl_nodata);
		
		tv_title.setText(getResources().getString(R.string.inquiry_history));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a position beyond the current list, for example after questionList was
				// swapped for a shorter one.
				if (inquiryHistoryAdapter!=null && questionList!=null && questionList.size()>position) {
					Question _question = questionList.get(position);
					
					if(_question != null) {
						// Clears the new flag only on the in-memory object; message 0 then redraws
						// the row so the mark disappears.
						_question.setIsNew(0);
						mHandler.obtainMessage(0).sendToTarget();
						
						Intent _intent = new Intent(mContext,InquiryTalkActivity.class);
						Bundle _bundle = new Bundle();
						// The whole Question goes to InquiryTalkActivity as a Serializable extra
						// under the key "question".
						_bundle.putSerializable("question", _question);
						_intent.putExtras(_bundle);
						mContext.startActivity(_intent);
					}					
				}
			}
		});
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (inquiryHistoryAdapter!= null) {
						inquiryHistoryAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InquiryFragment");
		
		// Because of this pairing with onPause, reply broadcasts refresh the list only while the
		// fragment is resumed.
		BroadcastManager.registerBoradcastReceiver1(mBroadcastReceiver, "action_reply_result");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("InquiryFragment");
		
		if(mBroadcastReceiver != null) {
			BroadcastManager.unregisterBoradcastReceiver(mBroadcastReceiver);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void getQuestionsTask(){
		mTask = new GetQuestionsTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {
			public void onStarted(ITask task, Object arg) {
				// The loading dialog opened here is closed by each of the cancel, fail and success
				// callbacks.
				AppContext.instance.showLoading(mContext,"");
			}
			public void onCanceled(ITask task, Object arg) {
				AppContext.instance.closeLoading();
			}
			public void onFail(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				// On failure the list still shows whatever rows are already stored locally.
				initItems();
			}
			public void onProcess(ITask task, Object[] arg) {
			}
			public void onSuccess(ITask task, Object[] arg) {
				if (arg != null && arg.length > 0) {
					// arg[0] holds the fetched questions and arg[1] holds their supplies.
					questionList = (List<Question>) arg[0];
					List<QuestionSupply> qslist = (List<QuestionSupply>) arg[1];
					
					if(questionList != null) {
						SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
						QuestionDaoImpl _qdaoImpl = new QuestionDaoImpl(mContext);
						QuestionSupplyDaoImpl _qsdaoImpl = new QuestionSupplyDaoImpl(mContext);
						
						try {
							// setTransactionSuccessful is only reached if no step throws, so on
							// any exception endTransaction rolls back and the earlier rows remain.
							db.beginTransaction();
							
							// The user id comes from SharedDB and defaults to an empty string.
							String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
							// Drop the stored supplies of all questions of this user
							List<Question> _list = _qdaoImpl.findIncludTransaction(db, null, "uid='"+_userID+"'", null, null, null, null, null);
							for (Question q : _list) {
								String deletesql2 = "delete from " + _qsdaoImpl.getTableName() + " where question_id=?";
								_qsdaoImpl.rawQueryIncludTransaction(db, deletesql2, new String[] { String.valueOf(q.getQuestionID()) });
							}	
							
							// Keep the local "new" flag of questions already stored
							for(Question q : questionList) {
								// Reads the stored row before the delete further down removes it,
								// so the old isNew value is still available to copy.
								String questionSql = "select * from question where question_id=?";
								List<Question> _questions = _qdaoImpl.rawQueryIncludTransaction(db, questionSql, new String[] { String.valueOf(q.getQuestionID()) });
								if (_questions!=null && _questions.size() > 0) {
									q.setIsNew(_questions.get(0).isNew());
								}
							}
							
							// Removes every question of the user so the fetched list can replace
							// them; questions absent from the server response are therefore
							// dropped.
							String deletesql = "delete from " + _qdaoImpl.getTableName() + " where uid=?";
							_qdaoImpl.rawQueryIncludTransaction(db, deletesql, new String[] { _userID });							
								
							for (Question q : questionList) {
								_qdaoImpl.insertIncludTransaction(db, q);
							}
							
							JLog.i("zjtest aaa qslist ="+qslist.size());
							for (QuestionSupply qs : qslist) {
								_qsdaoImpl.insertIncludTransaction(db, qs);
							}
							
							// Marks the transaction as successful only after all deletes and
							// inserts have run.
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
				
				// Reloads from the database rather than using the fetched list, so rows come out
				// newest first with the kept isNew flags; this also runs when arg is empty.
				initItems();
				
				AppContext.instance.closeLoading();
			}
		});
		mTask.start();
	}
	
	/**
	 * 检测是否有数据
	 * @param isNodata
	 */
	private void noData(final boolean isNodata) {
		// INVISIBLE hides the panel but keeps its layout space.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isNodata) {
					rl_nodata.setVisibility(View.VISIBLE);
				} else {
					rl_nodata.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * 初始化ListView
	 */
	private void initItems() {
		QuestionDaoImpl _questionDaoImpl = new QuestionDaoImpl(mContext);
		
		String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
		String _sql = "select * from question where uid=? order by question_create_time desc";
		JLog.i("InquiryFragment _sql="+_sql);
		// Selects the user's rows ordered by question_create_time, newest first.
		questionList = _questionDaoImpl.rawQuery(_sql, new String[] { _userID });
		JLog.i("zjtest aaa questionList ="+questionList.size());
		// With zero rows only the panel is shown and initListView is skipped, so the ListView
		// keeps whatever adapter it already had.
		if (questionList!=null && questionList.size()>0) {
			noData(false);
			initListView();
		} else {
			noData(true);
		}		
	}
	
	private void initListView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A new adapter is built on each reload from questionList as it stands when the
				// runnable runs.
				inquiryHistoryAdapter = new InquiryHistoryAdapter(mContext, questionList);
				listView.setAdapter(inquiryHistoryAdapter);
			}
		});
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			// The back button hands control to the host activity's back handling.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}		
	}
	
	/**
	 * 有新的消息时的接受 更新列表
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =  intent.getAction();
			Bundle _bundle = intent.getExtras();
			
			if (action.equals("action_reply_result")) {
				// Reloads only from the local database, and only when the broadcast carries a
				// questionID; without one getInt returns -1 and nothing happens.
				int _questionID = _bundle.getInt("questionID", -1);
				
				if(_questionID != -1) {
					initItems();
				}		
			}
		}
	};
}
