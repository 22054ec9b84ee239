/*
 * Runs the first step of a password reset: entering a phone number and a verify code. Tapping
 * auth_code sends SendVerifyCodeTask for the phone number; on success a Timer ticks once a second
 * for 90 ticks. Each tick posts to a main-thread Handler that redraws auth_code with the remaining
 * count or its original label. While the countdown runs, further taps on auth_code are ignored.
 * btn_request checks that neither field is empty, then hides this fragment and adds step two with
 * both values on the back stack.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.SendVerifyCodeTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.widget.toast.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @className ForgetCodeStep1Fragment
 * @description 忘记密码 第一步 输入电话号码和验证码
 */
public class ForgetCodeStep1Fragment extends Fragment implements
		View.OnClickListener {

	private Context mContext;

	private EditText editText_phone = null;
	private EditText editText_authCode = null;
	private TextView auth_code = null;
	private Button btn_next = null;
	private ImageButton btn_back = null;
	private TextView tv_title = null;
	/**
	 * Remaining countdown ticks, written on the Timer thread and read by the Handler on the main
	 * thread; isReciprocaling is what blocks new code requests.
	 */
	private int currentReciprocal = 0;
	private static final int RECIPROCAL_COUNT = 90;
	private boolean isReciprocaling = false;
	private Timer mTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.forget_code_step1_layout, container, false);
		initView(view);
		return view;
	}

	/**
	 * @methodName: initView
	 * @description: 初始化界面
	 */
	private void initView(View view) {
		editText_phone = (EditText) view.findViewById(R.id.editText_phone);
		editText_authCode = (EditText) view.findViewById(R.id.editText_authCode);
		auth_code = (TextView) view.findViewById(R.id.auth_code);
		btn_next = (Button) view.findViewById(R.id.btn_request);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		tv_title.setText(mContext.getResources().getString(
				R.string.forget_code));
		btn_back.setOnClickListener(this);
		auth_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		// The handler is built during view creation, so it runs on the main thread; the Timer
		// thread cannot touch auth_code directly and posts here instead.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_RECIPROCAL_VIEW:
					// A count of zero or less restores the button's label in place of a number.
					if (currentReciprocal <= 0) {
						auth_code.setText(R.string.txt_ver_code_u);
					} else {
						auth_code.setText(Integer.toString(currentReciprocal));
					}
					break;

				}
			}

		};
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetCodeStep1Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetCodeStep1Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private Handler mHandler = null;
	private Task mTask = null;
	private static final int MSG_UPDATE_RECIPROCAL_VIEW = 0x0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_code:
			verifyCodeTask();
			break;
		case R.id.btn_request:
			String _phone = editText_phone.getText().toString();
			String _verifyCode = editText_authCode.getText().toString();
			// Only emptiness is checked here; the verify code is passed on to step two, which
			// sends it with the new password.
			if (TextUtils.isEmpty(_phone)) {
				MyToast.makeText(mContext, "手机号码不能为空。",
								Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(_verifyCode)) {
				MyToast.makeText(mContext, "验证码不能为空。",
								Toast.LENGTH_SHORT).show();
			} else {
				// The values travel through constructor arguments, so a system-recreated step two
				// has neither.
				Fragment step2 = new ForGetCodeStep2Fragment(_phone,_verifyCode);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tx = fm.beginTransaction();
				// Hiding instead of replacing keeps this fragment's fields and countdown alive,
				// and addToBackStack lets Back undo the hide and add together.
				tx.hide(this);
				tx.add(R.id.content, step2, "TWO");
				tx.addToBackStack(null);
				tx.commit();
			}
			break;
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	private void verifyCodeTask() {
		// The flag becomes true only after a successful send, so taps made before the first
		// response arrives are not blocked by it.
		if (!isReciprocaling) {
			String _num = editText_phone.getText().toString();

			if (TextUtils.isEmpty(_num)) {
				MyToast.makeText(mContext, "号码不能为空。", Toast.LENGTH_SHORT).show();
			} else {
				mTask = new SendVerifyCodeTask(mContext, _num);
				mTask.addListener(new ITaskListener<ITask>() {

					@Override
					public void onStarted(ITask task, Object arg) {
					}

					@Override
					public void onProcess(ITask task, Object[] arg) {

					}

					@Override
					public void onSuccess(ITask task, Object[] arg) {
						startReciprocal();
					}

					@Override
					public void onFail(ITask task, Object[] arg) {
						if (arg != null && arg.length > 0) {
							String _msg = (String) arg[0];
							if (!TextUtils.isEmpty(_msg)) {
								AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onCanceled(ITask task, Object arg) {
					}
				});
				mTask.start();
			}
		}
	}
	
	/** 开始验证码倒计时 */
	private void startReciprocal() {
		if (!isReciprocaling) {
			// Clears any earlier timer before a new one is made, so at most one
			// ReciprocalTimerTask is scheduled.
			resetReciprocal();

			isReciprocaling = true;
			currentReciprocal = RECIPROCAL_COUNT;
			mTimer = new Timer();
			// With no initial delay, the first tick runs at once and shows 89. The 90th tick,
			// about 89 s later, shows the label. The 91st tick sees 0 and calls resetReciprocal,
			// so requests are re-enabled after about 90 s.
			mTimer.schedule(new ReciprocalTimerTask(), 0, 1000);
		}
	}

	/** 重置验证码倒计时 */
	private void resetReciprocal() {
		// With no timer this method does nothing: the flags stay as they are and no redraw is
		// posted.
		if (mTimer != null) {
			isReciprocaling = false;
			currentReciprocal = 0;

			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// Posts a redraw so the label comes back, since currentReciprocal is now 0.
			mHandler.sendEmptyMessage(MSG_UPDATE_RECIPROCAL_VIEW);
		}
	}

	/** 验证码倒数计时器 */
	private class ReciprocalTimerTask extends TimerTask {

		@Override
		public void run() {

			// The else branch runs on the Timer thread and cancels the timer from inside its own
			// task, which makes this run the last one.
			if (isReciprocaling && currentReciprocal > 0) {
				currentReciprocal--;
				mHandler.sendEmptyMessage(MSG_UPDATE_RECIPROCAL_VIEW);
			} else {
				resetReciprocal();
			}
		}

	}

}
