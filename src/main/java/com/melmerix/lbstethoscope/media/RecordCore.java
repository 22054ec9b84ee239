/*
 * Captures raw PCM into a temporary file between startRecord and stopRecord, then saves it as a
 * WAV or discards it, depending on the stop state. Writers get mRecordingStream, whose writes
 * share the lock with start and stop, so a chunk never reaches a closed stream. setDate and
 * setIndex must be called before stopRecord, since they choose the WAV destination and the folder
 * deleted on abandonment.
 */
package com.melmerix.lbstethoscope.media;

import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the live PCM stream (8 kHz, mono, 16-bit) that SocketServer writes into
 * getRecordingFileOutputStream(), then turns it into a WAV file on stop.
 */
public class RecordCore {
	private static final String TAG = "RecordCore::";

	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	private final Object lock = new Object();
	private FileOutputStream mFos = null;
	/**
	 * volatile so isRecording() can read the flag without taking the lock.
	 */
	private volatile boolean isRecording = false;
	private String date = null;
	private int index = -1;

	// Written from the SocketServer thread; writes after stop are dropped
	private final OutputStream mRecordingStream = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (lock) {
				if (isRecording && mFos != null) {
					mFos.write(b, off, len);
				}
			}
		}
	};

	public RecordCore() {
	}

	public void startRecord() {
		synchronized (lock) {
			File _file = new File(FileManager.instance().getRecordingFilePath());
			// If the open fails, isRecording stays false and every write is dropped.
			_file.getParentFile().mkdirs();
			try {
				// false truncates an earlier temp file, so each take starts empty.
				mFos = new FileOutputStream(_file, false);
				isRecording = true;
				JLog.i(TAG + "startRecord " + _file.getPath());
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public OutputStream getRecordingFileOutputStream() {
		return mRecordingStream;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param state 1 first take done, 2 re-take done: save the WAV, send finish;
	 *              0 close, keep saved files: send over;
	 *              3 session abandoned: delete this date's files, send crash
	 */
	public void stopRecord(int state) {
		synchronized (lock) {
			// Cleared and closed under the lock, so a concurrent write either completes first or
			// is dropped.
			isRecording = false;
			if (mFos != null) {
				try {
					mFos.close();
				} catch (IOException e) {
					JLog.LogE(TAG + e.getMessage());
				}
				mFos = null;
			}
		}
		File _temp = new File(FileManager.instance().getRecordingFilePath());
		JLog.i(TAG + "stopRecord state=" + state + " index=" + index + " date=" + date);
		switch (state) {
		case 1:
		case 2:
			// The temp file at the same path is read back here and removed once copied.
			saveWav(_temp, new File(FileManager.instance().getRecordedFilePath(date, index)));
			_temp.delete();
			BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_RECORD_FINISH, null);
			break;
		case 3:
			_temp.delete();
			if (date != null) {
				try {
					// Removes this date's whole folder, including takes already saved in the
					// session; skipped if no date was set.
					FileUtil.delFiles(FileManager.instance().getRecordedPath(date));
				} catch (IOException e) {
					JLog.LogE(TAG + e.getMessage());
				}
			}
			BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_RECORD_CRASH, null);
			break;
		default:
			_temp.delete();
			BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_RECORD_OVER, null);
			break;
		}
	}

	// Copies raw PCM behind a 44-byte WAV header, overwriting dest
	private void saveWav(File pcm, File dest) {
		dest.getParentFile().mkdirs();
		// Header sizes come from the PCM length measured before copying; a missing temp file gives
		// a header-only WAV with zero data.
		long _dataLen = pcm.exists() ? pcm.length() : 0;
		FileInputStream _in = null;
		FileOutputStream _out = null;
		try {
			_out = new FileOutputStream(dest, false);
			_out.write(wavHeader(_dataLen));
			if (_dataLen > 0) {
				_in = new FileInputStream(pcm);
				byte[] _buf = new byte[4096];
				int _len;
				while ((_len = _in.read(_buf)) != -1) {
					_out.write(_buf, 0, _len);
				}
			}
		} catch (IOException e) {
			JLog.LogE(TAG + e.getMessage());
		} finally {
			try {
				if (_in != null)
					_in.close();
				if (_out != null)
					_out.close();
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
		}
	}

	private static byte[] wavHeader(long dataLen) {
		// 8000 samples * 1 channel * 16 bits / 8 = 16000 bytes per second; block align is 1*16/8 =
		// 2 bytes.
		int _byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		// RIFF size is the file length minus the first 8 bytes: the 36 remaining header bytes plus
		// the data, so 16000 data bytes give 16036.
		putInt(h, 4, (int) (36 + dataLen));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);// fmt chunk size
		putShort(h, 20, 1);// PCM
		putShort(h, 22, CHANNELS);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, _byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);// block align
		putShort(h, 34, BITS);
		putAscii(h, 36, "data");
		putInt(h, 40, (int) dataLen);
		return h;
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		// Little-endian, low byte first, as WAV requires: 16000 (0x3E80) is written as 0x80, 0x3E,
		// 0, 0.
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
