/*
 * Parses the server's JSON reply listing listening records, building one NetListenHistory per
 * element of "data", and hands the list to the Task. It mirrors the single-record parser, adding a
 * loop with a cancellation check before each element. Reporting in the finally block, closing the
 * stream and returning the request bytes work the same way.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecords extends ResponseJson {

	private Task task = null;
	private byte[] requestBytes;
	public GetRecords(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	/**
	 * A null stream produces no callback. A cancelled task still gets onError with the server's
	 * message, because the finally block runs on return.
	 */
	@Override
	public void response(InputStream in) throws Exception {

		if (in != null) {
			boolean isSuccess = false;
			RemoteJsonResultInfo resultInfo = null;

			List<NetListenHistory> records = null;
			{// response json
				try {
					JSONObject jsonObject = getJsonObjectFromIn(in);
					resultInfo = readResultInfo(jsonObject);
					// Only "0" counts as success. Any other code leaves isSuccess false, and the
					// server's message is reported.
					if(resultInfo.validResultCode.equals("0")) {
						if(task.ismTryCancel()) {
							return;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// An empty "data" array gives an empty list and a successful callback.
						records = new ArrayList<>();
						for(int i=0;i<jsonArray.length();i++) {
							if(task.ismTryCancel()) {
								return;
							}
							JSONObject jo = (JSONObject)jsonArray.get(i);
							long recordCreateDate = getJsonLong(jo, "recordCreateDate");
							String date = LBStringUtils.longConvertDate2(recordCreateDate);
							// Every record gets the same locally stored value from SharedDB, which
							// is read again on each iteration.
							records.add(new NetListenHistory(getJsonInt(jo, "recordID")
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
									,getJsonInt(jo, "type5")));

						}
						isSuccess = true;
					}
				} catch (JSONException e) {
					isSuccess = false;
				} catch (Exception e) {
					isSuccess = false;
				} finally {
					if(isSuccess) {
						// The list is complete at this point. A failure on any element discards
						// the whole list.
						task.callback(records,resultInfo.validResultInfo);
					}
					else if(resultInfo == null) {
						task.onError();
					}
					else {
						// Reached on any parse or cast failure after the result was read, including
						// a non-object element in the array.
						task.onError(resultInfo.validResultInfo);
					}
					this.closeInputStream(in);
				}
			}
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return requestBytes;
	}
}
