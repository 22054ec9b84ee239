package com.melmerix.datan.net.protocol.root;

import com.melmerix.common.JLog;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON reply handlers. A reply is {"resultCode":"0","resultInfo":"...","data":...};
 * the last result read is kept for the task's failure listener.
 */
public abstract class ResponseJson {

	/**
	 * Null until readResultInfo() runs, so a failure before parsing leaves no result.
	 */
	private RemoteJsonResultInfo resultInfo = null;

	public ResponseJson() {
	}

	/**
	 * Parses the reply and reports to the task.
	 */
	public abstract void response(InputStream in) throws Exception;

	/**
	 * The request body.
	 */
	public abstract byte[] toOutputBytes();

	public RemoteJsonResultInfo getResultInfo() {
		return resultInfo;
	}

	/**
	 * Reads the whole stream as UTF-8 JSON.
	 */
	protected JSONObject getJsonObjectFromIn(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads to the end of the stream but does not close it.
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// Decoded after all bytes are in, so a UTF-8 character split across two 1024-byte reads
		// stays whole.
		String json = new String(bos.toByteArray(), "UTF-8");
		JLog.i("<<<Response JSON>>>" + json);
		return new JSONObject(json);
	}

	/**
	 * Reads resultCode and resultInfo (each "" when absent) and keeps them.
	 */
	protected RemoteJsonResultInfo readResultInfo(JSONObject jobj) throws JSONException {
		// Replaces any earlier result.
		resultInfo = new RemoteJsonResultInfo(getJsonString(jobj, "resultCode"), getJsonString(jobj, "resultInfo"));
		return resultInfo;
	}

	/**
	 * Returns "" when the key is absent.
	 */
	protected String getJsonString(JSONObject jobj, String key) throws JSONException {
		String str = "";
		if (jobj != null && key != null && jobj.has(key)) {
			// getString gives a number as its text, so a resultCode of 0 reads as "0".
			str = jobj.getString(key);
		}
		return str;
	}

	/**
	 * Returns -1 when the key is absent.
	 */
	protected int getJsonInt(JSONObject jobj, String key) throws JSONException {
		int i = -1;
		if (jobj != null && key != null && jobj.has(key)) {
			// A present value that is not a number throws JSONException instead of giving -1.
			i = jobj.getInt(key);
		}
		return i;
	}

	/**
	 * Returns -1 when the key is absent.
	 */
	protected long getJsonLong(JSONObject jobj, String key) throws JSONException {
		long l = -1;
		if (jobj != null && key != null && jobj.has(key)) {
			l = jobj.getLong(key);
		}
		return l;
	}

	/**
	 * An error while closing is only printed.
	 */
	protected void closeInputStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
