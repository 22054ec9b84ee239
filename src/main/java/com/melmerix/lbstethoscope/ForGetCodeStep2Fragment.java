/*
 * Runs the second step of a password reset. It receives the phone and verify code from step one,
 * reads a new password twice, and checks both entries against Constants.CODE_PATTERN before
 * checking that they are equal. Only then does it start ForgetCodeTask with the new password and
 * the verify code. On success it empties the fragment back stack and adds step three into
 * R.id.content. On failure it shows the message the task reports.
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
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.ForgetCodeTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.widget.toast.MyToast;
import com.umeng.analytics.MobclickAgent;

/**
 * @className ForGetCodeStep2Fragment
 * @description 忘记密码 第二步 修改密码
 */
@SuppressWarnings("static-access")
public class ForGetCodeStep2Fragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Assigned in onAttach, which the fragment lifecycle calls before onCreateView, so inflation
	 * and initView can rely on it.
	 */
	private Context mContext;

	private EditText editText_code = null;
	private EditText editText_codeRepeat = null;
	private Button btn_next = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	
	/**
	 * Both values are set only by the two-argument constructor and stay null after the system
	 * re-creates the fragment through the empty constructor; verifyCode is what goes to
	 * ForgetCodeTask.
	 */
	private String phone = null;
	private String verifyCode = null;
	
	private Task mTask;
	
	/**
	 * 构造方法
	 */
	public ForGetCodeStep2Fragment(String phone,String verifyCode){
		this.phone = phone;
		this.verifyCode = verifyCode;
	}

	/**
	 * For the system's re-creation of the fragment; phone and code are not restored.
	 */
	public ForGetCodeStep2Fragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.forget_code_step2_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * @methodName: initView
	 * @description: 初始化界面
	 */
	private void initView(View view) {
		editText_code = (EditText) view.findViewById(R.id.editText_code);
		editText_codeRepeat = (EditText) view.findViewById(R.id.editText_codeRepeat);
		btn_next = (Button) view.findViewById(R.id.btn_next1);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		tv_title.setText(mContext.getResources().getString(
				R.string.forget_code));
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		// Every message falls into the default branch, so posting to this handler has no effect.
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
		MobclickAgent.onPageStart("ForgetCodeStep2Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetCodeStep2Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The count is read once before popping, so one pop is queued for each entry present at the
	 * call; from step one that is a single entry, giving one pop.
	 */
	private void clearBackStack(){
		int backNum = getFragmentManager().getBackStackEntryCount();
		for(int i=0;i<backNum;i++){
			getFragmentManager().popBackStack();
		}
	}
	
	private Handler mHandler = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next1:
			String _code = editText_code.getText().toString();
			String _codeRepeat = editText_codeRepeat.getText().toString();
			// Both entries must pass the pattern before equality is checked, so a mismatch is
			// reported only once both are well-formed; the toast text is the only statement here
			// of the rule the pattern holds.
			if(Constants.CODE_PATTERN.matcher(_code).matches() && Constants.CODE_PATTERN.matcher(_codeRepeat).matches()){
				editAccountTask();
			}else{
				AppContext.instance.showToast("密码必须是6-10位非空字符", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void editAccountTask() {
		String _code = editText_code.getText().toString();
		String _codeRepeat = editText_codeRepeat.getText().toString();
		// A mismatch shows a toast and starts no request.
		if(!_code.equals(_codeRepeat)){
			MyToast.makeText(mContext,
					getResources().getString(R.string.code_different), Toast.LENGTH_SHORT).show();
		}else{
			mTask = new ForgetCodeTask(mContext, _code,verifyCode);
			mTask.addListener(new ITaskListener<ITask>() {
				
				@Override
				public void onStarted(ITask task, Object arg) {
					// The loading indicator opened here is closed in each of onSuccess, onFail and
					// onCanceled.
					AppContext.instance.showLoading(mContext, "");
					JLog.i("zjtest 22222");
				}
				
				@Override
				public void onProcess(ITask task, Object[] arg) {
					
				}
				
				@Override
				public void onSuccess(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					gotoSuccess();
				}
				
				@Override
				public void onFail(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					// A failure carries its message as arg[0]; with no args or an empty message,
					// the loading closes without any text.
					if (arg != null && arg.length > 0) {
						String _msg = (String) arg[0];
						if (!TextUtils.isEmpty(_msg)) {
							AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
						}
					}
				}
				
				@Override
				public void onCanceled(ITask task, Object arg) {
					AppContext.instance.closeLoading();
				}
			});
			mTask.start();
		}
	}
	
	private void gotoSuccess() {
		Fragment step3 = new ForgetCodeStep3Fragment();
		FragmentManager fm = getFragmentManager();
		// Back while the request ran has taken the fragment off its screen: no step to show.
		if(fm == null){
			return;
		}
		FragmentTransaction tx = fm.beginTransaction();
		// Pops are queued before this transaction commits, so step one's entry (hide step one, add
		// step two) is reversed first; step three is then added with no back-stack entry of its
		// own.
		clearBackStack();
		tx.add(R.id.content, step3, "THREE");
		tx.commit();
	}

}
