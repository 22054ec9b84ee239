/*
 * Builds the pSendVerifyCode request, whose JSON body holds only the phone number given to the
 * constructor. init pairs the URL and that body in a NetRequest handled by SendVerifyCode, and the
 * constructor passes it to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.SendVerifyCode;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyCodeTask extends InternetTask{
	private NetRequest request = null;
	private String phoneNum = null;
	
	
	public SendVerifyCodeTask(Context context, String phoneNum)
	{
		// Set before init, which reads phoneNum into the body; no stored token is included.
		this.phoneNum = phoneNum;
		
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pSendVerifyCode");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new SendVerifyCode(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;    

		item = new JSONObject();
		item.put("phoneNum", phoneNum);

		return item;
	}
}
