/*
 * Sends a request that binds the given push value to the account named by the stored token,
 * posting to pBindAccount. The push value is read by createServiceContent inside init, and the
 * NetRequest that init builds is the one passed to setNetRequest. For that reason the three steps
 * in the constructor cannot be reordered.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.BindAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountTask extends InternetTask {
	private NetRequest request = null;
	private String pushID = null;
	
	public BindAccountTask(Context context, String push){
		this.pushID = push;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pBindAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new BindAccount(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		// Android's org.json removes a key whose value is null, so a null pushID leaves the body
		// with only "token".
		serviceContent.put("bindID", pushID);
		return serviceContent;
	}
}
