/*
 * Hosts ListenTryFragment in the content frame and stops the Bluetooth stream and connection when
 * the user backs out. Session analytics are reported on resume and pause.
 */
package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class ListenTryActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private FrameLayout content = null;
	private FragmentManager fm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_try_layout);

		/**
		 * 始终隐藏软键盘
		 */
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
		// After recreation the fragment manager restores the fragment from saved state, so adding
		// it only on first creation avoids a second instance. fm is assigned only on this path and
		// stays null after recreation.
		if (savedInstanceState == null) {
			Fragment step1 = new ListenTryFragment();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The stream-stop and connection-stop requests are broadcast before super.onBackPressed
		// closes the activity, including when the fragment's back button calls this method.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_bt_stream_play", null);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_stop_connect", null);
		super.onBackPressed();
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
		switch (what) {
		case 0:
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

}
