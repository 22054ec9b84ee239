/*
 * Contract for a unit of work: excute performs it and returns one of the STATE_ codes, getState
 * reports the state, and cancel stops it.
 */
package com.melmerix.datan.toolkit.task;

/**
 *
 * 描述：任务Task应该有需要执行的处理行为，执行的结果，以及结果所需要传递的参数
 *
 * Task 的执行情况，交由listener来处理，执行结果不论是成功，失败还是取消，都由ITaskListener发送
 */
public interface ITask {

	public static final int STATE_INIT = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public static final int STATE_CANCELED = 4;

	/**
	 * 处理逻辑的具体行为在子类中完成
	 * 
	 * 该方法可以返回执行结果，如成功失败等信息
	 * 
	 * @return stateID
	 */
	public int excute();

	/**
	 * 获取任务的状态
	 * 
	 * @return stateID
	 */
	public int getState();

	/**
	 * 取消任务
	 */
	public void cancel();


}
