/*
 * Main screen holding a sliding menu and a ListenFragment in the content area. Creation starts
 * three background services and registers a receiver for reply results and headset plug events;
 * destruction stops those services. Menu items open other activities and the menu closes shortly
 * after. On each resume, and on each reply broadcast with a question ID, a background thread
 * checks whether the current user has a question marked new and shows or hides the red notice dot
 * here and in the fragment. Pressing back twice within three seconds closes the app.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.entity.Question;
import com.melmerix.lbstethoscope.bluetooth.BluetoothOperationService;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.melmerix.lbstethoscope.transfer.service.TransferService;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeActivity extends BaseFragmentActivity implements
		OnClickListener {

	private SlidingMenu slidingMenu = null; // 滑动控制

	private FragmentManager fm = null; // 碎片管理
	private ListenFragment listenFragment = null;

	private RelativeLayout rl_menuListen, rl_menuHistory, rl_menuInquiry,
			rl_menuListenTeach, rl_menuListenTry, rl_menuSet;

	private ImageView iv_noticeRed = null;

	/**
	 * exitCount and exitTouchTime together implement the double-back exit in onBackPressed.
	 */
	private int exitCount = 0;// 是否要退出
	private long exitTouchTime = 0;// 间隔时间控制

	/**
	 * The three intents are kept so onDestroy can stop the same services that initData started.
	 */
	private Intent btIntent = null;
	private Intent mediaIntent = null;
	private Intent tfIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initControl();
		initData();

		// On a restore the existing fragment is kept and looked up by its tag, so headset and
		// notice updates still reach it.
		fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			listenFragment = new ListenFragment();
			FragmentTransaction tx = fm.beginTransaction();
			// The "LISTEN" tag set here is the one the restore branch looks up.
			tx.replace(R.id.content, listenFragment, "LISTEN");
			tx.commit();
		} else {
			listenFragment = (ListenFragment) fm.findFragmentByTag("LISTEN");
		}

	}

	@Override
	public void initControl() {
		slidingMenu = (SlidingMenu) findViewById(R.id.id_menu);
		iv_noticeRed = (ImageView) findViewById(R.id.iv_noticeRed);

		rl_menuListen = (RelativeLayout) findViewById(R.id.rl_menuListen);
		rl_menuHistory = (RelativeLayout) findViewById(R.id.rl_menuHistory);
		rl_menuInquiry = (RelativeLayout) findViewById(R.id.rl_menuInquiry);
		rl_menuListenTeach = (RelativeLayout) findViewById(R.id.rl_menuListenTeach);
		rl_menuListenTry = (RelativeLayout) findViewById(R.id.rl_menuListenTry);
		rl_menuSet = (RelativeLayout) findViewById(R.id.rl_menuSet);

		rl_menuListen.setOnClickListener(this);
		rl_menuHistory.setOnClickListener(this);
		rl_menuInquiry.setOnClickListener(this);
		rl_menuListenTeach.setOnClickListener(this);
		rl_menuListenTry.setOnClickListener(this);
		rl_menuSet.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
		// One receiver handles both actions; onReceive tells them apart by the intent action.
		openBoradcastReceiver(mBroadcastReceiver,
				"action_reply_result",
				"android.intent.action.HEADSET_PLUG");

		btIntent = new Intent(this, BluetoothOperationService.class);
		startService(btIntent);
		
		mediaIntent = new Intent(this, MediaService.class);
		startService(mediaIntent);
		
		tfIntent = new Intent(this, TransferService.class);
		startService(tfIntent);
	}

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		checkNewsFromDB();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The services are stopped before super.onDestroy, so they do not outlive this screen.
		stopService(btIntent);
		stopService(mediaIntent);
		stopService(tfIntent);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_menuListen:
			slidingMenu.closeMenu();
			break;
		case R.id.rl_menuHistory: {
			Intent _intent = new Intent(this, HistoryActivity.class);
			startActivity(_intent);
		}
			break;
		case R.id.rl_menuInquiry: {
			Intent _intent = new Intent(this, InquiryEditActivity.class);
			startActivity(_intent);
		}
			break;
		case R.id.rl_menuListenTeach: {
			Intent _intent = new Intent(this, ListenTeachActivity.class);
			startActivity(_intent);
		}
			break;
		case R.id.rl_menuListenTry: {
			Intent _intent = new Intent(this, ListenTryActivity.class);
			startActivity(_intent);
		}
			break;
		case R.id.rl_menuSet: {
			Intent _intent = new Intent(this, SetActivity.class);
			startActivity(_intent);
		}
			break;
		}

		// Every click, including the listen item that has already closed the menu, also schedules
		// a close 1500 ms later.
		mUIHander.postDelayed(new Runnable() {

			@Override
			public void run() {
				slidingMenu.closeMenu();
			}
		}, 1500);

	}

	public void menuToggle() {
		JLog.i("zjtest 1qaaaa");
		slidingMenu.toggle();
	}

	@Override
	public void onBackPressed() {

		// The window restarts on the first press or when 3000 ms have passed. For example: a press
		// at 0 ms shows the toast and sets the count to 1; a press at 2000 ms closes the app; a
		// press at 4000 ms instead restarts the window and shows the toast again.
		if (exitTouchTime == 0) {
			exitCount = 0;
			exitTouchTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - exitTouchTime >= 3000) {
				exitCount = 0;
				exitTouchTime = System.currentTimeMillis();
			}
		}

		if (exitCount <= 0) {
			exitCount++;
			showToast(this.getResources().getString(R.string.exit_program), Toast.LENGTH_SHORT);
		} else {
			Globals.closeApp();
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			if (action.equals("action_reply_result")) {
				// The extras are read without a null check, so a reply broadcast must carry them;
				// only a questionID other than -1 triggers a recheck.
				int _questionID = _bundle.getInt("questionID", -1);
				if (_questionID != -1) {
					checkNewsFromDB();
				}
			} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")) {
					// The default 2 matches neither branch, so only states 0 and 1 show a toast
					// and update the fragment.
					if (intent.getIntExtra("state", 2) == 0) {
						showToast("耳机已拔出");
						if (listenFragment != null) {
							listenFragment.isWiredHeadsetOnForShow(false);
						}
					} else if (intent.getIntExtra("state", 2) == 1) {
						showToast("耳机已插入");
						if (listenFragment != null) {
							listenFragment.isWiredHeadsetOnForShow(true);
						}
					}
				}
			}
		}
	};

	public void checkNewsFromDB() {
		// Runs the query on a new thread for each call and posts the result to the UI handler.
		// With no stored user ID nothing is queried and the dot keeps its current state; "limit 1"
		// suffices because only whether any row exists matters.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
				if (!TextUtils.isEmpty(_userID)) {
					String questionSql = "select * from question where uid='"
							+ _userID + "' and is_new='1' limit 1";
					final List<Question> questions = new QuestionDaoImpl(HomeActivity.this).rawQuery(questionSql, null);
					
					mUIHander.post(new Runnable() {

						@Override
						public void run() {
							
								if (questions != null && questions.size() > 0) {
									//主界面显示红点
									showInquiryNoticeRed();
									
									if (listenFragment != null) {
										listenFragment.showInquiryNoticeRed();
									}
								} else {
									//主界面关闭红点
									closeInquiryNoticeRed();
									
									if (listenFragment != null) {
										listenFragment.closeInquiryNoticeRed();
									}
								}
							}
					});
				}
			}
		}).start();
	}
	
	private void showInquiryNoticeRed() {
		// Visibility is checked first, so a post is queued only when the dot actually has to
		// change.
		if (iv_noticeRed.getVisibility() != View.VISIBLE) {
			mUIHander.post(new Runnable() {
				
				@Override
				public void run() {
					iv_noticeRed.setVisibility(View.VISIBLE);;
				}
			});
		}
	}
	
	private void closeInquiryNoticeRed() {
		if (iv_noticeRed.getVisibility() == View.VISIBLE) {
			mUIHander.post(new Runnable() {
				
				@Override
				public void run() {
					iv_noticeRed.setVisibility(View.INVISIBLE);;
				}
			});
		}
		
	}

}
