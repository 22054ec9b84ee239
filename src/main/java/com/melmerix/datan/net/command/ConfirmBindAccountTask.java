/*
 * Confirms a pending bind request by sending askID and the stored token as JSON to
 * pConfirmBindAccount. The body has the same two keys as the cancel request, so only the endpoint
 * name and the ConfirmBindAccount wrapper tell the two apart.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.ConfirmBindAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmBindAccountTask extends InternetTask {
	private NetRequest request = null;
	private int askID = -1;
	
	public ConfirmBindAccountTask(Context context, int id){
		this.askID = id;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pConfirmBindAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The protocol object gets both this task and the encoded body; a JSONException earlier
		// leaves that body null rather than stopping construction.
		request = new NetRequest(url.toString(), new ConfirmBindAccount(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		serviceContent.put("askID", askID);
		return serviceContent;
	}
}
