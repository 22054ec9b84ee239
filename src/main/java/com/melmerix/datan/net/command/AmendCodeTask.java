/*
 * Sends a password-change request holding the old and new passwords and the stored account token
 * to the pChangePassword endpoint. The constructor must set both fields before calling init,
 * because createServiceContent reads them. It must also call init before setNetRequest, because
 * request stays null until init assigns the NetRequest built around the encoded body.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.AmendCode;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class AmendCodeTask extends InternetTask {
	private NetRequest request = null;
	private String codeOld = null;
	private String code = null;
	
	public AmendCodeTask(Context context, String forgetCodeOld, String forgetCode){
		this.codeOld = forgetCodeOld;
		this.code = forgetCode;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pChangePassword");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If createServiceContent threw, the JSONException is only printed, and requestBytes is
		// still null when it is handed to AmendCode.
		request = new NetRequest(url.toString(), new AmendCode(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("password", codeOld);
		serviceContent.put("passwordNew", code);
		serviceContent.put("token", _token);
		return serviceContent;
	}
}
