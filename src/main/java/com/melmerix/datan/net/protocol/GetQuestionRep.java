/*
 * Turns the server's JSON reply for one question into a Question plus its QuestionSupply entries,
 * then hands the result to the Task. The constructor keeps the task and the prepared request
 * bytes, and toOutputBytes gives those bytes back for sending. The response method parses what
 * comes back, and its finally block picks the outcome: callback on full success, onError() when
 * the result header was never read, and onError(message) otherwise. The stream is closed after
 * that.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionRep extends ResponseJson {

	/**
	 * Polled for cancellation during parsing, and receives either the parsed result or the error.
	 */
	private Task task = null;
	private byte[] requestBytes;
	public GetQuestionRep(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	/**
	 * A null stream is ignored and no callback is made. The early returns on cancellation still
	 * run the finally block, so a cancelled task gets onError with the server's message and the
	 * stream is still closed.
	 */
	@Override
	public void response(InputStream in) throws Exception {

		if (in != null) {
			boolean isSuccess = false;
			RemoteJsonResultInfo resultInfo = null;
			Question question = null;
			List<QuestionSupply> questionSupplys = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				resultInfo = readResultInfo(jsonObject);
				// Success is set only inside this branch, so a non-"0" code goes to onError with
				// the server's message.
				if(resultInfo.validResultCode.equals("0")) {
					if(task.ismTryCancel()) {
						return;
					}
					JSONObject jo = jsonObject.getJSONObject("data");
					questionSupplys = new ArrayList<QuestionSupply>();
					long questionCreateTime = getJsonLong(jo, "questionCreateTime");
					String strQuestionCreateTime = LBStringUtils.longConvertDate2(questionCreateTime);
					// Only the reply time is multiplied by 1000 before formatting; the create time
					// is used as read. For example, a reply time of 1700 becomes 1700000.
					long questionReplyTime = getJsonLong(jo, "questionReplyTime")*1000;
					String strQuestionReplyTime = LBStringUtils.longConvertDate2(questionReplyTime);
					int questionID = getJsonInt(jo, "questionID");
					question = new Question(questionID
							,getJsonString(jo, "title")
							,getJsonString(jo,"content")
							,getJsonString(jo,"voiceUrl")
							,getJsonInt(jo, "cid")
							,getJsonInt(jo, "uid")
							,getJsonString(jo, "uname")
							,strQuestionCreateTime
							,getJsonString(jo, "attachment")
							,getJsonInt(jo,"sex")
							,getJsonInt(jo, "age")
							,strQuestionReplyTime
							,getJsonString(jo,"replyContent")
							,getJsonString(jo, "docName")
							,getJsonString(jo,"docLevel")
							,getJsonString(jo, "docHospital")
							,getJsonString(jo, "docPic")
							,getJsonInt(jo, "replyID"));
					// getJSONArray throws when the key is missing, so a question without a supply
					// list fails as a whole rather than giving an empty list.
					JSONArray jsonArray2 = jo.getJSONArray("questionSupplyList");
					for (int j = 0; j < jsonArray2.length(); j++) {
						if(task.ismTryCancel()) {
							return;
						}
						// A non-object element makes this cast throw ClassCastException, which the
						// general catch turns into an error report.
						JSONObject jo2 = (JSONObject)jsonArray2.get(j);
						long questionSupplyCreateTime = getJsonLong(jo2, "questionSupplyCreateTime");
						String strQuestionSupplyCreateTime = LBStringUtils.longConvertDate2(questionSupplyCreateTime);
						long questionSupplyReplyTime = getJsonLong(jo2, "questionSupplyReplyTime")*1000;
						String strQuestionSupplyReplyTime = LBStringUtils.longConvertDate2(questionSupplyReplyTime);
						questionSupplys.add(new QuestionSupply(getJsonInt(jo2, "questionSupplyID")
								,getJsonString(jo2, "content")
								,getJsonString(jo2, "voiceUrl")
								,getJsonInt(jo2, "replyID")
								,strQuestionSupplyCreateTime
								,strQuestionSupplyReplyTime
								,getJsonString(jo2, "replyContent")
								,questionID
								,getJsonString(jo2, "attachment")));
					}
					// Reached only after every supply entry has been parsed, so a callback never
					// carries a partial list.
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					task.callback(question, questionSupplys,resultInfo.validResultInfo);
				}
				else if(resultInfo == null) {
					task.onError();
				}
				else {
					task.onError(resultInfo.validResultInfo);
				}
				this.closeInputStream(in);
			}
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return requestBytes;
	}
}
