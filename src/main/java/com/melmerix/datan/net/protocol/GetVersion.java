/*
 * Reads the server's version string from the "data" field of a JSON reply and passes it, with the
 * result message, to the Task. A parse failure or a non-zero result code becomes an onError call
 * instead.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	GetVersion extends ResponseJson {
	private Task task = null;
	private byte [] requestBytes;
	
	public GetVersion(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		if(in != null) {
			boolean isSuccess = false;
			// Passed to the task only when isSuccess is true, which happens after the value has
			// been read from "data".
			String version = "";
			// get data 服务器的版本号
			RemoteJsonResultInfo _resultInfo = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						return ;
					}
					version = getJsonString(jsonObject,"data");
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					task.callback(version, _resultInfo.validResultInfo);
				} else if(_resultInfo == null) {
					task.onError();
				} else {
					task.onError(_resultInfo.validResultInfo);
				}
				closeInputStream(in);
			}
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return this.requestBytes;
	}

	
	
}
