/*
 * Fragment for the third step of a binding flow: it shows a titled screen with a back button and a
 * cancel-binding button, and waits for the hosting BoundActivity to report an agree or refuse
 * action for a push ID. It registers itself with the activity in onAttach and unregisters in
 * onDestroy. When a reported ID matches the one it was built with, it empties the fragment back
 * stack and replaces itself in R.id.content with the step 4 fragment (agree) or the step 5
 * fragment (refuse). The cancel button starts an unbind task whose success clears the stored
 * account and leaves the screen.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.UnbindAccountTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.AccountDaoImpl;
import com.umeng.analytics.MobclickAgent;

public class RequsetBoundStep3Fragment extends Fragment implements View.OnClickListener ,BoundActivity.OnDoActionFromFragmentListener{
	private Context mContext;
	private Button btn_cancelBound = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private Handler mHandler = null;
	private Task mTask = null;
	private String pushID = null;
	
	/**
	 * pushID is the request this screen waits on; with the no-argument constructor it stays null,
	 * so both action callbacks ignore every call.
	 */
	public RequsetBoundStep3Fragment(String pushID){
		this.pushID = pushID;
	}
	
	public RequsetBoundStep3Fragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates through mContext, which onAttach sets before onCreateView runs.
		View view = LayoutInflater.from(mContext).inflate(R.layout.request_bound_step3_layout,container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting to BoundActivity makes any other host throw ClassCastException; the registration
		// is what lets the activity call doAgressAction and doRefuseAction.
		mContext = activity;
		((BoundActivity) activity).addDoActionFromFragmentListener(this);
	}
	
	/**
	 * 初始化View
	 * @param view
	 */
	private void initView(View view){
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.bound));
		btn_cancelBound = (Button) view.findViewById(R.id.btn_cancelBound);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_cancelBound.setOnClickListener(this);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics calls pair
		// up.
		MobclickAgent.onPageStart("RequsetBoundStep3Fragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequsetBoundStep3Fragment");
	}

	@Override
	public void onDestroy() {
		// Unregisters here to pair with the registration done in onAttach.
		super.onDestroy();
		((BoundActivity)getActivity()).removeListener(this);
	}
	
	/**
	 * 解除绑定账号
	 */
	private void unbindAccountTask(){
		// A new task is built on each click, and only onSuccess has a body.
		mTask = new UnbindAccountTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// On success it shows a toast, calls clear on an AccountDaoImpl, then leaves
				// through the activity's back handling.
				AppContext.instance.showToast("关联已取消", Toast.LENGTH_SHORT);
				AccountDaoImpl mAccountDaoImpl = new AccountDaoImpl(mContext);
				mAccountDaoImpl.clear();
				getActivity().onBackPressed();
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}
		});
		mTask.start();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_cancelBound:
				unbindAccountTask();
				break;
			case R.id.btn_back:
				getActivity().onBackPressed();
				break;
		}
	}
	
	/**
	 * 清空Fragment堆栈
	 */
	private void clearBackStack() {
		// The count is read once because popBackStack is asynchronous; with two entries, two pops
		// are queued.
		int count = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i ++){      
        	getFragmentManager().popBackStack();
        }
	}
	
	/**
	 * 同意绑定
	 */
	@Override
	public void doAgressAction(String pushID) {
		// Both IDs must be non-empty and equal; for example, a stored "a" and an incoming "b" do
		// nothing.
		if(!TextUtils.isEmpty(pushID) && !TextUtils.isEmpty(this.pushID)){
			if(pushID.equals(this.pushID)){
				Fragment fragment = new RequsetBoundStep4Fragment(this.pushID);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				// Pops are queued before this transaction is committed, so they run before the
				// replace.
				clearBackStack();
				transaction.replace(R.id.content,fragment,"REQUEST_BOUND_FOUR");
				transaction.commit();
			}
		}
	}
	

	/**
	 * 拒绝绑定
	 */
	@Override
	public void doRefuseAction(String pushID) {
		if(!TextUtils.isEmpty(pushID) && !TextUtils.isEmpty(this.pushID)){
			if(pushID.equals(this.pushID)){
				// Mirrors doAgressAction but moves to step 5 under tag "REQUEST_BOUND_FIVE".
				Fragment fragment = new RequsetBoundStep5Fragment(this.pushID);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				clearBackStack();
				transaction.replace(R.id.content,fragment,"REQUEST_BOUND_FIVE");
				transaction.commit();
			}
		}
	}

}
