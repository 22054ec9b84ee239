/*
 * Builds the login request for the pLoginFromWechatID endpoint, whose JSON body holds only the ID
 * passed to the constructor and no stored token. init pairs the URL and that body in a NetRequest
 * handled by LoginByWechat.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.LoginByWechat;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByWechatTask extends InternetTask{
	private NetRequest request = null;
	private String wechatID = null;
	
	
	public LoginByWechatTask(Context context, String wechatID)
	{
		this.wechatID = wechatID;
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pLoginFromWechatID");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new LoginByWechat(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;    

		item = new JSONObject();
		// JSONObject.put removes the key when the value is null, so a null wechatID leaves the
		// body as an empty object.
		item.put("wechatID", wechatID);

		return item;
	}
}
