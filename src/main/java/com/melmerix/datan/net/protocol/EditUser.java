/*
 * Sends the caller's prebuilt request bytes and parses the reply's "data" object into a RoleInfo,
 * which the task callback receives with the server message. The parsing matches CreateUser: the
 * userID, name, birthday, height, weight, sex and pic fields fill RoleInfo in that order.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.RoleInfo;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUser extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public EditUser(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	@Override
	public void response(InputStream in) throws Exception {
		if (in == null) {
			return;
		}
		boolean isSuccess = false;
		RemoteJsonResultInfo resultInfo = null;
		RoleInfo roleInfo = null;
		try {
			JSONObject jsonObject = getJsonObjectFromIn(in);
			resultInfo = readResultInfo(jsonObject);
			if (resultInfo.validResultCode.equals("0")) {
				// Cancellation is checked before and after fetching the data object. Returning
				// here still runs finally, where the task gets onError with the server message.
				if (task.ismTryCancel()) {
					return;
				}
				JSONObject jo = jsonObject.getJSONObject("data");
				if (task.ismTryCancel()) {
					return;
				}
				getJsonString(jo, "token");
				// userID, height and weight are read as ints and the rest as strings, matching the
				// argument order of the RoleInfo constructor.
				roleInfo = new RoleInfo(getJsonInt(jo, "userID"), getJsonString(jo, "name"),
						getJsonString(jo, "birthday"), getJsonInt(jo, "height"), getJsonInt(jo, "weight"),
						getJsonString(jo, "sex"), getJsonString(jo, "pic"));
				isSuccess = true;
			}
		} catch (JSONException e) {
			isSuccess = false;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			// resultInfo is null if getJsonObjectFromIn or readResultInfo threw; the failure then
			// carries no message.
			if (isSuccess) {
				task.callback(roleInfo, resultInfo.validResultInfo);
			} else if (resultInfo == null) {
				task.onError();
			} else {
				task.onError(resultInfo.validResultInfo);
			}
			closeInputStream(in);
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return this.requestBytes;
	}

}
