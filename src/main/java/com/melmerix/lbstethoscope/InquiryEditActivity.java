/*
 * Builds an inquiry draft and sends it. Age and sex are prefilled from the saved role record, and
 * the user adds free text, gallery pictures uploaded to OSS, and recordings picked on another
 * screen. Pictures live in picList next to an "add" placeholder tile. Each upload callback changes
 * its item's state and posts message 0, so uiHandlerData redraws the grid. Chosen recordings come
 * back as record IDs, are reloaded from net_listen_history into nlhList, and are rebound on the UI
 * handler. Sending passes the "|"-joined voice GUIDs and stored picture URLs to QuestionTask, and
 * onDestroy cancels uploads still running.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.melmerix.adapter.AddPicAdapter;
import com.melmerix.adapter.AddVoiceAdapter;
import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.QuestionTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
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
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for the buttons and the voice row, and as the item-click listener for
 * the picture grid.
 */
public class InquiryEditActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "InquiryEditActivity::";
	private Context mContext = null;
	
	private ImageButton btn_back = null;
	private TextView tv_title = null;
	private EditText et_age=null;
	private EditText et_content=null;
	private Button btn_man=null;
	private Button btn_woman=null;
	private Button btn_inquiry=null;
	private LinearLayout ll_voice = null;
	private MyGridView myGridView1 = null;
	private MyListView myListView1 = null;
	private RelativeLayout rl_inquiry_history = null;
	private AddPicAdapter mAddPicAdapter = null;
	private AddVoiceAdapter mAddVoiceAdapter = null;
	
	/**
	 * Newest picture first, with the "add" placeholder at the tail; this same list is shared with
	 * AddPicAdapter and with the upload callbacks.
	 */
	private List<UploadPicVO> picList = null;
	/**
	 * Request code for the gallery pick, told apart from RECORDIDS_REQUEST_CODE in
	 * onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 3447;
	
	/**
	 * Selected recordings; null until the chooser first returns, and set back to null when it
	 * returns an empty selection.
	 */
	private List<NetListenHistory> nlhList = null;
	private static final int RECORDIDS_REQUEST_CODE = 3;
	private Task mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_edit_layout);
		// Keeps the keyboard closed when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initControl must run first, because initData writes into the views it looks up.
		this.initControl();
		this.initData();
	}

	@Override
	public void initControl() {
		mContext = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(this.getResources().getString(R.string.inquiry));
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		et_age = (EditText)findViewById(R.id.et_age);
		btn_man = (Button)findViewById(R.id.btn_man);
		btn_woman =(Button)findViewById(R.id.btn_woman);
		et_content = (EditText)findViewById(R.id.et_content);
		ll_voice=(LinearLayout)findViewById(R.id.ll_voice);
		btn_inquiry=(Button)findViewById(R.id.btn_inquiry);
		myGridView1 = (MyGridView)findViewById(R.id.myGridView1);
		myListView1 = (MyListView)findViewById(R.id.myListView1);
		rl_inquiry_history = (RelativeLayout)findViewById(R.id.rl_inquiry_history);
		
		btn_inquiry.setOnClickListener(this);
		ll_voice.setOnClickListener(this);
		btn_man.setOnClickListener(this);
		btn_woman.setOnClickListener(this);
		rl_inquiry_history.setOnClickListener(this);
		
		myGridView1.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// An empty role ID skips all prefilling and also leaves the picture grid without an
		// adapter, since initPicList is only called in this branch.
		String _roleID = SharedDB.loadStrFromDB("phone_nb", "RoleID","");
		if(!TextUtils.isEmpty(_roleID)){
			RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
			RoleInfo _roleInfo = riDaoImpl.get( Integer.parseInt(_roleID) );
			try {
				// If the birthday fails to parse, the age field stays empty and the sex is still
				// set below.
				Date date = LBStringUtils.dateFormater3.get().parse(_roleInfo.getDate());
				et_age.setText(String.valueOf(LBStringUtils.getAgeByBirthday(date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 1 = male, 2 = female
			setSex(_roleInfo.getSex().equals("男")?1:2);
			
			// Grid setup waits for layout, so it runs after this method returns.
			this.initPicList();
		}
	}
	
	/**
	 * Values other than 1 or 2 leave both buttons as they were.
	 */
	private void setSex(int sex){
		switch(sex){
		case 1:
			btn_man.setSelected(true);
			btn_woman.setSelected(false);
			break;
		case 2:
			btn_man.setSelected(false);
			btn_woman.setSelected(true);
			break;
		}
	}
	
	/**
	 * Reports 2 whenever the man button is not selected, including when neither button is.
	 */
	private int getSex(){
		return btn_man.isSelected()?1:2;
	}
	
	private void initPicList(){
		if(myGridView1!=null){
			// The grid width is only known after layout. The listener removes itself so the
			// adapter is built just once, sized from that width.
			myGridView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				   @Override
				   public void onGlobalLayout() {
				       myGridView1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				       int gridWidth = myGridView1.getWidth();
				       final String _add = "add";
				       // An existing list is kept; only the first build creates it with the single
				       // "add" placeholder.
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
	
	private void initVoiceList(){
		if(myListView1!=null){
			if(nlhList == null){
				nlhList = new ArrayList<NetListenHistory>();
			}
			// A new adapter is bound each time, because onActivityResult replaces nlhList with a
			// fresh query result rather than changing the old list.
			mAddVoiceAdapter = new AddVoiceAdapter(mContext, nlhList);
			myListView1.setAdapter(mAddVoiceAdapter);
		}
	}
	
	
	

	@Override
	public void uiHandlerData(Message msg) {
		// Message 0 comes from the upload callbacks and redraws the picture grid; message 1
		// redraws the voice list.
		switch(msg.what){
		case 0:
			if(mAddPicAdapter!=null){
				mAddPicAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if(mAddVoiceAdapter!=null){
				mAddVoiceAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InquiryEditActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InquiryEditActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops uploads so their callbacks no longer update this screen after it is gone.
		this.stopAllUpload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first row of the picked image's DATA column gives its file path. The path is then
		// uploaded and added to the grid; a pick with no path is skipped, as the talk screen does.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			JLog.i(TAG+"-图片选择path-" + picturePath);

			// 上传
			if(!TextUtils.isEmpty(picturePath)){
				try {
					uploadOne(picturePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showToast("未找到"+picturePath);
				}
			}
		}else if(requestCode == RECORDIDS_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null){
			Bundle _bundle = data.getExtras();
			if(_bundle!=null){
				ArrayList<Integer> _list = _bundle.getIntegerArrayList("recordIDs");
				if(_list!=null && _list.size() > 0){
					// Quotes and comma-joins the IDs for the IN clause, e.g. [5, 9] gives
					// "'5','9'".
					StringBuffer _bufIds = new StringBuffer();
					for(int i=0;i<_list.size();i++){
						int _id = _list.get(i);
						if(i!=0){
							_bufIds.append(",");
						}
						_bufIds.append("'").append(_id).append("'");
					}
					NetListenHistoryDaoImpl _nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
					String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
					// Only rows of the current role are loaded, newest recording first.
					String _sql = "select * from net_listen_history where user_id='"+_userID+"' and record_id in("+_bufIds.toString()+") order by record_create_date desc";
					JLog.i("InquiryEditActivity:: RECORDIDS_REQUEST_CODE SQL->"+_sql);
					nlhList = _nlhDaoImpl.rawQuery(_sql, null);
					this.refreshVoiceListView();
				}else{
					nlhList = null;
					this.refreshVoiceListView();
				}
			}
		}
		
	}
	
	private void refreshVoiceListView(){
		// Posting to the UI handler makes sure the list rebinding runs on the main thread.
		mUIHander.post(new Runnable(){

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
			InquiryEditActivity.this.onBackPressed();
			break;
		case R.id.btn_inquiry:
			this.sendInquiry();
			break;
		case R.id.rl_inquiry_history:
			this.gotoInquiryHistory();
			break;
		case R.id.btn_man:
			this.setSex(1);
			break;
		case R.id.btn_woman:
			this.setSex(2);
			break;
		case R.id.ll_voice:
			this.gotoVoiceChoice();
			break;
		}
	}
	
	private void sendInquiry(){
		String _age = et_age.getText().toString();
		// An empty age field sends 0.
		int age = 0;
		if(!TextUtils.isEmpty(_age)){
			age = Integer.valueOf(_age);
		}
		mTask = new QuestionTask(mContext, "", et_content.getText().toString(), buildVoiceUrls(), getSex(), age, buildPicUrls());
		mTask.addListener(new ITaskListener<ITask>(){

			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				// The first failure argument, when present, is shown as the message.
				closeLoading();
				if(arg!=null && arg.length>0){
					showToast((String)arg[0]);
				}
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				closeLoading();
				if(arg!=null && arg.length>0){
					// On success, the first argument is the created Question; it is saved locally,
					// then the talk screen replaces this one.
					Question question = (Question)arg[0];
					if(question!=null){
						QuestionDaoImpl _qtDaoImpl = new QuestionDaoImpl(mContext);
						_qtDaoImpl.insert(question,false);
						gotoInquiryTalk(question);
					}
				}
			}
			
		});
		mTask.start();
	}
	
	/**
	 * Joins picture URLs with "|", stopping at the "add" placeholder. Pictures are inserted at
	 * index 0, so the placeholder stays at the tail. Only stored pictures (state 2) are sent;
	 * entries still uploading or failed already carry a URL but are skipped.
	 */
	private String buildPicUrls(){
		if(picList!=null && picList.size()>0){
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<picList.size();i++){
				UploadPicVO vo = picList.get(i);
				if(vo!=null){
					if("add".equals(vo.getUrl())){
						break;
					}
					if(vo.getState()==2){
						if(buf.length()>0){
							buf.append("|");
						}
						buf.append(vo.getUrl());
					}
				}
			}
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * Joins recording file GUIDs with "|", e.g. two recordings give "g1|g2"; an empty selection
	 * gives "".
	 */
	private String buildVoiceUrls(){
		if(nlhList!=null && nlhList.size()>0){
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<nlhList.size();i++){
				NetListenHistory vo = nlhList.get(i);
				if(vo!=null){
					if(i!=0){
						buf.append("|");
					}
					buf.append(vo.getFileGUID());
				}
			}
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * 到问诊记录
	 */
	private void gotoInquiryHistory(){
		// Replaces this screen with the inquiry list, so the unsent draft is discarded.
		Intent intent = new Intent(this,InquiryActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 到问诊详情
	 */
	private void gotoInquiryTalk(Question question){
		if(question!=null){
			Intent intent = new Intent(this,InquiryTalkActivity.class);
			Bundle _bundle = new Bundle();
			_bundle.putSerializable("question", question);
			intent.putExtras(_bundle);
			startActivity(intent);
			this.finish();
		}
	}
	
	
	private void gotoVoiceChoice(){
		// Passes the current record IDs so the chooser knows the existing selection; its answer
		// arrives in onActivityResult under RECORDIDS_REQUEST_CODE.
		if(nlhList==null){
			nlhList = new ArrayList<NetListenHistory>();
		}
		Intent _intent = new Intent(this, HistoryChoiceActivity.class);
		if(nlhList.size()>0){
			Bundle _bundle = new Bundle();
			ArrayList<Integer> _list = new ArrayList<Integer>();
			for(int i=0;i<nlhList.size();i++){
				NetListenHistory _nlh = nlhList.get(i);
				if(_nlh!=null){
					_list.add(_nlh.getRecordID());
				}
			}
			_bundle.putIntegerArrayList("recordIDs", _list);
			_intent.putExtras(_bundle);
		}
		startActivityForResult(_intent, RECORDIDS_REQUEST_CODE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The position indexes picList directly, because the grid adapter was built on this same
		// list.
		if(picList!=null && picList.size()>0){
			UploadPicVO vo = picList.get(position);
			if(vo!=null){
				String _url = vo.getUrl();
				if(!TextUtils.isEmpty(_url)){
					if(_url.equals("add")){
						addLocalPic();
					}else{
						// state 3: upload failed, retry
						if(vo.getState() == 3){
							try {
								uploadOneRetry(vo);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								showToast("未找到"+vo.getLocalPath());
							}
						}else {
							// A picture that is uploading or already stored opens in the image
							// preview at index 0.
							String[] _urlArray = {_url};
							ImagePreviewActivity.showImagePrivew(mContext,0,_urlArray);
						}
					}
				}
			}
		}
	}
	
	private void addLocalPic() {
		// Opens the system picker on the external image store; the choice returns under
		// RESULT_LOAD_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, RESULT_LOAD_IMAGE);
	}
	
	/**
	 * Reuses the failed item, so its grid position stays the same, but upload creates a new key
	 * and so a new URL.
	 */
	private void uploadOneRetry(UploadPicVO vo) throws FileNotFoundException {
		if(vo!=null){
			upload(vo.getLocalPath(),vo);
		}
	}

	/**
	 * A null item tells upload to create and insert a new grid entry.
	 */
	private void uploadOne(String filePath) throws FileNotFoundException {
		upload(filePath,null);
	}
	
	private void upload(String filePath,final UploadPicVO vo) throws FileNotFoundException {
		JLog.i("zjtest --->" + filePath);
		File _file = new File(filePath);
		if(_file!=null){
			long fileSize = _file.length();//Byte
			// The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A larger file only shows a toast,
			// and no item is added.
			if(fileSize>5*1024*1024){
				showToast("图片大于5M，不允许上传");
			}else{
				// The key is a random UUID plus the extension of the file name alone. For example,
				// "/sdcard/a.b/x.jpg" gives "<uuid>.jpg", and a name with no "." gives just "<uuid>".
				String _name = _file.getName();
				String key = UUID.randomUUID().toString()
						+ (_name.contains(".") ? _name.substring(_name.lastIndexOf(".")) : "");
				JLog.i(TAG+"uploadOne path=" + filePath + " key=" + key);
				final OSSFile ossFile = AppContext.instance.getOSSService().getOssFile(
						AppContext.instance.getOSSBucket(), key);
				// Uploaded as generic binary with MD5 checking on.
				ossFile.setUploadFilePath(filePath, "application/octet-stream");
				ossFile.enableUploadCheckMd5sum();//开启文件MD5校验功能
				
				UploadPicVO __vo = vo;
				if(__vo==null){
					__vo = new UploadPicVO("", 0, 0, filePath, _file.length());
					// Caps the list at eight entries. With seven pictures plus "add", the eighth
					// picture removes index 7, which is the placeholder. From then on the grid has
					// no add tile, so no more picks can be made.
					if(picList.size()==8){
						picList.remove(7);
					}
					picList.add(0, __vo);
				}
				final UploadPicVO _vo = __vo;
				if(_vo!=null){
					// The URL is set before the upload starts, so items that are uploading or
					// failed already have one. This is why buildPicUrls also checks the state.
					_vo.setUrl(ossFile.getResourceURL());
				}
				// states: 1 uploading, 2 success, 3 failed
				TaskHandler taskHandler = ossFile.uploadInBackground(new SaveCallback() {

					@Override
					public void onSuccess(String objectKey) {
						JLog.i(TAG+"upload success " + ossFile.getDownloadFilePath());
						JLog.i(TAG+"upload success2 "
								+ ossFile.getResourceURL());
						if(_vo!=null){
							_vo.setState(2);
							mUIHander.obtainMessage(0).sendToTarget();
						}
					}

					@Override
					public void onProgress(String objectKey, int byteCount,
							int size) {
						if(_vo!=null){
							_vo.setState(1);
							// The percentage uses integer math with the multiply first, e.g. 512
							// of 2048 bytes gives 51200/2048 = 25.
							_vo.setProgress(byteCount*100/size);
							mUIHander.obtainMessage(0).sendToTarget();
						}
					}

					@Override
					public void onFailure(String objectKey, OSSException exception) {
						JLog.i(TAG+"upload onFailure " + exception.getMessage());
						// The toast names the object key, which is the UUID-based name and not the
						// local file name.
						showToast(objectKey+"上传失败");
						if(_vo!=null){
							_vo.setState(3);
							_vo.setProgress(0);
							mUIHander.obtainMessage(0).sendToTarget();
						}
					}
				});
				// Kept on the item so stopAllUpload can cancel it later.
				_vo.setTaskHandler(taskHandler);
			}
		}
	}
	
	/**
	 * Cancels every item that has a task handler; the "add" placeholder never gets one, so it is
	 * skipped.
	 */
	public void stopAllUpload(){
		if(picList!=null){
			for(UploadPicVO vo:picList){
				TaskHandler _handler = vo.getTaskHandler();
				if(_handler!=null){
					_handler.cancel();
				}
			}
		}
	}
}
