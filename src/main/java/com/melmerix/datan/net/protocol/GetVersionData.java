/*
 * Turns a JSON reply describing an upgrade package into a VersionData object and hands it to the
 * Task. The body is parsed, the result code is checked for "0", and the "data" object is read
 * field by field. The finally block then reports success, an error with the server message, or a
 * bare error, and closes the input stream.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.VersionData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	GetVersionData extends ResponseJson {
	private Task task = null;
	private byte [] requestBytes;
	
	public GetVersionData(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		if(in != null) {
			boolean isSuccess = false;
			VersionData data = null;
					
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
					
					// getJSONObject throws JSONException when "data" is missing or is not an
					// object. Because the result header was already read, this ends in onError
					// with the server message.
					data = new VersionData(
							getJsonString(_jo,"version"),					// 升级版本号
							getJsonString(_jo,"downloadUrl"), 				// 升级文件下载地址
							getJsonString(_jo,"md5"),						// 升级包校验码
							getJsonString(_jo,"upgradeInfo"),				// 升级包说明
							getJsonInt(_jo,"upgradeStatus"),				// 升级状态
							getJsonLong(_jo,"size"));						// 升级包大小
													
					
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					// _resultInfo cannot be null here, because isSuccess is only set after the
					// result code was read.
					task.callback(data, _resultInfo.validResultInfo);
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
