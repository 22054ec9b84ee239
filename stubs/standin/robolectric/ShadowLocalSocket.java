// Stands in for the host's local (Unix domain) sockets under Robolectric, which has no shadow for
// them: a LocalSocket connects by name to a ShadowLocalServerSocket and talks over in-memory pipes.
package standin.robolectric;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private LocalPipe in;
	private LocalPipe out;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		ShadowLocalServerSocket server = ShadowLocalServerSocket.find(endpoint.getName());
		if (server == null) {
			throw new IOException("Connection refused");
		}
		LocalPipe toServer = new LocalPipe();
		LocalPipe toClient = new LocalPipe();
		LocalSocket peer = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(peer)).attach(toServer, toClient);
		attach(toClient, toServer);
		server.offer(peer);
	}

	void attach(LocalPipe in, LocalPipe out) {
		this.in = in;
		this.out = out;
	}

	@Implementation
	protected InputStream getInputStream() {
		return in.in;
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return out.out;
	}

	@Implementation
	protected void close() {
		if (in != null) {
			in.closeReader();
			out.closeWriter();
		}
	}
}
