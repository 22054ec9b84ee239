/*
 * Settings screen whose rows each open something else: member management, the linked account list,
 * the password change or the exit dialog. Cache clearing is handed to post and reports back with a
 * toast. No data is loaded and no handler messages are handled. Umeng analytics is told when the
 * screen is shown and when it is hidden.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.common.Globals;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.widget.dialog.ExitDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings: members, linked accounts, password change, cache clearing and exit.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;

	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private RelativeLayout rl_memberManager = null;
	private RelativeLayout rl_bound = null;
	private RelativeLayout rl_amendCode = null;
	private RelativeLayout rl_clearCache = null;
	private RelativeLayout rl_exit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.set_title));
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		rl_memberManager = (RelativeLayout) findViewById(R.id.rl_memberManager);
		rl_bound = (RelativeLayout) findViewById(R.id.rl_bound);
		rl_amendCode = (RelativeLayout) findViewById(R.id.rl_amendCode);
		rl_clearCache = (RelativeLayout) findViewById(R.id.rl_clearCache);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);

		btn_back.setOnClickListener(this);
		rl_memberManager.setOnClickListener(this);
		rl_bound.setOnClickListener(this);
		rl_amendCode.setOnClickListener(this);
		rl_clearCache.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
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
		case R.id.rl_memberManager:
			// Opened without the "FromRegister" extra that registration adds, so member management
			// runs in its normal mode and not its after-registration mode.
			startActivity(new Intent(mContext, AddMemberActivity.class));
			break;
		case R.id.rl_bound:
			startActivity(new Intent(mContext, BoundListActivity.class));
			break;
		case R.id.rl_amendCode:
			startActivity(new Intent(mContext, AmendCodeActivity.class));
			break;
		case R.id.rl_clearCache:
			// File deletion runs on the executor; the toast is posted back by showToast.
			post(new Runnable() {
				@Override
				public void run() {
					// The toast text is read inside run, after clearCache returns, so the
					// confirmation appears only once clearing has finished.
					Globals.clearCache(mContext);
					showToast(getResources().getString(R.string.set_cache_cleared));
				}
			});
			break;
		case R.id.rl_exit:
			// Exit is confirmed inside ExitDialog. This screen does nothing more after showing it.
			new ExitDialog(this).show();
			break;
		default:
			break;
		}
	}
}
