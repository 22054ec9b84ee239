/*
 * Builds the logout request for the pLogout endpoint, sending the stored AccountToken as JSON.
 * init wraps the URL and the body bytes in a NetRequest with a LoginOut handler, and the
 * constructor passes it on to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.LoginOut;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOutTask extends InternetTask{
	private NetRequest request = null;
	
	
	public LoginOutTask(Context context)
	{
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pLogout");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new LoginOut(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		String _token = null;  
		
		_token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");

		item = new JSONObject();
		// The token goes under the key _token here, not token as in the other command tasks of
		// this package, so renaming the key changes what the endpoint receives.
		item.put("_token", _token);

		return item;
	}
}
