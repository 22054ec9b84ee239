/*
 * Runs the upload-and-analysis screen for one saved listening recording. onCreate hands
 * mBroadcastReceiver to openBoradcastReceiver for "action_listen_result", binds the views, reads
 * the LocalListenHistory from the intent extras and shows its time, then starts the upload.
 * Starting and stopping the upload happen only through broadcasts that carry the record id. The
 * inner TFToEventReceiver turns the cancel, error, finish, progress and wait broadcasts into
 * screen changes. The spinner is driven by UI handler messages 0 (start) and 1 (clear), and a
 * matching result broadcast replaces this screen with the detail screen.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.common.DialogHelper;
import com.melmerix.common.LBStringUtils;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.transfer.receiver.ATFToEventReceiver;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;

public class UploadActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "UploadActivity::";

	private TextView tv_title = null;
	private TextView tv_time = null;
	private TextView tv_date = null;
	private ImageButton btn_back = null;
	private TextView tv_upload = null;

	private ImageButton ib_giveUp = null;
	
	private ImageView iv_upload = null;
	
	/**
	 * The recording passed in under the "LocalListenHistory" extra. It stays null when the intent
	 * has no extras, and then startUpload, the give-up stop request and the result match all do
	 * nothing.
	 */
	private LocalListenHistory mLocalListenHistory = null;
	
	private Context mContext = null;
	/**
	 * Listens for the transfer broadcasts. It is created and registered in initData and
	 * unregistered in onDestroy.
	 */
	private TFToEventReceiver mTFToEventReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		
		// The result receiver is set up before the upload starts, so a result for this recording
		// can't arrive before anything is listening. The anonymous field is already assigned
		// before onCreate runs.
		openBoradcastReceiver(mBroadcastReceiver, "action_listen_result");
		initControl();
		initData();
		
		// This must come after initData, because the upload needs mLocalListenHistory and the
		// transfer receiver must already be registered to get progress.
		startUpload();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UploadActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UploadActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 设置时间和日期
	 */
	private void setTime(){
		Calendar mCalendar = Calendar.getInstance();
		try {
			// create_time is parsed with dateFormater3. If parsing fails, the stack trace is
			// printed and both views keep their layout text.
			mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(mLocalListenHistory.getCreate_time()));
			int _apm = mCalendar.get(Calendar.AM_PM);
			// Calendar.AM_PM is 0 before noon and 1 after it, so a time of 15:30 gets the "PM"
			// suffix.
			String amPm = _apm==0?"AM":"PM";
			tv_time.setText(new StringBuilder().append(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime())).append(amPm).toString());
			tv_date.setText(LBStringUtils.dateFormaterPoint.get().format(mCalendar.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that initData registered. clearAnimation only posts message 1,
		// so the spinner is stopped by the UI handler.
		BroadcastManager.unregisterBoradcastReceiver(mTFToEventReceiver);
		clearAnimation();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	

	@Override
	public void initControl() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		ib_giveUp = (ImageButton) findViewById(R.id.ib_giveUp);
		btn_back.setOnClickListener(this);
		ib_giveUp.setOnClickListener(this);
		
		iv_upload = (ImageView) findViewById(R.id.iv_upload);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title shows the analyze string rather than an upload label.
		tv_title.setText(getResources().getString(R.string.activity_analyze));
		tv_upload = (TextView) findViewById(R.id.tv_upload);
	}

	@Override
	public void initData() {
		Bundle _bundle = getIntent().getExtras();
		// Without extras the time and date aren't set, but the transfer receiver is still
		// registered below.
		if(_bundle != null){
			mLocalListenHistory = (LocalListenHistory) _bundle.getSerializable("LocalListenHistory");
			setTime();
		}
		//注册接收信息
		mTFToEventReceiver = new TFToEventReceiver();
		// Registers all five transfer actions that TFToEventReceiver.onReceive tells apart. An
		// action left off this list would never reach it.
		BroadcastManager.registerBoradcastReceiver1(mTFToEventReceiver,
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_cancel",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_error",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_finish",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_progress_index",
				"com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_wait"
				);
	}
	
	/**
	 * 开始上传
	 */
	private void startUpload(){
		// Only a recording whose state is 0 is uploaded. For any other state the screen opens
		// without sending a start request or spinning.
		if(mLocalListenHistory != null && mLocalListenHistory.getState() == 0){
			// The start request and the spinner both wait 500 ms after onCreate. The id in the
			// bundle tells the transfer side which recording to upload.
			mDownLoadHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Bundle _bundle = new Bundle();
					_bundle.putInt("id", mLocalListenHistory.getId());
					BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_start_upload", _bundle);
					startAnimation();
				}
			}, 500);
		}
	}
	
	/**
	 * 开始转圈
	 */
	private void startAnimation(){
		// Message what 0 is handled in uiHandlerData as load and start anim_loading on iv_upload.
		mUIHander.obtainMessage(0).sendToTarget();
	}
	
	/**
	 * 停止转圈，清除动画
	 */
	private void clearAnimation(){
		// Message what 1 is handled in uiHandlerData as clearing the animation on iv_upload.
		mUIHander.obtainMessage(1).sendToTarget();
	}
	

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		case 0:
			//开始转圈
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading);
            iv_upload.startAnimation(animation);
			break;
		case 1:
			//清楚动画，停止旋转
			iv_upload.clearAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before abandoning the upload. The dialog does not leave the screen itself. Leaving
	 * happens when a transfer_upload_cancel broadcast arrives.
	 */
	private void showGiveUpDialog(){
		final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(this);
        commDialogBox.setTitle("是否放弃");
        commDialogBox.setMessage("录音已保存，您可以再次在历史记录里选择上传分析。");  
        // The "no" button only dismisses the dialog, and the upload keeps going.
        commDialogBox.setPositiveButton(getString(R.string.no),  
                new android.content.DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                    	commDialogBox.dismiss();
                    }  
                });
        // The "give up" button sends the stop request with the same id used to start the upload.
        commDialogBox.setNegativeButton(getString(R.string.give_up),  
                new android.content.DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                    	if(mLocalListenHistory != null){
							Bundle _bundle = new Bundle();
							_bundle.putInt("id", mLocalListenHistory.getId());
							BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload", _bundle);
						}
                    	commDialogBox.dismiss();
                    }  
                });
        commDialogBox.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_giveUp:
			showGiveUpDialog();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps each registered transfer action to a screen reaction. An action that matches none of
	 * the branches is ignored.
	 */
	public class TFToEventReceiver extends ATFToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			// On cancel, the spinner is stopped and the screen is left.
			if("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_cancel".equals(action)){
				//上传被取消
				clearAnimation();
				onBackPressed();
			}else if("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_error".equals(action)){
				//请求错误
				clearAnimation();
				// On error, the spinner stops and a dialog says the recording was kept. Only its
				// "yes" button leaves the screen.
				final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(mContext);
		        commDialogBox.setTitle("分析超时");
		        commDialogBox.setMessage("网络异常，请稍后再试。录音已保存至历史记录。");  
		        commDialogBox.setPositiveButton(getString(R.string.yes),  
		                new android.content.DialogInterface.OnClickListener() {  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                    	commDialogBox.dismiss();
		                    	onBackPressed();
		                    }  
		                });
		        commDialogBox.show();
			}else if("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_finish".equals(action)){
				//上传完成
				showToast("上传完毕，分析中...", Toast.LENGTH_LONG);
			}else if("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_progress_index".equals(action)){
				//返回上传进度
				long _totalByteCount = _bundle.getLong("totalByteCount");
				long _totalSize = _bundle.getLong("totalSize");
				// The percentage is computed with integers, multiplying before dividing. For
				// example, 2500 of 10000 bytes gives 250000 / 10000 = 25, shown as "25%".
				tv_upload.setText(new StringBuilder().append(100*_totalByteCount/_totalSize).append("%").toString());
			}else if("com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_wait".equals(action)){
				//同时有两个上传
				showToast("有历史记录正在上传，等待中...", Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * 接收广播信息
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			if(action.equals("action_listen_result")){
				int _recordID = _bundle.getInt("recordID");
				// A recordID of -1 is skipped; only a result for this screen's recording opens the
				// detail screen. mLocalListenHistory is null when the activity started without
				// extras, and then no result matches.
				if(_recordID != -1 && mLocalListenHistory != null && mLocalListenHistory.getRecordID() == _recordID){
					// The whole result bundle is passed to the detail screen. finish() removes
					// this screen so that Back doesn't return to it.
					Intent _intent = new Intent(AppContext.getContext(), NetListenDetailActivity.class);
					_intent.putExtras(_bundle);
					startActivity(_intent);
					finish();
				}
			}
		}
	};

}
