/*
 * Keeps one Bluetooth link to the stethoscope and relays its decoded audio to one local socket
 * client. The ControlBTReceiver registered in onCreate drives setUp and destroy, and setUp
 * connects on a background thread. After that, a ReadTask pulls bytes through AudioStream while an
 * AcceptTask takes clients on the LocalServerSocket. The service monitor guards the shared
 * sockets, tasks and flags, and each task compares itself with the current field, so results from
 * a replaced or stopped task are dropped. Outcomes go out as broadcasts: success, fail, or crash
 * when reading breaks unplanned.
 */
package com.melmerix.lbstethoscope.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.IBinder;

import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.bluetooth.receiver.ABTToEventReceiver;
import com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.pelrelix.respiratorysensor.AudioStream;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the bonded stethoscope over RFCOMM (SPP), decompresses its stream with AudioStream
 * and serves the PCM on the local socket SocketServer reads from.
 */
public class BluetoothOperationService extends Service {
	private static final String TAG = "BluetoothOperationService::";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String LOCAL_SOCKET_NAME = "com.luobu.respirationsensor";

	private BroadcastReceiver mControlBTReceiver = null;

	private BluetoothSocket mBtSocket = null;
	private LocalServerSocket mServerSocket = null;
	private ReadTask mReadTask = null;
	private AcceptTask mAcceptTask = null;
	private LocalSocket mClient = null;
	/**
	 * isConnecting marks a connect() thread in flight; isCancel, set by destroy() meanwhile, makes
	 * that attempt throw its socket away when it finishes.
	 */
	private boolean isConnecting = false;
	private boolean isCancel = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mControlBTReceiver = new ControlBTReceiver(this);
		BroadcastManager.registerBoradcastReceiver1(mControlBTReceiver, ControlBTReceiver.CBT_START_CONNECT,
				ControlBTReceiver.CBT_STOP_CONNECT, ControlBTReceiver.CBT_CONNECT_RETRANSFERTASK);
	}

	@Override
	public void onDestroy() {
		BroadcastManager.unregisterBoradcastReceiver(mControlBTReceiver);
		destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Connects (off the main thread) and sends bt_connect_success or bt_connect_fail. */
	public synchronized void setUp() {
		// Already connected: it only makes sure a client can still attach, then reports success at
		// once without reconnecting.
		if (mBtSocket != null) {
			reLocalSocketTask();
			BroadcastManager.sendBroadcast(ABTToEventReceiver.BT_CONNECT_SUCCESS, null);
			return;
		}
		// Cleared before the in-flight check, so a setUp after a destroy revives a pending attempt
		// that destroy had cancelled.
		isCancel = false;
		if (isConnecting) {
			return;// the running attempt answers
		}
		isConnecting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}).start();
	}

	private void connect() {
		BluetoothSocket _socket = null;
		try {
			BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
			if (_adapter != null && _adapter.isEnabled()) {
				// The stethoscope is the bonded device that accepts an SPP connection
				for (BluetoothDevice _device : _adapter.getBondedDevices()) {
					BluetoothSocket _s = null;
					try {
						_s = _device.createRfcommSocketToServiceRecord(SPP_UUID);
						// Blocking connect; a device that refuses throws IOException, its socket
						// is closed and the next bonded device is tried, so the first one to
						// accept wins.
						_s.connect();
						JLog.i(TAG + "connected " + _device.getAddress());
						_socket = _s;
						break;
					} catch (IOException e) {
						closeQuietly(_s);
					}
				}
			}
		} catch (SecurityException e) {
			JLog.LogE(TAG + e.getMessage());
		}

		boolean _success = false;
		// Publishing under the monitor means a concurrent destroy() either runs first and sets
		// isCancel, or runs after and finds mBtSocket to close.
		synchronized (this) {
			isConnecting = false;
			if (_socket != null && !isCancel) {
				try {
					// Any IOException in these steps runs destroy() to undo what was already set
					// up, then takes the failure path below.
					mServerSocket = new LocalServerSocket(LOCAL_SOCKET_NAME);
					mBtSocket = _socket;
					mReadTask = new ReadTask(new AudioStream(_socket.getInputStream()));
					mReadTask.start();
					reLocalSocketTask();
					_success = true;
				} catch (IOException e) {
					JLog.LogE(TAG + e.getMessage());
					destroy();
				}
			}
			if (!_success) {
				closeQuietly(_socket);
			}
		}
		BroadcastManager.sendBroadcast(_success ? ABTToEventReceiver.BT_CONNECT_SUCCESS
				: ABTToEventReceiver.BT_CONNECT_FAIL, null);
	}

	/** Closes the stethoscope link and the local socket. */
	public synchronized void destroy() {
		// A running connect cannot be interrupted, so it is only flagged to discard its result.
		if (isConnecting) {
			isCancel = true;
		}
		if (mReadTask != null) {
			// Nulling mReadTask before closing the Bluetooth socket means the reader's failed read
			// reaches onReadFail as a stale task and raises no crash broadcast.
			mReadTask.stopped = true;
			mReadTask = null;
		}
		if (mBtSocket != null) {
			closeQuietly(mBtSocket);
			mBtSocket = null;
		}
		if (mAcceptTask != null) {
			// With stopped set, the accept thread closes the wake-up connection made below and
			// exits.
			mAcceptTask.stopped = true;
			mAcceptTask = null;
		}
		if (mServerSocket != null) {
			// accept() does not return on close, so connect once to release it
			try {
				LocalSocket _wake = new LocalSocket();
				_wake.connect(new LocalSocketAddress(LOCAL_SOCKET_NAME));
				_wake.close();
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
			try {
				mServerSocket.close();
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
			mServerSocket = null;
		}
		setClient(null);
	}

	/** (Re)starts the task that accepts SocketServer's connection, if it is not running. */
	public synchronized void reLocalSocketTask() {
		if (mServerSocket == null) {
			return;
		}
		// A dead accept thread (it exits after a failed accept or a refused connection) is
		// replaced; a live one is kept, so this method never starts a second thread on the same
		// socket.
		if (mAcceptTask == null || !mAcceptTask.isAlive()) {
			mAcceptTask = new AcceptTask(mServerSocket);
			mAcceptTask.start();
		}
	}

	/**
	 * Each new client replaces and closes the previous one, so audio goes to one client at a time.
	 */
	private synchronized void setClient(LocalSocket client) {
		if (mClient != null) {
			try {
				mClient.close();
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
		}
		mClient = client;
	}

	// Takes a connection accepted by task; refused once that task is no longer the current one
	private synchronized boolean addClient(AcceptTask task, LocalSocket client) {
		if (task != mAcceptTask) {
			return false;
		}
		setClient(client);
		return true;
	}

	// Hands PCM to the connected SocketServer; drops it while none is connected, so playback stays live
	private void send(byte[] buf, int len) {
		// The client is read under the lock but written outside it, so a slow write does not hold
		// up setUp, destroy or accept.
		LocalSocket _client;
		synchronized (this) {
			_client = mClient;
		}
		if (_client == null) {
			return;
		}
		try {
			_client.getOutputStream().write(buf, 0, len);
		} catch (IOException e) {
			JLog.i(TAG + "local client gone");
			synchronized (this) {
				// Cleared only if the client was not replaced meanwhile, so a newer client is not
				// dropped for an old one's failure.
				if (mClient == _client) {
					setClient(null);
				}
			}
		}
	}

	private synchronized void onReadFail(ReadTask task) {
		if (task != mReadTask) {
			return;// closed on purpose
		}
		// An unplanned end tears everything down before the crash broadcast, so a following setUp
		// starts from scratch.
		destroy();
		BroadcastManager.sendBroadcast(ABTToEventReceiver.BT_CONNECTED_CRASH, null);
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				JLog.LogE(TAG + e.getMessage());
			}
		}
	}

	/** Reads and decompresses the stethoscope stream. */
	private class ReadTask extends Thread {
		volatile boolean stopped = false;
		private final AudioStream in;

		ReadTask(AudioStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			// AudioStream loses input for buffers over 4096 bytes
			byte[] _buf = new byte[4096];
			// The buffer is reused without copying because send() finishes writing it before the
			// next read.
			while (!stopped) {
				int _len;
				try {
					_len = in.read(_buf);
				} catch (IOException e) {
					JLog.LogE(TAG + "read " + e.getMessage());
					onReadFail(this);
					return;
				}
				if (_len < 0) {// the stethoscope ended its stream
					onReadFail(this);
					return;
				}
				if (_len > 0 && !stopped) {
					send(_buf, _len);
				}
			}
		}
	}

	/** Accepts SocketServer's connections on the local socket. */
	private class AcceptTask extends Thread {
		volatile boolean stopped = false;
		private final LocalServerSocket server;

		AcceptTask(LocalServerSocket server) {
			this.server = server;
		}

		@Override
		public void run() {
			while (!stopped) {
				LocalSocket _socket;
				try {
					_socket = server.accept();
				} catch (IOException e) {
					JLog.LogE(TAG + "accept " + e.getMessage());
					return;
				}
				// A connection arriving after stop, or after this task was replaced, is closed and
				// the thread ends; otherwise the loop accepts the next client, which replaces the
				// current one.
				if (stopped || !addClient(this, _socket)) {
					try {
						_socket.close();
					} catch (IOException e) {
						JLog.LogE(TAG + e.getMessage());
					}
					return;
				}
				JLog.i(TAG + "local client connected");
			}
		}
	}
}
