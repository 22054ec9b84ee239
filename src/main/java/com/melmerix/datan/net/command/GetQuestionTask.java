/*
 * Sends a question request to pGetQuestion, combining the caller's questionID with the stored
 * token and "RoleID" value. The encoded body goes into a GetQuestionRep object along with this
 * task, and that request is what the constructor passes to setNetRequest once init returns.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetQuestionRep;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionTask extends InternetTask {
	private NetRequest request = null;
	private int questionID = -1;
	
	public GetQuestionTask(Context context, int questionId){
		this.questionID = questionId;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pGetQuestion");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new GetQuestionRep(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		String _userID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("userID", _userID);
		serviceContent.put("token", _token);
		// Only questionID comes from the caller; userID and token are both read from SharedDB
		// during construction.
		serviceContent.put("questionID", questionID);
		return serviceContent;
	}
}
