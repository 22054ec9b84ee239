/*
 * Builds the request that adds to an existing question through the pQuestionSupply endpoint. The
 * constructor stores the question ID, text, voice URL, reply ID and attachment. init encodes these
 * with the stored AccountToken and RoleID as a JSON body, and the NetRequest pairs that body with
 * a QuestionSupplyRep that also receives questionID.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.QuestionSupplyRep;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSupplyTask extends InternetTask{
	private NetRequest request = null;
	private int questionID = -1;
	private String content = null;
	private String voiceUrl = null;
	private int replyID = -1;
	private String attachment = null;
	
	
	public QuestionSupplyTask(Context context, int questionID, String content, String voiceUrl, int replyID,  String attachment)
	{
		// All five values have to be stored before init, because createServiceContent reads them
		// when it builds the body.
		this.questionID = questionID;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.replyID = replyID;
		this.attachment = attachment;
		
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pQuestionSupply");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new QuestionSupplyRep(this, questionID, b));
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
		item.put("userID", userID);
		item.put("token", token);
		item.put("questionID", questionID);
		// JSONObject.put removes the key when given null, so a null content, voiceUrl or
		// attachment is left out of the body rather than sent as null.
		item.put("content", content);
		item.put("voiceUrl", voiceUrl);
		item.put("replyID", replyID);
		item.put("attachment", attachment);

		return item;
	}
}
