package com.melmerix.datan.net;

import com.melmerix.common.JLog;
import com.melmerix.datan.net.protocol.root.CommandBase;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.net.protocol.root.ResponseXml;
import com.melmerix.datan.toolkit.task.ITask;

import java.io.InputStream;

/**
 * Runs a request over HTTP and hands the reply to its handler. msg holds the last error; hc is the
 * open connection.
 */
public class DatanAgentConnector {

	public String msg = null;
	/**
	 * Replaced by each call, so closeHttp() on it aborts only the latest request.
	 */
	public HttpConnector hc = null;

	/**
	 * Posts the handler's JSON body and passes the reply to handler.response().
	 */
	public int connectHttpForJson(String url, ResponseJson responseJson, byte httpType) {
		hc = new HttpConnector();
		try {
			// httpType 1 forces POST even when the body is null.
			InputStream in = hc.request(url, responseJson.toOutputBytes(), httpType == 1);
			responseJson.response(in);
			return ITask.STATE_SUCCESS;
		} catch (Exception e) {
			return fail(url, e);
		} finally {
			// Runs on every path, so response() must read all it needs before returning.
			hc.closeHttp();
		}
	}

	/**
	 * Sends the command's body and lets the command read the reply.
	 */
	public int connectHttp(String url, CommandBase command, byte httpType) {
		hc = new HttpConnector();
		try {
			InputStream in = hc.request(url, command.toOutputBytes(), httpType == 1);
			// A false from fromInput() gives STATE_FAIL without setting msg.
			return command.fromInput(in) ? ITask.STATE_SUCCESS : ITask.STATE_FAIL;
		} catch (Exception e) {
			return fail(url, e);
		} finally {
			hc.closeHttp();
		}
	}

	public int connectHttpForXML(String url, ResponseXml responseXml, byte httpType) {
		hc = new HttpConnector();
		try {
			// No body, so this is a GET unless httpType is 1.
			InputStream in = hc.request(url, null, httpType == 1);
			responseXml.response(in);
			return ITask.STATE_SUCCESS;
		} catch (Exception e) {
			return fail(url, e);
		} finally {
			hc.closeHttp();
		}
	}

	/**
	 * There is no socket server; socket requests fail.
	 */
	public int connectSocket(byte requestId, CommandBase command, byte intdesFlag, byte socketType) {
		msg = "socket connection not supported";
		return ITask.STATE_FAIL;
	}

	public int connectSocketForJson(String url, ResponseJson responseJson) {
		msg = "socket connection not supported";
		return ITask.STATE_FAIL;
	}

	private int fail(String url, Exception e) {
		// Kept for callers; a later success does not clear it.
		msg = e.toString();
		JLog.i("DatanAgentConnector " + url + " failed: " + msg);
		return ITask.STATE_FAIL;
	}

}
