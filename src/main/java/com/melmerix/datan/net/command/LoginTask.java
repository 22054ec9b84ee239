/*
 * Builds the phone-and-password login request for the pLogin endpoint. The constructor stores both
 * credentials, and init encodes them as a JSON body and pairs it with the URL in a NetRequest
 * handled by Login. That request is then passed to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.Login;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends InternetTask{
	private NetRequest request = null;
	private String phoneNum = null;
	private String password = null;
	
	
	public LoginTask(Context context, String phoneNum, String password)
	{
		// Both fields are set before init because createServiceContent reads them; no stored token
		// is added to this body.
		this.phoneNum = phoneNum;
		this.password = password;
		
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pLogin");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new Login(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;    

		item = new JSONObject();
		item.put("phoneNum", phoneNum);
		item.put("password", password);

		return item;
	}
}
