/*
 * Sends the caller's prebuilt request bytes and turns the JSON reply's "data" object into a
 * RoleInfo, which the task callback receives together with the server's result message. The
 * finally block chooses the outcome. A parsed reply leads to the callback or to onError with the
 * message. A reply that never got parsed leads to a bare onError. The stream is closed afterwards
 * whenever response gets past its null check.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.RoleInfo;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUser extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public CreateUser(Task task, byte[] requestBytes) {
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
			// Only result code "0" counts as success. Any other code leaves isSuccess false, so
			// the finally block reports the server message through onError.
			if (resultInfo.validResultCode.equals("0")) {
				if (task.ismTryCancel()) {
					return;
				}
				JSONObject jo = jsonObject.getJSONObject("data");
				if (task.ismTryCancel()) {
					return;
				}
				getJsonString(jo, "token");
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
