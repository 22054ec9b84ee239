/*
 * Asks pCreateWechatIDAccount to create an account from a WeChat ID, posting JSON whose only key
 * is "wechatID". Unlike most tasks here it reads no stored token, so the body depends only on the
 * constructor argument.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.CreateAccountByWechat;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountByWechatTask extends InternetTask {
	private NetRequest request = null;
	private String wechatID = null;
	
	public CreateAccountByWechatTask(Context context, String wid){
		this.wechatID = wid;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pCreateWechatIDAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new CreateAccountByWechat(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		JSONObject serviceContent = new JSONObject();
		// A null wid leaves this object empty, because org.json drops a key whose value is null.
		serviceContent.put("wechatID", wechatID);
		return serviceContent;
	}
}
