/*
 * Sends a prebuilt request body and turns the JSON reply into one Task outcome: a callback with
 * the result info, or an error call. The reply stream is closed after that outcome is delivered,
 * and a null stream triggers no Task call at all.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyCode extends ResponseJson{
	private Task task = null;
	private byte[] requestBytes;

	public SendVerifyCode(Task task, byte[] requestBytes) {
		super();
		this.task = task;
		this.requestBytes = requestBytes;
	}

	@Override
	public void response(InputStream in) throws Exception {
		if (in != null) {
			boolean bSuc = false;
			RemoteJsonResultInfo response = null;
			try {

				JSONObject jobj = getJsonObjectFromIn(in);
				response = readResultInfo(jobj);
				// Success needs code "0" and an uncancelled task, so a cancelled task gets the
				// error branch even when the code is "0".
				if (response.validResultCode.equals("0")) {
					if (!task.ismTryCancel()) {
						bSuc = true;
					}
				}

			} catch (JSONException e) {
				bSuc = false;
			} catch (Exception e) {
				bSuc = false;
			} finally {
				if (bSuc) {
					task.callback(response.validResultInfo);
				} else if (response == null) {
					task.onError();
				} else {
					task.onError(response.validResultInfo);
				}
				closeInputStream(in);
			}
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return requestBytes;
	}
}
