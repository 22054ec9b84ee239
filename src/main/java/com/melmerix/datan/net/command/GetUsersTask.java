/*
 * Builds the request for the pGetUsers endpoint, whose JSON body carries only the stored
 * AccountToken under the key token. init assembles the URL, body bytes and GetUsers handler into a
 * NetRequest, which the constructor hands to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetUsers;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersTask extends InternetTask{
	private NetRequest request = null;
	
	
	public GetUsersTask(Context context)
	{
		init();
		// Passes the request that init built; calling this before init would pass null, since the
		// field starts out null.
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pGetUsers");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetUsers(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		String token = null;
		
		token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");

		item = new JSONObject();
		item.put("token", token);

		return item;
	}
}
