/*
 * Base for the app's fragment activities: each one gets a worker thread pool, a background looper
 * handler, a main-thread handler that forwards messages to uiHandlerData, and helpers that post
 * loading dialogs and toasts to the UI thread. onCreate builds all of these and registers a
 * receiver for app-wide exit and logout broadcasts. onDestroy unregisters the receivers, quits the
 * background looper and shuts the pool down, so these objects exist only between those two
 * callbacks. A subclass may add one more receiver through openBoradcastReceiver, which replaces
 * any earlier one.
 */
package com.melmerix.lbstethoscope.root;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.LoginActivity;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.widget.toast.MyToast;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Null before onCreate and after closeExecutor; post silently drops tasks in those windows.
	 */
	protected ExecutorService executorService = null;
	private static final int POOL_SIZE = 10;
	/**
	 * Built in onCreate on the main thread with no explicit looper, so it runs on the main looper;
	 * the showLoading and showToast helpers need it and must not be called before onCreate.
	 */
	protected BasicHandler mUIHander;
	/**
	 * Runs on its own "download" HandlerThread; this class only creates it and quits it, and
	 * subclasses post the work.
	 */
	protected Handler mDownLoadHandler;
	private BroadcastReceiver mBroadcastReceiver;
	private ProgressDialog mpDialog;
	private Context mContext;
	
	/**
	 * Set true only by the exit broadcast or setExit, which lets callers tell an app-wide exit
	 * from an ordinary finish.
	 */
	private boolean isExit = false;
	protected static final int HIDE_SOFT_INPUT = 1;
	
	//退出app的广播接收器
	public BroadcastReceiver mExitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An exit broadcast closes every activity holding this receiver; a logout broadcast
            // closes all of them except a LoginActivity.
            if (action.equals("action_exit_message")) {
				isExit = true;
            	finish();
            } else if(action.equals("action_cancellation_message")){
				//注销
				if(!(mContext instanceof LoginActivity)){
					finish();
				}
			}

        }
    };

	public BaseFragmentActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JLog.i(getClass().getSimpleName() + " onCreate");
		mContext = this;
		// Registered here and unregistered only in onDestroy, so the activity hears these
		// broadcasts even while stopped.
		BroadcastManager.registerBoradcastReceiver1(mExitBroadcastReceiver, "action_exit_message",
					"action_cancellation_message");//注册接受广播
		creHandler();
		// Pool size scales with cores: on a 4-core device that is 4 × 10 = 40 threads.
		executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
				.availableProcessors() * POOL_SIZE);
		// Messages reach uiHandlerData only while the weak reference to this activity still
		// resolves.
		mUIHander = new BasicHandler(this) {
			@Override
			protected void basicHandleMessage(Message msg) {
				uiHandlerData(msg);
			}
		};
	}
	
	public void post(Runnable r){
		if(executorService != null)
			executorService.submit(r);
	}
	
	public void closeExecutor(){
		if(executorService != null){
			// shutdownNow interrupts running tasks and discards queued ones; nulling the field
			// makes later post calls no-ops.
			executorService.shutdownNow();
			executorService = null;
		}
	}

	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // toggleSoftInput flips the current state, so it hides a visible keyboard but would open a
	    // hidden one.
	    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void showProgressDialog(Context context, String msg){
		// Each call builds a new dialog and overwrites mpDialog, so dimissDialog reaches only the
		// latest one; it is not cancelable, so code must dismiss it.
		mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(true);
		mpDialog.setCancelable(false);
		mpDialog.show();
	}

	public void dimissDialog() {
		// Failures while dismissing, such as a window already gone, are printed rather than
		// thrown.
		try {
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void creHandler(){
		// The thread must be started before getLooper, which otherwise has no looper to return.
		HandlerThread ht = new HandlerThread("download");
		ht.start();
		mDownLoadHandler = new Handler(ht.getLooper()){
			public void handleMessage(android.os.Message msg){
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void openBoradcastReceiver(BroadcastReceiver broadcastReceiver,
			String... action) {
		if (broadcastReceiver != null && action != null) {
			// Only one extra receiver is kept; the old one is unregistered before the new one is
			// registered. A null receiver or null action array leaves the current one in place.
			if (mBroadcastReceiver != null) {
				BroadcastManager.unregisterBoradcastReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			mBroadcastReceiver = broadcastReceiver;
			BroadcastManager.registerBoradcastReceiver2(mBroadcastReceiver, action);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JLog.i(getClass().getSimpleName() + " onPause");
	}
		
	@Override
	protected void onRestart() {
		super.onRestart();
		JLog.i(getClass().getSimpleName() + " onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		JLog.i(getClass().getSimpleName() + " onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		JLog.i(getClass().getSimpleName() + " onStop");
	}	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		JLog.i(getClass().getSimpleName() + " onPostCreate");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		JLog.i(getClass().getSimpleName() + " onDestroy");
		BroadcastManager.unregisterBoradcastReceiver(mExitBroadcastReceiver);
		BroadcastManager.unregisterBoradcastReceiver(mBroadcastReceiver);
		mExitBroadcastReceiver = null;
		mBroadcastReceiver = null;
		// Pending messages are dropped first, then the looper quits, which ends the "download"
		// thread.
		mDownLoadHandler.removeCallbacksAndMessages(null);
		mDownLoadHandler.getLooper().quit();
		mDownLoadHandler = null;
		closeExecutor();
	}

	
	/**
	 * Each helper posts to mUIHander, so it may be called from any thread, such as a pool task.
	 */
	protected void showLoading(final String msg) {
		mUIHander.post(new Runnable() {
			public void run() {
				Globals.showDialog(BaseFragmentActivity.this, msg);
			}
		});
	}
	
	protected void showLoading(final String msg, final boolean isCancel) {
		mUIHander.post(new Runnable() {
			public void run() {
				if (isCancel){
					Globals.showDialogCancelable(BaseFragmentActivity.this, msg);
				} else
					Globals.showDialog(BaseFragmentActivity.this, msg);
			}
		});
	}
	
	/**
	 * The cancel listener is attached only if showDialogCancelable left a dialog in
	 * Globals.pdCancelable.
	 */
	protected void showLoading(final String msg, final DialogInterface.OnCancelListener l) {
		mUIHander.post(new Runnable() {
			public void run() {
				Globals.showDialogCancelable(BaseFragmentActivity.this, msg);
				if (Globals.pdCancelable != null)
					Globals.pdCancelable.setOnCancelListener(l);
			}
		});
	}
	
	protected void closeLoading() {
		mUIHander.post(new Runnable() {
			public void run() {
				Globals.DialogDismiss();
			}
		});
	}
	
	protected void closeLoadingCancel() {
		mUIHander.post(new Runnable() {
			public void run() {
				Globals.DialogCancelDismiss();
			}
		});
	}
	
	protected void showToast(final String ToastMes, final int duration) {
		mUIHander.post(new Runnable() {
			public void run() {
				MyToast.makeText(BaseFragmentActivity.this, ToastMes, duration).show();
			}
		});
	}
	
	protected void showToast(final String ToastMes){
		mUIHander.post(new Runnable() {
			public void run() {
				MyToast.makeText(BaseFragmentActivity.this, ToastMes, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public boolean isExit() {
		return isExit;
	}
	
	public void setExit(boolean isExit){
		this.isExit = isExit;
	}

	/**
	 * Not called by this class; subclasses choose when to run them.
	 */
	public abstract void initData();
	public abstract void initControl();
	public abstract void uiHandlerData(Message msg);
	
	/**
	 * Holds its target weakly; once the target is collected, incoming messages are dropped without
	 * a call to basicHandleMessage.
	 */
	public abstract class BasicHandler extends Handler {
		WeakReference<Object> objectRef = null;

		public BasicHandler(Object object) {
			objectRef = new WeakReference<Object>(object);
		}

		@Override
		public void handleMessage(Message msg) {
			Object object = objectRef.get();
			if (object != null) {
				basicHandleMessage(msg);
			}
		}

		protected abstract void basicHandleMessage(Message msg);
	};
	
	
	@SuppressLint("HandlerLeak")
	protected class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			uiHandlerData(msg);
		}

	};

}
