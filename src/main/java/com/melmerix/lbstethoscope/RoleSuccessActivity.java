/*
 * Result screen shown after RoleEditActivity completes an add, delete or edit. It reads the member
 * and the mode number from the intent extras and picks the title and a formatted message by that
 * mode. It also shows the member's name and avatar. The back arrow is hidden, so btn_yes is the
 * visible way out, and it simply performs a back press.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.entity.RoleInfo;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class RoleSuccessActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RoleSuccessActivity::";

	private Context mContext = null;

	private TextView tv_name = null;

	private TextView tv_title = null;
	
	private TextView tv_all = null;

	private ImageButton btn_back = null;

	private ImageView iv_icon = null;

	private Button btn_yes = null;

	private RoleInfo roleInfo = null;

	/**
	 * Mode sent by RoleEditActivity: 0 added, 1 deleted, 2 amended. getInt gives 0 when the key is
	 * absent, so a missing value shows as an add.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.role_success_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;

		btn_yes = (Button) findViewById(R.id.btn_yes);

		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_all = (TextView) findViewById(R.id.tv_all);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		// The arrow is hidden rather than removed, so the layout keeps its space while only
		// btn_yes is offered for leaving.
		btn_back.setVisibility(View.INVISIBLE);

		btn_yes.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			roleInfo = (RoleInfo) bundle.getSerializable("roleInfo");
			state = bundle.getInt("state");
		}
		initView();
	}

	private void initView() {
		// Nothing is filled in without a member. An unknown mode leaves the title and message at
		// their layout text, while the name and avatar still show.
		if (roleInfo != null) {
			
			switch (state) {
			case 0:
				tv_title.setText(getResources().getString(R.string.add_member_success));
				// All three modes share the add_success template, formatted with the verb for the
				// action.
				tv_all.setText(String.format(getResources().getString(R.string.add_success), "添加"));
				break;
			case 1:
				tv_title.setText(getResources().getString(
						R.string.delete_member_success));
				tv_all.setText(String.format(getResources().getString(R.string.add_success), "删除"));
				break;
			case 2:
				tv_title.setText(getResources().getString(
						R.string.amend_member_success));
				tv_all.setText(String.format(getResources().getString(R.string.add_success), "修改"));
				break;
			}

			tv_name.setText(roleInfo.getName());

			// The avatar loads by file name from the "avator/" assets folder, as on the edit
			// screen. An empty name keeps the layout's image.
			if(!TextUtils.isEmpty(roleInfo.getPic())){
				iv_icon.setImageBitmap(ImageCacheManager.instance()
						.getAssetsBitmap(mContext, "avator/", roleInfo.getPic()));
			}
		}

	}

	@Override
	public void uiHandlerData(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoleSuccessActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoleSuccessActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Finishing here returns to the screen below, because RoleEditActivity already
			// finished itself.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
