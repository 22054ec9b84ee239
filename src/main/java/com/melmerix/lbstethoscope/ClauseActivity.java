/*
 * Shows the terms and disclaimer page from its layout. The title bar's back button closes the
 * screen, no data is loaded and no handler messages are handled. Umeng analytics is told when the
 * page comes to the front and when it leaves.
 */
package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.lbstethoscope.root.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Terms and disclaimer: static text.
 */
public class ClauseActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title = null;
	private ImageButton btn_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clause_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.clause_title));
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void uiHandlerData(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so Umeng analytics can time how long the page is
		// shown.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
