/*
 * Builds a share text from one analysed listening record and posts it to WeChat through Umeng.
 * initData reads the record from the intent, picks a result string with resultText and puts that
 * string into the share_content format. The same text is shown on screen and later sent by share,
 * so what the user sees is what gets posted.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares the result of an analysed record (extra "NetListenHistory") to WeChat.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;

	private TextView tv_title = null;
	private TextView tv_result = null;
	private ImageButton btn_back = null;
	private Button btn_share = null;

	private NetListenHistory mNetListenHistory = null;
	/**
	 * Built once in initData; share sends this exact string.
	 */
	private String shareContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.share_title));
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_share = (Button) findViewById(R.id.btn_share);

		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The record comes in as a Serializable extra under "NetListenHistory". resultText reads
		// it straight after this line.
		mNetListenHistory = (NetListenHistory) getIntent().getSerializableExtra("NetListenHistory");
		shareContent = String.format(getResources().getString(R.string.share_content),
				getResources().getString(resultText()));
		tv_result.setText(shareContent);
	}

	/**
	 * Same rule as the detail screen: status 4 is a finished analysis, a score of 100 at any
	 * slot makes it abnormal.
	 */
	private int resultText() {
		NetListenHistory n = mNetListenHistory;
		// Any status other than 4 gives the default text without checking the scores. Example:
		// status 3 with score2 at 100 still gives listen_result_default.
		if (n.getStatus() != 4) {
			return R.string.listen_result_default;
		}
		// Only an exact 100 counts. Example: status 4 with scores 0, 20, 100, 0, 0, 0 gives
		// listen_result_wrong, while 99 in every slot gives listen_result_normal.
		if (n.getScore0() == 100 || n.getScore1() == 100 || n.getScore2() == 100
				|| n.getScore3() == 100 || n.getScore4() == 100 || n.getScore5() == 100) {
			return R.string.listen_result_wrong;
		}
		return R.string.listen_result_normal;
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
		case R.id.btn_share:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the result text through the Umeng social service; status 200 means it was shared.
	 */
	private void share() {
		// This descriptor keeps sharing apart from the "com.umeng.login" service that
		// LoginActivity uses for WeChat login.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(shareContent);
		// The listener does nothing in onStart; only the final status decides which toast appears.
		mController.postShare(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
				// Any status other than 200 shows the failure toast.
				if (status == 200) {
					showToast(getResources().getString(R.string.share_success));
				} else {
					showToast(getResources().getString(R.string.share_failed));
				}
			}
		});
	}
}
