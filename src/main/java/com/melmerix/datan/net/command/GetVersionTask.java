/*
 * Builds the request for the pGetVersion endpoint, sending an empty JSON object as the body. init
 * pairs the URL and the body bytes in a NetRequest with a GetVersion handler, and the constructor
 * then hands that request to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetVersion;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionTask extends InternetTask{
	private NetRequest request = null;
	
	
	public GetVersionTask(Context context)
	{
		// Has to run before setNetRequest, which would otherwise get the field's initial null.
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pGetVersion");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetVersion(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		
		SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		item = new JSONObject();

		return item;
	}
}
