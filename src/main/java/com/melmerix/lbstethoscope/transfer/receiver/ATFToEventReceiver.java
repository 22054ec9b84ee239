/*
 * Abstract BroadcastReceiver base that holds the action strings under which TransferService
 * reports an upload as waiting, progressing, finished, failed or cancelled, plus a
 * download-finished action; concrete subclasses implement onReceive and filter on these actions.
 */
package com.melmerix.lbstethoscope.transfer.receiver;

import android.content.BroadcastReceiver;

/**
 * TransferService puts the record id in the int extra "id" on each upload broadcast; progress
 * broadcasts add index, byteCount and size as ints and totalByteCount and totalSize as longs.
 */
public abstract class ATFToEventReceiver<T> extends BroadcastReceiver{
	private T obj = null;
	/**
	 * 文件上传等待
	 */
	public static final String TRANSFER_UPLOAD_WAIT = "com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_wait";
	/**
	 * 文件上传完成
	 */
	public static final String TRANSFER_UPLOAD_FINISH = "com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_finish";
	/**
	 * 文件上传失败
	 */
	public static final String TRANSFER_UPLOAD_ERROR = "com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_error";
	/**
	 * 文件上传取消
	 */
	public static final String TRANSFER_UPLOAD_CANCEL = "com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_cancel";
	/**
	 * 文件上传进度
	 */
	public static final String TRANSFER_UPLOAD_PROGRESS_INDEX = "com.melmerix.lbstethoscope.transfer.receiver.transfer_upload_progress_index";
	/**
	 * 文件下载完成
	 */
	public static final String TRANSFER_DOWNLOAD_FINISH = "com.melmerix.lbstethoscope.transfer.receiver.transfer_download_finish";
	

	public ATFToEventReceiver(){}
	
	
	public ATFToEventReceiver(T obj){
		
	}
	
}
