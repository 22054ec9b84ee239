/*
 * Changes the status of a record by sending recordID, status and the stored token to pEditRecord.
 * Both values are ints copied in the constructor before init encodes them, and the encoded body,
 * wrapped in EditRecord, is what setNetRequest receives.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.EditRecord;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class EditRecordTask extends InternetTask {
	private NetRequest request = null;
	/**
	 * Unlike DeleteRecordTask, the ID defaults to 0 here, but the default only matters until the
	 * constructor assigns it.
	 */
	private int recordID = 0;
	private int status = 0;
	
	public EditRecordTask(Context context, int recordId, int recordStatus){
		this.recordID = recordId;
		this.status = recordStatus;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pEditRecord");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new EditRecord(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		serviceContent.put("recordID", recordID);
		// Sent as a plain number; this class does not limit which status values are allowed.
		serviceContent.put("status", status);
		return serviceContent;
	}
}
