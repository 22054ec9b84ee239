/*
 * Builds the pUnbindAccount request with the stored AccountToken as its JSON body. init wraps the
 * URL and body bytes in a NetRequest handled by UnbindAccount, and the constructor passes it to
 * InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.UnbindAccount;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindAccountTask extends InternetTask{
	private NetRequest request = null;
	
	public UnbindAccountTask(Context context)
	{
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pUnbindAccount");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			// The JSONException is only printed; b then stays null and the NetRequest is still
			// created.
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new UnbindAccount(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		String _token = null;  
		
		_token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");

		item = new JSONObject();
		// Although held in _token, the value is sent under the key token, unlike the logout
		// request, which uses _token as the key.
		item.put("token", _token);

		return item;
	}
}
