/*
 * Abstract base activity that gives every screen an exit receiver, a background "download" handler
 * thread, a fixed thread pool and a main-thread handler. onCreate sets all of these up; subclasses
 * implement initData, initControl and uiHandlerData, and messages sent to mUIHander reach
 * uiHandlerData. The loading-dialog and toast helpers post their work to mUIHander, so worker
 * threads can call them. onDestroy undoes the setup: it unregisters both receivers, quits the
 * download looper and shuts down the pool.
 */
package com.melmerix.lbstethoscope.root;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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

/**
 *
 * Activity基类
 */

public abstract class BaseActivity extends Activity {
    protected static final int HIDE_SOFT_INPUT = 1;
    /**
     * Multiplier on the CPU count for the pool; for example, 8 available processors give 8 * 10 =
     * 80 threads.
     */
    private static final int POOL_SIZE = 10;
    /**
     * Runs on the "download" HandlerThread started in creHandler; its handleMessage adds nothing,
     * so work reaches it as posted runnables.
     */
    protected Handler mDownLoadHandler;
    // 对话框
    private ProgressDialog mpDialog;
    /**
     *
     * 广播接收器 用于接收退出程序
     */
    private BroadcastReceiver mExitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "action_exit_message" finishes every activity that registered this receiver;
            // "action_cancellation_message" finishes all of them except LoginActivity, so the
            // login screen stays open.
            String action = intent.getAction();
            if (action.equals("action_exit_message")) {
                finish();
            } else if (action
                    .equals("action_cancellation_message")) {
                if (!(mContext instanceof LoginActivity)) {
                    finish();
                }
            }
        }
    };
    /**
     * The activity itself, set in onCreate; the exit receiver checks it to tell whether this
     * screen is LoginActivity.
     */
    private Context mContext;
    /**
     * The one extra receiver a subclass may open; opening another replaces it.
     */
    private BroadcastReceiver mBroadcastReceiver;
    protected ExecutorService executorService = null;
    protected BasicHandler mUIHander;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLog.i(getClass().getSimpleName() + " onCreate");
        mContext = this;
        BroadcastManager.registerBoradcastReceiver1(mExitBroadcastReceiver,
                "action_exit_message",
                "action_cancellation_message");
        creHandler();
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors() * POOL_SIZE);

        // Created in onCreate on the main thread, so posted runnables and messages run on the UI
        // thread.
        mUIHander = new BasicHandler(this) {

            @Override
            protected void basicHandleMessage(Message msg) {
                 uiHandlerData(msg);
            }

        };
    }

    /**
     * Holds its target only through a WeakReference and drops messages once that object has been
     * collected.
     */
    public abstract class BasicHandler extends Handler {

        WeakReference<Object> objectRef = null;

        public BasicHandler(Object object) {
            objectRef = new WeakReference<Object>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the referent is gone, the message is ignored rather than passed to
            // basicHandleMessage.
            Object object = objectRef.get();
            if (object == null) {
                return;
            } else {
                basicHandleMessage(msg);
            }
        }

        protected abstract void basicHandleMessage(Message msg);
    }

    // 数据的控制和加载
    public abstract void initData();

    // UI的加载
    public abstract void initControl();

    // UI线程的数据返回并更新
    public abstract void uiHandlerData(Message msg);

    public void post(Runnable runnable) {
        // After closeExecutor the pool is null, so a later post silently drops the runnable.
        if (executorService != null)
            executorService.submit(runnable);
    }

    public void closeExecutor() {
        if (executorService != null) {
            // shutdownNow interrupts running tasks and discards queued ones, and the field is
            // cleared so the pool cannot be reused.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * 软键盘
     */
    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 打开等待对话框
     *
     * @param context
     * @param msg
     */
    public void showProgressDialog(Context context, String msg) {
        // Each call creates a new dialog and overwrites mpDialog, so dimissDialog can close only
        // the most recent one.
        mpDialog = new ProgressDialog(context);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(msg);// 设置对话框显示文本内容
        mpDialog.setIndeterminate(true);
        mpDialog.show();// 显示对话框
    }

    /**
     * 关闭等待对话框
     */
    public void dimissDialog() {
        try {
            // Dismissal is wrapped in try/catch so an exception thrown while dismissing is only
            // printed.
            if (mpDialog != null && mpDialog.isShowing())
                mpDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建Handler
     */
    @SuppressLint("HandlerLeak")
    private void creHandler() {
        // The thread must be started before getLooper(), which waits until that thread's looper
        // exists.
        HandlerThread ht = new HandlerThread("download");
        ht.start();
        mDownLoadHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        JLog.i(getClass().getSimpleName() + " onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 在子类需要的时候调用此方法 打开广播接收器
     *
     * @param broadcastReceiver
     * @param action            活动名称
     */
    protected void openBoradcastReceiver(
            BroadcastReceiver broadcastReceiver, String... action) {
        // A null receiver or action list is ignored; otherwise any previously opened receiver is
        // unregistered before the new one is registered.
        if (broadcastReceiver != null && action != null) {
            if (mBroadcastReceiver != null) {
                BroadcastManager.unregisterBoradcastReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            mBroadcastReceiver = broadcastReceiver;
            BroadcastManager.registerBoradcastReceiver2(
                    mBroadcastReceiver, action);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JLog.i(getClass().getSimpleName() + " onDestroy");
        // 取消注册本activity的广播
        BroadcastManager.unregisterBoradcastReceiver(mExitBroadcastReceiver);
        BroadcastManager.unregisterBoradcastReceiver(mBroadcastReceiver);
        // Both receiver fields are cleared after unregistering.
        mExitBroadcastReceiver = null;
        mBroadcastReceiver = null;

        // Pending messages are removed before the looper quits so that the download thread ends;
        // the handler is then cleared.
        mDownLoadHandler.removeCallbacksAndMessages(null);
        mDownLoadHandler.getLooper().quit();  // 关闭looper
        mDownLoadHandler = null;
        closeExecutor();
    }

    protected void showLoading(final String text, final boolean cancel) {
        mUIHander.post(new Runnable() {

            @Override
            public void run() {
                // cancel true selects Globals.showDialog and false selects
                // Globals.showDialogCancelable.
                if (cancel)
                    Globals.showDialog(BaseActivity.this, text);
                else
                    Globals.showDialogCancelable(BaseActivity.this,text);
            }
        });
    }

    protected void showLoading(final String text) {
        mUIHander.post(new Runnable() {

            @Override
            public void run() {
                Globals.showDialog(BaseActivity.this, text);
            }
        });
    }

    protected void showLoading(final String text, final DialogInterface.OnCancelListener listener) {
        mUIHander.post(new Runnable() {

            @Override
            public void run() {
                Globals.showDialogCancelable(BaseActivity.this, text);
                // The listener is attached only if Globals.pdCancelable is non-null after the
                // dialog is shown.
                if(Globals.pdCancelable != null)
                    Globals.pdCancelable.setOnCancelListener(listener);
            }
        });
    }

    protected void closeLoading() {
        // Guarded against a null handler.
        if (mUIHander!=null)
        mUIHander.post(new Runnable() {

            @Override
            public void run() {
                Globals.DialogDismiss();
            }
        });
    }

    protected void closeLoadingCancel(){
        if (mUIHander!=null)
        mUIHander.post(new Runnable() {

            @Override
            public void run() {
                Globals.DialogCancelDismiss();
            }
        });
    }

    /**
     * Keeps the last toast created by either showToast overload.
     */
    private Toast toast = null;
    protected void showToast(final String text,final int duration) {
        mUIHander.post(new Runnable() {
            @Override
            public void run() {
                toast = MyToast.makeText(BaseActivity.this, text, duration);
                toast.show();
            }
        });
    }

    protected void showToast(final String text) {
        mUIHander.post(new Runnable() {
            @Override
            public void run() {
                toast = MyToast.makeText(BaseActivity.this, text,Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    // 把消息转交给 uiHandlerData
    @SuppressLint("HandlerLeak")
    protected class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the base handling, each message is handed to uiHandlerData, as BasicHandler
            // does, but without the weak-reference check.
            uiHandlerData(msg);
        }
    }

}
