/*
 * Shows a link request from another phone and sends this account's agreement or refusal to the
 * server. initData reads the requester's phone and account id from the intent and keeps them in
 * fields for the button handlers. Both answers go through answerTask, which shows the server's
 * message either way. Only on success does it post MSG_ANSWERED, so the screen closes on the UI
 * thread. After a failure the screen stays open for another try.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.datan.net.command.CancelBindAccountTask;
import com.melmerix.datan.net.command.ConfirmBindAccountTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Answers a link request from another phone (push notification, extras "phoneNum" and
 * "askAccountID"): agree or refuse, then close.
 */
public class RefuseBoundActivity extends BaseActivity implements View.OnClickListener {
	/** uiHandlerData: the answer is taken, close the screen. */
	private static final int MSG_ANSWERED = 1;

	private Context mContext = null;

	private TextView tv_title = null;
	private TextView tv_note = null;
	private ImageButton btn_back = null;
	private Button btn_agree = null;
	private Button btn_refuse = null;

	private String phoneNum = null;
	/**
	 * Stays -1 when the intent carries no "askAccountID", and the answer tasks are then built with
	 * -1.
	 */
	private int askAccountID = -1;

	private Task mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.refuse_bound_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initData();
	}

	@Override
	public void initControl() {
		mContext = this;

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.bound));
		tv_note = (TextView) findViewById(R.id.tv_note);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);

		btn_back.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
	}

	@Override
	public void initData() {
		phoneNum = getIntent().getStringExtra("phoneNum");
		askAccountID = getIntent().getIntExtra("askAccountID", -1);
		// phoneNum fills the placeholder of the refuse_bound_ask text, so the user sees which
		// phone is asking.
		tv_note.setText(String.format(getResources().getString(R.string.refuse_bound_ask), phoneNum));
	}

	@Override
	public void uiHandlerData(Message msg) {
		switch (msg.what) {
		case MSG_ANSWERED:
			finish();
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
		case R.id.btn_back:
			// Back closes the screen without answering, so this screen sends the server no reply.
			finish();
			break;
		case R.id.btn_agree:
			answerTask(new ConfirmBindAccountTask(mContext, askAccountID));
			break;
		case R.id.btn_refuse:
			answerTask(new CancelBindAccountTask(mContext, askAccountID));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the answer; the server message is shown either way, and the screen closes once the
	 * answer is taken.
	 */
	private void answerTask(Task task) {
		// Kept in mTask. Each tap on agree or refuse builds and starts a new task.
		mTask = task;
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
				// On failure the message is shown but the screen stays open, so the user can
				// answer again or go back.
				showMessage(arg);
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				closeLoading();
				showMessage(arg);
				// Task callbacks come off the UI thread.
				mUIHander.sendEmptyMessage(MSG_ANSWERED);
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				closeLoading();
			}
		});
		mTask.start();
	}

	// The server's message, when the task passed one
	private void showMessage(Object[] arg) {
		// Shows only a non-empty first argument. A null array shows nothing.
		if (arg != null && !TextUtils.isEmpty((String) arg[0])) {
			showToast((String) arg[0]);
		}
	}
}
