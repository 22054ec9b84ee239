/*
 * Creates a user profile under the current account by posting the stored token and six profile
 * values to pCreateUser. The constructor copies the values into fields, then init encodes them
 * through createServiceContent and wraps the bytes in a CreateUser object. The constructor then
 * passes the finished request to setNetRequest.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.CreateUser;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserTask extends InternetTask {
	private NetRequest request = null;
	private String name = null;
	private String birthday = null;
	private int height = 0;
	private int weight = 0;
	/**
	 * Starts as an empty string rather than null, but the constructor always overwrites it with
	 * UserSex, so a null argument still ends up null here.
	 */
	private String sex = "";
	private String pic = null;
	
	public CreateUserTask(Context context, String userName, String brithdayDate, int userHeight, int userWeight, String UserSex,
							String userPic){
		this.name = userName;
		this.birthday = brithdayDate;
		this.height = userHeight;
		this.weight = userWeight;
		this.sex = UserSex;
		this.pic = userPic;
		init();
		super.setNetRequest(context, request, null);
	}
	
	private void init(){
		byte[] requestBytes = null;
		StringBuffer url = new StringBuffer(URLs.HOST);
		url.append("pCreateUser");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new CreateUser(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		serviceContent.put("name", name);
		serviceContent.put("birthday", birthday);
		// Height and weight are sent as JSON numbers; a caller passing 0 sends 0, because no value
		// is treated as missing.
		serviceContent.put("height", height);
		serviceContent.put("weight", weight);
		serviceContent.put("sex", sex);
		serviceContent.put("pic", pic);
		return serviceContent;
	}
}
