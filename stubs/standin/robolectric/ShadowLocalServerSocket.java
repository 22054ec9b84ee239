// Stands in for the host's local (Unix domain) server sockets under Robolectric: a name bound in
// this process, whose accept() hands over the sockets that ShadowLocalSocket connects to it.
package standin.robolectric;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private static final Map<String, ShadowLocalServerSocket> BOUND = new HashMap<>();

	private String name;
	private final LinkedList<LocalSocket> pending = new LinkedList<>();
	private boolean closed = false;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		synchronized (BOUND) {
			if (BOUND.containsKey(name)) {
				throw new IOException("Address already in use");
			}
			BOUND.put(name, this);
		}
		this.name = name;
	}

	static ShadowLocalServerSocket find(String name) {
		synchronized (BOUND) {
			return BOUND.get(name);
		}
	}

	synchronized void offer(LocalSocket socket) throws IOException {
		if (closed) {
			throw new IOException("Connection refused");
		}
		pending.add(socket);
		notifyAll();
	}

	@Implementation
	protected synchronized LocalSocket accept() throws IOException {
		while (pending.isEmpty()) {
			if (closed) {
				throw new IOException("Socket closed");
			}
			try {
				wait();
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException();
			}
		}
		return pending.removeFirst();
	}

	@Implementation
	protected void close() {
		synchronized (BOUND) {
			if (BOUND.get(name) == this) {
				BOUND.remove(name);
			}
		}
		synchronized (this) {
			closed = true;
			notifyAll();
		}
	}

	/** A new process: every name is free again. */
	@Resetter
	public static void reset() {
		ArrayList<ShadowLocalServerSocket> servers;
		synchronized (BOUND) {
			servers = new ArrayList<>(BOUND.values());
		}
		for (ShadowLocalServerSocket s : servers) {
			s.close();
		}
	}
}
