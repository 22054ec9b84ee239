/*
 * Deletes one record by sending its ID and the stored token to pDelRecord. The ID is fixed at
 * construction: createServiceContent runs inside the constructor through init, so the bytes handed
 * to DeleteRecord already contain it.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.DeleteRecord;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecordTask extends InternetTask {
	private NetRequest request = null;
	private int recordID = -1;
	
	public DeleteRecordTask(Context context, int id){
		this.recordID = id;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pDelRecord");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new DeleteRecord(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		// Sent as a JSON number; the default -1 never reaches the body, because the constructor
		// assigns recordID before init.
		serviceContent.put("recordID", recordID);
		return serviceContent;
	}
}
