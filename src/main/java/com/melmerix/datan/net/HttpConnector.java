package com.melmerix.datan.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange over HttpURLConnection; closeHttp() may be called from another thread to
 * abort it.
 */
public class HttpConnector {

	/**
	 * Multipart boundary of file uploads.
	 */
	public static final String BOUNDARY = "----DatanFormBoundary7MA4YWxkTrZu0gW";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	// set by file uploads; stays set for later connections
	private static boolean isFile = false;

	/**
	 * volatile so closeHttp() on another thread sees the connection request() opened.
	 */
	private volatile HttpURLConnection conn;

	public static void setFile(boolean file) {
		isFile = file;
	}

	/**
	 * Sends the body (POST when there is one or when post is set, else GET) and returns the reply
	 * stream. A reply other than 200 throws.
	 */
	public InputStream request(String url, byte[] body, boolean post) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		if (body != null || post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (isFile) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			} else {
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			}
			// A forced POST with no body sends an empty body.
			byte[] b = body == null ? new byte[0] : body;
			// Sends a Content-Length header and streams without buffering the body; e.g. an empty
			// body sends 0.
			conn.setFixedLengthStreamingMode(b.length);
			OutputStream os = conn.getOutputStream();
			os.write(b);
			os.flush();
			os.close();
		} else {
			conn.setRequestMethod("GET");
		}
		// Waits up to CONNECT_TIMEOUT (15 s) to connect and READ_TIMEOUT (30 s) for the reply.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// The error body is not read; callers see only the code in the message.
			throw new IOException("HTTP " + code);
		}
		return conn.getInputStream();
	}

	public void closeHttp() {
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

}
