/*
 * Sends the caller's prebuilt request bytes and treats the JSON reply as success when its result
 * code is "0", without reading any data object. The finally block then calls the task's callback
 * with the server message, onError with that message, or a bare onError when no result could be
 * read.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecord extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public DeleteRecord(Task task, byte[] requestBytes) {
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
				// Returning here still runs finally, and with isSuccess false the cancelled task
				// gets onError with the server message.
				if (task.ismTryCancel()) {
					return;
				}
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
