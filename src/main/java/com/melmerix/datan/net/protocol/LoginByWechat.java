/*
 * Handles the WeChat login reply. When the result code is "0", it saves the account ID, WeChat ID
 * and token under "phone_nb" through SharedDB, then reports to the Task. Unlike the phone login
 * reply, the whole RemoteJsonResultInfo object goes to callback rather than only its message. A
 * parse error or a non-zero code leads to onError, and the stream is closed in the finally block.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	LoginByWechat extends ResponseJson {
	private Task task = null;
	private byte [] requestBytes;
	
	public LoginByWechat(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		if(in != null) {
			boolean isSuccess = false;
						
			RemoteJsonResultInfo _resultInfo = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						return ;
					}
					
					// 获取服务器数据
					
					JSONObject _jo = jsonObject.getJSONObject("data");
					// Checked again before any write, so a cancel seen here leaves the stored
					// account values untouched.
					if (task.ismTryCancel())
					{
						return ;
					}
					
					// The long ID is converted to decimal text because the store keeps strings;
					// for example 58 becomes "58".
					String accountID = String.valueOf(getJsonLong(_jo,"accountID"));
					String wechatID = getJsonString(_jo, "wechatID"); 
					String token = getJsonString(_jo, "token");
					
					SharedDB.saveStrDB("phone_nb", "AccountID", accountID);
					SharedDB.saveStrDB("phone_nb", "WechatID", wechatID);
					SharedDB.saveStrDB("phone_nb", "AccountToken", token);
							
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					// The task receives the result object itself, so its handler must expect that
					// type rather than a message string.
					task.callback(_resultInfo);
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
