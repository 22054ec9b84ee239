/*
 * Sends the caller's prebuilt request bytes and reports only the reply's result code to the task,
 * without reading any data object. Code "0" gives the callback with the server message. Any other
 * code, or a cancel, gives onError with that message. A reply that cannot be parsed gives a bare
 * onError.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetCode extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public ForgetCode(Task task, byte[] requestBytes) {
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
				isSuccess = true;// 只要返回“0”就是成功.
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

	/**
	 * Returns the caller's array itself, so any change to it after construction changes what is
	 * sent.
	 */
	@Override
	public byte[] toOutputBytes() {
		return this.requestBytes;
	}

}
