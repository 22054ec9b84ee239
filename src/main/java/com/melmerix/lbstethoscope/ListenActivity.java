/*
 * Runs the guided recording of six chest positions, indexed 0 to 5, with one timed recording per
 * position. onCreate calls initControl and then initData, which reads an optional date and index
 * from the intent, draws the current position, registers two receivers and broadcasts a request to
 * start the Bluetooth stream. Tapping the progress bar opens a countdown dialog, and dismissing it
 * starts startRecord, whose timer fills the bar over 6500 ms and then broadcasts a stop request. A
 * media finish broadcast moves on to the next position, opens the finish screen after the last
 * one, or closes the activity in retry mode. onDestroy always broadcasts a final stop and
 * unregisters both receivers.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.common.DialogHelper;
import com.melmerix.common.LBStringUtils;
import com.melmerix.lbstethoscope.bluetooth.receiver.ABTToEventReceiver;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.widget.ProsAndConsView;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.melmerix.widget.dialog.ListenReciprocalDialog;
import com.melmerix.widget.progressbar.HorizontalProgressBarWithNumber;
import com.umeng.analytics.MobclickAgent;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**听诊类
 *
 */
public class ListenActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext = null;
	/**
	 * Holds the record date. A non-empty date from the intent marks retry mode. Otherwise it is
	 * filled with the current time when the first position completes and reused for every later
	 * position.
	 */
	private String date = null ;
	/**
	 * Position index from 0 to 5, chosen by refreshView and sent with every stop broadcast.
	 */
	private int currentIndex = 0 ;
	/**判断是否重录*/
	private boolean isRecordRetry = false ;
	/**判断听诊是否完成*/
	private boolean isListenFinish = false ;
	/**听诊总时间,单位毫秒*/
	private final static long TOTAL_TIME = 6500 ;
	/**听诊当前总时间*/
	private long currentTotalTime = 0 ;
	private HorizontalProgressBarWithNumber mProgressBar = null ;
	/**
	 * Non-null only while the recording timer runs, which lets startRecord refuse a second start
	 * and lets closePlayRecordAndBT stop a running timer.
	 */
	private ScheduledExecutorService pool = null ;

	private AMediaToEventReceiver mMediaToEventReceiver = null ;
	private ABTToEventReceiver mBTToEventReceiver = null ;

	private ImageButton btn_back = null ;
	private TextView tv_title = null ;
	private TextView tv_note1 = null ;
	private TextView tv_note2 = null ;
	private TextView tv_left = null ;
	private TextView tv_right = null ;
	private ImageView iv_people = null ;
	private ProsAndConsView prosAndConsView = null ; 
	//显示听诊对话框
	private ListenReciprocalDialog	listenReciprocalDialog = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_pb_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this ;
		initControl();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ListenActivity"); 				//统计页面
		MobclickAgent.onResume(this);								//统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListenActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Sends state 0 after a retry or a completed session and state 3 for any other exit, such
		// as leaving mid-session. The receiver of the stop broadcast reads these values.
		if(isRecordRetry || isListenFinish){
			closePlayRecordAndBT(0,currentIndex,date);
		}else{
			closePlayRecordAndBT(3,currentIndex,date);
		}
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
		BroadcastManager.unregisterBoradcastReceiver(mBTToEventReceiver);
		super.onDestroy();
	}

	/**关闭录音和蓝牙播放
	 * @param state 录音结束状态
	 * @param currentIndex  重录当前部位
	 * @param date 重录的日期
	 */
	private void closePlayRecordAndBT(int state,int currentIndex,String date){
		// Uses the same keys, state, index and date, as the stop bundle built in startRecord.
		Bundle bundle = new Bundle() ;
		bundle.putInt("state", state);
		bundle.putInt("index", currentIndex);
		bundle.putString("date", date);
		//关闭定时器
		if(pool != null){
			// Stops the timer first, so it cannot later send its own stop broadcast with state 1
			// or 2 after this one.
			pool.shutdownNow();
			pool = null ;
		}
		//关闭录音，保存文件或重录
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_record",bundle);
		//关闭蓝牙接收
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_bt_stream_play",null);
		//关闭蓝牙设备
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_stop_connect",null);
	}

	//返回按钮响应的事件，弹出确认结束对话框
	@Override
	public void onBackPressed() {
		// Tapping "go on" only closes the dialog. Tapping "over" calls finish, and onDestroy then
		// sends the stop broadcasts.
		final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(ListenActivity.this) ;
		commDialogBox.setTitle("确定结束？");
		if(isRecordRetry){
			commDialogBox.setMessage("中止此次重录，不修改记录。");
		}else {
			commDialogBox.setMessage("录制完6个部位可以分部位重新录制，建议继续。");
		}
		commDialogBox.setPositiveButton(getString(R.string.go_on_listen), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				commDialogBox.dismiss();
			}
		});
		commDialogBox.setNegativeButton(getString(R.string.over), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				commDialogBox.dismiss();
				finish();
			}
		});
		commDialogBox.show();
	}

	@Override
	public void initControl() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_note1 = (TextView) findViewById(R.id.tv_note1);
		tv_note2 = (TextView) findViewById(R.id.tv_note2);
		iv_people = (ImageView) findViewById(R.id.iv_people);

		prosAndConsView = (ProsAndConsView) findViewById(R.id.prosAndConsView);
		prosAndConsView.iconShowToggle(false);

		btn_back.setImageResource(R.drawable.close);

		mProgressBar = (HorizontalProgressBarWithNumber)findViewById(R.id.pb_horizontal);
		// With max 120 and TOTAL_TIME 6500, each 50 ms tick adds about 0.92 to the progress.
		mProgressBar.setMax(120);
		mProgressBar.setOnClickListener(this);//听诊对话框的显示
		btn_back.setOnClickListener(this);//返回
		
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			date = bundle.getString("date") ;
			currentIndex = bundle.getInt("index",0) ;
			// Retry mode is chosen only by a non-empty date, and the index defaults to 0.
			// refreshView does not read isRecordRetry, so setting the flag before or after it
			// gives the same result.
			if(!TextUtils.isEmpty(date)){
				//重录
				isRecordRetry = true ;
				refreshView();
			}else{
				//正式启动听诊
				refreshView();
				isRecordRetry = false ;
			}
		}else{
			//从引导页面进入
			refreshView();
			isRecordRetry = false ;
		}
		//广播
		mMediaToEventReceiver = new MediaToEventReceiver();
		// Both receivers registered here are unregistered in onDestroy.
		BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver, 
				"com.melmerix.lbstethoscope.media.receiver.media_record_crash",
				"com.melmerix.lbstethoscope.media.receiver.media_record_over",
				"com.melmerix.lbstethoscope.media.receiver.media_record_finish") ;
		mBTToEventReceiver = new ListenActBTToEventReceiver();
		BroadcastManager.registerBoradcastReceiver1(mBTToEventReceiver, 
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connected_crash") ;
		//正常启动听诊，启动蓝牙取流
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_bt_stream_play",null);
	}
	
	/**
	 * No message types are handled, so every message falls through to default.
	 */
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
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.pb_horizontal:
			//弹出对话框，在对话框消失后再开始录音
			if(listenReciprocalDialog == null){
				if(mProgressBar.getProgress() == 0){
					listenReciprocalDialog = new ListenReciprocalDialog(mContext) ;
					listenReciprocalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// If isKill is true, as can follow killAnim from the Bluetooth-loss
							// receiver, recording is not started.
							if(listenReciprocalDialog != null && !listenReciprocalDialog.isKill()){
								startRecord();	
							}
							// Clearing the field lets the next tap create a new dialog.
							listenReciprocalDialog = null ; 
						}
					});
					listenReciprocalDialog.show();
				}
			}
			break ;
		default:
			break;
		}
	}

	/**开启录音*/
	private void startRecord(){
		// A non-null pool means a recording is already timed, so a second call sends no extra
		// start broadcast.
		if(pool == null){
			//开始录音
			BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_record", null);
			tv_note1.setText(getResources().getString(R.string.listen_note2));
			currentTotalTime = 0 ;
			pool = Executors.newScheduledThreadPool(1);//开启定时器，控制进度条
			// Runs on the executor's single thread every 50 ms after a first delay of 50 ms.
			pool.scheduleAtFixedRate(new TimerTask(){
				public void run(){
					currentTotalTime += 50 ;
					// The product is computed in long before dividing. For example, at 3250 ms the
					// progress is 120*3250/6500 = 60, and at 6500 ms it is 120.
					int progress = (int) (mProgressBar.getMax() * currentTotalTime / TOTAL_TIME) ;
					mProgressBar.setProgress(progress);
					// The stop is reached on the 130th tick, since 6500/50 = 130.
					if(currentTotalTime >= TOTAL_TIME){
						Bundle bundle = new Bundle() ;
						// Sends state 2 for a retry and state 1 for a normal position.
						if(isRecordRetry){
							bundle.putInt("state", 2);
						}else{
							bundle.putInt("state", 1);
						}
						bundle.putInt("index", currentIndex) ;
						// The date is generated only once, on the first completed position, so all
						// six positions in a session share it.
						if(TextUtils.isEmpty(date)){
							date = LBStringUtils.getSystemCurrentTime3() ;
						}
						bundle.putString("date", date) ;
						BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_record",bundle);
						// Clearing pool after the stop makes onDestroy skip the timer shutdown.
						pool.shutdownNow();
						pool = null ;
					}
				}
			},50,50,TimeUnit.MILLISECONDS);
		}
	}

	/**跳到下一个部位*/
	private void goToNext(){
		// Called only when currentIndex is below 5, because the finish receiver sends index 5 to
		// goToFinishActivity instead.
		currentIndex++ ;
		refreshView();
	}

	/**刷新界面*/
	private void refreshView(){
		// Positions 0 to 3 use the positive view with right/left labels. Positions 4 and 5 use the
		// negative view with the labels swapped. Any other index leaves these views unchanged.
		switch (currentIndex) {
		case 0:
			prosAndConsView.positive();
			tv_title.setText(getResources().getString(R.string.listen_part) + "一");
			tv_left.setText(getResources().getString(R.string.right));
			tv_right.setText(getResources().getString(R.string.left));
			iv_people.setImageResource(R.drawable.listen_people_1);
			break;
		case 1:
			prosAndConsView.positive();
			tv_title.setText(getResources().getString(R.string.listen_part) + "二");
			tv_left.setText(getResources().getString(R.string.right));
			tv_right.setText(getResources().getString(R.string.left));
			iv_people.setImageResource(R.drawable.listen_people_2);
			break;
		case 2:
			prosAndConsView.positive();
			tv_title.setText(getResources().getString(R.string.listen_part) + "三");
			tv_left.setText(getResources().getString(R.string.right));
			tv_right.setText(getResources().getString(R.string.left));
			iv_people.setImageResource(R.drawable.listen_people_3);
			break;
		case 3:
			prosAndConsView.positive();
			tv_title.setText(getResources().getString(R.string.listen_part) + "四");
			tv_left.setText(getResources().getString(R.string.right));
			tv_right.setText(getResources().getString(R.string.left));
			iv_people.setImageResource(R.drawable.listen_people_4);
			break;
		case 4:
			prosAndConsView.negative();
			tv_title.setText(getResources().getString(R.string.listen_part) + "五");
			tv_left.setText(getResources().getString(R.string.left));
			tv_right.setText(getResources().getString(R.string.right));
			iv_people.setImageResource(R.drawable.listen_people_5);
			break;
		case 5:
			prosAndConsView.negative();
			tv_title.setText(getResources().getString(R.string.listen_part) + "六");
			tv_left.setText(getResources().getString(R.string.left));
			tv_right.setText(getResources().getString(R.string.right));
			iv_people.setImageResource(R.drawable.listen_people_6);
			break;
		default:
			break;
		}
		// Resetting the progress to 0 allows the next tap on the bar to open a new countdown
		// dialog.
		tv_note1.setText(getResources().getString(R.string.listen_note1));
		mProgressBar.setProgress(0);
	}

	/**跳到听诊结束界面*/
	private void goToFinishActivity(){
		// Passes only the shared date to the finish screen. Calling finish afterwards removes this
		// activity from the back stack.
		Intent intent = new Intent(ListenActivity.this,ListenFinishActivity.class) ;
		Bundle b = new Bundle() ;
		b.putString("date", date) ;
		intent.putExtras(b) ;
		startActivity(intent) ;
		finish();
	}

	class MediaToEventReceiver extends AMediaToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Interruption only shows a toast; it does not change the position or the state.
			if("com.melmerix.lbstethoscope.media.receiver.media_record_crash".equals(action)){
				//录音中断
				showToast("听诊中断，记录已清理");
			}else if("com.melmerix.lbstethoscope.media.receiver.media_record_over".equals(action)){
				//录音结束，不做处理
			}else if("com.melmerix.lbstethoscope.media.receiver.media_record_finish".equals(action)){
				// A retry records a single position, so the activity closes. Because isRecordRetry
				// is true, onDestroy sends state 0.
				if(isRecordRetry){
					finish();	   	
				}else{
					// Index 5 is the last position. Setting isListenFinish makes onDestroy send
					// state 0 instead of 3.
					if(currentIndex == 5){
						isListenFinish = true ;
						goToFinishActivity();    
					}else{
						goToNext();
					}
				}
			}
		}
	}

	private class ListenActBTToEventReceiver extends ABTToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connected_crash".equals(action)){
				// Marks any open countdown dialog as killed, so its dismissal does not start
				// recording.
				if(listenReciprocalDialog != null){
					listenReciprocalDialog.killAnim();
				}
				final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialog(mContext) ;
				commDialogBox.setTitle("蓝牙连接丢失");
				commDialogBox.setMessage("对不起，蓝牙连接丢失，请检查设备蓝牙状态，请将手机放于设备附近，重新听诊。");
				// The only button closes the activity, and onDestroy then sends the stop
				// broadcasts.
				commDialogBox.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						commDialogBox.dismiss();
				        finish();
					}
				});
				commDialogBox.show();

			}
		}
	}
}
