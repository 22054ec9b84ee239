/*
 * Cancels a pending bind request identified by askID by sending it with the stored token to
 * pCancelBindAccount. The body is built as JSON and turned into bytes by the inherited
 * getRequestByte. Those bytes go into a CancelBindAccount object, which also receives this task,
 * and the request is then registered through setNetRequest.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.CancelBindAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBindAccountTask extends InternetTask {
	private NetRequest request = null;
	/**
	 * Holds -1 only until the constructor overwrites it; any int passed in, including a negative
	 * one, is sent unchanged.
	 */
	private int askID = -1;
	
	public CancelBindAccountTask(Context context, int id){
		this.askID = id;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pCancelBindAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new CancelBindAccount(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		serviceContent.put("askID", askID);
		return serviceContent;
	}
}
