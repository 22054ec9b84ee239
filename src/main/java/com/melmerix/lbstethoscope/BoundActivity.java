/*
 * This activity hosts the account-binding flow in a single FrameLayout container and starts with
 * RequsetBoundStep1Fragment on a fresh start. It receives the "action_bind_account_agree" and
 * "action_bind_account_refuse" broadcasts. For each one it passes the "phoneNum" extra to every
 * OnDoActionFromFragmentListener that fragments registered through
 * addDoActionFromFragmentListener. Back pops the fragment back stack while it has entries and
 * otherwise finishes the activity.
 */
package com.melmerix.lbstethoscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BoundActivity extends BaseFragmentActivity implements View.OnClickListener{
	private FrameLayout content = null;
	private FragmentManager fm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bound_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The receiver is registered for both actions through the base-class helper, before any
		// fragment exists.
		openBoradcastReceiver(mBroadcastReceiver, "action_bind_account_agree", "action_bind_account_refuse");//接收好友邀请接口
		initControl();
		initData();
	
		// Set on every start, so back also works after recreation.
		fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the previous fragment itself, so the
		// first step is added only on a fresh start.
		if(savedInstanceState == null) {
			
			Fragment step1 = new RequsetBoundStep1Fragment();
			FragmentTransaction tx = fm.beginTransaction();
			// The first step is not added to the back stack, so back from it finishes the
			// activity.
			tx.replace(R.id.content, step1, "REQUEST_BOUND_ONE");
			tx.commit();
		}
	}
	
	/**
	 * 是否同意添加好友邀请回调接口
	 */
	private List<OnDoActionFromFragmentListener> listeners;
	public interface OnDoActionFromFragmentListener {
		public void doAgressAction(String phoneNum);
		public void doRefuseAction(String phoneNum);
	}
	
	public void addDoActionFromFragmentListener(OnDoActionFromFragmentListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<OnDoActionFromFragmentListener>();
		}
		listeners.add(listener);
	}
	
	public void removeListener(OnDoActionFromFragmentListener listener) {
		// Removing a null listener, or removing before any listener was added, does nothing.
		if(listeners != null && listener != null) {
			listeners.remove(listener);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(fm.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			finish();
		}
	}
	
	@Override
	public void initControl() {
		content = (FrameLayout) findViewById(R.id.content);
	}
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void uiHandlerData(Message msg) {
		int what = msg.what;
		switch(what) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			if(action.equals("action_bind_account_agree")){//同意
				// The list is iterated directly, so at least one listener must be registered
				// before either broadcast arrives.
				for(OnDoActionFromFragmentListener listener : listeners) {
					listener.doAgressAction(_bundle.getString("phoneNum"));
				}
			} else if(action.equals("action_bind_account_refuse")) {//拒绝
				for(OnDoActionFromFragmentListener listener : listeners) {
					listener.doRefuseAction(_bundle.getString("phoneNum"));
				}
			}
		}
	};
}
