/*
 * Holds the URL of one request and the object that builds its body and reads its reply. Each
 * constructor sets only one of responseJson or commandBase. responseXml and mCommandFile have no
 * setter and stay null. requestId and intdesFlag have no setter either and stay 0.
 */
package com.melmerix.datan.toolkit.internet;

import com.melmerix.datan.net.protocol.root.CommandBase;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.net.protocol.root.ResponseXml;

/**
 * One request: the URL and either a JSON reply handler or a command.
 */
public class NetRequest implements IRequest {

	/**
	 * A file read/write job (InternetTask branch 4; no request sets one).
	 */
	public interface CommandFile {
		boolean read();

		boolean write();
	}

	private String url;
	private CommandBase commandBase;
	private ResponseJson responseJson;
	private ResponseXml responseXml;
	private CommandFile mCommandFile;
	private byte requestId = 0;
	private byte intdesFlag = 0;
	private long excuteTime;

	public NetRequest(String url, ResponseJson responseJson) {
		this.url = url;
		this.responseJson = responseJson;
	}

	public NetRequest(String url, CommandBase commandBase) {
		this.url = url;
		this.commandBase = commandBase;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setCommandBase(CommandBase bean) {
		this.commandBase = bean;
	}

	@Override
	public CommandBase getCommandBase() {
		return commandBase;
	}

	@Override
	public byte getRequestId() {
		return requestId;
	}

	@Override
	public byte getIntdesFlag() {
		return intdesFlag;
	}

	@Override
	public ResponseXml getResponseXml() {
		return responseXml;
	}

	@Override
	public ResponseJson getResponseJson() {
		return responseJson;
	}

	public CommandFile getmCommandFile() {
		return mCommandFile;
	}

	public void setExcuteTime(long excuteTime) {
		this.excuteTime = excuteTime;
	}

}
