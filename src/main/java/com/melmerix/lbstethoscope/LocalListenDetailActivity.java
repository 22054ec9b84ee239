/*
 * Shows one saved local listening record passed in the launching Intent, lets the user replay its
 * six recordings, and sends the record on for analysis. Playback runs through broadcasts: clicks
 * send start or stop requests, and the nested receiver updates each slot's progress bar and the
 * playback panel from the progress, start, stop and finish events registered in initData. The
 * isPlayAll and currentIndex fields are shared by the click handler and the receiver to chain
 * play-all through the slots, and reset returns both to idle. Analysis first creates a server
 * record with CreateRecordTask when the history has no file GUID, stores the returned ids and
 * network paths, then opens the upload screen and finishes this one.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.widget.ListenResultView;
import com.melmerix.widget.PeopleProsAndConsView;
import com.melmerix.widget.ProsAndConsView;
import com.melmerix.widget.progressbar.RoundProgressBarWithPlayer;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;

public class LocalListenDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "LocalListenDetailActivity::";
	/**
	 * Set to this in initControl and used for resources, DAOs and the task, so it is null until
	 * initControl has run.
	 */
	private Context mContext;
	private MediaToEventReceiver mMediaToEventReceiver = null;
	private ProsAndConsView mProsAndConsView = null;
	private PeopleProsAndConsView mPeopleProsAndConsView = null;
	private ListenResultView mListenResultView = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private ABTToEventReceiver mBTToEventReceiver = null;
	private Task mTask;
	/**
	 * Record read from the Intent extras; while it is null the time and result are not filled, and
	 * the path lookups and playByIndex do nothing.
	 */
	private LocalListenHistory mLocalListenHistory = null;
	/**
	 * True only while a play-all chain runs; every per-slot click clears it.
	 */
	private boolean isPlayAll = false;
	/**
	 * Zero-based slot of the recording last reported as started, or -1 when idle or when the
	 * started path matched no slot.
	 */
	private int currentIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_finish_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initControl must run before initData, because setTime and setResult write into the views
		// that initControl looks up.
		initControl();
		initData();
	}
	
	/**
	 * Returns the screen to idle and shows again the button row and disclaimer that the start
	 * handler hides during playback.
	 */
	private void reset() {
		isPlayAll = false;
		currentIndex = -1;
		mListenResultView.dismissPlay();
		mListenResultView.ll_btn.setVisibility(View.VISIBLE);
		mListenResultView.tv_liabilityExemption.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LocalListenDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LocalListenDetailActivity");
		MobclickAgent.onPause(this);
		// Resetting first clears isPlayAll, so the stop event that follows this broadcast only
		// resets the screen instead of continuing a chain.
		reset();
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
	}
	
	@Override
	protected void onDestroy() {
		reset();
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
		// Unregisters the receiver registered in initData, after the final stop request has been
		// sent.
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void initControl() {
		mContext = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.listen_history_detail));
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		mProsAndConsView = (ProsAndConsView) findViewById(R.id.prosAndConsView1);
		// The front side is shown first, matching the slots 0..3 that play-all shows as positive.
		mProsAndConsView.positive();
		mProsAndConsView.view.setOnClickListener(this);
		
		mPeopleProsAndConsView = (PeopleProsAndConsView) findViewById(R.id.peopleProsAndConsView1);
		mPeopleProsAndConsView.positive();
		// Each of the six slot bars acts as a play/stop toggle in onClick.
		mPeopleProsAndConsView.pb1.setOnClickListener(this);
		mPeopleProsAndConsView.pb2.setOnClickListener(this);
		mPeopleProsAndConsView.pb3.setOnClickListener(this);
		mPeopleProsAndConsView.pb4.setOnClickListener(this);
		mPeopleProsAndConsView.pb5.setOnClickListener(this);
		mPeopleProsAndConsView.pb6.setOnClickListener(this);
		
		mListenResultView = (ListenResultView) findViewById(R.id.listenResultView1);
		// Shows the result area and hides the finish buttons, since this screen views a record
		// that has already been saved.
		mListenResultView.rl_result.setVisibility(View.VISIBLE);
		mListenResultView.ll_listenFinishBtn.setVisibility(View.GONE);
		
		mListenResultView.btn_inquiry.setOnClickListener(this);
		mListenResultView.btn_playAll.setOnClickListener(this);
		mListenResultView.btn_analyzeResult.setOnClickListener(this);
		
		mListenResultView.tv_liabilityExemption.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mMediaToEventReceiver = new MediaToEventReceiver();
		// Exactly these four local play events reach MediaToEventReceiver until onDestroy
		// unregisters it.
		BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver,
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_progress",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_start",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_stop",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_finish");
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The same key gotoUpload uses when it hands the record on.
			mLocalListenHistory = (LocalListenHistory) bundle.getSerializable("LocalListenHistory");
			if (mLocalListenHistory != null) {
				setTime();
				setResult();
			}
		}
	}
	
	private void setResult(){
		// With a null listener, taps on the result text are not delivered to onClick while this
		// state is shown.
		mListenResultView.rl_resultText.setOnClickListener(null);
		mListenResultView.tv_result.setTextColor(getResources().getColor(R.color.dark_gray));
		mListenResultView.tv_result.setText(mContext.getResources().getString(R.string.listen_result_no));
		mListenResultView.tv_resuNote.setVisibility(View.GONE);
		mListenResultView.iv_arrow.setVisibility(View.GONE);
		mListenResultView.btn_analyzeResult.setVisibility(View.VISIBLE);
		mListenResultView.btn_share.setVisibility(View.GONE);
	}
	
	private void setTime() {
		Calendar mCalendar = Calendar.getInstance();
		try {
			// dateFormater3 must match the stored create_time format; on a ParseException both
			// views keep their layout text.
			mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(mLocalListenHistory.getCreate_time()));
			int apm = mCalendar.get(Calendar.AM_PM);
			// Calendar.AM_PM is 0 for AM and 1 for PM; for a 1 the suffix "PM" is appended
			// directly after the formatted time.
			String str = (apm == 0) ? "AM" : "PM";
			mListenResultView.tv_time.setText(LBStringUtils.dateFormaterTime
					.get().format(mCalendar.getTime()) + str);
			mListenResultView.tv_date.setText(LBStringUtils.dateFormaterPoint
					.get().format(mCalendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteLocalListenHistoryToDB(){
		LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(mContext);
		// create_time acts as the row key here, so every row with that exact time is deleted.
		String selection = "delete from local_listen_history where create_time='"+
				mLocalListenHistory.getCreate_time()+"'";
		llhDaoImpl.execSql(selection, null);
	}

	@Override
	public void uiHandlerData(Message msg) {
	}
	
	/**
	 * Compares the path against the six local paths in order, so the first match wins if two slots
	 * share a path; no match or no record gives null, which every caller checks.
	 */
	private RoundProgressBarWithPlayer findPbByPath(String path){
		RoundProgressBarWithPlayer pb = null;
		if(mLocalListenHistory!=null){
			if(mLocalListenHistory.getLocal_path_1().equals(path)){
				pb = mPeopleProsAndConsView.pb1;
			}else if(mLocalListenHistory.getLocal_path_2().equals(path)){
				pb = mPeopleProsAndConsView.pb2;
			}else if(mLocalListenHistory.getLocal_path_3().equals(path)){
				pb = mPeopleProsAndConsView.pb3;
			}else if(mLocalListenHistory.getLocal_path_4().equals(path)){
				pb = mPeopleProsAndConsView.pb4;
			}else if(mLocalListenHistory.getLocal_path_5().equals(path)){
				pb = mPeopleProsAndConsView.pb5;
			}else if(mLocalListenHistory.getLocal_path_6().equals(path)){
				pb = mPeopleProsAndConsView.pb6;
			}
		}
		return pb;
	}
	
	/**
	 * Same order as findPbByPath; for example a path equal to local path 3 gives 2.
	 */
	private int findIndexByPath(String path){
		int index = -1;
		if(mLocalListenHistory!=null){
			if(mLocalListenHistory.getLocal_path_1().equals(path)){
				index = 0;
			}else if(mLocalListenHistory.getLocal_path_2().equals(path)){
				index = 1;
			}else if(mLocalListenHistory.getLocal_path_3().equals(path)){
				index = 2;
			}else if(mLocalListenHistory.getLocal_path_4().equals(path)){
				index = 3;
			}else if(mLocalListenHistory.getLocal_path_5().equals(path)){
				index = 4;
			}else if(mLocalListenHistory.getLocal_path_6().equals(path)){
				index = 5;
			}
		}
		return index;
	}
	
	/**
	 * Maps a slot index 0..5 to the numerals one to six used in the playback label; any other
	 * value gives an empty string.
	 */
	private String changeNumToWord(int num){
		String v = "";
		switch(num){
		case 0:
			v = "一";
			break;
		case 1:
			v = "二";
			break;
		case 2:
			v = "三";
			break;
		case 3:
			v = "四";
			break;
		case 4:
			v = "五";
			break;
		case 5:
			v = "六";
			break;
		}
		return v;
	}
	
	/**
	 * Asks the media side to play the slot's local file by broadcast; the UI changes only later,
	 * when the start event comes back. An index outside 0..5 leaves path null and falls to the
	 * missing-file toast, which also ends a play-all chain and returns the screen to idle.
	 */
	private void playByIndex(int index){
		if(mLocalListenHistory!=null){
			Bundle bundle = new Bundle();
			String path = null;
			switch(index){
			case 0:
				path = mLocalListenHistory.getLocal_path_1();
				break;
			case 1:
				path = mLocalListenHistory.getLocal_path_2();
				break;
			case 2:
				path = mLocalListenHistory.getLocal_path_3();
				break;
			case 3:
				path = mLocalListenHistory.getLocal_path_4();
				break;
			case 4:
				path = mLocalListenHistory.getLocal_path_5();
				break;
			case 5:
				path = mLocalListenHistory.getLocal_path_6();
				break;
			}
			if(FileUtil.isFileExists(path)){
				bundle.putString("url", path);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_local_play", bundle);
			}else{
				showToast("听诊文件不存在或已损坏,无法播放。");
				// Only a running chain is reset here; a missing file on a single-slot click leaves
				// the screen unchanged.
				if(isPlayAll){
					reset();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_liabilityExemption: {
			Intent intent = new Intent(this, ClauseActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_back: {
			onBackPressed();
			break;
		}
		case R.id.rl_resultText: {
			Intent intent = new Intent(this, AnalyzeResultActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_playAll: {
			// The flag must be set before the request so the start handler shows the
			// all-recordings label and switches sides.
			isPlayAll = true;
			playByIndex(0);
			break;
		}
		case R.id.btn_analyzeResult: {
			if (!Globals.checkNetwork(mContext, "分析结果会上传录音至云端，请开启网络。"))
				return;
			// An empty GUID means the server record does not exist yet; createRecordTask then
			// calls gotoUpload itself after success.
			if(TextUtils.isEmpty(mLocalListenHistory.getFileGUID())){
				createRecordTask();
			}else{
				gotoUpload();
			}
			break;
		}
		case R.id.pb1: {
			// Clearing isPlayAll first means a later stop or finish event resets the screen
			// instead of advancing a chain.
			isPlayAll = false;
			// isPlay reflects setPlayState from the progress and stop or finish events, so a
			// playing slot gets a stop request instead.
			if(!mPeopleProsAndConsView.pb1.isPlay()){
				playByIndex(0);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.pb2: {
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb2.isPlay()){
				playByIndex(1);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.pb4: {
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb4.isPlay()){
				playByIndex(3);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.pb3: {
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb3.isPlay()){
				playByIndex(2);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.pb5: {
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb5.isPlay()){
				playByIndex(4);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.pb6: {
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb6.isPlay()){
				playByIndex(5);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
			}
			break;
		}
		case R.id.rl_prosAndCons: {
			// The six-slot view follows whichever side the toggle ends on.
			mProsAndConsView.toggle();
			if (mProsAndConsView.isPositive()) {
				mPeopleProsAndConsView.positive();
			} else {
				mPeopleProsAndConsView.negative();
			}
			break;
		}
		}
	}
	
	class MediaToEventReceiver extends AMediaToEventReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final Bundle bundle = intent.getExtras();
			if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_finish".equals(action)) {
				// Every event handled below carries the played file under "path".
				String path =  bundle.getString("path");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					// Clears the finished slot's bar before deciding whether to chain to the next
					// slot or return to idle.
					pb.setProgress(0);
					pb.setPlayState(false);
				}
				mListenResultView.dismissPlay();
				// Play-all chaining: each finish advances currentIndex and starts the next slot,
				// so slots 0..5 play in order; after slot 5 (currentIndex becomes 6) the screen
				// resets. currentIndex was set by the start event, so a slot whose file is missing
				// never sends start; the chain stops there and playByIndex resets the screen.
				if(isPlayAll){
					currentIndex++;
					if(currentIndex<6){
						playByIndex(currentIndex);
					}else{
						reset();
					}
				}else{
					reset();
				}
			} else if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_stop".equals(action)) {
				String path =  bundle.getString("path");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setProgress(0);
					pb.setPlayState(false);
				}
				mListenResultView.dismissPlay();
				// While play-all is set a stop does not reset; the screen stays in playback state
				// until a later event or reset.
				if(!isPlayAll){
					reset();
				}
			} else if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_progress".equals(action)) {
				String path =  bundle.getString("path");
				int pro = bundle.getInt("progress");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					// Marking the slot as playing here is what lets a second tap on it send a
					// stop.
					pb.setProgress(pro);
					pb.setPlayState(true);
				}
			} else if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_start".equals(action)) {
				String path =  bundle.getString("path");
				// The chain in the finish handler increments this value, so the start event is
				// what positions play-all.
				currentIndex = findIndexByPath(path);
				if(currentIndex==-1){
					mListenResultView.dismissPlay();
				}else{
					mListenResultView.showPlay();
					// Hidden during playback; reset makes them visible again.
					mListenResultView.ll_btn.setVisibility(View.GONE);
					mListenResultView.tv_liabilityExemption.setVisibility(View.GONE);
					if(isPlayAll){
						// Re-record is hidden during play-all and shown for a single slot.
						mListenResultView.ib_reRecord.setVisibility(View.GONE);
						mListenResultView.tv_state.setText("回放："+"所有录音");
						// the first four recordings are on the front side, the rest on the back
						if(currentIndex<4){
							mProsAndConsView.positive();
							mPeopleProsAndConsView.positive();
						}else{
							mProsAndConsView.negative();
							mPeopleProsAndConsView.negative();
						}
					}else{
						mListenResultView.ib_reRecord.setVisibility(View.VISIBLE);
						// For example currentIndex 2 gives the label ending in the numeral three.
						mListenResultView.tv_state.setText("回放："+"部位"+changeNumToWord(currentIndex));
					}
				}
				JLog.i(TAG+"play->"+path);
			}
		}
	}
	
	private void createRecordTask(){
		// A new task is built on each call; its callbacks drive the loading indicator.
		mTask = new CreateRecordTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				// Only a non-empty String in the first argument is shown as a toast.
				if(arg!=null && arg.length>0){
					String msg = (String)arg[0];
					if(!TextUtils.isEmpty(msg))
						showToast(msg,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				if(arg!=null && arg.length>0){
					NetListenHistory nlh = (NetListenHistory) arg[0];
					if(nlh!=null){
						mLocalListenHistory.setRecordID(nlh.getRecordID());
						mLocalListenHistory.setFileGUID(nlh.getFileGUID());
						// Network paths are the GUID followed by the slot number; a GUID g gives
						// "g/1.wav" through "g/6.wav".
						mLocalListenHistory.setNet_path_1(nlh.getFileGUID()+"/1.wav");
						mLocalListenHistory.setNet_path_2(nlh.getFileGUID()+"/2.wav");
						mLocalListenHistory.setNet_path_3(nlh.getFileGUID()+"/3.wav");
						mLocalListenHistory.setNet_path_4(nlh.getFileGUID()+"/4.wav");
						mLocalListenHistory.setNet_path_5(nlh.getFileGUID()+"/5.wav");
						mLocalListenHistory.setNet_path_6(nlh.getFileGUID()+"/6.wav");
						LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(mContext);
						// Persisting the GUID locally lets a later analyze click skip record
						// creation and go straight to upload.
						llhDaoImpl.update(mLocalListenHistory);
						NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
						// The network copy is stored too before leaving for the upload screen.
						nlhDaoImpl.insert(nlh,false);
						gotoUpload();
					}
				}
				// The loading indicator closes on every success path, including a null or empty
				// result that does nothing else.
				closeLoading();
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}
		});
		mTask.start();
	}
	
	private void gotoUpload(){
		Intent intent = new Intent(this, UploadActivity.class);
		Bundle bundle = new Bundle();
		// The record passes on with any record id, GUID and network paths set by createRecordTask.
		bundle.putSerializable("LocalListenHistory", mLocalListenHistory);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing means going back from the upload screen does not return here; onPause and
		// onDestroy then stop local playback.
		finish();
	}
}
