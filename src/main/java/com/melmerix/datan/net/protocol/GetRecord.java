/*
 * Parses the server's JSON reply for one listening record into a NetListenHistory and passes it to
 * the Task, or reports an error. The request bytes given to the constructor are returned unchanged
 * by toOutputBytes. The response method follows the same sequence as the question parsers: read,
 * check the code, build, report in finally, then close.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecord extends ResponseJson {

	private Task task = null;
	private byte[] requestBytes;
	public GetRecord(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	/**
	 * Cancellation returns inside the try block, so the finally block still runs and reports
	 * onError with the server's message.
	 */
	@Override
	public void response(InputStream in) throws Exception {

		if (in != null) {
			boolean isSuccess = false;
			RemoteJsonResultInfo resultInfo = null;

			NetListenHistory record = null;
			try {
				JSONObject jsonObject = getJsonObjectFromIn(in);
				resultInfo = readResultInfo(jsonObject);
				// As in GetQuestionRep, success is set only inside this branch, so a non-"0" code goes
				// to onError with the server's message.
				if(resultInfo.validResultCode.equals("0")) {
					if(task.ismTryCancel()) {
						return;
					}
					JSONObject jo = jsonObject.getJSONObject("data");
						// The create date is used as read, with no scaling, unlike the reply times
						// in the question parsers.
						long recordCreateDate = getJsonLong(jo, "recordCreateDate");
						String date = LBStringUtils.longConvertDate2(recordCreateDate);
						// The second argument does not come from the response; it is read locally
						// through SharedDB under "phone_nb" and "RoleID" at parse time. Six
						// score/type pairs follow, indexed 0 to 5, each read as an int.
						record =  new NetListenHistory(getJsonInt(jo, "recordID")
								,SharedDB.loadStrFromDB("phone_nb", "RoleID", "")
								,getJsonString(jo, "fileGUID")
								,getJsonString(jo, "result")
								,getJsonInt(jo, "status")
								,date
								,getJsonInt(jo, "score0")
								,getJsonInt(jo, "type0")
								,getJsonInt(jo, "score1")
								,getJsonInt(jo, "type1")
								,getJsonInt(jo, "score2")
								,getJsonInt(jo, "type2")
								,getJsonInt(jo, "score3")
								,getJsonInt(jo, "type3")
								,getJsonInt(jo, "score4")
								,getJsonInt(jo, "type4")
								,getJsonInt(jo, "score5")
								,getJsonInt(jo, "type5"));
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				if(isSuccess) {
					// resultInfo is non-null here, because success is only set after it has been
					// read.
					task.callback(record,resultInfo.validResultInfo);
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
