/*
 * Lets the user change the password: old password, new password and a repeat. onClick checks that
 * the old password is non-empty and that both new entries match Constants.CODE_PATTERN.
 * editPasswordTask then requires the two new entries to be equal before starting AmendCodeTask. On
 * success gotoSuccess clears the fragment back stack and shows AmendCodeStep2Fragment in
 * R.id.content. On failure the user stays here and sees any message the task returned.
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
import com.melmerix.datan.net.command.AmendCodeTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.widget.toast.MyToast;
import com.umeng.analytics.MobclickAgent;

/**Class: 	AmendCodeStep1Fragment.java 
 * 				修改密码*/
public class AmendCodeStep1Fragment extends Fragment implements View.OnClickListener{
	private Context mContext = null;
	
	//内容控件
	private EditText et_oldCode = null;
	private EditText editText_code = null;
	private EditText editText_codeRepeat = null;
	private Button btn_next2 = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	
	//===========================================系统
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}//end==onCreate==
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext comes from onAttach, which runs before the view is created.
		View view = LayoutInflater.from(mContext).inflate(R.layout.amend_code_step1_layout, container,false);
		initView(view);
		
		return view;
	}//end==onCreateView==

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
	}//end==onAttach==
	
	//===========================================内部工具

	/**方法名称: initView
	 * 功能描述:   界面内容控件      
	 * 参数说明:   @param view*/
	private void initView(View view){
		et_oldCode = (EditText)view.findViewById(R.id.et_oldCode);
		editText_code = (EditText)view.findViewById(R.id.editText_code);
		editText_codeRepeat = (EditText)view.findViewById(R.id.editText_codeRepeat);
		btn_next2 = (Button)view.findViewById(R.id.btn_next2);
		btn_back = (ImageButton)view.findViewById(R.id.btn_back);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.amend_code));
		
		btn_back.setOnClickListener(this);
		btn_next2.setOnClickListener(this);
		
		// Ignores every message it receives.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					default:
						break;
				}
			}
		};
	}//end==initView==
	
	//===========================================后台任务
	
	private Handler mHandler = null;
	private Task mTask = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("AmendCodeStep1Fragment");
	}//end==onResume==
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("AmendCodeStep1Fragment");
	}//end==onPause==
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}//end==onDestroy==
	
	//===========================================内部工具
	
	/**方法名称: gotoSuccess
	 * 功能描述: 	修改密码成功后，跳转至修改成功界面      */
	private void gotoSuccess(){
		Fragment f = new AmendCodeStep2Fragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		
		//清空整个帧栈
		clearBackStack();
		tx.add(R.id.content, f, "TWO");
		// Not added to the back stack, so back from the success step does not bring this form
		// back.
		tx.commit();
	}

	/**方法名称: editPasswordTask
	 * 功能描述: 	编辑密码任务      */
	private void editPasswordTask(){
		String _oldCode = et_oldCode.getText().toString();
		String _code = editText_code.getText().toString();
		String _codeRepeat = editText_codeRepeat.getText().toString();
		// Reached only after both entries passed the pattern check in onClick. For example, abc123
		// and abc124 are each valid but differ, so a toast is shown and no task starts.
		if(!_code.equals(_codeRepeat)){//重复密码判断
			MyToast.makeText(mContext, getResources().getString(R.string.code_different), Toast.LENGTH_SHORT).show();
			return;
		}
		mTask = new AmendCodeTask(mContext, _oldCode, _code);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
				AppContext.instance.showLoading(mContext, "");
			}
			@Override
			public void onCanceled(ITask task, Object arg) {
				AppContext.instance.closeLoading();
			}
			@Override
			public void onFail(ITask task, Object[] arg) {
				// The user stays on this step and sees the server's message.
				AppContext.instance.closeLoading();
				// A null or empty result array, or an empty first message, only closes the loading
				// dialog. The first element is assumed to be a String.
				if (arg != null && arg.length > 0 && !TextUtils.isEmpty((String) arg[0])) {
					AppContext.instance.showToast((String) arg[0], Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}
			@Override
			public void onSuccess(ITask task, Object[] arg) {
				AppContext.instance.closeLoading();
				
				// Runs only after the loading dialog is closed, so it does not remain over the
				// success screen.
				gotoSuccess();
			}
		});
		mTask.start();
	}//end==editPasswordTask==
	
	private void clearBackStack(){
		//清空整个帧栈
		int _count = getFragmentManager().getBackStackEntryCount();
		// The count is read once, and one pop is requested for each entry present at that moment.
		for(int i=0; i<_count; i++){
			getFragmentManager().popBackStack();
		}
	}//end==clearBackStack==

	//===========================================界面事件

	/**方法名称: onClick
	 * 功能描述: 点击事件      
	 * 参数说明:   @param v*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next2:
				//密码为6-10位非空字符
				//旧密码
				String _oldCode = et_oldCode.getText().toString();
				// Checked first, so a blank old password stops here with a fixed prompt before the
				// new entries are looked at.
				if(TextUtils.isEmpty(_oldCode)){
					AppContext.instance.showToast("\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801\u3002", Toast.LENGTH_SHORT);
					break;
				}
				String _code = editText_code.getText().toString();
				String _codeRepeat = editText_codeRepeat.getText().toString();
				// Both the new password and its repeat must fully match the shared pattern;
				// equality is checked later in editPasswordTask.
				if(!Constants.CODE_PATTERN.matcher(_code).matches() || 
						!Constants.CODE_PATTERN.matcher(_codeRepeat).matches()){
					AppContext.instance.showToast("\u5bc6\u7801\u5fc5\u987b\u662f6-10\u4f4d\u975e\u7a7a\u5b57\u7b26", Toast.LENGTH_SHORT);
					break;
				}
				editPasswordTask();
				break;
			case R.id.btn_back:
				// Delegates to the host activity's back handling, not a local pop.
				getActivity().onBackPressed();
				break;

			default:
				break;
		}
	}//end==onClick==
}
