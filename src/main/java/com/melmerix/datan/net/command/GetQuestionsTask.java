/*
 * Builds the request that asks the pGetQuestions endpoint for questions. init reads the saved
 * AccountToken and RoleID, encodes them as a JSON body, and pairs that body with the URL in a
 * NetRequest handled by GetQuestionsRep. The constructor then passes that request to InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.GetQuestionsRep;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionsTask extends InternetTask{
	private NetRequest request = null;
	
	
	public GetQuestionsTask(Context context)
	{
		// Runs before setNetRequest because request is still null until init assigns it.
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pGetQuestions");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			// If building the JSON fails, b stays null and the request is still built with that
			// null body.
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new GetQuestionsRep(this, b));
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

		return item;
	}
}
