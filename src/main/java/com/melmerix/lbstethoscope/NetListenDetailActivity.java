/*
 * Shows one stored listening record: its recording time, an overall result verdict and six
 * per-slot playback buttons, and plays the slot recordings singly or all in sequence. The record
 * comes from the launching intent, or is fetched by id through GetRecordTask, saved locally and
 * shown through the base activity's UI handler; the same fetch runs again when a listen-result
 * broadcast arrives. Playback is driven only by broadcasts: this screen sends start and stop
 * commands, and MediaToEventReceiver turns start, progress, stop and finish events back into
 * button and panel state. The fields isPlayAll and currentIndex carry the play-all sequence from
 * one finish event to the next, and reset() clears them.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.GetRecordTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.widget.ListenResultView;
import com.melmerix.widget.PeopleProsAndConsView;
import com.melmerix.widget.ProsAndConsView;
import com.melmerix.widget.progressbar.RoundProgressBarWithPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;

public class NetListenDetailActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "NetListenDetailActivity::";
	
	/**
	 * Set in initControl, so initControl must run before anything that calls getRecordTask or
	 * playByIndex.
	 */
	private Context mContext;
	

	/**
	 * Registered in initData for the eight local and stream playback events and unregistered in
	 * onDestroy.
	 */
	private MediaToEventReceiver mMediaToEventReceiver = null;

	
	private ProsAndConsView mProsAndConsView = null;
	private PeopleProsAndConsView mPeopleProsAndConsView = null;
	private ListenResultView mListenResultView = null;
	
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	
	/**
	 * Record currently shown; null until it comes from the intent or a successful fetch, and every
	 * path and result helper returns an empty or default value while it is null.
	 */
	private NetListenHistory mNetListenHistory = null;
	
	/**
	 * True only while the play-all sequence runs; any single-slot tap and every reset() set it
	 * back to false.
	 */
	private boolean isPlayAll = false;
	/**
	 * Slot 0 to 5 that is playing, or -1 for none; a start event sets it from the played path, and
	 * in play-all mode each finish event advances it by one.
	 */
	private int currentIndex = -1;
	
	// Reloads the record when a listen result arrives for it
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// The broadcast is registered for this action only, so the check just guards the
			// extras read below.
			if(action.equals("action_listen_result")){
				int recordID = bundle.getInt("recordID");
				if(recordID != -1){
					getRecordTask(recordID);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_finish_layout);
		

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Registered before initData so a result broadcast can start a fetch as soon as the screen
        // exists.
        openBoradcastReceiver(mBroadcastReceiver, "action_listen_result");
        
        // initControl must come first: initData fills the views it finds, and the fetch uses
        // mContext, which it sets.
        initControl();
       
        initData();
	}
	
	/**
	 * Ends any play-all run and hides the playback panel, showing again the button row and
	 * disclaimer that a start event hides.
	 */
	private void reset(){
		   isPlayAll = false;
		   currentIndex = -1;
		   
		   
		   mListenResultView.dismissPlay();
		   mListenResultView.ll_btn.setVisibility(View.VISIBLE);
		   mListenResultView.tv_liabilityExemption.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NetListenDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NetListenDetailActivity");
		MobclickAgent.onPause(this);
		
		// The state is reset before the stop commands are sent, so the stop events that follow
		// arrive with isPlayAll already false.
		reset();

		// Both players are stopped because this screen does not track whether the active slot
		// plays locally or by stream.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
	}

	@Override
	protected void onDestroy() {
		

		reset();
		
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
		
		
		// Only the media receiver is unregistered here; the result receiver was opened through the
		// base activity's openBoradcastReceiver.
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
	


	
	

	/**
	 * Latest record fetch; each getRecordTask call replaces it with a new task.
	 */
	private Task mTask;
	


	@Override
	public void initControl() {
		mContext = this;
		
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.listen_history_detail));
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		
		mProsAndConsView = (ProsAndConsView)findViewById(R.id.prosAndConsView1);
		// Both orientation views start positive; play-all and the rl_prosAndCons tap switch them
		// later.
		mProsAndConsView.positive();
		mProsAndConsView.view.setOnClickListener(this);
		
		mPeopleProsAndConsView = (PeopleProsAndConsView)findViewById(R.id.peopleProsAndConsView1);
		mPeopleProsAndConsView.positive();
		mPeopleProsAndConsView.pb1.setOnClickListener(this);
		mPeopleProsAndConsView.pb2.setOnClickListener(this);
		mPeopleProsAndConsView.pb3.setOnClickListener(this);
		mPeopleProsAndConsView.pb4.setOnClickListener(this);
		mPeopleProsAndConsView.pb5.setOnClickListener(this);
		mPeopleProsAndConsView.pb6.setOnClickListener(this);
		
		mListenResultView = (ListenResultView)findViewById(R.id.listenResultView1);
		// The result block is shown and the finish-button row hidden for this history view.
		mListenResultView.rl_result.setVisibility(View.VISIBLE);
		mListenResultView.ll_listenFinishBtn.setVisibility(View.GONE);
		
		mListenResultView.btn_inquiry.setOnClickListener(this);
		mListenResultView.btn_playAll.setOnClickListener(this);
		mListenResultView.btn_share.setOnClickListener(this);
		mListenResultView.tv_liabilityExemption.setOnClickListener(this);
		mListenResultView.tv_resuNote.setOnClickListener(this);
		
		
	}

	@Override
	public void initData() {
		
		
        mMediaToEventReceiver = new MediaToEventReceiver();
        BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver
        		,"com.melmerix.lbstethoscope.media.receiver.media_local_play_progress"
        		,"com.melmerix.lbstethoscope.media.receiver.media_local_play_start"
        		,"com.melmerix.lbstethoscope.media.receiver.media_local_play_stop"
        		,"com.melmerix.lbstethoscope.media.receiver.media_local_play_finish"
        		,"com.melmerix.lbstethoscope.media.receiver.media_stream_play_finish"
        		,"com.melmerix.lbstethoscope.media.receiver.media_stream_play_progress"
        		,"com.melmerix.lbstethoscope.media.receiver.media_stream_play_start"
        		,"com.melmerix.lbstethoscope.media.receiver.media_stream_play_stop"
        		);
		
		
		
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing loads, and the views keep their layout defaults.
		if(bundle!=null){
			mNetListenHistory = (NetListenHistory)bundle.getSerializable("NetListenHistory");
			if(mNetListenHistory!=null){
				
				// setTime must come first among these; all three read the record set just above.
				setTime();
				setResult();
				setProgressIcon();
			}
			else{
				// A record passed in the intent is shown as is; otherwise only its id is known and
				// it must be fetched, using -1 when the id is absent.
				int recordID = bundle.getInt("recordID", -1);
				getRecordTask(recordID);
			}
			
		}
		
	}

	

	/**
	 * Fetches a record by id, showing a loading indicator until the task ends; failure shows any
	 * message and closes the screen, while success saves the record and posts a UI refresh.
	 */
	private void getRecordTask(final int recordID){
		mTask = new GetRecordTask(mContext,recordID);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				// The first argument, when present and not empty, is taken as the message to show.
				if(arg!=null && arg.length>0){
					String msg = (String)arg[0];
					if(!TextUtils.isEmpty(msg)){
						showToast(msg);
					}
				}
				
				
				// The screen closes even when a record was already shown from the intent.
				finish();
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				closeLoading();
				if(arg!=null && arg.length>0){
					NetListenHistory data = (NetListenHistory)arg[0];
					if(data != null){
						NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
						// The fetched record is saved only when a local row with this id already
						// exists; if none does, the data is dropped and the screen is not
						// refreshed.
						NetListenHistory oldNlh = nlhDaoImpl.get(recordID);
						if(oldNlh == null){
							return;
						}
						
						// The stored local date is carried onto the fetched record, since
						// createLocalPath builds on-device paths from it.
						data.setLocalDate(oldNlh.getLocalDate());
						nlhDaoImpl.update(data);
						
						mNetListenHistory = data;
						// Message 1 reaches uiHandlerData, which redraws time, result and slot
						// icons from the new record, so the views are not changed inside the task
						// callback.
						mUIHander.obtainMessage(1).sendToTarget();
					}

				}
			}
			
		});
		
		mTask.start();
	}
	
	// 1: normal, 2: a position scored 100 (abnormal), 3: no result yet
	private int checkResult() {
		
		int state = 1;
		
		
		// Any status other than 4, or no record at all, counts as "no result yet", whatever the
		// scores hold.
		if(mNetListenHistory == null || mNetListenHistory.getStatus()!=4){
			state =  3;
		}
		else{
			// One score of exactly 100 in any of the six slots is enough for the abnormal state;
			// 99 in all six still reads as normal.
			if(mNetListenHistory.getScore0()==100
					||mNetListenHistory.getScore1()==100
					||mNetListenHistory.getScore2()==100
					||mNetListenHistory.getScore3()==100
					||mNetListenHistory.getScore4()==100
					||mNetListenHistory.getScore5()==100){
				state =  2;
			}
			else{
				state =  1;
			}
		}
		
		return state;
	}
	
	

	/**
	 * Uses the same score-100 test as checkResult, per slot: for example, scores of 100 in slots 0
	 * and 3 give pb1 and pb4 the wrong_play and wrong_stop icons.
	 */
	private void setProgressIcon() {
		
		
		// Icons are only ever set, never restored, so a refresh after a score drops below 100
		// leaves the earlier icon.
		if(mNetListenHistory!=null){
			if(mNetListenHistory.getScore0()==100){
				mPeopleProsAndConsView.pb1.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
			if(mNetListenHistory.getScore1()==100){
				mPeopleProsAndConsView.pb2.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
			if(mNetListenHistory.getScore2()==100){
				mPeopleProsAndConsView.pb3.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
			if(mNetListenHistory.getScore3()==100){
				mPeopleProsAndConsView.pb4.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
			if(mNetListenHistory.getScore4()==100){
				mPeopleProsAndConsView.pb5.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
			if(mNetListenHistory.getScore5()==100){
				mPeopleProsAndConsView.pb6.setPlayIcon(R.drawable.wrong_play,R.drawable.wrong_stop);
			}
		}
		
		
	}

	/**
	 * Sets the result text, colour, note, arrow and share button for the three checkResult states.
	 */
	private void setResult() {
		if(checkResult()==3){
			// With no result yet the result text is not clickable, so the analysis screen cannot
			// open on an empty record.
			mListenResultView.rl_resultText.setOnClickListener(null);
			mListenResultView.tv_result.setText(mContext.getResources().getString(R.string.listen_result_default));
			mListenResultView.tv_result.setTextColor(getResources().getColor(R.color.dark_gray));
			mListenResultView.iv_arrow.setVisibility(View.GONE);
			mListenResultView.btn_analyzeResult.setVisibility(View.GONE);
			mListenResultView.tv_resuNote.setVisibility(View.GONE);
			
			mListenResultView.btn_share.setVisibility(View.GONE);
			
			
		}else if(checkResult()==2){
			// When a result exists, tapping the result text opens AnalyzeResultActivity through
			// onClick.
			mListenResultView.rl_resultText.setOnClickListener(this);
			mListenResultView.tv_resuNote.setText(mContext.getResources().getString(R.string.listen_resu_no));
			mListenResultView.tv_result.setText(mContext.getResources().getString(R.string.listen_result_wrong));
			mListenResultView.tv_result.setTextColor(getResources().getColor(R.color.result_wrong));
			mListenResultView.tv_resuNote.setVisibility(View.VISIBLE);
			
			
			mListenResultView.iv_arrow.setVisibility(View.VISIBLE);
			mListenResultView.btn_analyzeResult.setVisibility(View.GONE);
			
			mListenResultView.btn_share.setVisibility(View.VISIBLE);
			
		}else{
			mListenResultView.rl_resultText.setOnClickListener(this);
			mListenResultView.tv_resuNote.setText(mContext.getResources().getString(R.string.listen_resu_ok));
			mListenResultView.tv_result.setText(mContext.getResources().getString(R.string.listen_result_normal));
			mListenResultView.tv_result.setTextColor(getResources().getColor(R.color.result_normal));
			mListenResultView.tv_resuNote.setVisibility(View.VISIBLE);
			
			
			mListenResultView.iv_arrow.setVisibility(View.VISIBLE);
			mListenResultView.btn_analyzeResult.setVisibility(View.GONE);
			
			mListenResultView.btn_share.setVisibility(View.VISIBLE);
			
		}
	}
	/**
	 * Parses the record's creation date and writes the time with an AM or PM suffix plus the date
	 * into the result view.
	 */
	private void setTime() {
		
		Calendar mCalendar = Calendar.getInstance();
		
        try {
    		// A creation date that does not parse jumps straight to the catch, leaving both time
    		// and date text unchanged.
    		mCalendar.setTime( LBStringUtils.dateFormater3.get().parse(mNetListenHistory.getRecordCreateDate()));
   
    		// AM_PM comes from the parsed calendar, so the suffix matches the recording time, not
    		// the current time.
    		int apm = mCalendar.get(Calendar.AM_PM);
    		String ampmText = "";
    		if(apm == Calendar.AM){
    			ampmText = "AM";
    		}
    		else{
    			ampmText = "PM";
    		}

    		mListenResultView.tv_time.setText(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime()) + ampmText);
    		mListenResultView.tv_date.setText(LBStringUtils.dateFormaterPoint.get().format(mCalendar.getTime()));
    		
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
	}

	

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		
		case 1:
			setTime();
			setResult();
			setProgressIcon();
			break;

		default:
			break;
		}
	}
	
	

	

	/**
	 * Turns playback events into UI state: each carries the played file's path, which findPbByPath
	 * and findIndexByPath map back to one of the six slots.
	 */
	class MediaToEventReceiver extends AMediaToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Bundle bundle = intent.getExtras();
			
			
			if("com.melmerix.lbstethoscope.media.receiver.media_local_play_finish".equals(action)){
				String path = bundle.getString("path");
				RoundProgressBarWithPlayer pb = findPbByPath(path);

				// A path that matches no slot leaves every button as it is, but the panel is still
				// dismissed.
				if(pb!=null){
					pb.setProgress(0);
					pb.setPlayState(false);
					
				}
				
				mListenResultView.dismissPlay();

				
				// In play-all mode the next slot starts on finish: after slot 5 ends, currentIndex
				// becomes 6 and reset() ends the run.
				if(isPlayAll){
					currentIndex++;
					if(currentIndex < 6){
						playByIndex(currentIndex);
					}
					else{
						reset();
					}
				}
				else{
					
					reset();
				}
				
				
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_stop".equals(action)){
				String path = bundle.getString("path");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setProgress(0);
					pb.setPlayState(false);
					
				}
				mListenResultView.dismissPlay();
				// In play-all mode a stop does not reset, so isPlayAll stays set.
				if(!isPlayAll){

					reset();
				}
				
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_progress".equals(action)){
				String path = bundle.getString("path");

				// The progress value is passed straight to the button and setPlayState(true) marks
				// it playing, which its isPlay() then reports to onClick.
				int progress = bundle.getInt("progress");
				
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setProgress(progress);
					pb.setPlayState(true);
					
				}
			}
	        else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_start".equals(action)){
	        	
	        	String path = bundle.getString("path");

	        	// The index comes from the path, not from the requested slot, so a play started
	        	// elsewhere for this record's file still lines up.
	        	currentIndex = findIndexByPath(path);
	        	
	        	// -1 means the path belongs to no slot of this record, so no playback panel is
	        	// shown.
	        	if(currentIndex == -1){
	        		mListenResultView.dismissPlay();
	        	}
	        	else{
	        		mListenResultView.showPlay();
	        		mListenResultView.ll_btn.setVisibility(View.GONE);
	        		mListenResultView.tv_liabilityExemption.setVisibility(View.GONE);
	        		
	        		if(isPlayAll){
	        			
	        			mListenResultView.ib_reRecord.setVisibility(View.GONE);
	            		mListenResultView.tv_state.setText("回放：所有录音");
	        			
	        			// During play-all slots 0 to 3 switch both orientation views to positive
	        			// and slots 4 and 5 to negative, following the recording in progress.
	        			if(currentIndex < 4){
	        				
	        				mProsAndConsView.positive();
	            			mPeopleProsAndConsView.positive();
	        			}
	        			else{
	        				
	        				mProsAndConsView.negative();
	            			mPeopleProsAndConsView.negative();
	        			}
	        		}
	        		else{
	        			mListenResultView.ib_reRecord.setVisibility(View.VISIBLE);
	            		// A single-slot label gets the slot number as a numeral from
	            		// changeNumToWord, so index 0 gives the numeral one.
	            		mListenResultView.tv_state.setText("回放：部位"+changeNumToWord(currentIndex));
	        		}

	        	}
	        	JLog.i( TAG + "play->" + path);
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_stream_play_finish".equals(action)){

				String path = bundle.getString("path");
				
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setPlayState(false);
					pb.setProgress(0);
					JLog.i("zjtest ggg MEDIA_STREAM_PLAY_FINISH "+path);
				}
				
				mListenResultView.dismissPlay();
				// Same advance rule as the local finish: the next slot may play locally or by
				// stream, whichever playByIndex chooses.
				if(isPlayAll){
					currentIndex++;
					if(currentIndex < 6){
						playByIndex(currentIndex);
					}
					else{
						reset();
					}
				}
				else{
					
					reset();
				}
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_stream_play_stop".equals(action)){
				String path = bundle.getString("path");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setPlayState(false);
					pb.setProgress(0);
					JLog.i("zjtest ggg MEDIA_STREAM_PLAY_STOP ");
				}
				mListenResultView.dismissPlay();
				
				// As with the local stop, play-all mode keeps its state here.
				if(!isPlayAll){
					reset();
				}
				
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_stream_play_progress".equals(action)){
				String path = bundle.getString("path");
				int progress = bundle.getInt("progress");
				RoundProgressBarWithPlayer pb = findPbByPath(path);
				if(pb!=null){
					pb.setPlayState(true);
					pb.setProgress(progress);
				}
				
			}
			else if("com.melmerix.lbstethoscope.media.receiver.media_stream_play_start".equals(action)){
				
				String path = bundle.getString("path");
				// Stream events carry the network path form, which findIndexByPath also accepts.
				currentIndex = findIndexByPath(path);
				
				if(currentIndex == -1){
	        		mListenResultView.dismissPlay();
	        	}
	        	else{
	        		mListenResultView.showPlay();
	        		mListenResultView.ll_btn.setVisibility(View.GONE);
	        		mListenResultView.tv_liabilityExemption.setVisibility(View.GONE);
	        		if(isPlayAll){
	        			
	        			mListenResultView.ib_reRecord.setVisibility(View.GONE);
	            		mListenResultView.tv_state.setText("回放：所有录音");
	        			
	        			if(currentIndex < 4){
	        				
	        				mProsAndConsView.positive();
	            			mPeopleProsAndConsView.positive();
	        			}
	        			else{
	        				
	        				mProsAndConsView.negative();
	            			mPeopleProsAndConsView.negative();
	        			}
	        			

	        		}
	        		else{
	        			mListenResultView.ib_reRecord.setVisibility(View.VISIBLE);
	            		mListenResultView.tv_state.setText("回放：部位"+changeNumToWord(currentIndex));
	        		}
	        		
				}
				JLog.i("zjtest ggg MEDIA_STREAM_PLAY_START "+path);
				
				JLog.i( TAG + "play->" + path);
			}
			
		}
		
		
	}

	/**
	 * Checks each slot in order, accepting either its local file path or its network path, and
	 * returns that slot's button.
	 */
	private RoundProgressBarWithPlayer findPbByPath(String path) {
		if(mNetListenHistory == null){
			return null;
		}
		else if(createLocalPath(0).equals(path)
				||createNetPath(0).equals(path)){
			return mPeopleProsAndConsView.pb1;
		}
		else if(createLocalPath(1).equals(path)
				||createNetPath(1).equals(path)){
			return mPeopleProsAndConsView.pb2;
		}
		else if(createLocalPath(2).equals(path)
				||createNetPath(2).equals(path)){
			return mPeopleProsAndConsView.pb3;
		}
		else if(createLocalPath(3).equals(path)
				||createNetPath(3).equals(path)){
			return mPeopleProsAndConsView.pb4;
		}
		else if(createLocalPath(4).equals(path)
				||createNetPath(4).equals(path)){
			return mPeopleProsAndConsView.pb5;
		}
		else if(createLocalPath(5).equals(path)
				||createNetPath(5).equals(path)){
			return mPeopleProsAndConsView.pb6;
		}
		return null;
	}
	/**
	 * Same matching as findPbByPath but returns the slot index, 0 to 5, or -1 when nothing
	 * matches.
	 */
	private int findIndexByPath(String path) {
		if(mNetListenHistory == null){
			return -1;
		}
		else if(createLocalPath(0).equals(path)
				||createNetPath(0).equals(path)){
			return 0;
		}
		else if(createLocalPath(1).equals(path)
				||createNetPath(1).equals(path)){
			return 1;
		}
		else if(createLocalPath(2).equals(path)
				||createNetPath(2).equals(path)){
			return 2;
		}
		else if(createLocalPath(3).equals(path)
				||createNetPath(3).equals(path)){
			return 3;
		}
		else if(createLocalPath(4).equals(path)
				||createNetPath(4).equals(path)){
			return 4;
		}
		else if(createLocalPath(5).equals(path)
				||createNetPath(5).equals(path)){
			return 5;
		}
		return -1;
	}
	
	/**
	 * Builds the on-device file path for a slot from the local date, or from the creation date
	 * when the local date is empty; with neither it returns an empty string.
	 */
	private String createLocalPath(int index) {
		
		if(mNetListenHistory == null){
			return "";
		}
		
		String date = mNetListenHistory.getLocalDate();
		if(!TextUtils.isEmpty(date)){
			return FileManager.instance().getRecordedFilePath(date, index);
		}
		else{
			date = mNetListenHistory.getRecordCreateDate();
			if(!TextUtils.isEmpty(date)){
				return FileManager.instance().getRecordedFilePath(date, index);
			}
		}
		return "";		
	}
	
	private String createNetPath(int index){
		if(mNetListenHistory == null){
			return "";
		}
		
		// The network path is the file GUID, a slash and the 1-based slot number: with GUID "g",
		// index 2 gives "g/3.wav".
		String guid = mNetListenHistory.getFileGUID();
		if(!TextUtils.isEmpty(guid)){
			return guid+"/"+(index+1) + ".wav";
		}
		return "";
	}
	
	/**
	 * Gives the numeral for slots 0 to 5 and an empty string for any other value.
	 */
	private String changeNumToWord(int num){
		String s = "";
		switch (num) {
		case 0:
			s = "一";
			break;
		case 1:
			s = "二";
			break;
		case 2:
			s = "三";
			break;
		case 3:
			s = "四";
			break;
		case 4:
			s = "五";
			break;
		case 5:
			s = "六";
			break;
		default:
			break;
		}
		return s;
	}
	
	// Plays the local recording if present, otherwise streams it from the cloud
	private void playByIndex(int index){

		if(mNetListenHistory != null){
			Bundle bundle = new Bundle();
			
			String localUrl = createLocalPath(index);
			// A local file takes priority, so streaming is used only for slots whose recording is
			// not on the device.
			if(FileUtil.isFileExists(localUrl)){
				JLog.i( TAG +"本地播放" + localUrl);
				
				bundle.putString("url", localUrl);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_local_play", bundle);
			}
			else{
				JLog.i( TAG +"网络播放");
				// Streaming happens only when the network check passes. Otherwise nothing is
				// played, and in play-all mode the sequence stops at this slot and the screen
				// resets.
				if(Globals.checkNetwork(mContext, "需要从云端下载音频，请开启网络。")){
					
					// The stream command carries the whole record plus the slot index, not a ready
					// path.
					bundle.putSerializable("NetListenHistory", mNetListenHistory);
					bundle.putInt("index", index);
					BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_stream_play", bundle);
		
					// Once no recording folder is left under the local date, clearing it makes
					// createLocalPath fall back to the record's creation date the next time it
					// builds a local path. While the folder is there the other slots still play
					// from it, so the date is kept.
					if(!new File(FileManager.instance().getRecordedPath(mNetListenHistory.getLocalDate())).isDirectory()){
						mNetListenHistory.setLocalDate("");
						NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(mContext);
						nlhDaoImpl.update(mNetListenHistory);
					}
				}
				else if(isPlayAll){
					reset();
				}
			}
		}
	
		
	}
	
	/**
	 * Routes every click registered in initControl and setResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_liabilityExemption:
			Intent intent = new Intent(this,ClauseActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_inquiry:
			gotoInquiry();
			break;
		case R.id.rl_resultText:
			Intent intent2 = new Intent(this,AnalyzeResultActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("NetListenHistory", mNetListenHistory);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.tv_resuNote:
			// State 1 opens the teaching screen and closes this one, state 2 goes to inquiry, and
			// state 3 does nothing, though the note is hidden then anyway.
			switch (checkResult()) {
			case 1:
				Intent intent1 = new Intent(mContext,ListenTeachActivity.class);
				startActivity(intent1);
				finish();
				break;
			case 2:
				gotoInquiry();
				break;
			
			}
			break;

		case R.id.btn_playAll:

			// Set before the first play so the start event shows play-all labels and each finish
			// event advances to the next slot.
			isPlayAll = true;
			
			playByIndex(0);
			
			
			break;
			
		case R.id.btn_share:
			
			Intent intent3 = new Intent(this,ShareActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("NetListenHistory", mNetListenHistory);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
			

		case R.id.pb1:
			// A single-slot tap always leaves play-all mode, so a running sequence stops advancing
			// after the current recording.
			isPlayAll = false;
			// isPlay() reflects the last progress or state event, so a second tap on a playing
			// slot stops playback instead of restarting it.
			if(!mPeopleProsAndConsView.pb1.isPlay()){
				playByIndex(0);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
		case R.id.pb2:
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb2.isPlay()){
				playByIndex(1);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
		case R.id.pb4:
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb4.isPlay()){
				playByIndex(3);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
		case R.id.pb3:
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb3.isPlay()){
				playByIndex(2);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
		case R.id.pb5:
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb5.isPlay()){
				playByIndex(4);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
		case R.id.pb6:
			isPlayAll = false;
			if(!mPeopleProsAndConsView.pb6.isPlay()){
				playByIndex(5);
			}
			else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
			}
			break;
			
		case R.id.rl_prosAndCons:
			// Toggles the main orientation view and sets the second one to match it.
			mProsAndConsView.toggle();
			if(mProsAndConsView.isPositive()){
				mPeopleProsAndConsView.positive();
			}
			else{
				mPeopleProsAndConsView.negative();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the inquiry editor and closes this screen, so going back does not return here.
	 */
	private void gotoInquiry() {
		Intent intent = new Intent(this,InquiryEditActivity.class);
		startActivity(intent);
		finish();
	}
	
}
