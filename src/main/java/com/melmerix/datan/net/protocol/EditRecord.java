/*
 * Sends the caller's prebuilt request bytes and turns the reply's "data" object into a
 * NetListenHistory for the task callback. The record's timestamp is converted to text before
 * storing. The owning role ID is taken from the "phone_nb" shared store rather than from the
 * reply, so it reflects whichever role is saved locally when the reply is parsed.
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

public class EditRecord extends ResponseJson {

	private Task task = null;

	private byte[] requestBytes;

	public EditRecord(Task task, byte[] requestBytes) {
		this.task = task;
		this.requestBytes = requestBytes;
	}

	@Override
	public void response(InputStream in) throws Exception {
		if (in == null) {
			return;
		}
		boolean isSuccess = false;
		RemoteJsonResultInfo resultInfo = null;
		NetListenHistory netListenHistory = null;
		try {
			JSONObject jsonObject = getJsonObjectFromIn(in);
			resultInfo = readResultInfo(jsonObject);
			if (resultInfo.validResultCode.equals("0")) {
				if (task.ismTryCancel()) {
					return;
				}
				JSONObject jo = jsonObject.getJSONObject("data");
				if (task.ismTryCancel()) {
					return;
				}
				// recordCreateDate is read as a long and passed through
				// LBStringUtils.longConvertDate2, and NetListenHistory keeps that text rather than
				// the raw number.
				long timeMil = getJsonLong(jo, "recordCreateDate");
				String timeContent = LBStringUtils.longConvertDate2(timeMil);
				// Six score/type pairs, indices 0 through 5, are read as ints and passed in that
				// order. The RoleID falls back to an empty string when the store holds none.
				netListenHistory = new NetListenHistory(getJsonInt(jo, "recordID"),
						SharedDB.loadStrFromDB("phone_nb", "RoleID", ""),
						getJsonString(jo, "fileGUID"), getJsonString(jo, "result"),
						getJsonInt(jo, "status"), timeContent,
						getJsonInt(jo, "score0"), getJsonInt(jo, "type0"),
						getJsonInt(jo, "score1"), getJsonInt(jo, "type1"),
						getJsonInt(jo, "score2"), getJsonInt(jo, "type2"),
						getJsonInt(jo, "score3"), getJsonInt(jo, "type3"),
						getJsonInt(jo, "score4"), getJsonInt(jo, "type4"),
						getJsonInt(jo, "score5"), getJsonInt(jo, "type5"));
				isSuccess = true;
			}
		} catch (JSONException e) {
			isSuccess = false;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (isSuccess) {
				task.callback(netListenHistory, resultInfo.validResultInfo);
			} else if (resultInfo == null) {
				task.onError();
			} else {
				task.onError(resultInfo.validResultInfo);
			}
			closeInputStream(in);
		}
	}

	@Override
	public byte[] toOutputBytes() {
		return this.requestBytes;
	}

}
