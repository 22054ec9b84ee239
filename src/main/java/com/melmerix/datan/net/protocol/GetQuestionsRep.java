/*
 * Parses the server's JSON reply listing several questions, building a Question for each element
 * of "data". It collects the supply entries of all questions into one shared list. Each
 * QuestionSupply carries its parent's questionID, which is the only link between the two lists
 * passed to the Task. As in the single-question parser, the finally block reports through one of
 * callback, onError() or onError(message), then closes the stream. toOutputBytes returns the
 * stored request bytes.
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

public class GetQuestionsRep extends ResponseJson {

	private Task task = null;
	private byte[] requestBytes;
	public GetQuestionsRep(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	/**
	 * Returning on cancellation still runs the finally block, so the task receives onError with
	 * the server's message instead of a partial list.
	 */
	@Override
	public void response(InputStream in) throws Exception {

		if (in != null) {
			boolean isSuccess = false;
			RemoteJsonResultInfo resultInfo = null;

			List<Question> questions = null;
			List<QuestionSupply> questionSupplys = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				resultInfo = readResultInfo(jsonObject);
				// As in GetQuestionRep, success is set only inside this branch, so a non-"0" code
				// goes to onError.
				if(resultInfo.validResultCode.equals("0")) {
					if(task.ismTryCancel()) {
						return;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					questions = new ArrayList<Question>();
					// One list serves all questions. An empty "data" array yields two empty lists
					// and still counts as success.
					questionSupplys = new ArrayList<QuestionSupply>();
					for(int i=0;i<jsonArray.length();i++) {
						if(task.ismTryCancel()) {
							return;
						}
						JSONObject jo = (JSONObject)jsonArray.get(i);
						long questionCreateTime = getJsonLong(jo, "questionCreateTime");
						String strQuestionCreateTime = LBStringUtils.longConvertDate2(questionCreateTime);
						// Multiplying by 1000L makes the product a long, so a value of
						// 2,000,000,000 gives 2,000,000,000,000 instead of wrapping as int
						// arithmetic would.
						long questionReplyTime = getJsonInt(jo, "questionReplyTime")*1000L;
						String strQuestionReplyTime = LBStringUtils.longConvertDate2(questionReplyTime);
						int questionID = getJsonInt(jo, "questionID");
						Question question = new Question(questionID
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

						JSONArray jsonArray2 = jo.getJSONArray("questionSupplyList");
						for (int j = 0; j < jsonArray2.length(); j++) {
							if(task.ismTryCancel()) {
								return;
							}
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
						// The question is added only after all its supplies parse. A failure in
						// between discards everything through the catch blocks.
						questions.add(question);
						}
					isSuccess = true;

				}

			} catch (JSONException e) {
				isSuccess = false;
				// The stack trace is printed, and the failure is then reported in the finally
				// block: onError(message) if the header was read, onError() if not.
				e.printStackTrace();
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			} finally {
				if(isSuccess) {
					task.callback(questions, questionSupplys,resultInfo.validResultInfo);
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
