/*
 * Decompresses audio read from the wrapped stream through one AudioCompressor, whose state carries
 * across calls so that a sample split between two reads is still decoded. read(byte[]) is the only
 * read that works; the others throw.
 */
package com.pelrelix.respiratorysensor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioStream extends FilterInputStream {

	private AudioCompressor mCompressor = null;

	public AudioStream(InputStream in) {
		super(in);
		mCompressor = new AudioCompressor();	
	}
	
	@Override
	public int available() throws IOException {
		throw new IOException("function not supported");
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		throw new IOException("function not supported");
	}

	@Override
	public int read(byte[] b) throws IOException {
		// Only half of b is requested, because each compressed byte decodes to at most two output
		// bytes, so the result fits in b.
		byte buffer[] = new byte[b.length/2];
		int len = this.in.read(buffer);
		if (len == -1) {
			return -1;// end of the wrapped stream
		}
		// The block size 2048 puts a raw sync sample every 2048 output bytes. The result may be
		// empty (length 0, not -1) when the input ends partway through a sample.
		byte[] DecompressedData = mCompressor.Decompress(buffer, len, 2048);
		System.arraycopy(DecompressedData, 0, b, 0, DecompressedData.length);
		return DecompressedData.length;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		throw new IOException("function not supported");
	}

	@Override
	public long skip(long n) throws IOException {
		throw new IOException("function not supported");
	}	
	
}
