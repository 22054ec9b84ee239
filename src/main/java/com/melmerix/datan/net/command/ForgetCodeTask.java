/*
 * Resets a forgotten password by sending a verification code and the new password to
 * pResetPassword. It reads no stored token, so the verification code is the only credential in the
 * body.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.ForgetCode;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetCodeTask extends InternetTask {
	private NetRequest request = null;
	private String code = null;
	private String verifyCode = null;
	
	public ForgetCodeTask(Context context, String forgetCode, String phoneCode){
		// The constructor takes forgetCode before phoneCode but assigns them in reverse order;
		// what matters is that phoneCode lands in verifyCode and forgetCode in code.
		this.verifyCode = phoneCode;
		this.code = forgetCode;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pResetPassword");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new ForgetCode(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("verifyCode", verifyCode);
		serviceContent.put("passwordNew", code);
		return serviceContent;
	}
}
