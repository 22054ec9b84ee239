/*
 * Asks pCreateRecord to create a record, taking both the token and the user ID from SharedDB
 * rather than from the caller. The constructor takes only a Context, so the body reflects whatever
 * token and "RoleID" values are stored at the moment the task is constructed.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.CreateRecord;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRecordTask extends InternetTask {
	private NetRequest request = null;
	
	public CreateRecordTask(Context context){
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pCreateRecord");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new CreateRecord(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		// The user ID goes out as the loaded string, whereas DeleteUserTask sends its user ID as
		// an int.
		serviceContent.put("userID", _userID);
		return serviceContent;
	}
}
