/*
 * Callbacks for a task's start, progress, success, cancellation and failure, typed to the task
 * class so handlers need no cast.
 */
package com.melmerix.datan.toolkit.task;

/**
 *
 * 描述：用于监听任务Task的执行过程
 *
 * 泛型的使用为了避免在使用的地方需要强制转型
 */
public interface ITaskListener<T extends ITask> {

	public void onStarted(T task, Object arg);

	public void onProcess(T task, Object[] arg);

	public void onSuccess(T task, Object[] arg);

	public void onCanceled(T task, Object arg);

	public void onFail(T task, Object[] arg);

}
