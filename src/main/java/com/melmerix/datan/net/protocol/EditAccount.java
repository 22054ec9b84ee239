/*
 * Sends the caller's prebuilt request bytes. On result code "0", it copies the account fields from
 * the reply's "data" object into the "phone_nb" shared store before notifying the task. The stored
 * values are the phone number, wechat ID, account ID and token. The task callback receives only
 * the server message, not the saved fields.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccount extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public EditAccount(Task task, byte[] requestBytes) {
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
		try {
			JSONObject jsonObject = getJsonObjectFromIn(in);
			resultInfo = readResultInfo(jsonObject);
			if (resultInfo.validResultCode.equals("0")) {
				if (task.ismTryCancel()) {
					return;
				}
				JSONObject jo = jsonObject.getJSONObject("data");
				if (task.ismTryCancel()) {
					return;
				}
				// accountID is read as a long and stored as its decimal string, so 1024 becomes
				// "1024", because the store takes strings.
				String accountID = String.valueOf(getJsonLong(jo, "accountID"));
				String token = getJsonString(jo, "token");
				String wechatID = getJsonString(jo, "wechatID");
				String phoneNum = getJsonString(jo, "phoneNum");
				// All four reads happen before the first write, so an exception from a read leaves
				// the store unchanged and ends in onError.
				SharedDB.saveStrDB("phone_nb", "PhoneNum", phoneNum);
				SharedDB.saveStrDB("phone_nb", "WechatID", wechatID);
				SharedDB.saveStrDB("phone_nb", "AccountID", accountID);
				SharedDB.saveStrDB("phone_nb", "AccountToken", token);
				isSuccess = true;
			}
		} catch (JSONException e) {
			isSuccess = false;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (isSuccess) {
				task.callback(resultInfo.validResultInfo);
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
