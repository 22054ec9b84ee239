/*
 * Sends the caller's prebuilt request bytes and turns the reply's "data1" array into a list of
 * AccountInfo, which the task callback receives with the server message. Each array element
 * becomes one AccountInfo, built from -1, the element's text and an empty string. Cancellation is
 * checked once before the array is read and again before each element.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.AccountInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccounts extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public GetAccounts(Task task, byte[] requestBytes) {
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
		List<AccountInfo> roleList = null;
		try {
			JSONObject jsonObject = getJsonObjectFromIn(in);
			resultInfo = readResultInfo(jsonObject);
			if (resultInfo.validResultCode.equals("0")) {
				if (task.ismTryCancel()) {
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("data1");
				// The list is created only after "data1" is found. A missing array throws, leaving
				// roleList null, and onError reports the message. An empty array yields an empty
				// list and counts as success.
				roleList = new ArrayList<>();
				AccountInfo accountInfo;
				for (int i = 0; i < jsonArray.length(); i++) {
					if (task.ismTryCancel()) {
						return;
					}
					accountInfo = new AccountInfo(-1, (String) jsonArray.get(i), "");
					roleList.add(accountInfo);
				}
				isSuccess = true;
			}
		} catch (JSONException e) {
			isSuccess = false;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (isSuccess) {
				task.callback(roleList, resultInfo.validResultInfo);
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
