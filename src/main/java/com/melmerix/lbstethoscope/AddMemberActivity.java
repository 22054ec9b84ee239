/*
 * Shows the member-management screen inside a single content container and decides where the back
 * key leads. On a fresh start it places AddMemberStep1Fragment in R.id.content. initData reads the
 * FromRegister extra, and onBackPressed uses that flag to choose its path. When the screen was
 * opened from registration, back refreshes the local database, registers the push alias and jumps
 * to HomeActivity instead of returning. Analytics session tracking follows onResume and onPause.
 */
package com.melmerix.lbstethoscope;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.melmerix.app.AppContext;
import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.umeng.analytics.MobclickAgent;

/**Class: 	AddMemberActivity.java 
 * 				注册页面成员管理*/
public class AddMemberActivity extends BaseFragmentActivity implements View.OnClickListener{
	//页面内容部分
	private FrameLayout content = null;
	/**
	 * Assigned only when onCreate adds the first fragment, so it stays null after a recreation.
	 */
	private FragmentManager fm = null;
	
	//注册页面标志是/否
	private boolean isFromRegister = false;
	
	//===========================================系统

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member_layout);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		initControl();
		// Runs after initControl, so the views exist before the intent extras are read.
		initData();
		
		// After a recreation the fragment manager restores the fragment itself, so replacing it
		// again would stack a second copy in the container.
		if(savedInstanceState == null){
			Fragment f = new AddMemberStep1Fragment();
			fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.replace(R.id.content, f, "ONE");
			tx.commit();
		}
	}//end==onCreate==
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}//end==onResume==
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}//end==onPause==
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}//end==onDestroy==
	
	/**方法名称: onBackPressed
	 * 功能描述:   来自注册页面时进入主页面，否则正常返回*/
	@Override
	public void onBackPressed() {
		// True only when the launching intent carried FromRegister; a missing extra or no extras
		// at all leaves it false.
		if(isFromRegister){
			//更新数据库
			AppContext.instance.checkDBUpdate();
			//推送
			final String _account_id = SharedDB.loadStrFromDB("phone_nb", 
					"AccountID", "");
			// The push alias is the AccountID stored under "phone_nb", so pushes can target this
			// account; the given default is used when nothing has been stored.
			JPushInterface.setAliasAndTags(this, _account_id, null, null);
			
			//账号登陆成功
			Intent _intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP drops activities above an existing HomeActivity instead of stacking a new
			// one over them.
			_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(_intent);	
			// Finishing here means back from HomeActivity does not return to this screen.
			finish();
		}else{
			super.onBackPressed();
		}
	}

	//===========================================内部工具

	/**方法名称:  initControl
	 * 功能描述:   页面控件初始化*/
	@Override
	public void initControl() {
		content = (FrameLayout)findViewById(R.id.content);
	}//end==initControl==

	/**方法名称:  initData
	 * 功能描述:   界面数据逻辑初始化*/
	@Override
	public void initData() {
		Bundle _bundle = getIntent().getExtras();
		if(_bundle != null){
			// getBoolean yields false when the key is absent.
			isFromRegister = _bundle.getBoolean("FromRegister");
		}
	}//end==initData==

	/**方法名称:  uiHandlerData
	 * 功能描述:   处理主线程各种消息反馈*/
	@Override
	public void uiHandlerData(Message msg) {
		// No message types are handled, so every message is ignored.
		switch (msg.what) {
			default:
				break;
		}
	}//end==uiHandlerData==

	//===========================================界面事件

	/**方法名称: onClick
	 * 功能描述: 点击事件      
	 * 参数说明:   @param v*/
	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks routed here do nothing.
		switch (v.getId()) {
			default:
				break;
		}
	}//end==onClick==

}
