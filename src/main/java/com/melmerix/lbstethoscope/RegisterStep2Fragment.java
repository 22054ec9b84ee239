/*
 * Second registration screen: receives the phone number and verification code from step 1 and asks
 * for a password typed twice. Both entries must match Constants.CODE_PATTERN and then equal each
 * other before CreateAccountTask is started with the phone, password and code. A loading indicator
 * is shown when the task starts and closed on every outcome. On success, gotoSuccess empties the
 * back stack and adds RegisterStep3Fragment.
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
import com.melmerix.app.Constants;
import com.melmerix.datan.net.command.CreateAccountTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.widget.toast.MyToast;
import com.umeng.analytics.MobclickAgent;

public class RegisterStep2Fragment extends Fragment implements
		View.OnClickListener {
	private Context mContext;
	private EditText editText_code = null;
	private EditText editText_codeRepeat = null;

	/**
	 * These are filled only by the two-argument constructor and kept in plain fields, not in the
	 * fragment arguments, so a fragment recreated by the system has them null.
	 */
	private String phone = null;
	private String verifyCode = null;

	private Button btn_next = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;

	private Handler mHandler = null;

	public RegisterStep2Fragment(String phone, String verifyCode) {
		this.phone = phone;
		this.verifyCode = verifyCode;
	}

	/**
	 * For the system's re-creation of the fragment, which then has no phone and code.
	 */
	public RegisterStep2Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.register_step2_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private void initView(View view) {
		editText_code = (EditText) view.findViewById(R.id.editText_code);
		editText_codeRepeat = (EditText) view
				.findViewById(R.id.editText_codeRepeat);
		btn_next = (Button) view.findViewById(R.id.btn_request);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.register));

		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterStep2Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterStep2Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the count once and queues one pop per entry. popBackStack is asynchronous, so the
	 * entries are removed when the queued operations run, not during the loop.
	 */
	private void clearBackStack() {
		int backStackCount = getFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < backStackCount; i++) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_request:
			String _code = editText_code.getText().toString();
			String _codeRepeat = editText_codeRepeat.getText().toString();
			// Both entries must match the pattern first; the toast describes the rule as 6 to 10
			// non-blank characters. Equality is checked afterwards in createAccountTask, which
			// reads the fields again.
			if(Constants.CODE_PATTERN.matcher(_code).matches() && Constants.CODE_PATTERN.matcher(_codeRepeat).matches()){
				createAccountTask();
			}else{
				AppContext.instance.showToast("密码必须是6-10位非空字符", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		}
	}

	private Task mTask = null;

	private void createAccountTask() {
		String _code = editText_code.getText().toString();
		String _codeRepeat = editText_codeRepeat.getText().toString();
		// A mismatch stops here with the code_different message, and no request is sent.
		if (!_code.equals(_codeRepeat)) {
			MyToast.makeText(mContext, getResources().getString(R.string.code_different),
					Toast.LENGTH_SHORT).show();
		} else {
			// The password is sent together with the phone number and verification code carried
			// over from step 1.
			mTask = new CreateAccountTask(mContext, phone, _code, verifyCode);
			mTask.addListener(new ITaskListener<ITask>() {
				@Override
				public void onStarted(ITask task, Object arg) {
					// The loading indicator opened here is closed in onFail, onSuccess and
					// onCanceled.
					AppContext.instance.showLoading(mContext, "");
				}

				@Override
				public void onProcess(ITask task, Object[] arg) {
				}

				@Override
				public void onFail(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					if (arg != null && arg.length > 0) {
						String _msg = (String) arg[0];
						if (!TextUtils.isEmpty(_msg)) {
							AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onSuccess(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					gotoSuccess();
				}

				@Override
				public void onCanceled(ITask task, Object arg) {
					AppContext.instance.closeLoading();
				}
			});
			mTask.start();
		}
	}

	/**
	 * Clears the back stack before adding step 3, so Back from the success page cannot return to
	 * the registration form. Once the fragment has left its screen (Back while the request ran)
	 * there is no step to show.
	 */
	private void gotoSuccess() {
		Fragment step3 = new RegisterStep3Fragment();
		FragmentManager fm = getFragmentManager();
		if (fm == null) {
			return;
		}
		FragmentTransaction tx = fm.beginTransaction();
		// The pops are queued ahead of this commit, so they run first. Popping step 1's entry
		// removes this fragment and shows step 1 again; step 3 is then added above it with no back
		// stack entry.
		clearBackStack();
		tx.add(R.id.content, step3, "THREE");
		tx.commit();
	}
}
