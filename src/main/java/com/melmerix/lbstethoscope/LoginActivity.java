/*
 * Logs the user in with phone and password or through WeChat authorisation, then opens the home
 * screen. Every way starts a network task. The phone login and WeChat account creation share
 * loginListener. The WeChat login has its own listener, which moves on to creating an account
 * after any failure. Success always ends in a message to the UI handler, so loginSuccess runs from
 * uiHandlerData on the UI thread: it refreshes the account database, registers the push alias and
 * replaces this screen with HomeActivity.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.CreateAccountByWechatTask;
import com.melmerix.datan.net.command.LoginByWechatTask;
import com.melmerix.datan.net.command.LoginTask;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Login with phone and password, or with WeChat. A WeChat id without an account gets one. Every
 * way ends in the home screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** uiHandlerData: the session is stored, go to the home screen. */
	private static final int MSG_LOGIN_SUCCESS = 1;

	/**
	 * Set to this in initControl. Click handlers and tasks use it, so initControl must run before
	 * the first click.
	 */
	private Context mContext = null;

	private EditText editText_phone = null;
	private EditText editText_code = null;
	private Button btn_login = null;
	private Button btn_wechat = null;
	private TextView tv_register = null;
	private TextView tv_forgetCode = null;

	/**
	 * Holds the task started last. A new login replaces it, and the WeChat chain replaces the
	 * login task with the account creation task.
	 */
	private Task mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;

		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_code = (EditText) findViewById(R.id.editText_code);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_wechat = (Button) findViewById(R.id.btn_wechat);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forgetCode = (TextView) findViewById(R.id.tv_forgetCode);

		btn_login.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forgetCode.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN_SUCCESS:
			loginSuccess();
			break;
		default:
			break;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The phone is trimmed of outer spaces but the password is taken exactly as typed, so
			// spaces in it count.
			String _phone = editText_phone.getText().toString().trim();
			String _password = editText_code.getText().toString();
			// An empty field is refused before any request.
			if (TextUtils.isEmpty(_phone)) {
				showToast(getResources().getString(R.string.login_phone_empty));
			} else if (TextUtils.isEmpty(_password)) {
				showToast(getResources().getString(R.string.login_password_empty));
			} else {
				loginTask(_phone, _password);
			}
			break;
		case R.id.btn_wechat:
			wechatOauth();
			break;
		case R.id.tv_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.tv_forgetCode:
			startActivity(new Intent(mContext, ForgetCodeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Same sequence as the end of registration (AddMemberActivity): account DB, push alias, home.
	 */
	private void loginSuccess() {
		//更新数据库
		AppContext.instance.checkDBUpdate();
		//推送
		String _account_id = SharedDB.loadStrFromDB("phone_nb", "AccountID", "");
		// The stored account id becomes the JPush alias, so pushes sent to this account reach this
		// device. It is set with no tags and no callback.
		JPushInterface.setAliasAndTags(this, _account_id, null, null);

		startActivity(new Intent(mContext, HomeActivity.class));
		// finish takes the login screen off the stack, so back from the home screen does not
		// return here.
		finish();
	}

	/**
	 * Message of a failure. The WeChat protocols pass their RemoteJsonResultInfo instead of the
	 * String every other task passes.
	 */
	private String failMessage(Object[] arg) {
		// Example: {"wrong password"} gives that string, and a RemoteJsonResultInfo gives its
		// validResultInfo. A null array, an empty array or any other type gives null, and onFail
		// then shows no toast.
		if (arg != null && arg.length > 0) {
			if (arg[0] instanceof String) {
				return (String) arg[0];
			} else if (arg[0] instanceof RemoteJsonResultInfo) {
				return ((RemoteJsonResultInfo) arg[0]).validResultInfo;
			}
		}
		return null;
	}

	/**
	 * Listener shared by the three login tasks; callbacks come off the UI thread, so the success
	 * goes through the UI handler.
	 */
	private ITaskListener<ITask> loginListener = new ITaskListener<ITask>() {
		@Override
		public void onStarted(ITask task, Object arg) {
			showLoading("");
		}

		@Override
		public void onProcess(ITask task, Object[] arg) {
		}

		@Override
		public void onFail(ITask task, Object[] arg) {
			closeLoading();
			String _msg = failMessage(arg);
			if (!TextUtils.isEmpty(_msg)) {
				showToast(_msg);
			}
		}

		@Override
		public void onSuccess(ITask task, Object[] arg) {
			closeLoading();
			mUIHander.sendEmptyMessage(MSG_LOGIN_SUCCESS);
		}

		@Override
		public void onCanceled(ITask task, Object arg) {
			closeLoading();
		}
	};

	private void loginTask(String phoneNum, String password) {
		// The listener is added before start, so no callback, onStarted included, can run without
		// it.
		mTask = new LoginTask(mContext, phoneNum, password);
		mTask.addListener(loginListener);
		mTask.start();
	}

	/**
	 * WeChat sign-in through the Umeng social service; its id then logs in.
	 */
	private void wechatOauth() {
		// This descriptor is separate from the "com.umeng.share" one that ShareActivity uses for
		// posting.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The WeChat id is read from the "uid" entry of the result. A null bundle or a
				// missing or empty uid shows the failure toast and starts no task.
				String _wechatID = value == null ? null : value.getString("uid");
				if (TextUtils.isEmpty(_wechatID)) {
					showToast(getResources().getString(R.string.login_wechat_failed));
				} else {
					loginByWechatTask(_wechatID);
				}
			}

			// Cancelling the WeChat authorisation leaves the screen as it was and shows no
			// message.
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	private void loginByWechatTask(final String wechatID) {
		// wechatID is final so that this listener's onFail can pass it on to account creation.
		mTask = new LoginByWechatTask(mContext, wechatID);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				showLoading("");
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				closeLoading();
				// No account for this WeChat id yet: create one.
				createAccountByWechatTask(wechatID);
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				closeLoading();
				mUIHander.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}
		});
		mTask.start();
	}

	private void createAccountByWechatTask(String wechatID) {
		// Account creation reuses loginListener. Its success goes to the home screen just as a
		// phone login does. Its failure ends the chain with a toast and no further retry.
		mTask = new CreateAccountByWechatTask(mContext, wechatID);
		mTask.addListener(loginListener);
		mTask.start();
	}
}
