// Stands in for the host's local (Unix domain) server sockets under Robolectric: a name bound in
// this process, whose accept() hands over the sockets that ShadowLocalSocket connects to it.
package standin.robolectric;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private static final Map<String, ShadowLocalServerSocket> BOUND = new ConcurrentHashMap<>();

	private String name;
	private final LinkedList<LocalSocket> pending = new LinkedList<>();
	private boolean closed;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		if (BOUND.putIfAbsent(name, this) != null) {
			throw new IOException("Address already in use");
		}
		this.name = name;
	}

	static ShadowLocalServerSocket find(String name) {
		return BOUND.get(name);
	}

	synchronized void offer(LocalSocket socket) {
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
	protected synchronized void close() {
		BOUND.remove(name, this);
		closed = true;
		notifyAll();
	}

	/** A new process: every name is free again. */
	@Resetter
	public static void reset() {
		for (ShadowLocalServerSocket s : BOUND.values()) {
			s.close();
		}
	}
}
