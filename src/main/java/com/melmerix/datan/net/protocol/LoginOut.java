/*
 * Handles the logout reply, which carries no payload. Only the result code is checked: on "0" the
 * Task gets the server message through callback, otherwise onError is called. The stream is then
 * closed.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	LoginOut extends ResponseJson {
	private Task task = null;
	private byte [] requestBytes;
	
	public LoginOut(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		// A null stream is skipped entirely, and the task gets neither callback nor onError.
		if(in != null) {
			RemoteJsonResultInfo _resultInfo = null;
			boolean isSuccess = false;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						// Even after a "0" code, returning here runs the finally block with
						// isSuccess false, so the task is sent onError with the message.
						return ;
					}			
					
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					task.callback(_resultInfo.validResultInfo);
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
