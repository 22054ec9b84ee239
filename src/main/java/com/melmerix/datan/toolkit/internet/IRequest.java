/*
 * Describes one network request: its URL, command bean, id and flag bytes, and the XML or JSON
 * response objects that InternetTask hands to its connector.
 */
package com.melmerix.datan.toolkit.internet;

import com.melmerix.datan.net.protocol.root.CommandBase;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.net.protocol.root.ResponseXml;

public interface IRequest {

	public String getUrl();

	public void setUrl(String url);

	public void setCommandBase(CommandBase bean);

	public CommandBase getCommandBase();

	public byte getRequestId();

	public byte getIntdesFlag();

	public ResponseXml getResponseXml();

	public ResponseJson getResponseJson();

}
