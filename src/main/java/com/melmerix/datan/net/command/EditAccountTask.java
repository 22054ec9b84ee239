/*
 * Updates account details by sending a phone number, a password and a WeChat ID together with the
 * stored token to pEditAccount. Android's org.json put drops a key whose value is null. A caller
 * can therefore leave any of the three strings null, and that key is then absent from the body.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.EditAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountTask extends InternetTask {
	private NetRequest request = null;
	private String phoneNum = null;
	private String password = null;
	private String wechatID = null;
	
	public EditAccountTask(Context context, String phone, String psw, String wID){
		this.phoneNum = phone;
		this.password = psw;
		this.wechatID = wID;
		// Must follow the three assignments above, since createServiceContent reads them during
		// init; setNetRequest then needs the request that init assigns.
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pEditAccount");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new EditAccount(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("phoneNum", phoneNum);
		serviceContent.put("password", password);
		serviceContent.put("wechatID", wechatID);
		serviceContent.put("token", _token);
		return serviceContent;
	}
}
