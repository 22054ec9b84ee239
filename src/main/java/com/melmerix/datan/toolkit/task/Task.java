package com.melmerix.datan.toolkit.task;

import com.melmerix.datan.toolkit.internet.IdataObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：任务基类
 *
 * start() runs excute() on a new worker thread. Results reach the listeners (in the order they were
 * added) through callback/onError/onProcess/onCancel, on the thread that reports them.
 */
public abstract class Task implements ITask, IdataObserver {

	/**
	 * Copy-on-write lets a listener be added while another thread is reporting, without locking.
	 */
	private final List<ITaskListener<ITask>> listeners = new CopyOnWriteArrayList<ITaskListener<ITask>>();
	private volatile int state = STATE_INIT;
	private volatile boolean mTryCancel = false;
	// set once a success, failure or cancel has been reported
	private volatile boolean delivered = false;

	public abstract int excute();

	public int getState() {
		return state;
	}

	public void cancel() {
		mTryCancel = true;
	}

	public boolean ismTryCancel() {
		return mTryCancel;
	}

	public void addListener(ITaskListener<ITask> listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void start() {
		// Set before listeners are told, so onStarted sees STATE_RUNNING.
		state = STATE_RUNNING;
		for (ITaskListener<ITask> l : listeners) {
			l.onStarted(this, null);
		}
		// Each start() makes a new thread, so starting twice runs excute() twice; the thread is
		// named after the subclass.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				try {
					result = excute();
				} catch (RuntimeException e) {
					e.printStackTrace();
					result = STATE_FAIL;
				}
				// Report the end state when the response handler did not: a cancel (unless it
				// already succeeded) or a failure.
				if (result == STATE_CANCELED || mTryCancel) {
					// A success or cancel already reported is not followed by a cancel.
					if (state != STATE_SUCCESS && state != STATE_CANCELED) {
						onCancel();
					}
				} else if (!delivered) {
					onError();
				}
			}
		}, getClass().getSimpleName()).start();
	}

	@Override
	public void onProcess(Object... values) {
		for (ITaskListener<ITask> l : listeners) {
			l.onProcess(this, values);
		}
	}

	@Override
	public void onCancel(Object... values) {
		delivered = true;
		state = STATE_CANCELED;
		// Listeners get only the first value, or null when there is none.
		Object arg = (values == null || values.length == 0) ? null : values[0];
		for (ITaskListener<ITask> l : listeners) {
			l.onCanceled(this, arg);
		}
	}

	@Override
	public void callback(Object... values) {
		delivered = true;
		state = STATE_SUCCESS;
		for (ITaskListener<ITask> l : listeners) {
			l.onSuccess(this, values);
		}
	}

	@Override
	public void onError(Object... values) {
		delivered = true;
		state = STATE_FAIL;
		// An empty array reaches onFail as null, so listeners test only for null.
		if (values != null && values.length == 0) {
			values = null;
		}
		for (ITaskListener<ITask> l : listeners) {
			l.onFail(this, values);
		}
	}

}
