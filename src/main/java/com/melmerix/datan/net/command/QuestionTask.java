/*
 * Builds the request that posts a new question to the pQuestion endpoint. The constructor stores
 * title, content, voice URL, sex, age and attachment, and init encodes them with the stored
 * AccountToken and RoleID as JSON. The resulting NetRequest, handled by QuestionRep, is passed to
 * InternetTask.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.QuestionRep;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTask extends InternetTask{
	private NetRequest request = null;
	private String title = null;
	private String content = null;
	private String voiceUrl = null;
	private int sex = -1;
	private int age = -1;
	private String attachment = null;
	
	
	public QuestionTask(Context context, String title, String content, String voiceUrl, int sex, int age,  String attachment)
	{
		this.title = title;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.sex = sex;
		this.age = age;
		this.attachment = attachment;
		
		init();
		super.setNetRequest(context, request,null);
	}
	
	private void init(){
		byte b[] = null;
		/**create service url**/
		StringBuffer uri = new StringBuffer(URLs.HOST);
		uri.append("pQuestion");


		/**get service content byte[]**/
		try {
			b = getRequestByte(createServiceContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		/**init request**/
		request = new NetRequest(uri.toString(),new QuestionRep(this, b));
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
		// A null title, content, voiceUrl or attachment drops its key, since JSONObject.put
		// removes a key whose value is null.
		item.put("title", title);
		item.put("content", content);
		item.put("voiceUrl", voiceUrl);
		// The sex value is sent under the key sexInt, not sex. It is written as a number, so a
		// caller's -1 goes out as -1.
		item.put("sexInt", sex);
		item.put("age", age);
		item.put("attachment", attachment);

		return item;
	}
}
