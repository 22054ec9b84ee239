/*
 * Builds a QuestionSupply from a JSON reply and links it to the question number given at
 * construction. On result code "0" it reads the "data" object and formats the creation timestamp
 * with LBStringUtils.longConvertDate2. It then passes the supplement ID, content, voice URL, time,
 * question number and attachment to the constructor. The finally block sends the object or an
 * error to the Task and closes the stream.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.QuestionSupply;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	QuestionSupplyRep extends ResponseJson
{
	private Task task = null;
	/**
	 * The reply fields read here do not include the question number, so the caller supplies it and
	 * it is copied into the object built from the reply.
	 */
	private int questionID = -1;				// 问题编号
	private byte[] requestBytes = null; 
	
	public	QuestionSupplyRep(Task task, int questionID, byte[] requestBytes)
	{
		this.task = task;
		this.questionID = questionID;
		this.requestBytes = requestBytes;
	}	
	
	@Override
	public void response(InputStream in) throws Exception
	{
		if(in != null)
		{
			boolean isSuccess = false;
		    RemoteJsonResultInfo _resultInfo = null;
			QuestionSupply questionSupply = null;
			try 
			{
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						return ;
					}
					// question supplement data
					JSONObject _jo = jsonObject.getJSONObject("data");
					
					long time = getJsonLong(_jo,"questionSupplyCreateTime");		// 创建时间
					// The long timestamp is replaced by its formatted text; the numeric value is
					// not kept.
					String realTime = LBStringUtils.longConvertDate2(time);
					
					questionSupply = new QuestionSupply(getJsonInt(_jo,"questionSupplyID"),
							getJsonString(_jo,"content"),							// 描述
							getJsonString(_jo,"voiceUrl"),							// 描述语音文件
							realTime,												// 创建时间
							questionID,												// 问题编号
							getJsonString(_jo,"attachment"));						// 其他说明
					
					isSuccess = true;
				}
			} catch (JSONException e) 
			{
				isSuccess = false;
			}
			catch (Exception e) 
			{
				isSuccess = false;
			} finally {
				if(isSuccess) {
					// questionSupply is set whenever isSuccess is true, since the flag is raised
					// only after construction succeeds.
					task.callback(questionSupply, _resultInfo.validResultInfo);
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
