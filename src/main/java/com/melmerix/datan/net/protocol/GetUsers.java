/*
 * Parses a server reply into a list of RoleInfo entries and hands it to the owning Task. response
 * reads the JSON body and checks the result header through readResultInfo. Only when the code is
 * "0" does it walk the "data" array. The finally block then calls callback, onError() or
 * onError(message) and closes the stream. toOutputBytes returns the request body given to the
 * constructor.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.RoleInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public	class	GetUsers extends ResponseJson {
	/**
	 * Receives the parsed list or the error, and is polled for cancellation between steps.
	 */
	private Task task = null;
	private byte [] requestBytes;
	
	public GetUsers(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}	

	@Override
	public void response(InputStream in) throws Exception {
		if(in != null) {
			boolean isSuccess = false;
			List<RoleInfo> roleInfoList = null;			
			RemoteJsonResultInfo _resultInfo = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				// Any code other than "0" leaves isSuccess false, so the finally block reports the
				// server's message through onError.
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						// Returning here still runs the finally block. isSuccess is false there,
						// so the task gets onError with the server message and the stream is
						// closed.
						return ;
					}
					
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					roleInfoList = new ArrayList<RoleInfo>();
					RoleInfo _roleInfo;
					for(int i=0; i<jsonArray.length(); i++){
						// Cancellation is checked before each element, so a long array can stop
						// part way; the partial list is never delivered.
						if (task.ismTryCancel())
						{
							return ;
						}
						
						// An element that is not an object fails this cast, and the whole reply
						// ends as an error.
						JSONObject _jo = (JSONObject) jsonArray.get(i);
						_roleInfo = new RoleInfo(getJsonInt(_jo,"userID"),
								      getJsonString(_jo, "name"),
								      getJsonString(_jo, "birthday"),
								      getJsonInt(_jo,"height"),
								      getJsonInt(_jo,"weight"),
								      getJsonString(_jo, "sex"),
								      getJsonString(_jo, "pic"));
						roleInfoList.add(_roleInfo);	
					}
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					task.callback(roleInfoList, _resultInfo.validResultInfo);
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
