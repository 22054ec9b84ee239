/*
 * Builds the request for the record list at pGetRecords, sending the stored AccountToken and
 * RoleID as JSON. The constructor gets the NetRequest, with its GetRecords handler, from init and
 * then passes it to setNetRequest.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetRecords;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordsTask extends InternetTask{
	private NetRequest request = null;
	
	
	public GetRecordsTask(Context context)
	{
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		// The endpoint name is appended right after URLs.HOST with no separator, so any separator
		// the path needs has to be part of HOST already.
		uri.append("pGetRecords");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetRecords(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		String token = null;
		String userID = null;
		
		token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");

		item = new JSONObject();
		item.put("token", token);
		item.put("userID", userID);

		return item;
	}
}
