/*
 * Turns three broadcast actions into calls on the BluetoothOperationService given at construction:
 * start-connect calls setUp, stop-connect calls destroy, and the retransfer action calls
 * reLocalSocketTask. Any other action is ignored.
 */
package com.melmerix.lbstethoscope.bluetooth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmerix.lbstethoscope.bluetooth.BluetoothOperationService;

public class ControlBTReceiver extends BroadcastReceiver {

	public static final String CBT_START_CONNECT = "com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect";

	public static final String CBT_STOP_CONNECT = "com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_stop_connect";
	
	public static final String CBT_CONNECT_RETRANSFERTASK = "com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_connect_retransfertask";


	BluetoothOperationService mBluetoothOperationService = null;
	
	/**
	 * The service must be non-null, because onReceive calls it for each of the three actions
	 * without a check.
	 */
	public ControlBTReceiver(BluetoothOperationService BOperationService) {
		this.mBluetoothOperationService = BOperationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		intent.getExtras();
		// Comparing from the constant side means a null action matches nothing and is ignored
		// instead of throwing.
		if (CBT_START_CONNECT.equals(action)) {
			this.mBluetoothOperationService.setUp();
		} else if (CBT_STOP_CONNECT.equals(action)) {
			this.mBluetoothOperationService.destroy();
		} else if (CBT_CONNECT_RETRANSFERTASK.equals(action)){
			this.mBluetoothOperationService.reLocalSocketTask();
		}

	}

}
