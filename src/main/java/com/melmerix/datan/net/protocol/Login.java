/*
 * Handles the phone login reply. When the result code is "0", it reads the account ID, token and
 * phone number from "data" and stores them under "phone_nb" through SharedDB. It then tells the
 * Task, passing only the server message. A parse failure or any other exception leads to onError,
 * and the stream is closed in the finally block.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	Login extends ResponseJson {
	private Task task = null;
	private byte [] requestBytes;
	
	public Login(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		if(in != null) {
			RemoteJsonResultInfo _resultInfo = null;
			boolean isSuccess = false;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						return ;
					}
					
					// account data
					JSONObject _jo = jsonObject.getJSONObject("data");
					// Second cancellation check, after "data" is read but before anything is
					// stored, so a login cancelled here writes no account values.
					if (task.ismTryCancel())
					{
						return ;
					}
					
					// The account ID is read as a long and stored as its decimal text; for example
					// 1024 becomes "1024".
					String accountID = String.valueOf(getJsonLong(_jo,"accountID"));
					String token = getJsonString(_jo, "token");
					String phoneNum = getJsonString(_jo, "phoneNum");
					
					SharedDB.saveStrDB("phone_nb", "AccountID", accountID);
					SharedDB.saveStrDB("phone_nb", "AccountToken", token);
					SharedDB.saveStrDB("phone_nb", "PhoneNum", phoneNum);
					
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					// Only the message is passed; other code reaches the account data through the
					// SharedDB values written above.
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
