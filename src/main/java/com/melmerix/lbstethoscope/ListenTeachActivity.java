package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts ListenTeachFragment, which plays the five teaching sounds.
 */
public class ListenTeachActivity extends BaseFragmentActivity {
	private FrameLayout content = null;
	private FragmentManager fm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_teach_layout);
		initControl();
		initData();
		if (savedInstanceState == null) {
			Fragment step1 = new ListenTeachFragment();
			fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.replace(R.id.content, step1, "ONE");
			tx.commit();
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
	public void initControl() {
		content = (FrameLayout) findViewById(R.id.content);
	}

	@Override
	public void initData() {
	}

	@Override
	public void uiHandlerData(Message msg) {
	}
}
