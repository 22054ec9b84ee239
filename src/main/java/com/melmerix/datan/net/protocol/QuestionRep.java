/*
 * Builds one Question from a JSON reply and delivers it to the Task. After the result code "0"
 * check, it reads the "data" object and converts the creation timestamp to text with
 * LBStringUtils.longConvertDate2. It then passes the fields to the Question constructor in a fixed
 * order. A JSON or other exception, or a non-zero code, turns into onError, carrying the server
 * message when the result header was read. The input stream is closed in the finally block.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.Question;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public	class	QuestionRep extends ResponseJson
{
	private Task task = null;
	private byte[] requestBytes = null; 
	
	public	QuestionRep(Task task, byte[] requestBytes)
	{
		this.task = task;
		this.requestBytes = requestBytes;
	}	
	
	@Override
	public void response(InputStream in) throws Exception
	{
		if(in != null)
		{
			boolean isSuccess = false;
		    RemoteJsonResultInfo _resultInfo = null;
			Question questionLocal = null;
			try 
			{
				JSONObject jsonObject = getJsonObjectFromIn(in);
				_resultInfo = readResultInfo(jsonObject);
								
				if(_resultInfo.validResultCode.equals("0")) {
					if (task.ismTryCancel())
					{
						return ;
					}
					
					// question data
					JSONObject _jo = jsonObject.getJSONObject("data");
					
					// The creation time arrives as a long but reaches Question only as the
					// formatted string from longConvertDate2.
					long time = getJsonLong(_jo,"questionCreateTime");		
					String realTime = LBStringUtils.longConvertDate2(time);
						
					// The arguments are positional. Swapping two of the same type, such as cid and
					// uid, would still compile but store each value in the wrong field.
					questionLocal = new Question(getJsonInt(_jo,"questionID"),		// ID
							getJsonString(_jo,"title"), 							// 标题
							getJsonString(_jo,"content"), 							// 描述
							getJsonString(_jo,"voiceUrl"), 							// 描述语音文件
							getJsonInt(_jo,"cid"), 									// 专业
							getJsonInt(_jo,"uid"),									// 创建者ID
							getJsonString(_jo,"uname"), 							// 创建者名字
							realTime, 												// 创建时间
							getJsonString(_jo,"attachment"),						// 其他说明
							getJsonInt(_jo,"sex"), 									// 问题发送者性别
							getJsonInt(_jo,"age"));									// 问题发送者年龄
					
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
					// questionLocal is non-null on this path, because isSuccess is set only after
					// the constructor returns.
					task.callback(questionLocal, _resultInfo.validResultInfo);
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
