/*
 * Builds the request for one record from the pGetRecord endpoint, sending the stored AccountToken
 * together with the record ID given to the constructor. The NetRequest pairs that URL with a
 * GetRecord handler that holds this task and the JSON body bytes.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetRecord;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordTask extends InternetTask{
	private NetRequest request = null;
	private int recordID = -1;
	
	public GetRecordTask(Context context, int recordID)
	{
		// Has to be stored before init, since createServiceContent reads recordID. The -1 field
		// default is always overwritten here.
		this.recordID = recordID;
		
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pGetRecord");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetRecord(this, b));
	}
	
	private JSONObject createServiceContent() throws JSONException
	{
		//service content
		JSONObject item = null;  
		String token = null;
		
		token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		item = new JSONObject();
		item.put("token", token);
		item.put("recordID", recordID);

		return item;
	}
}
