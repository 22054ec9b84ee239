/*
 * First registration screen: takes a phone number, asks the server for a verification code through
 * SendVerifyCodeTask, then moves to RegisterStep2Fragment with the phone and the typed code. A
 * successful code request starts a 90-second countdown. A java.util.Timer thread counts down and
 * posts message 0 to mHandler, which redraws auth_code on the UI thread. The fields
 * currentReciprocal and isReciprocaling are shared by the timer thread and the UI thread. The
 * isReciprocaling flag blocks new code requests until the countdown ends. mContext is set in
 * onAttach and must exist before onCreateView runs initView.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.SendVerifyCodeTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.widget.toast.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterStep1Fragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private EditText editText_phone=null;
	private EditText editText_authCode=null;
	private TextView auth_code=null;
	private TextView tv_login=null;
	private TextView tv_clause=null;
	private Button btn_next=null;
	private TextView tv_title=null;
	private ImageButton btn_back=null;
	
	/**
	 * Countdown length in timer ticks; with the one-second period used in startReciprocal this is
	 * 90 seconds.
	 */
	private static final int RECIPROCAL_COUNT = 90;//倒计时
	/**
	 * Seconds left. It is written by startReciprocal, the timer task and resetReciprocal, and read
	 * by mHandler to draw the label; 0 means no countdown.
	 */
	private int currentReciprocal = 0;
	/**
	 * Set from a successful code request until the countdown ends; verifyCodeTask and
	 * startReciprocal both refuse to start another round while it is true.
	 */
	private boolean isReciprocaling = false;
	private Timer mTimer = null;
	
	private Handler mHandler=null;
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflates with mContext rather than the given inflater, which relies on onAttach having
        // run first.
        View view = LayoutInflater.from(mContext).inflate(R.layout.register_step1_layout, container, false);
        initView(view);
        return view;
    }
    private void initView(View view){
    	editText_phone=(EditText)view.findViewById(R.id.editText_phone);
    	editText_authCode=(EditText)view.findViewById(R.id.editText_authCode);
       	auth_code=(TextView)view.findViewById(R.id.auth_code);
    	tv_login=(TextView)view.findViewById(R.id.tv_login);
    	tv_clause=(TextView)view.findViewById(R.id.tv_clause);
    	btn_next=(Button)view.findViewById(R.id.btn_request);
    	btn_back=(ImageButton)view.findViewById(R.id.btn_back);
    	tv_title=(TextView)view.findViewById(R.id.tv_title);
    	tv_title.setText(mContext.getResources().getString(R.string.register));
    	
    	btn_back.setOnClickListener(this);
    	tv_login.setOnClickListener(this);
    	tv_clause.setOnClickListener(this);
        auth_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
		
        // Created here on the UI thread so that messages sent from the timer thread are handled
        // there and may touch auth_code. Message 0 redraws the label: a count above 0 shows the
        // number, while 0 or less restores the request-code text.
        mHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case 0:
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
    public void onResume(){
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the analytics visit is
        // paired.
        MobclickAgent.onPageStart("RegisterStep1Fragment");
    }
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPageEnd("RegisterStep1Fragment");
	}
	@Override
    public void onDestroy(){
        super.onDestroy();
    }
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext = activity;
	}
	/**
	 * 开始倒计时
	 */
	private void startReciprocal() {
		// Calls resetReciprocal first to cancel any leftover timer, then starts again from 90. A
		// delay of 0 makes the first tick immediate, so 90 becomes 89 at once. After 89 more ticks
		// the count is 0, and the tick after that, about 90 seconds in, resets and shows the
		// request-code text.
		if (!isReciprocaling) {
			resetReciprocal();
			isReciprocaling = true;
			currentReciprocal = RECIPROCAL_COUNT;
			mTimer = new Timer();
			mTimer.schedule(new ReciprocalTimerTask(), 0, 1000);
		}
	}
	
	private void resetReciprocal() {       
		// Does nothing while no timer exists, so the flag and count are cleared only together with
		// cancelling a running timer.
		if (mTimer != null) {
			isReciprocaling = false;
			currentReciprocal = 0;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// The count is now 0, so this message makes the handler restore the request-code text.
			mHandler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onClick(View v) {
	   switch(v.getId()){
	       // The back button and the login link both hand over to the activity's Back handling.
	       case R.id.btn_back:
		       getActivity().onBackPressed();
		   break;
	       case R.id.tv_login:
	    	   getActivity().onBackPressed();
	       break;
           case R.id.tv_clause:
		       Intent _intent = new Intent(mContext, ClauseActivity.class);
		       mContext.startActivity(_intent);
		   break;
           case R.id.auth_code:
                 verifyCodeTask();
           break;
           case R.id.btn_request:
        	   String _phone=editText_phone.getText().toString();
        	   String _verifyCode=editText_authCode.getText().toString();
        	   // Only emptiness is checked here; the phone and code are not verified before moving
        	   // on.
        	   if(TextUtils.isEmpty(_phone)){
        		   MyToast.makeText(mContext, "手机号码不能为空。", Toast.LENGTH_SHORT).show();
        		   return;
        	   }
        	   if(TextUtils.isEmpty(_verifyCode)){
        		   MyToast.makeText(mContext, "验证码不能为空。", Toast.LENGTH_SHORT).show();
        		   return;
        	   }
        	Fragment step2 = new RegisterStep2Fragment(_phone,_verifyCode);
		    FragmentManager fm = getFragmentManager();
		    FragmentTransaction tx = fm.beginTransaction();
		    // Hiding rather than removing keeps this fragment and its typed phone number alive.
		    // Together with the back stack entry, Back undoes the hide and the add and shows this
		    // screen again.
		    tx.hide(this);
		    tx.add(R.id.content, step2,"TWO");
		    tx.addToBackStack(null);
		    tx.commit();
           break;
	   }
	}
	private class ReciprocalTimerTask extends TimerTask {
        @Override
        public void run() {
                // Ends the countdown when the count reaches 0 or when the flag was already
                // cleared; cancelling the timer from inside its own task stops further runs.
                if (!isReciprocaling || currentReciprocal <= 0) {
                     resetReciprocal();
                }else {
                     currentReciprocal--;
                     // This runs on the Timer thread, so the label change goes through mHandler.
                     mHandler.sendEmptyMessage(0);
                }
        }
	}
	private Task mTask=null;
	private void verifyCodeTask(){
		// While a countdown runs no request is sent, so repeated taps cannot trigger extra codes.
		if(isReciprocaling) {
			return;
		}
		String _num=editText_phone.getText().toString();
		if(TextUtils.isEmpty(_num)){
			MyToast.makeText(mContext, "号码不能为空。", Toast.LENGTH_SHORT).show();
			return;
		}
		mTask = new SendVerifyCodeTask(mContext,_num);
    	mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task,Object arg) {
			}
			@Override
			public void onProcess(ITask task,Object[] arg) {
			}
			@Override
			public void onFail(ITask task,Object[] arg) {
				// Shows the first argument only when it is a non-empty string. The countdown does
				// not start, so the user can ask again at once.
				if(arg!=null && arg.length>0 && !TextUtils.isEmpty((String)arg[0])){
					AppContext.instance.showToast((String)arg[0], Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onSuccess(ITask task,Object[] arg) {
				JLog.i("zjtest " + "onSuccess");	
				// The countdown starts only once the request has succeeded.
				startReciprocal();
			}
			@Override
			public void onCanceled(ITask task,Object arg) {
			}
    	});
    	mTask.start();
	}
}
