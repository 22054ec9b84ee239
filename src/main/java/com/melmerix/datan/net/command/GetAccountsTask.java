/*
 * Sends only the stored token to pGetAccount. The constructor takes nothing but a Context, so all
 * request data comes from SharedDB at construction time. The encoded body is wrapped in
 * GetAccounts and registered through setNetRequest.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetAccounts;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountsTask extends InternetTask {
	private NetRequest request = null;
	
	public GetAccountsTask(Context context){
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pGetAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new GetAccounts(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		// A JSONObject with this single key is all that getRequestByte receives.
		serviceContent.put("token", _token);
		return serviceContent;
	}
}
