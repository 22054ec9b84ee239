/*
 * Runs the screen shown after an auscultation session. It stores a local history row for the
 * session named by the "date" extra, then lets the user replay each of six recordings or all of
 * them in order, re-record one position, or upload the session for analysis. Playback is driven by
 * broadcasts: clicks send start and stop control broadcasts, and MediaToEventReceiver updates the
 * ring progress bars and the shared isPlayAll/currentIndex state from the player's replies.
 * Re-recording asks for a bluetooth connection, and ListenBTToEventReceiver opens ListenActivity
 * when it succeeds. Analysis runs CreateRecordTask, then moves on to UploadActivity.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.common.DialogHelper;
import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.CreateRecordTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.bluetooth.receiver.ABTToEventReceiver;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.ListenResultView;
import com.melmerix.widget.PeopleProsAndConsView;
import com.melmerix.widget.ProsAndConsView;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.melmerix.widget.progressbar.RoundProgressBarWithPlayer;
import com.melmerix.widget.showtipsview.ShowTipsBuilder;
import com.melmerix.widget.showtipsview.ShowTipsView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 
 * 完成听诊
 * 
 */
public class ListenFinishActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Prefix for the JLog line written when playback starts.
	 */
	private static final String TAG = "ListenFinishActivity::";

	/**
	 * Set to this activity in initControl; initData, the DAOs and showHelp all read it, so
	 * initControl must run first.
	 */
	private Context mContext;

	/**
	 * Registered in initData for the four local-play actions and unregistered in onDestroy.
	 */
	private MediaToEventReceiver mMediaToEventReceiver = null;

	/**
	 * Holds the latest CreateRecordTask; each analyze click replaces it with a new task.
	 */
	private Task mTask;

	private ProsAndConsView mProsAndConsView=null;//正常与异常View

	private PeopleProsAndConsView mPeopleProsAndConsView=null;//人体图的View

	private ListenResultView mListenResultView=null;//播放回放界面的View

	private TextView tv_title=null;

	private ImageButton btn_back=null;

	/**
	 * Created only when a non-empty date arrives; while null, path lookups return null or -1 and
	 * playByIndex does nothing. Its id comes from the insert and is reused by the later update.
	 */
	private LocalListenHistory mLocalListenHistory=null;//本次听诊
	
	/**
	 * Key of the session: parsed for display, passed to FileManager to build the six file paths,
	 * and forwarded to ListenActivity on re-record.
	 */
	private String date = null;//本次听诊的记录时间

	/**
	 * 是否正在播放全部录音
	 */
	private boolean isPlayAll = false;
	/**
	 * 正在播放录音的index
	 */
	private int currentIndex = -1;

	/**
	 * 点击重录的部位
	 */
	private int reRocordIndex = -1;

	/**
	 * Registered for the bluetooth connect success and fail actions, unregistered in onDestroy.
	 */
	private ABTToEventReceiver mBTToEventReceiver = null;

	/**
	 * Blocks repeat re-record taps: set before the connect request and cleared by either connect
	 * result, so further taps return early until then.
	 */
	private boolean isClickedGoToListen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_finish_layout);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		// initControl must precede initData, because setTime and showHelp use views found there.
		initControl();
		initData();
	}
	/**
	 * Returns playback UI and state to idle: no sequence, no current index, re-record hidden,
	 * analyze and play-all shown. Called on pause, on destroy, before re-recording and when
	 * playback ends.
	 */
	private void reset(){
		isPlayAll=false;
		currentIndex=-1;
		mListenResultView.ib_reRecord.setVisibility(View.GONE);
		
		mListenResultView.ib_analyzeResult.setVisibility(View.VISIBLE);
		
		mListenResultView.ib_playAllRecord.setVisibility(View.VISIBLE);
		mListenResultView.dismissPlay();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ListenFinishActivity");
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListenFinishActivity");
		MobclickAgent.onPause(this);
		//释放资源
		reset();
		// reset only changes UI state, so the player is also told to stop; otherwise audio would
		// keep playing after the screen leaves the foreground.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
	}

	@Override
	protected void onDestroy() {
		//释放资源
		reset();
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
		//反注册
		BroadcastManager.unregisterBoradcastReceiver(mBTToEventReceiver);
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back never finishes directly; the activity closes only through the dialog's yes button
		// or through gotoUpload.
		showSaveLocDialog();
	}

	@Override
	public void initControl() {
		
		mContext = this;
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.listen_finish));
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		btn_back.setImageResource(R.drawable.close);
		btn_back.setOnClickListener(this);
		mProsAndConsView=(ProsAndConsView)findViewById(R.id.prosAndConsView1);
		// Both the switch and the body diagram start in the positive state so they agree before
		// any toggle.
		mProsAndConsView.positive();
		mProsAndConsView.view.setOnClickListener(this);
		mPeopleProsAndConsView=(PeopleProsAndConsView)findViewById(R.id.peopleProsAndConsView1);
		mPeopleProsAndConsView.positive();
		// The six position rings all route to onClick, where pb1 to pb6 map to indexes 0 to 5.
		mPeopleProsAndConsView.pb1.setOnClickListener(this);
		mPeopleProsAndConsView.pb2.setOnClickListener(this);
		mPeopleProsAndConsView.pb3.setOnClickListener(this);
		mPeopleProsAndConsView.pb4.setOnClickListener(this);
		mPeopleProsAndConsView.pb5.setOnClickListener(this);
		mPeopleProsAndConsView.pb6.setOnClickListener(this);
		mListenResultView=(ListenResultView)findViewById(R.id.listenResultView1);
		// The result panel is hidden; this screen shows the finish buttons instead.
		mListenResultView.rl_result.setVisibility(View.GONE);
		mListenResultView.ll_listenFinishBtn.setVisibility(View.VISIBLE);
		mListenResultView.ib_reRecord.setVisibility(View.GONE);
		mListenResultView.ib_analyzeResult.setVisibility(View.VISIBLE);
		mListenResultView.ib_playAllRecord.setVisibility(View.VISIBLE);
		mListenResultView.ib_reRecord.setOnClickListener(this);
		mListenResultView.ib_analyzeResult.setOnClickListener(this);
		mListenResultView.ib_playAllRecord.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//注册广播
		mBTToEventReceiver = new ListenBTToEventReceiver();
		// These action strings must match exactly the ones compared in
		// ListenBTToEventReceiver.onReceive.
		BroadcastManager.registerBoradcastReceiver1(mBTToEventReceiver,
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success",
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail");
		mMediaToEventReceiver = new MediaToEventReceiver();
		BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver, 
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_progress",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_start",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_stop",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_finish");
		//得到本次听诊按时间算的id
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is saved, no time is shown and no help tip appears.
		if(bundle != null){
			date = bundle.getString("date");
			// A null or empty date skips the database row and the time display, but showHelp still
			// runs.
			if (!TextUtils.isEmpty(date)) {
				//添加到DB
				addLocalListenHistoryToDB();

				setTime();
			}
			showHelp();

		}

	}

	/**
	 * Parses date with dateFormater3, then writes the time with an AM or PM suffix taken from
	 * Calendar.AM_PM (0 gives "AM", 1 gives "PM") and the date in dot format. On a parse failure
	 * both text fields keep their layout values.
	 */
	private void setTime(){
		//时间转换处理
		Calendar mCalendar = Calendar.getInstance();
		try {
			mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(date));

			int amOrPm = mCalendar.get(Calendar.AM_PM);
			String ampmText = amOrPm==0?"AM":"PM";
			mListenResultView.tv_time.setText(new StringBuilder().
					append(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime())).
					append(ampmText).
					toString());
			mListenResultView.tv_date.setText(LBStringUtils.dateFormaterPoint.get().format(mCalendar.getTime()));

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始引导层
	 */
	public void showHelp() {
		if (mContext != null) {
			// The tip is anchored on the first position ring and is built and shown only when
			// mContext has been set.
			ShowTipsView showtips = new ShowTipsBuilder(mContext)
					.setTarget(mPeopleProsAndConsView.pb1)
					.setDescription("可点击单个部位进行回放，\n并可选择重新录音。")
					.setDelay(300).setDisplayOneTime(10)
					.build();
			showtips.show(this);
		}
	}

	/**
	 * 添加到数据库
	 */
	private void addLocalListenHistoryToDB() {
		// Inserts one row with the RoleID stored under "phone_nb" (default ""), the six local
		// recording paths for indexes 0 to 5, and null network fields; the value returned by
		// insert, cast to int, becomes the row id used later by update.
		LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(mContext);
		
		mLocalListenHistory = new LocalListenHistory(date, SharedDB.loadStrFromDB("phone_nb", "RoleID", ""), 0, 
				FileManager.instance().getRecordedFilePath(date, 0),
				FileManager.instance().getRecordedFilePath(date, 1),
				FileManager.instance().getRecordedFilePath(date, 2),
				FileManager.instance().getRecordedFilePath(date, 3),
				FileManager.instance().getRecordedFilePath(date, 4),
				FileManager.instance().getRecordedFilePath(date, 5), 
				null, null,	null, null, null,null);
		mLocalListenHistory.setId((int)llhDaoImpl.insert(mLocalListenHistory));
		
	}
	
	/**
	 * 从数据库清除
	 */
	private void deleteLocalListenHistoryToDB() {
		
		// Removes every local_listen_history row whose create_time equals this session's, and
		// needs mLocalListenHistory to be non-null.
		LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(mContext);
		
		String selection=
				new StringBuilder("delete from ").
				append("local_listen_history").
				append(" where ").
				append("create_time").
				append("='").
				append(mLocalListenHistory.getCreate_time()).
				append("'").
				toString();
		
		llhDaoImpl.execSql(selection, null);
		
	}
	/**
	 * No message types are handled, so every message sent to the UI handler is ignored.
	 */
	@Override
	public void uiHandlerData(Message msg) {

		switch (msg.what) {
		
		default:
			break;
		}

	}

	/**
	 * 通过文件路径查找相应的环形按钮
	 * @param path
	 * @return
	 */
	private RoundProgressBarWithPlayer findPbByPath(String path){
		
		// Compares path against the six local paths in order and returns the ring of the first
		// match, e.g. a path equal to local_path_3 gives pb3. It returns null when there is no
		// match or no session.
		RoundProgressBarWithPlayer mRoundProgressBarWithPlayer=null;
		if(mLocalListenHistory==null){
			return mRoundProgressBarWithPlayer;
		}
		if(mLocalListenHistory.getLocal_path_1().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb1;
		}else if(mLocalListenHistory.getLocal_path_2().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb2;
		}else if(mLocalListenHistory.getLocal_path_3().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb3;
		}else if(mLocalListenHistory.getLocal_path_4().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb4;
		}else if(mLocalListenHistory.getLocal_path_5().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb5;
		}else if(mLocalListenHistory.getLocal_path_6().equals(path)){
			mRoundProgressBarWithPlayer=mPeopleProsAndConsView.pb6;
		}
		return mRoundProgressBarWithPlayer;
		
	}
	
	/**
	 * 根据path找到相应的index
	 * @param path
	 * @return
	 */
	private int findIndexByPath(String path){
		// Same comparison order as findPbByPath, giving 0 to 5 for local_path_1 to local_path_6.
		// -1 means the path is not one of this session's files.
		int index=-1;
		if(mLocalListenHistory==null){
			return index;
		}
		if(mLocalListenHistory.getLocal_path_1().equals(path)){
			index=0;
		}else if(mLocalListenHistory.getLocal_path_2().equals(path)){
			index=1;
		}else if(mLocalListenHistory.getLocal_path_3().equals(path)){
			index=2;
		}else if(mLocalListenHistory.getLocal_path_4().equals(path)){
			index=3;
		}else if(mLocalListenHistory.getLocal_path_5().equals(path)){
			index=4;
		}else if(mLocalListenHistory.getLocal_path_6().equals(path)){
			index=5;
		}
		return index;
		
	}
	
	/**
	 * Turns index 0 to 5 into the numerals 一 to 六 for the position label; e.g. currentIndex 2
	 * gives "三", so the state reads "回放：部位三". Any other value gives "".
	 */
	private String changeNumToWord(int num){
		
		String word="";
		switch (num) {
		case 0:
			word="一";
			break;
		case 1:
			word="二";
			break;
		case 2:
			word="三";
			break;
		case 3:
			word="四";
			break;
		case 4:
			word="五";
			break;
		case 5:
			word="六";
			break;
		default:
			break;
		}
		
		return word;
		
	}
	
	/**
	 * Only requests playback: the path goes out under "url" in a start broadcast, and the UI
	 * changes when the media_local_play_start reply arrives. An index outside 0 to 5 sends a null
	 * url.
	 */
	private void playByIndex(int index){
		if(mLocalListenHistory==null){
			return;
		}
		Bundle bundle=new Bundle();
		String mPath=null;
		switch (index) {
		case 0:
			mPath=mLocalListenHistory.getLocal_path_1();
			break;
		case 1:
			mPath=mLocalListenHistory.getLocal_path_2();
			break;
		case 2:
			mPath=mLocalListenHistory.getLocal_path_3();
			break;
		case 3:
			mPath=mLocalListenHistory.getLocal_path_4();
			break;
		case 4:
			mPath=mLocalListenHistory.getLocal_path_5();
			break;
		case 5:
			mPath=mLocalListenHistory.getLocal_path_6();
			break;
		}
		
		bundle.putString("url", mPath);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_local_play", bundle);
	}
	
	/**
	 * The record was already inserted in initData, so confirming only finishes the activity and
	 * the row stays in local history. The button labelled "no" just dismisses the dialog.
	 */
	private void showSaveLocDialog() {
		final CommonDialogBox commDialogBox = DialogHelper
				.getPinterestDialogCancelable(this);
		commDialogBox.setTitle("暂不分析");
		commDialogBox
				.setMessage("本次听诊记录会存在本地记录中，您可以在听诊记录中上传分析或删除该条记录。");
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
						commDialogBox.dismiss();
						ListenFinishActivity.this.finish();
					}
				});
		commDialogBox.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.ib_reRecord:
			// Re-record needs a position whose playback has started, since currentIndex is set by
			// the start event.
			if(currentIndex!=-1){
				
				if(isClickedGoToListen){
					return;
				}
				isClickedGoToListen = true;
				// The index is copied before reset sets currentIndex back to -1.
				reRocordIndex = currentIndex;
				reset();
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				// The connect result arrives in ListenBTToEventReceiver, which opens the recording
				// screen for reRocordIndex.
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect", null);
			}
			break;
		case R.id.ib_analyzeResult:
			// The upload task is created only when checkNetwork returns true.
			if (Globals.checkNetwork(mContext,
					"分析结果会上传录音至云端，请开启网络。")) {
				createRecordTask();
			}
			break;
		case R.id.ib_playAllRecord:
			// Sets the sequence flag and starts index 0; MediaToEventReceiver then moves on to
			// each following index as every file finishes.
			isPlayAll=true;
			playByIndex(0);
			break;
		case R.id.pb1:
			//播放或停止播放
			isPlayAll=false;
			// A progress of 0 or less means this ring is idle, so a tap starts it; otherwise the
			// tap stops playback. isPlayAll is cleared first so that the stop or finish event
			// resets the UI rather than continuing a sequence.
			if(mPeopleProsAndConsView.pb1.getProgress()<=0){
				playByIndex(0);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		case R.id.pb2:
			//播放或停止播放
			isPlayAll=false;
			if(mPeopleProsAndConsView.pb2.getProgress()<=0){
				playByIndex(1);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		// Case order does not matter: pb4 plays index 3 and pb3 plays index 2.
		case R.id.pb4:
			//播放或停止播放
			isPlayAll=false;
			if(mPeopleProsAndConsView.pb4.getProgress()<=0){
				playByIndex(3);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		case R.id.pb3:
			//播放或停止播放
			isPlayAll=false;
			if(mPeopleProsAndConsView.pb3.getProgress()<=0){
				playByIndex(2);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		case R.id.pb5:
			//播放或停止播放
			isPlayAll=false;
			if(mPeopleProsAndConsView.pb5.getProgress()<=0){
				playByIndex(4);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		case R.id.pb6:
			//播放或停止播放
			isPlayAll=false;
			if(mPeopleProsAndConsView.pb6.getProgress()<=0){
				playByIndex(5);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			
			break;
		case R.id.rl_prosAndCons:
			//切换正常与异常
			mProsAndConsView.toggle();

			if (mProsAndConsView.isPositive()) {
				//正常动画
				mPeopleProsAndConsView.positive();
			} else {
				//异常动画
				mPeopleProsAndConsView.negative();
			}

			
			break;
		}
	}
	
	/**
	 * 
	 * 跳转到上传页面
	 */
	private void gotoUpload() {
		
		// Passes the history with its server record id, file GUID and network paths to the upload
		// screen, then finishes so that back does not return here.
		Intent intent = new Intent(this, UploadActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("LocalListenHistory", mLocalListenHistory);
		
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	/**
	 * 创建一次录音记录
	 */
	private void createRecordTask() {
		// A new task and listener are made per analyze click; the listener shows loading on start
		// and closes it on cancel, failure or success.
		mTask = new CreateRecordTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onCanceled(ITask task, Object arg) {

				closeLoading();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {

				closeLoading();

				// On failure the first argument is taken as a message string and shown only when
				// it is non-empty.
				if (arg != null && arg.length > 0) {
					String msg = (String) arg[0];
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {

				if (arg != null && arg.length > 0) {
					// The first argument is the server record. Its file GUID builds the six
					// network paths, e.g. GUID "abc" gives "abc/1.wav" through "abc/6.wav".
					NetListenHistory netListenHistory = (NetListenHistory) arg[0];
					if (netListenHistory != null) {
						mLocalListenHistory.setRecordID(netListenHistory.getRecordID());
						mLocalListenHistory.setFileGUID(netListenHistory.getFileGUID());
						mLocalListenHistory.setNet_path_1(new StringBuilder().append(netListenHistory.getFileGUID()).append("/1.wav").toString());
						mLocalListenHistory.setNet_path_2(new StringBuilder().append(netListenHistory.getFileGUID()).append("/2.wav").toString());
						mLocalListenHistory.setNet_path_3(new StringBuilder().append(netListenHistory.getFileGUID()).append("/3.wav").toString());
						mLocalListenHistory.setNet_path_4(new StringBuilder().append(netListenHistory.getFileGUID()).append("/4.wav").toString());
						mLocalListenHistory.setNet_path_5(new StringBuilder().append(netListenHistory.getFileGUID()).append("/5.wav").toString());
						mLocalListenHistory.setNet_path_6(new StringBuilder().append(netListenHistory.getFileGUID()).append("/6.wav").toString());
						//更新数据库
						LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(mContext);
						// Updates the row inserted in addLocalListenHistoryToDB, matched through
						// the id set from insert.
						llhDaoImpl.update(mLocalListenHistory);
						//添加到数据库
						NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
						// The server record is also stored in the network history table before
						// leaving.
						nlhDaoImpl.insert(netListenHistory, false);
						//跳转到上传界面
						gotoUpload();

					}
				}

				// Loading is closed after gotoUpload has been called, and also when the result
				// carries no record.
				closeLoading();
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {

			}

		});

		// Start is called only after the listener is attached.
		mTask.start();
	}
	
	/**
	 * 蓝牙广播接收器
	 */
	class ListenBTToEventReceiver extends ABTToEventReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles connect results; a success acts only if a re-record tap is pending, so
			// connections started elsewhere are ignored.
			final String action = intent.getAction();
		
			if ("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success".equals(action)) {
				
				if(isClickedGoToListen){
					//设置初始标志位
					isClickedGoToListen = false;
					//跳转至听诊页面
					Intent listenIntent = new Intent(mContext, ListenActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", reRocordIndex);
					// The index is cleared once it is copied into the bundle, so a later success
					// without a new tap cannot reuse it.
					reRocordIndex = -1;
					// The same date is passed on so that the recording screen works on this
					// session.
					bundle.putString("date", date);
					listenIntent.putExtras(bundle);
					startActivity(listenIntent);
				}

			} else if ("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail".equals(action)) {
				//设置初始标志位
				isClickedGoToListen = false;
			}

		}

	}
	class MediaToEventReceiver extends AMediaToEventReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Every handled action reads "path" from the extras, so each is expected to carry a
			// bundle.
			final String action = intent.getAction();

			Bundle bundle=intent.getExtras();
			// On finish, the ring of the finished file is cleared. In play-all mode the next index
			// is started; e.g. finishing index 5 makes currentIndex 6, which fails the bound and
			// resets. Outside play-all the UI resets at once.
			if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_finish".equals(action)) {
			
				String path=bundle.getString("path");
				RoundProgressBarWithPlayer mRoundProgressBarWithPlayer=findPbByPath(path);
				if(mRoundProgressBarWithPlayer!=null){
					mRoundProgressBarWithPlayer.setProgress(0);
					mRoundProgressBarWithPlayer.setPlayState(false);
				}
				//播放结束
				mListenResultView.dismissPlay();
				//判断是否是播放全部
				if(isPlayAll){
					//播放下一个
					currentIndex++;
					// Six positions exist, so indexes stop at 5.
					if(currentIndex<6){
						playByIndex(currentIndex);
					}else{
						reset();
					}
				}else{
					reset();
				}
				
			}else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_stop".equals(action)){
				
				String path=bundle.getString("path");
				RoundProgressBarWithPlayer mRoundProgressBarWithPlayer=findPbByPath(path);
				if(mRoundProgressBarWithPlayer!=null){
					mRoundProgressBarWithPlayer.setProgress(0);
					mRoundProgressBarWithPlayer.setPlayState(false);
				}
				mListenResultView.dismissPlay();
				if(!isPlayAll){
					reset();
				}

			}else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_progress".equals(action)){
				//播放进度
				String path=bundle.getString("path");
				// Progress updates the matching ring and marks it as playing, which is what makes
				// the next tap on that ring stop playback.
				int progress = bundle.getInt("progress");
				RoundProgressBarWithPlayer mRoundProgressBarWithPlayer=findPbByPath(path);
				if(mRoundProgressBarWithPlayer!=null){
					mRoundProgressBarWithPlayer.setProgress(progress);
					mRoundProgressBarWithPlayer.setPlayState(true);
				}

			}else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_start".equals(action)){
				String path=bundle.getString("path");
				// The started file sets currentIndex; -1 means it is not one of this session's
				// files, so the playback panel is hidden.
				currentIndex=findIndexByPath(path);
				if(currentIndex==-1){
					mListenResultView.dismissPlay();
				}else{
					mListenResultView.showPlay();
					// Analyze and play-all are hidden while anything plays; reset shows them
					// again.
					mListenResultView.ib_analyzeResult.setVisibility(View.GONE);
					mListenResultView.ib_playAllRecord.setVisibility(View.GONE);
					if(isPlayAll){
						mListenResultView.ib_reRecord.setVisibility(View.GONE);
						mListenResultView.tv_state.setText("回放：所有录音");
						// During play-all, indexes 0 to 3 put both views in the positive state and
						// indexes 4 and 5 put them in the negative state.
						if(currentIndex<4){
							//正常
							mProsAndConsView.positive();
							mPeopleProsAndConsView.positive();
						}else{
							//异常
							mProsAndConsView.negative();
							mPeopleProsAndConsView.negative();
						}
					}else{
						// Single-position playback shows re-record and labels the position, e.g.
						// index 0 gives "部位一".
						mListenResultView.ib_reRecord.setVisibility(View.VISIBLE);
						mListenResultView.tv_state.setText("回放：部位"+changeNumToWord(currentIndex));
					}
				}
				// Logs the path of every start event, including paths that are not from this
				// session.
				JLog.i(TAG+"play->"+path);

			}
		}

	}
}
