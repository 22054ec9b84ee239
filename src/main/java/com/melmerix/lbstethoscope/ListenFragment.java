/*
 * Runs the home listening screen: a live clock, the chosen role's name and a listen button that
 * starts a headset connection. On resume, a one-thread scheduler sends message 0 to a main-thread
 * Handler once a second, which redraws the time, AM/PM and date; onPause stops it. Pressing listen
 * checks for a stored role ID, enough free storage and the isClickedGoToListen flag, may show note
 * dialogs, then animates and broadcasts a start-connect action. A receiver registered in onCreate
 * gets the connect success or failure broadcast, clears the animations and the flag, and on
 * success opens ListenActivity.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.common.DialogHelper;
import com.melmerix.common.Globals;
import com.melmerix.common.LBStringUtils;
import com.melmerix.db.impl.RoleInfoDaoImpl;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.bluetooth.receiver.ABTToEventReceiver;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.util.CommUtil;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.ChooseRoleDialog;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.melmerix.widget.dialog.ListenHeadsetNoteDialog;
import com.melmerix.widget.dialog.ListenNoteDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ListenFragment extends Fragment  implements View.OnClickListener{


	public ListenFragment() {
	}
	
	private ImageButton btn_listen = null,ibtn_homeMenu = null,ibtn_rolo = null;
	private ImageView iv_spreadRound = null,iv_noticeRed=null;
	private TextView tv_all = null,tv_time = null,tv_ap = null,tv_date = null,tv_insert_headset = null;
	
	private Context mContext = null;
	/**
	 * Holds the running clock scheduler; it is null whenever the clock is stopped, which is what
	 * closeTime tests.
	 */
	private ScheduledExecutorService pool; 
	private Handler mHandler = null;
	private ABTToEventReceiver mBTToEventReceiver = null;
	/**
	 * Set true when a listen press gets past the role and storage checks, and cleared only by the
	 * success or failure broadcast. While it is true, further listen presses do nothing.
	 */
	private boolean isClickedGoToListen = false;

	private ChooseRoleDialog crDialog = null;
	private ListenHeadsetNoteDialog listenHeadsetNoteDialog = null;
	private ListenNoteDialog listenNoteDialog = null;

	private ImageView iv_bg1 = null;
	
	private Animation tuinkleAnim = null,spreadRoundAnim = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver is registered here and unregistered in onDestroy, so it outlives view
		// recreation. These action strings must match exactly the ones compared in onReceive, or
		// no event is handled.
		mBTToEventReceiver = new ListenBTToEventReceiver();
		BroadcastManager.registerBoradcastReceiver1(mBTToEventReceiver,
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success","com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail");			
				
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,  Bundle savedInstanceState) {
		
		// Inflates with mContext, which onAttach sets before onCreateView runs, rather than with
		// the inflater passed in.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listen_layout, container, false); 
		
		initView(view);
		
        return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity, used for dialogs, resources, the role DAO and starting
		// ListenActivity.
		mContext = activity;
	}
	
	private void initView(View view){
		tv_insert_headset = (TextView)view.findViewById(R.id.tv_insert_headset);
		iv_noticeRed = (ImageView)view.findViewById(R.id.iv_noticeRed);
		iv_spreadRound = (ImageView)view.findViewById(R.id.iv_spreadRound);
		
		
		//背景字
		tv_all = (TextView)view.findViewById(R.id.tv_all);
		tv_time = (TextView)view.findViewById(R.id.tv_time);
		tv_ap = (TextView)view.findViewById(R.id.tv_ap);
		tv_date = (TextView)view.findViewById(R.id.tv_date);
		
		
		btn_listen = (ImageButton)view.findViewById(R.id.btn_listen);
		
		ibtn_homeMenu = (ImageButton)view.findViewById(R.id.ibtn_homeMenu);
		ibtn_rolo = (ImageButton)view.findViewById(R.id.ibtn_rolo);
		
		iv_bg1 = (ImageView)view.findViewById(R.id.iv_bg1);

		// Both animations are loaded once and kept across view recreations, so the same instances
		// are started and cleared later.
		if(tuinkleAnim == null)
			tuinkleAnim = AnimationUtils.loadAnimation(mContext, R.anim.bg_twinkle);
		
		if (spreadRoundAnim == null) {
			spreadRoundAnim = AnimationUtils.loadAnimation(mContext,R.anim.round_spread);
		}

		
		ibtn_rolo.setOnClickListener(this);
		
		btn_listen.setOnClickListener(this);
		
		ibtn_homeMenu.setOnClickListener(this);
		
		
		
		// Created on the main thread, so messages sent from the scheduler thread are handled on
		// the main thread, where views may be changed. Only code 0 refreshes the clock and any
		// other code is ignored. The notice methods also post through this Handler, so they need
		// initView to have run.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateTime();
					break;
				default:
					break;
				}
			}
		};
		
		
	}
	
	
	private void updateTime(){
		Calendar mCalendar = Calendar.getInstance();
		
		// AM_PM is 0 for AM and 1 for PM, so for example 14:05 shows "PM".
		int _apm = mCalendar.get(Calendar.AM_PM);
		
		
		tv_ap.setText(_apm==0?"AM":"PM");
		
		tv_time.setText(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime())) ; 
					
		tv_date.setText(LBStringUtils.dateFormaterPoint.get().format(mCalendar.getTime())) ; 

	}
	
	
	private void startTime() {
		// Stops any earlier scheduler first, so repeated resumes never leave two timers posting.
		closeTime();
		pool = Executors.newScheduledThreadPool(1);
		// TimerTask serves only as a Runnable here. With delay 0 and period 1000 ms, the clock
		// fills in at once and then updates every second.
		pool.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				try {					
					// Runs on the pool thread, so it only sends a message and leaves all view work
					// to handleMessage.
					mHandler.obtainMessage(0).sendToTarget();					
				} catch (Exception e) {
					e.printStackTrace();				
				}
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}
	
	private void closeTime() {
		if (pool != null) {
			// shutdownNow cancels the periodic task, so no more messages are sent after pause.
			pool.shutdownNow();
			pool = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("ListenFragment");
		
		closeTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("ListenFragment");
		
		startTime();	
		
		// With no stored role, the chooser opens. checkRoleName still runs and shows the app name
		// until a role is picked.
		String _roleID = SharedDB.loadStrFromDB("phone_nb","RoleID","");
		if(TextUtils.isEmpty(_roleID)){
			showChooseRoleDialog();
		}
		//更改当前用户名
		checkRoleName();
	}
		
	//有新消息提示
	public void showInquiryNoticeRed(){
		
		
		// Skips the post when the dot is already shown. Posting lets callers on any thread change
		// the view on the Handler's thread.
		if(iv_noticeRed.getVisibility() != View.VISIBLE){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					iv_noticeRed.setVisibility(View.VISIBLE);					
				}
			});
		}
		
	}
	//取消提示
	public void closeInquiryNoticeRed(){
		
		
		// Mirrors showInquiryNoticeRed. It hides the dot only when it is visible and makes the
		// change through the Handler.
		if(iv_noticeRed.getVisibility() == View.VISIBLE){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					iv_noticeRed.setVisibility(View.INVISIBLE);			
				}
			});
		}
	}
	
	//设置背景字
	private void checkRoleName(){
		
		String _roleID = SharedDB.loadStrFromDB("phone_nb","RoleID","");
		
		if(TextUtils.isEmpty(_roleID)){
			
			tv_all.setText(mContext.getResources().getString(R.string.app_name));
			
		}else{
			
			RoleInfoDaoImpl riDaoImpl = new RoleInfoDaoImpl(mContext);
			
			// Integer.parseInt throws if the stored ID is not numeric. If the DAO finds no role,
			// the label keeps its previous text.
			RoleInfo _roleInfo = riDaoImpl.get(Integer.parseInt(_roleID));
			
			if(_roleInfo != null){
			
				String _name = _roleInfo.getName();
				tv_all.setText(_name);
				
			}
		}
	}
	
	
	
	
	private void showChooseRoleDialog(){
		
		// The null check stops a second chooser from opening while one is showing. The dismiss
		// listener resets crDialog so the next call builds a new one. It also refreshes the name
		// and calls HomeActivity, so the host must be a HomeActivity.
		if(crDialog == null){
			crDialog = new ChooseRoleDialog(mContext);
			crDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					checkRoleName();
					((HomeActivity)getActivity()).checkNewsFromDB();
					crDialog = null;
				}
			});
			crDialog.show();
		}
	}
	
	
	@Override
	public void onDestroy() {
		BroadcastManager.unregisterBoradcastReceiver(mBTToEventReceiver);

		super.onDestroy();
	}
	
	private boolean showMemoryNotEnough(){
		boolean res = false;
		
		//检查存储空间
		if(FileUtil.getSDFreeSize(FileManager.instance().getSDPath()) < 60){
			
			final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(mContext);
			
			commDialogBox.setTitle("存储空间不足");
			commDialogBox.setMessage("对不起，您的手机存储空间不足，无法录音，请清理设备空间。");
			
			
			commDialogBox.setPositiveButton(getString(R.string.cleaner), 
					new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Globals.clearCache(mContext);
							commDialogBox.dismiss();
						}

					});
			commDialogBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commDialogBox.dismiss();				
				}

			});
			commDialogBox.show();
			
			res = true;
			
		}
		
		
		return res;
	}		
	
	
	private void showHeadSet(){
		
		// Every path ends in the same two animations and the start-connect broadcast. Without a
		// wired headset, unless the user has turned the note off, the note dialog is shown first
		// and the broadcast waits until it is dismissed, by the user or by
		// isWiredHeadsetOnForShow.
		if(CommUtil.isWiredHeadsetOn(mContext)){
			
			btn_listen.startAnimation(tuinkleAnim);
			iv_spreadRound.startAnimation(spreadRoundAnim);
			
			BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect",null);
			
		}else{
			
			if(!SharedDB.loadBooleanFromDB(Globals.getSP_Cname(), "listen_headset_note_again_close", false)){
				
				listenHeadsetNoteDialog = new ListenHeadsetNoteDialog(mContext);
				listenHeadsetNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						btn_listen.startAnimation(tuinkleAnim);
						iv_spreadRound.startAnimation(spreadRoundAnim);

						
						BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect",null);
					}
				});
				listenHeadsetNoteDialog.show();
				
			}else{
				
				btn_listen.startAnimation(tuinkleAnim);
				iv_spreadRound.startAnimation(spreadRoundAnim);

				
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect",null);
				
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_homeMenu:
			
			((HomeActivity)getActivity()).menuToggle();
			
			break;
		case R.id.ibtn_rolo:
			//选择档案
			
			showChooseRoleDialog();			
			
			break;
		case R.id.btn_listen:
			
			//开始听诊
			String _roleID = SharedDB.loadStrFromDB("phone_nb","RoleID","");
			if(TextUtils.isEmpty(_roleID)){
				AppContext.instance.showToast("请先选择一个用户进行听诊", Toast.LENGTH_LONG);
			}else{				
				
				// Runs before the flag is set, so a refusal for low storage leaves the button
				// usable.
				if(showMemoryNotEnough())
					return;
								
				if(!isClickedGoToListen){
					
					isClickedGoToListen = true;
										
					// The "温馨提示" note is skipped once the stored listen_note_again_close flag is
					// true. Either way showHeadSet runs next, directly or when the dialog is
					// dismissed.
					if(!SharedDB.loadBooleanFromDB(Globals.getSP_Cname(), "listen_note_again_close", false)){
						
						listenNoteDialog = new ListenNoteDialog(mContext,"温馨提示");
						listenNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
													
							@Override
							public void onDismiss(DialogInterface dialog) {
								showHeadSet();						
							}
						});
						listenNoteDialog.show();
						
					}else{	
						
						showHeadSet();					
						
					}
				}
				
			}
			
			break;
		default:
			break;
		}
	}	

	
	/**
	 * Called with the current headset state. Plugging in hides the hint and dismisses an open
	 * headset note, and that dismissal fires its listener and starts the connect broadcast.
	 */
	public void isWiredHeadsetOnForShow(boolean isWiredHeadsetOn) {

		if (isWiredHeadsetOn) {
			tv_insert_headset.setVisibility(View.INVISIBLE);
			
			if (listenHeadsetNoteDialog != null
					&& listenHeadsetNoteDialog.isShowing()) {
				listenHeadsetNoteDialog.dismiss();
			}

			
		} else {
			
			tv_insert_headset.setVisibility(View.VISIBLE);
			
		}
	}
	
	
	class ListenBTToEventReceiver extends ABTToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			// Acts on success only after a listen press here, so other successful connections do
			// not open ListenActivity. It clears the flag and animations before starting the
			// activity.
			if("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success".equals(action)){
				
				if(isClickedGoToListen){
					
					if(listenHeadsetNoteDialog != null && listenHeadsetNoteDialog.isShowing() ){
						listenHeadsetNoteDialog.dismiss();
					}
					
					isClickedGoToListen = false;
					
					btn_listen.clearAnimation();
					iv_spreadRound.clearAnimation();

					
					Intent _itent = new Intent(mContext, ListenActivity.class);
					startActivity(_itent);				
					
				}
				
			}else if("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail".equals(action)){
				
				// Failure resets the flag even if no press is pending, so the listen button works
				// again.
				isClickedGoToListen = false;
				
				btn_listen.clearAnimation();
				
				iv_spreadRound.clearAnimation();
				
			}
		}

	};
	 
}
