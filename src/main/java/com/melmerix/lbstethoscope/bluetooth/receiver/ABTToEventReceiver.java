/*
 * Abstract base for broadcast receivers that carry an optional object of type T, passed to the
 * constructor or left null, and that share three action strings naming Bluetooth connection
 * outcomes.
 */
package com.melmerix.lbstethoscope.bluetooth.receiver;

import android.content.BroadcastReceiver;

public abstract class ABTToEventReceiver <T> extends BroadcastReceiver{
	
	public static final String BT_CONNECTED_CRASH = "com.melmerix.lbstethoscope..bluetooth.receiver.bt_connected_crash";

	public static final String BT_CONNECT_FAIL = "com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail";

	public static final String BT_CONNECT_SUCCESS = "com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success";

	private T obj = null;
	
	public ABTToEventReceiver(){
		this.obj = null;
	}
	
	public ABTToEventReceiver(T obj){
		this.obj = obj;
	}
}
