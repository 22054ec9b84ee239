package com.melmerix.datan.net.protocol.root;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A command with its own request body and response reader (plain HTTP), or string forms for the
 * socket path.
 */
public abstract class CommandBase {

	public CommandBase() {
	}

	/**
	 * Reads the HTTP response body; returns true on success.
	 */
	public abstract boolean fromInput(InputStream is);

	/**
	 * This form and the string forms belong to the socket path, where the connector always fails.
	 */
	public abstract boolean fromInput(DataInputStream dis);

	/**
	 * The request body, or null for none.
	 */
	public abstract byte[] toOutputBytes();

	public abstract String toReqString();

	public abstract String toResString();

}
