// Stands in for the host's local (Unix domain) socket transport under Robolectric: one direction
// of a connection, an in-memory byte buffer between the writing and the reading side.
package standin.robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalPipe {
	private final byte[] buf = new byte[64 * 1024];
	private int head;
	private int count;
	private boolean readerClosed;
	private boolean writerClosed;

	final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return LocalPipe.this.read(b, off, len);
		}

		@Override
		public void close() {
			closeReader();
		}
	};

	final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			LocalPipe.this.write(b, off, len);
		}

		@Override
		public void close() {
			closeWriter();
		}
	};

	// Blocks until data arrives; -1 once the writer closed and everything was read
	private synchronized int read(byte[] b, int off, int len) throws IOException {
		while (count == 0 && !writerClosed && !readerClosed) {
			await();
		}
		if (readerClosed) {
			throw new IOException("Socket closed");
		}
		if (count == 0) {
			return -1;
		}
		int n = Math.min(len, count);
		for (int i = 0; i < n; i++) {
			b[off + i] = buf[(head + i) % buf.length];
		}
		head = (head + n) % buf.length;
		count -= n;
		notifyAll();
		return n;
	}

	// Blocks while the buffer is full; fails once either side is closed
	private synchronized void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (readerClosed || writerClosed) {
				throw new IOException("Broken pipe");
			}
			if (count == buf.length) {
				await();
				continue;
			}
			int n = Math.min(len, buf.length - count);
			for (int i = 0; i < n; i++) {
				buf[(head + count + i) % buf.length] = b[off + i];
			}
			count += n;
			off += n;
			len -= n;
			notifyAll();
		}
	}

	synchronized void closeReader() {
		readerClosed = true;
		notifyAll();
	}

	synchronized void closeWriter() {
		writerClosed = true;
		notifyAll();
	}

	private void await() throws IOException {
		try {
			wait();
		} catch (InterruptedException e) {
			throw new java.io.InterruptedIOException();
		}
	}
}
