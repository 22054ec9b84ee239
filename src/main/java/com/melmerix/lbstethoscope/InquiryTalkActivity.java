/*
 * Shows one question and its follow-ups as a chat list, and lets the user send a further follow-up
 * with text, pictures uploaded to OSS storage and chosen recordings. The question comes either as
 * a serialized extra or as an id read from the local database. A worker thread builds talkList
 * from the question (type 0) and its follow-ups (type 1), fills in their attachments, and hands
 * the list to the UI thread through handler messages. Pictures are tracked in picList by upload
 * state, and recordings return from HistoryChoiceActivity as record ids loaded into nlhList.
 * Sending wraps both lists into a QuestionSupplyTask; on success the follow-up is saved locally,
 * appended to the chat, and the input is cleared.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.melmerix.adapter.AddPicAdapter;
import com.melmerix.adapter.AddVoiceAdapter;
import com.melmerix.adapter.TalkListAdapter;
import com.melmerix.adapter.modual.PicInfoVO;
import com.melmerix.adapter.modual.TalkVO;
import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.adapter.modual.VoiceInfoVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.QuestionSupplyTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.db.impl.QuestionSupplyDaoImpl;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.MyGridView;
import com.melmerix.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Listens for its own button clicks and for taps on the picture grid, whose items are the picList
 * entries.
 */
