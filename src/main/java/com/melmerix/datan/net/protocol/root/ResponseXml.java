package com.melmerix.datan.net.protocol.root;

import java.io.InputStream;

/**
 * Handler of an XML reply (no handler uses it today).
 */
public abstract class ResponseXml {

	public ResponseXml() {
	}

	/**
	 * Runs on the worker thread and must read the stream before the connector closes the
	 * connection.
	 */
	public abstract void response(InputStream in) throws Exception;

}
