/*
 * Second screen of the binding flow: reads the other party's phone number and sends it with
 * BindAccountTask. An empty field is rejected with a toast before any request. A loading indicator
 * is shown at task start and closed on success, failure and cancel. On success the content
 * container is replaced with RequsetBoundStep3Fragment, which receives the same number.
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
import com.melmerix.datan.net.command.BindAccountTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.umeng.analytics.MobclickAgent;

public class RequestBoundStep2Fragment extends Fragment implements
		View.OnClickListener {
	private Context mContext;
	
	private EditText et_boundAccount=null;
	
	private Button btn_request = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;

	private Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.request_bound_step2_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private void initView(View view) {
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.bound));
		et_boundAccount = (EditText) view.findViewById(R.id.et_boundAccount);
		btn_request = (Button) view.findViewById(R.id.btn_request);

		btn_back.setOnClickListener(this);
		btn_request.setOnClickListener(this);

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
		// The page name must match the one given to onPageEnd in onPause so the analytics visit is
		// paired.
		MobclickAgent.onPageStart("RequestBoundStep2Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequestBoundStep2Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private Task mTask = null;
	
	private void bindAccountTask(){		
		// Declared final so the success listener can hand the same number to step 3.
		final String _pushID=et_boundAccount.getText().toString();
		// Only an empty field is rejected; the toast asks for the other party's phone number.
		if(TextUtils.isEmpty(_pushID)){
			AppContext.instance.showToast("请填入对方手机号。", Toast.LENGTH_SHORT);
			return;
		}
		
		mTask = new BindAccountTask(mContext,_pushID);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task,Object arg) {
				// The loading indicator opened here is closed in onFail, onSuccess and onCanceled.
				AppContext.instance.showLoading(mContext,"");
			}
			@Override
			public void onProcess(ITask task,Object[] arg) {
			}
			@Override
			public void onFail(ITask task,Object[] arg) {
				AppContext.instance.closeLoading();
				// A failure message is shown as a long toast only when the first argument is a
				// non-empty string.
				if(arg!=null && arg.length>0 && !TextUtils.isEmpty((String)arg[0])){
					AppContext.instance.showToast((String)arg[0], Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onSuccess(ITask task,Object[] arg) {
				AppContext.instance.closeLoading();
				
				Fragment step3 = new RequsetBoundStep3Fragment(_pushID);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tx = fm.beginTransaction();
				// This is a replace with no back stack entry: this screen is removed, and the
				// fragment manager has no record with which to bring it back.
				tx.replace(R.id.content, step3, "REQUEST_BOUND_THREE");
				tx.commit();
			}
			@Override
			public void onCanceled(ITask task,Object arg) {
				AppContext.instance.closeLoading();
			}
		});
		mTask.start();
	}
	
	/**
	 * Reads the entry count once and queues that many asynchronous pops, which empties the stack
	 * as it stood when the method was called.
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
			bindAccountTask();
			break;
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		}
	}
}
