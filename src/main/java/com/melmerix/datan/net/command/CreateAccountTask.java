/*
 * Registers a new account by sending a phone number, a password and a verification code as JSON to
 * pCreateAccount, with no stored token. The constructor copies the three strings first, because
 * createServiceContent reads these fields while init runs. The NetRequest that init assigns is
 * then handed to setNetRequest with null as its third argument.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.CreateAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountTask extends InternetTask {
	private NetRequest request = null;
	private String phoneNum = null;
	private String password = null;
	private String verifyCode = null;
	
	public CreateAccountTask(Context context, String phone, String psword, String code){
		this.phoneNum = phone;
		this.password = psword;
		this.verifyCode = code;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pCreateAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new CreateAccount(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("phoneNum", phoneNum);
		// These key names must match what the endpoint expects; renaming a field does not rename
		// its key.
		serviceContent.put("password", password); 
		serviceContent.put("verifyCode", verifyCode);
		return serviceContent;
	}
}