public class InquiryTalkActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Request code for HistoryChoiceActivity; onActivityResult tells it apart from
	 * RESULT_LOAD_IMAGE (3447) by value.
	 */
	private static final int RECORDIDS_REQUEST_CODE = 3;
	private static final String TAG = "InquiryTalkActivity::";
	private Context mContext = null;
	private ImageButton btn_back = null;
	private TextView tv_title = null;
	/**
	 * Holds the attachment grid and voice list; it starts invisible and showWindow shows it only
	 * while a picture or recording is pending.
	 */
	private ScrollView scrollView = null;//弹出窗口
	private EditText et_content = null;
	private ImageButton btn_addVoice = null;//添加语音
	private ImageButton btn_addPic = null;//添加图片
	private Button btn_inquirySupply = null;//发送追问
	
	private MyGridView myGridView1 = null;
	private MyListView myListView1 = null;
	private ListView listView = null;
	private AddPicAdapter mAddPicAdapter = null;
	private AddVoiceAdapter mAddVoiceAdapter = null;
	private TalkListAdapter mTalkListAdapter = null;
	
	/**
	 * Pictures pending for the next follow-up, newest first, along with an "add" placeholder
	 * entry; an entry's state is 1 while uploading, 2 once stored and 3 after a failure.
	 */
	private List<UploadPicVO> picList = null;
	/**
	 * Recordings chosen for the next follow-up, as returned by HistoryChoiceActivity.
	 */
	private List<NetListenHistory> nlhList = null;
	/**
	 * Chat entries: the question has type 0 and each follow-up type 1, in creation order.
	 */
	private List<TalkVO> talkList = null;
	
	private Task mTask = null;
	/**
	 * Current user's profile, whose picture appears on every entry; while it is null no chat list
	 * is built.
	 */
	private RoleInfo roleInfo = null;
	private Question question = null;
	
	
	
	/**
	 * Registered in initData for the action "action_reply_result".
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			if(action.equals("action_reply_result")){
				int _questionID = _bundle.getInt("questionID", -1);
				// Only replies for the question on screen reload the list. -1 stands for a missing
				// id, and nothing is reloaded while no question is shown.
				if(_questionID != -1 && question != null && _questionID == question.getQuestionID()){
					//刷新界面
					refreshListViewByDB(_questionID);
					updateNewToDB(_questionID);
				}
			}
		}
	};
	
	/**
	 * Request code for the gallery picker started by addLocalPic.
	 */
	private static final int RESULT_LOAD_IMAGE = 3447;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_talk_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	
		// initControl must run first, because initData and the layout listener in initPicList use
		// mContext and the views it sets.
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;
		listView = (ListView) this.findViewById(R.id.listView1);
		
		scrollView = (ScrollView)this.findViewById(R.id.scrollView1);
		scrollView.setVisibility(View.INVISIBLE);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.inquiry));
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_addPic = (ImageButton)this.findViewById(R.id.btn_addPic);
		btn_addVoice = (ImageButton)this.findViewById(R.id.btn_addVoice);
		btn_back.setOnClickListener(this);
		btn_addPic.setOnClickListener(this);
		btn_addVoice.setOnClickListener(this);
		
		et_content = (EditText)this.findViewById(R.id.et_content);
		
		btn_inquirySupply = (Button)this.findViewById(R.id.btn_inquirySupply);
		myGridView1 = (MyGridView)this.findViewById(R.id.myGridView1);
		myListView1 = (MyListView)this.findViewById(R.id.myListView1);
		
		btn_inquirySupply.setOnClickListener(this);
		myGridView1.setOnItemClickListener(this);
	}
	
	@Override
	public void initData() {
		openBoradcastReceiver(mBroadcastReceiver, "action_reply_result");
		
		RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
		// The user id is stored as text; an empty value leaves roleInfo null, so the chat list
		// stays empty.
		String _roleID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
		if(!TextUtils.isEmpty(_roleID)){
			roleInfo = riDaoImpl.get(Integer.parseInt(_roleID));
		}
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A question passed as a serialized extra is shown as it is; otherwise only its id is
			// passed and the row is read from the database.
			question = (Question) bundle.getSerializable("question");
			if(question != null){
				//显示问题数据
				initListView();
				updateNewToDB(question.getQuestionID());
			}else{
				int _questionID = bundle.getInt("questionID", -1);
				if(_questionID != -1){
					//重新从数据库获取问题数据
					refreshListViewByDB(_questionID);
				
					updateNewToDB(_questionID);
				}
			}
		}
		// Runs whether or not a question was found, so the picture grid always gets set up.
		initPicList();
	}
	
	/**
	 * Clears the question's new flag on a background thread; -1 marks a missing id and is ignored.
	 * The row is read again, so the stored row is what gets updated.
	 */
	private void updateNewToDB(int questionID){
		if(questionID != -1){
			new Thread(new Runnable() {
				@Override
				public void run() {
					QuestionDaoImpl _qdaoImpl = new QuestionDaoImpl(mContext);
					String questionSql = "select * from question where question_id='" + questionID + "'";
					List<Question> _questions = _qdaoImpl.rawQuery(questionSql, null);
					if(_questions != null && _questions.size() > 0){
						Question _question = _questions.get(0);
						if(_question != null){
							_question.setIsNew(0);
							_qdaoImpl.update(_question);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Queries on the calling thread and replaces question before the rebuild, so later sends use
	 * the fresh row and its reply id.
	 */
	private void refreshListViewByDB(int questionID) {
		QuestionDaoImpl _qdaoImpl = new QuestionDaoImpl(mContext);
		question = _qdaoImpl.get(questionID);
		//加载数据列表
		initListView();
	}
	
	/**
	 * Rebuilds talkList from question and its follow-ups. It does nothing while question is null,
	 * or, inside the thread, while roleInfo is null.
	 */
	private void initListView(){
		if(question != null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// This runs on a worker thread. Message 2, which builds the adapter on the UI
					// thread around this list, goes out only once the list and its attachments
					// are complete.
					talkList = new ArrayList<TalkVO>();
					if(roleInfo != null){
						TalkVO vo = new TalkVO(0, question.getQuestionCreateTime(), question.getQuestionReplyTime(), question.getDocPic(), question.getDocName(), question.getDocLevel(), roleInfo.getPic(), question);
						talkList.add(vo);
						
						QuestionSupplyDaoImpl qsDaoImpl = new QuestionSupplyDaoImpl(mContext);
						// Oldest follow-up first, so the newest ends at the bottom, where
						// gotoListViewBottom scrolls.
						String _sql = "select * from question_supply where question_id='" + question.getQuestionID() + "' order by question_supply_create_time asc";
						JLog.i(TAG+" 初始化追问数据 SQL->"+_sql);
						List<QuestionSupply> qsList = qsDaoImpl.rawQuery(_sql, null);
						if(qsList != null){
							for(QuestionSupply qs : qsList){
								TalkVO vo1 = new TalkVO(1, qs.getQuestionSupplyCreateTime(), qs.getQuestionSupplyReplyTime(), question.getDocPic(), question.getDocName(), question.getDocLevel(), roleInfo.getPic(), qs);
								talkList.add(vo1);
							}
							mUIHander.obtainMessage(3).sendToTarget();
						}
						// Attachments are filled in on the same worker thread after the entries
						// are added, before the adapter is built.
						updateAccessory();
						// Message 2 builds the adapter and, by falling through to case 3, also
						// redraws it.
						mUIHander.obtainMessage(2).sendToTarget();
						// The scroll is posted to the same handler after message 2, so it runs
						// once the adapter exists.
						gotoListViewBottom();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Turns each entry's stored attachment fields into picture and voice items. Both fields hold
	 * values separated by "|". Pictures become PicInfoVO items directly, so "p1|p2" gives two
	 * items. Each voice value is cut after "audio=" to a GUID, which is looked up in
	 * net_listen_history for the current user.
	 */
	private void updateAccessory(){
		if(talkList != null){
			// User id as text, bound as the first query argument.
			String _roleID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
			for(TalkVO vo : talkList){
				switch(vo.getType()){
				case 0:
					Question _qt = (Question)vo.getObj();
					String _attachment = _qt.getAttachment();
					if(!TextUtils.isEmpty(_attachment)){
						JLog.i("zjtest vdgf 11= "+_attachment);
						// split takes a regular expression, so the bar is escaped.
						String _pics[] = _attachment.split("\\|");
						if(_pics != null){
							vo.setPicInfos(new ArrayList<PicInfoVO>());
							
							for(int i=0;i<_pics.length;i++){
								JLog.i("zjtest vdgf 22= "+_pics[i]);
								PicInfoVO _pivo = new PicInfoVO(_pics[i], 0, "");
								vo.getPicInfos().add(_pivo);
							}
						}
					}
					String _voiceUrl = _qt.getVoiceUrl();
					if(!TextUtils.isEmpty(_voiceUrl)){
						String _vus[] = _voiceUrl.split("\\|");
						if(_vus != null){
							vo.setVoiceInfos(new ArrayList<VoiceInfoVO>());
							// The lookups for one entry share a single writable connection and
							// transaction, which finally ends and closes even when a query throws.
							NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
							SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
							try{
								db.beginTransaction();
								for(int i=0;i<_vus.length;i++){
									String _guid = _vus[i];
									// For a value ending in "audio=abc" this keeps "abc"; an empty
									// remainder is skipped.
									_guid = _guid.substring(_guid.indexOf("audio=")+6);
									if(!TextUtils.isEmpty(_guid)){
										String _sql = "select * from net_listen_history where user_id=? and file_guid=? limit 1";
										JLog.i(TAG+" RECORDIDS_REQUEST_CODE SQL->"+_sql);
										List<NetListenHistory> _nlhList = _nlhDaoImpl.rawQueryIncludTransaction(db,_sql,new String[]{_roleID, _guid});
										// Only the first matching row is used; a recording with no
										// local history row is left out.
										if(_nlhList != null && _nlhList.size() > 0){
											NetListenHistory _nlh = _nlhList.get(0);
											if(_nlh != null){
												VoiceInfoVO _vivo = createVoiceInfoVO(_nlh);
												if(_vivo != null){
													vo.getVoiceInfos().add(_vivo);
												}
											}
										}
									}
								}
								db.setTransactionSuccessful();
							}catch(SQLException e){
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.endTransaction();
								db.close();
							}
						}
					}
					break;
				// Follow-ups carry the same two fields and are parsed the same way.
				case 1:
					QuestionSupply _qs = (QuestionSupply)vo.getObj();
					String _attachment2 = _qs.getAttachment();
					if(!TextUtils.isEmpty(_attachment2)){
						String _pics[] = _attachment2.split("\\|");
						if(_pics != null){
							vo.setPicInfos(new ArrayList<PicInfoVO>());
							for(int i=0;i<_pics.length;i++){
								PicInfoVO _pivo = new PicInfoVO(_pics[i], 0, "");
								vo.getPicInfos().add(_pivo);
							}
						}
					}
					String _voiceUrl2 = _qs.getVoiceUrl();
					if(!TextUtils.isEmpty(_voiceUrl2)){
						String _vus[] = _voiceUrl2.split("\\|");
						if(_vus != null){
							vo.setVoiceInfos(new ArrayList<VoiceInfoVO>());
							NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
							SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
							try{
								db.beginTransaction();
								for(int i=0;i<_vus.length;i++){
									String _guid = _vus[i];
									_guid = _guid.substring(_guid.indexOf("audio=")+6);
									if(!TextUtils.isEmpty(_guid)){
										String _sql = "select * from net_listen_history where user_id=? and file_guid=? limit 1";
										JLog.i(TAG+" RECORDIDS_REQUEST_CODE SQL->"+_sql);
										List<NetListenHistory> _nlhList = _nlhDaoImpl.rawQueryIncludTransaction(db,_sql,new String[]{_roleID, _guid});
										if(_nlhList != null && _nlhList.size() > 0){
											NetListenHistory _nlh = _nlhList.get(0);
											if(_nlh != null){
												VoiceInfoVO _vivo = createVoiceInfoVO(_nlh);
												if(_vivo != null){
													vo.getVoiceInfos().add(_vivo);
												}
											}
										}
									}
								}
								db.setTransactionSuccessful();
							}catch(SQLException e){
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.endTransaction();
								db.close();
							}
						}
					}
					break;
				}
				
			}
			// Redraws the adapter, if one exists yet, once every entry has its attachments.
			mUIHander.obtainMessage(3).sendToTarget();
		}
	}
	
	/**
	 * Posted to the UI thread, so the worker in initListView may call it; it selects the last
	 * entry.
	 */
	private void gotoListViewBottom(){
		mUIHander.post(new Runnable() {
			
			@Override
			public void run() {
				if(listView != null && mTalkListAdapter != null && talkList != null && talkList.size() > 0){
					listView.setSelection(talkList.size()-1);
				}
			}
		});
	}
	
	/**
	 * Builds a voice item from a history row. The record date, parsed with dateFormater3, gives a
	 * time text with an AM or PM suffix and a friendly date text. It returns null for a null row
	 * or a date that fails to parse, and callers skip null results.
	 */
	private VoiceInfoVO createVoiceInfoVO(NetListenHistory nlh){
		VoiceInfoVO vo = null;
		if(nlh == null){
			vo = null;
		}else{
			Calendar mCalendar = Calendar.getInstance();
			try{
				mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(nlh.getRecordCreateDate()));
				int _apm = mCalendar.get(Calendar.AM_PM);
				String s = "";
				// Calendar.AM_PM is 0 before noon and 1 after.
				if(_apm == 0){
					s = "AM";
				}else{
					s = "PM";
				}
				String _time = LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime())+" "+s;
				String _date = LBStringUtils.friendlyTimeForLine(nlh.getRecordCreateDate());
				vo = new VoiceInfoVO(nlh.getFileGUID(), _date, _time, "");
			}catch(ParseException e){
				e.printStackTrace();
			}
		}
		return vo;
	}
	
	/**
	 * Waits for the first layout pass, when the grid has a width, because AddPicAdapter is given
	 * that width. The listener removes itself, so this runs once.
	 */
	private void initPicList(){
		if(myGridView1 != null){
			myGridView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					myGridView1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gridWidth = myGridView1.getWidth();
					String _add = "add";
					// An existing picList is kept; a new one starts with the single "add"
					// placeholder entry.
					if(picList == null){
						picList = new ArrayList<UploadPicVO>();
						UploadPicVO _vo = new UploadPicVO();
						_vo.setUrl(_add);
						picList.add(_vo);
					}
					mAddPicAdapter = new AddPicAdapter(mContext, picList, gridWidth);
					myGridView1.setAdapter(mAddPicAdapter);
					mAddPicAdapter.notifyDataSetInvalidated();
				}
			});
		}
	}
	
	/**
	 * Builds a new adapter over nlhList on each call, since onActivityResult may replace the list
	 * object itself.
	 */
	private void initVoiceList(){
		if(myListView1 != null){
			if(nlhList == null){
				nlhList = new ArrayList<NetListenHistory>();
			}
			mAddVoiceAdapter = new AddVoiceAdapter(mContext, nlhList);
			myListView1.setAdapter(mAddVoiceAdapter);
		}
	}
	
	/**
	 * Runs handler messages on the UI thread: 0 redraws the picture grid, 1 the voice list, 2
	 * builds the chat adapter over talkList, and 3 redraws it.
	 */
	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		case 0:
		   if(mAddPicAdapter != null){
			   mAddPicAdapter.notifyDataSetChanged();
		   }
		   break;
		case 1:
			if(mAddVoiceAdapter != null){
				mAddVoiceAdapter.notifyDataSetChanged();
			}
		// Case 2 has no break and continues into case 3, so the new adapter is redrawn at once.
		case 2:
			mTalkListAdapter = new TalkListAdapter(mContext, talkList);
			if(listView != null)listView.setAdapter(mTalkListAdapter);
		case 3:
			if(mTalkListAdapter != null)mTalkListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InquiryTalkActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session begun in onResume; the two calls stay paired.
		MobclickAgent.onPageEnd("InquiryTalkActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the background uploads still held by picList entries.
		stopAllUpload();
	}
	
	/**
	 * Posted to the UI thread: the panel shows while any picture entry or recording is pending,
	 * and hides otherwise.
	 */
	private void showWindow(){
		mUIHander.post(new Runnable() {
			@Override
			public void run() {
				if((picList != null && picList.size() > 0) || (nlhList != null && nlhList.size() >0)){
					if(scrollView.getVisibility() == View.INVISIBLE){
						scrollView.setVisibility(View.VISIBLE);
					}
				}else{
					scrollView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	/**
	 * Checks visibility on the calling thread and posts only the hide.
	 */
	private void closeWindow(){
		if(scrollView.getVisibility() == View.VISIBLE){
			mUIHander.post(new Runnable() {
				@Override
				public void run() {
					scrollView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the picked content URI is resolved through MediaStore's DATA column to a
		// file path for the upload.
		if(requestCode == RESULT_LOAD_IMAGE  && resultCode == RESULT_OK && null != data){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			JLog.i(TAG+"-图片选择path-"+picturePath);
			if(!TextUtils.isEmpty(picturePath)){
				showWindow();
				//启动上传文件
				try {
					uploadOne(picturePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showToast("未找到"+picturePath);
				}
			}
		}else if(requestCode == RECORDIDS_REQUEST_CODE && resultCode == RESULT_OK && data != null){
			// Recording result: the ids from HistoryChoiceActivity replace nlhList, and an empty
			// list clears it.
			Bundle _bundle = data.getExtras();
			if(_bundle != null){
				ArrayList<Integer> _list = _bundle.getIntegerArrayList("recordIDs");
				if(_list != null && _list.size() > 0){
					// Quotes and joins the ids for an IN clause, so [4, 9] gives "'4','9'".
					StringBuffer _bufIds = new StringBuffer();
					for(int i=0;i < _list.size();i++){
						int _id = _list.get(i);
						if(i != 0)_bufIds.append(",");
						_bufIds.append("'").append(_id).append("'");
					}
					NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
					String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
					String _sql = "select * from net_listen_history where user_id='"+_userID+"' and record_id in("+_bufIds.toString()+") order by record_create_date desc";
					JLog.i(TAG+" RECORDIDS_REQUEST_CODE SQL->"+_sql);
					// Newest recording first.
					nlhList = _nlhDaoImpl.rawQuery(_sql, null);
					
					showWindow();
					refreshVoiceListView();
				}else{
					nlhList = null;
					showWindow();
					refreshVoiceListView();
				}
			}
		}
	}
	
	/**
	 * initVoiceList touches views, so it is posted to the UI thread.
	 */
	private void refreshVoiceListView(){
		mUIHander.post(new Runnable() {
			@Override
			public void run() {
				initVoiceList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_addVoice:
			gotoVoiceChoice();
			break;
		case R.id.btn_addPic:
			addLocalPic();
			break;
		case R.id.btn_inquirySupply:
			sendInquirySupply();
			break;
		}
	}
	
	
	/**
	 * Sends a follow-up only when the last chat entry has a reply: an empty reply time, or one
	 * starting with "1970", counts as none. With no entries at all, nothing is sent.
	 */
	private void sendInquirySupply(){
		if(talkList != null && talkList.size() > 0){
			TalkVO vo = talkList.get(talkList.size()-1);
			if(vo != null){
				if(TextUtils.isEmpty(vo.getReplayTime()) || vo.getReplayTime().startsWith("1970")){
					showToast("必须医生回复了您，才可以继续追问");
					return;
				}
			}
		}else{
			showToast("没有找到问题，不能继续追问");
			return;
		}
		
		// Text, voice GUIDs and stored picture URLs go out with the question id and its reply id.
		mTask = new QuestionSupplyTask(mContext, question.getQuestionID(), et_content.getText().toString(), buildVoiceUrls(), question.getReplyID(), buildPicUrls());
		mTask.addListener(new ITaskListener<ITask>() {
			
			@Override
			public void onStarted(ITask task, Object arg) {
			}
			
			@Override
			public void onSuccess(final ITask task, final Object[] arg) {
				
				// The first argument holds the saved follow-up, which is stored locally before the
				// list update is posted.
				if(arg != null && arg.length > 0){
					final QuestionSupply questionSupply = (QuestionSupply) arg[0];
					if(questionSupply != null){
						//保存到数据库
						QuestionSupplyDaoImpl _qsDaoImpl = new QuestionSupplyDaoImpl(mContext);
						_qsDaoImpl.insert(questionSupply, false);
						//刷新界面
						// Posted to the UI thread, which owns the lists behind the adapters.
						mUIHander.post(new Runnable() {
							@Override
							public void run() {
								updateListViewAfterQuestionSupply(questionSupply);
							}
						});
					}
				}
			}
			
			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}
			
			@Override
			public void onFail(ITask task, Object[] arg) {
				// The first argument is shown as the error text.
				if(arg != null && arg.length > 0){
					showToast((String) arg[0]);
				}
			}
			
			@Override
			public void onCanceled(ITask task, Object arg) {
				
			}
		});
		mTask.start();
	}
	
	/**
	 * Appends the follow-up just sent, using the attachments still in picList and nlhList, then
	 * clears the input. The lists must still be intact here, before clearEditView empties them.
	 */
	private void updateListViewAfterQuestionSupply(QuestionSupply questionSupply){
		if(questionSupply != null && roleInfo != null){
			TalkVO vo = new TalkVO(1, questionSupply.getQuestionSupplyCreateTime(), questionSupply.getQuestionSupplyReplyTime(), question.getDocPic(), question.getDocName(), question.getDocLevel(), roleInfo.getPic(), questionSupply);
			// The new entry copies the stored pictures (state 2) of the local picture list, so
			// neither the "add" placeholder nor an unfinished upload shows, as in buildPicUrls.
			if(picList != null){
				vo.setPicInfos(new ArrayList<PicInfoVO>());
				for(UploadPicVO upVO : picList){
					if(upVO.getState() != 2)continue;
					PicInfoVO pivo = new PicInfoVO(upVO.getUrl(), upVO.getSize(), "");
					vo.getPicInfos().add(pivo);
				}
			}
			if(nlhList != null){
				vo.setVoiceInfos(new ArrayList<VoiceInfoVO>());
				for(NetListenHistory nlh : nlhList){
					VoiceInfoVO vivo = createVoiceInfoVO(nlh);
					if(vivo != null){
						vo.getVoiceInfos().add(vivo);
					}
				}
			}
			// This runs on the UI thread; the adapter redraw is posted through message 3.
			talkList.add(vo);
			mUIHander.obtainMessage(3).sendToTarget();
			clearEditView();
			gotoListViewBottom();
		}
	}
	
	
	/**
	 * Resets the input after a send: it hides the panel and empties both lists and the text, and
	 * messages 0 and 1 redraw the emptied adapters.
	 */
	private void clearEditView(){
		closeWindow();
		if(picList != null){
			picList.clear();
		}
		mUIHander.obtainMessage(0).sendToTarget();
		if(nlhList != null){
			nlhList.clear();
		}
		mUIHander.obtainMessage(1).sendToTarget();
		mUIHander.post(new Runnable() {
			@Override
			public void run() {
				et_content.setText("");
			}
		});
	}
	
	/**
	 * Joins the URLs of stored pictures with "|", so two stored entries give "u1|u2"; it returns
	 * "" when there is no list.
	 */
	private String buildPicUrls(){
		if(picList != null && picList.size() > 0){
			StringBuffer buf = new StringBuffer();
			for(int i=0;i < picList.size();i++){
				UploadPicVO vo = picList.get(i);
				if(vo != null){
					// The loop stops at the "add" placeholder, so that entry and anything after it
					// never reach the request. Since new uploads are inserted at the front, the
					// placeholder normally sits last. Only stored pictures (state 2) are sent.
					if("add".equals(vo.getUrl())){
						break;
					}else if(vo.getState() == 2){
						if(buf.length() > 0)buf.append("|");
						buf.append(vo.getUrl());
					}
				}
			}
			return buf.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Joins the GUIDs of the chosen recordings with "|" in list order, and returns "" when none
	 * are chosen.
	 */
	private String buildVoiceUrls(){
		if(nlhList != null && nlhList.size() > 0){
			StringBuffer buf = new StringBuffer();
			for(int i=0;i < nlhList.size();i++){
				NetListenHistory vo = nlhList.get(i);
				if(vo != null){
					if(i != 0)buf.append("|");
					buf.append(vo.getFileGUID());
				}
			}
			return buf.toString();
		}else{
			return "";
		}
	}
	@SuppressWarnings("unused")
	private void gotoInquiryHistory() {
		Intent intent = new Intent(this, InquiryActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * Opens HistoryChoiceActivity and passes the record ids already chosen, if any, since its
	 * result replaces the whole selection.
	 */
	private void gotoVoiceChoice(){
		if(nlhList == null){
			nlhList = new ArrayList<NetListenHistory>();
		}
		Intent _intent = new Intent(this,HistoryChoiceActivity.class);
		if(nlhList.size() > 0){
			Bundle _bundle = new Bundle();
			ArrayList<Integer> _list = new ArrayList<Integer>();
			for(int i=0;i<nlhList.size();i++){
				NetListenHistory _nlh = nlhList.get(i);
				if(_nlh != null){
					_list.add(_nlh.getRecordID());
				}
			}
			_bundle.putIntegerArrayList("recordIDs", _list);
			_intent.putExtras(_bundle);
		}
		this.startActivityForResult(_intent, RECORDIDS_REQUEST_CODE);
	}

	@Override
	public void onBackPressed() {
		// A visible panel takes the first back press and is hidden instead of leaving the screen.
		if(scrollView.getVisibility() == View.VISIBLE){
			closeWindow();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes picList directly, so grid items and list entries share one order.
		if(picList != null && picList.size() > 0){
			UploadPicVO vo = picList.get(position);
			if(vo != null){
				String _url = vo.getUrl();
				if(!TextUtils.isEmpty(_url)){
					if(_url.equals("add")){
						addLocalPic();
					}else{
						//上传失败的图片点击后重新上传
						if(vo.getState() == 3){
							try {
								uploadOneRetry(vo);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								showToast("未找到"+vo.getLocalPath());
							}
						}else{
							// Any other picture opens in the preview as index 0 of a single-URL
							// array.
							String[] _urlArray = new String[1];
							_urlArray[0] = _url;
							ImagePreviewActivity.showImagePrivew(mContext, 0, _urlArray);
						}
					}
				}
				
			}
			
		}
	}
	/**
	 * The chosen image comes back to onActivityResult under RESULT_LOAD_IMAGE.
	 */
	private void addLocalPic(){
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, RESULT_LOAD_IMAGE);
	}
	
	/**
	 * Retries a failed picture from its kept local path, reusing the same entry so it keeps its
	 * grid position.
	 */
	private void uploadOneRetry(UploadPicVO vo)throws FileNotFoundException{
		if(vo != null){
			upload(vo.getLocalPath(),vo);
		}
	}
	
	private void uploadOne(String filePath)throws FileNotFoundException{
		upload(filePath,null);
	}
	
	/**
	 * Uploads one picture to the app's OSS bucket. Without vo, a new entry goes to the front of
	 * picList; with vo, the given entry is reused. The progress, success and failure callbacks set
	 * the entry's state and post message 0 to redraw the grid.
	 */
	private void upload(String filePath,UploadPicVO vo)throws FileNotFoundException{
		File _file = new File(filePath);
		if(_file != null){
			// 5242880 is 5 × 1024 × 1024 bytes, the 5M limit named in the message.
			if(_file.length() > 5242880L){
				showToast("图片大于5M，不允许上传");
				return;
			}
			// The key is a random UUID plus the extension of the file name alone. For
			// "/sdcard/a.b/pic.jpg" the suffix is ".jpg"; a name with no dot gets no suffix.
			String _name = _file.getName();
			String key = UUID.randomUUID().toString()+(_name.contains(".") ? _name.substring(_name.lastIndexOf(".")) : "");
			JLog.i(TAG+"uploadOne path="+filePath+" key="+key);
			final OSSFile ossFile = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), key);
			ossFile.setUploadFilePath(filePath, "application/octet-stream");
			ossFile.enableUploadCheckMd5sum();

			final UploadPicVO __vo;
			if(vo == null){
				// A new entry holds the local path and file size; its URL is set below.
				__vo = new UploadPicVO("", 0, 0, filePath, _file.length());
				//最多保留8项，满了则移除最后一项
				if(picList.size() == 8){
					picList.remove(7);
				}
				picList.add(0, __vo);
			}else{
				__vo = vo;
			}
			if(__vo != null){
				// The resource URL is set before the upload finishes, so a picture that is still
				// uploading or has failed already carries a URL. buildPicUrls checks the state, so
				// such entries are not sent.
				__vo.setUrl(ossFile.getResourceURL());
			}
			TaskHandler taskHandler =  ossFile.uploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					JLog.i(TAG+"upload success "+ossFile.getDownloadFilePath());
					JLog.i(TAG+"upload success2 "+ossFile.getResourceURL());
					if(__vo != null){
						__vo.setState(2);
						mUIHander.obtainMessage(0).sendToTarget();
					}
				}
				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					if(__vo != null){
						__vo.setState(1);
						// With the 5 MiB cap, byteCount × 100 stays below 2^31; for example,
						// 1048576 of 4194304 bytes gives 25.
						__vo.setProgress(byteCount*100/totalSize);
						mUIHander.obtainMessage(0).sendToTarget();
					}
				}
				@Override
				public void onFailure(String objectKey, OSSException exception) {
					JLog.i(TAG+"upload onFailure "+exception.getMessage());
					showToast(objectKey+"上传失败");
					if(__vo != null){
						__vo.setState(3);
						__vo.setProgress(0);
						mUIHander.obtainMessage(0).sendToTarget();
					}
				}
			});
			// Kept so stopAllUpload can cancel this upload from onDestroy.
			__vo.setTaskHandler(taskHandler);
		}
	}
	
	/**
	 * Cancels the upload of each entry that has a handler; entries without one are skipped.
	 */
	public void stopAllUpload(){
		if(picList != null){
			for(UploadPicVO vo : picList){
				TaskHandler _handler = vo.getTaskHandler();
				if(_handler != null){
					_handler.cancel();
				}
			}
		}
	}
	
	
}
