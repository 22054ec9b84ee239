/*
 * Builds a multipart form-data request from fixed form fields, the stored account and an image. It
 * then reads the JSON reply for an uploaded file path. toOutputBytes writes each part using
 * HttpConnector.BOUNDARY, and fromInput passes the path to the Task when resultCode is "success".
 * The remaining overrides return null or false.
 */
package com.melmerix.datan.net.protocol.cb;

import android.text.TextUtils;

import com.melmerix.common.JLog;
import com.melmerix.datan.net.HttpConnector;
import com.melmerix.datan.net.protocol.root.CommandBase;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBUploadUseravator extends CommandBase{
	private Task	task		= null;
	private byte []	image	= null;
	public CBUploadUseravator (Task _task,byte [] image) {
		super();
		this.task = _task;
		this.image=image;
	}

	@Override
	public byte[] toOutputBytes() {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// HashMap iteration has no fixed order, so the text fields may appear in any order.
			// Each field is written as a boundary line, a Content-Disposition header, a blank
			// line, then the value.
			Map<String, String> param = new HashMap<String, String>();
			param.put("att_type", "sys_user_portrait_path");
			param.put("shrink_norms", "24|24,36|36,48|48");
			param.put("bus_type", "1");
			param.put("account", SharedDB.loadStrFromDB("phone_nb", "Account", ""));

			if (param != null && param.size() > 0) {
				Set<String> keySet = param.keySet();
				for (String key : keySet) {
					StringBuffer sb = new StringBuffer();
					String value = param.get(key);
					sb.append("--").append(HttpConnector.BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"")
					.append(key).append("\"")
					.append("\r\n")
					.append("\r\n");
					sb.append(value).append("\r\n");
					String params = sb.toString();
					JLog.i("value" + key + "=" + value);
					JLog.i("xxx1 sb=" + sb.toString());
					// getBytes() with no argument encodes these headers in the platform default
					// charset.
					dos.write(params.getBytes());
				}
			}

			StringBuffer sb = new StringBuffer();
			sb.append("--");
			sb.append(HttpConnector.BOUNDARY);
			sb.append("\r\n");
			// The file part is always named "upload" with filename head.png, whatever bytes the
			// image holds.
			sb.append("Content-Disposition: form-data; name=\"upload\"; filename=\"head.png\"\r\n");
			sb.append("Content-Type: application/octet-stream; charset=utf-8\r\n");
			sb.append("\r\n");
			dos.write(sb.toString().getBytes());
			JLog.i("xxx2 sb=" + sb.toString());
			dos.write(image);
			dos.write("\r\n".getBytes());

			// A boundary followed by "--" marks the end of the multipart body.
			byte[] end_data = ("--" + HttpConnector.BOUNDARY + "--\r\n").getBytes();
			dos.write(end_data);
			dos.flush();
			dos.close();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	@Override
	public boolean fromInput(InputStream in) {
		if(in!=null){
			// Reply lines are joined without line breaks before parsing, so the JSON must not
			// depend on them.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			StringBuilder json = new StringBuilder();
			boolean success=false;
			String line = null;
			String icon_path=null;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					json.append(line);
				}
				String jsons = json.toString();
				JLog.i("json" + jsons.toString());
				try {
					JSONObject object = new JSONObject(jsons);
					// A resultCode other than "success", a missing key or malformed JSON leaves
					// success false. In those cases no callback runs and the Task gets no error
					// call.
					if(object.getString("resultCode").equals("success")){
						JSONArray jay=object.getJSONArray("fileInfos");
						if(jay!=null){
							// the last entry's path is the one reported
							for (int i = 0; i < jay.length(); i++) {
								JSONObject jsonObject=jay.getJSONObject(i);
								icon_path=jsonObject.getString("file_path");
							}
						}
						// With an empty fileInfos array icon_path stays null, yet success is still
						// set and the callback receives null.
						if(!TextUtils.isEmpty(icon_path)){
							JLog.i("icon_path"+icon_path);
						}
						success=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The callback runs before the stream is closed, and the stream is closed on every
				// path.
				if(success){
					task.callback(icon_path);
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		// A null stream returns false with no Task call.
		return false;
	}

	
	@Override
	public String toReqString() {
		return null;
	}

	@Override
	public boolean fromInput(DataInputStream dis) {
		return false;
	}

	@Override
	public String toResString() {
		return null;
	}
}
