package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Inquiry history: hosts InquiryFragment, the list of the member's questions.
 */
public class InquiryActivity extends BaseFragmentActivity{
	private FrameLayout content = null;
	private FragmentManager fm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Set on every start, so back also works after recreation.
		fm = getSupportFragmentManager();
		initControl();
		initData();

		// After recreation the fragment manager restores the current step itself.
		if(savedInstanceState == null) {
			Fragment step1 = new InquiryFragment();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack the activity is finished directly.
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
		switch (msg.what) {
		default:
			break;
		}
	}
}
