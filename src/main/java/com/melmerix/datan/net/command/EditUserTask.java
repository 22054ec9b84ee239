/*
 * Updates an existing user profile, posting the stored token to pEditUser along with the same
 * profile values CreateUserTask sends and the int userID that selects the user. The constructor
 * copies every argument into fields, and init then encodes them through createServiceContent. The
 * bytes are wrapped in EditUser before setNetRequest is called, so the fields are read only once,
 * during construction.
 */
package com.melmerix.datan.net.command;

import android.content.Context;

import com.melmerix.datan.net.protocol.EditUser;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;
import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserTask extends InternetTask {
	private NetRequest request = null;
	private String name = null;
	private String birthday = null;
	private int userID = -1;
	private int height = 0;
	private int weight = 0;
	/**
	 * Defaults to null, unlike the empty string CreateUserTask uses; with either default the
	 * constructor overwrites the value.
	 */
	private String sex = null;
	private String pic = null;
	
	public EditUserTask(Context context, int id, String userName, String brithdayDate, int userHeight, int userWeight, String UserSex,
							String userPic){
		this.userID = id;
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
		url.append("pEditUser");
		
		try {
			requestBytes = super.getRequestByte(createServiceContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		request = new NetRequest(url.toString(), new EditUser(this, requestBytes));
	}
	
	private JSONObject createServiceContent() throws JSONException{
		
		String _token = SharedDB.loadStrFromDB("phone_nb", "AccountToken", "");
		
		JSONObject serviceContent = new JSONObject();
		serviceContent.put("token", _token);
		serviceContent.put("userID", userID);
		serviceContent.put("name", name);
		serviceContent.put("birthday", birthday);
		serviceContent.put("height", height);
		serviceContent.put("weight", weight);
		// A null sex or pic removes that key, so the body then carries only the fields that were
		// non-null.
		serviceContent.put("sex", sex);
		serviceContent.put("pic", pic);
		return serviceContent;
	}
}
