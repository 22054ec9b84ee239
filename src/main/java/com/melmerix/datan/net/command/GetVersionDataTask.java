/*
 * Builds the request for the pGetVersionData endpoint, with an empty JSON object as its body. init
 * wraps the URL and those body bytes in a NetRequest handled by GetVersionData, and the
 * constructor passes it to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetVersionData;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionDataTask extends InternetTask{
	private NetRequest request = null;
	
	
	public GetVersionDataTask(Context context)
	{
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pGetVersionData");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetVersionData(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		
		SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");

		// Nothing is put into this object, so the body is built from an empty JSON object.
		item = new JSONObject();

		return item;
	}
}
