/*
 * Deletes a user profile by sending the int userID and the stored token to pDelUser. The body is
 * built once in the constructor and serialized by getRequestByte. If that call throws, the stack
 * trace is printed and DeleteUser receives null bytes.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.DeleteUser;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserTask extends InternetTask {
	private NetRequest request = null;
	private int userID = -1;
	
	public DeleteUserTask(Context context, int id){
		this.userID = id;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pDelUser");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new DeleteUser(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		// This ID comes from the caller as an int, whereas CreateRecordTask and GetQuestionTask
		// send the "RoleID" string loaded from SharedDB under the same key.
		serviceContent.put("userID", userID);
		return serviceContent;
	}
}
