/*
 * Receives the upload-control broadcasts and forwards each one to the TransferService given to the
 * constructor: start or stop one upload by the record id in the int extra "id", or stop every
 * upload. TransferService creates and registers this receiver in onCreate, so these actions are
 * handled only while the service is alive.
 */
package com.melmerix.lbstethoscope.transfer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melmerix.lbstethoscope.transfer.service.TransferService;

public class ControlTFReceiver extends BroadcastReceiver{
	/**
	 * 开始上传
	 */
	public static final String CONTROL_TRANSFER_START_UPLOAD = "com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_start_upload";
	/**
	 * 停止上传
	 */
	public static final String CONTROL_TRANSFER_STOP_UPLOAD = "com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload";
	/**
	 * 停止全部上传
	 */
	public static final String CONTROL_TRANSFER_STOP_UPLOAD_ALL = "com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload_all";
	TransferService mTransferService = null;
	
	public ControlTFReceiver(TransferService service){
		mTransferService = service;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle _bundle = intent.getExtras();
		if(CONTROL_TRANSFER_START_UPLOAD.equals(action)){
			// A missing id reads as -1 here but as 0 on the stop path, which is the Bundle default
			// for getInt.
			int _id = _bundle.getInt("id", -1);
			mTransferService.startUpload(_id);
		}else if(CONTROL_TRANSFER_STOP_UPLOAD.equals(action)){
			int _id = _bundle.getInt("id");
			mTransferService.cancelUpload(_id);
		}else if(CONTROL_TRANSFER_STOP_UPLOAD_ALL.equals(action)){
			mTransferService.cacelUploadAll();
		}
	}

}
