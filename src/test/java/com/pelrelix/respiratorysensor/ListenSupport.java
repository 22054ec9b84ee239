package com.pelrelix.respiratorysensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.melmerix.https.URLs;
import com.melmerix.lbstethoscope.AppTestSupport;
import com.melmerix.lbstethoscope.bluetooth.BluetoothOperationService;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.backend.Backend;

/**
 * For the listening tests: a signed-in account with one member, the services the system would run,
 * free space, and the stethoscope. It sits in the codec's package so the stethoscope compresses
 * its PCM as the device does.
 */
public class ListenSupport {
	public final Backend backend;
	public final String memberID;
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private Stethoscope stethoscope = null;

	/** Backend with an account and a member, signed in with that member chosen; plenty of free space. */
	public ListenSupport() throws Exception {
		backend = AppTestSupport.startBackend();
		backend.addAccount("13800000005", "secret5");
		// Signs in through the backend API, not the UI. The token it returns is what pCreateUser
		// needs.
		JSONObject account = call("pLogin", new JSONObject().put("phoneNum", "13800000005").put("password", "secret5"));
		String token = account.getString("token");
		JSONObject member = call("pCreateUser", new JSONObject().put("token", token).put("name", "Li").put("sex", "1")
				.put("birthday", "1980-01-01").put("height", 170).put("weight", 60));
		SharedDB.saveStrDB("phone_nb", "AccountID", account.getString("accountID"));
		SharedDB.saveStrDB("phone_nb", "AccountToken", token);
		memberID = String.valueOf(member.getInt("userID"));
		// Storing the member id as RoleID makes this member the chosen one.
		SharedDB.saveStrDB("phone_nb", "RoleID", memberID);
		new FileManager();// resolves the storage root of this test run again
		setFreeSpaceMB(1000);
	}

	private JSONObject call(String api, JSONObject body) throws IOException, org.json.JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.HOST + api).openConnection();
		// With output enabled, HttpURLConnection sends a POST. The reply's "data" object is what
		// is returned.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(text).getJSONObject("data");
	}

	public static void setFreeSpaceMB(int mb) {
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MB (1000 MB gives 256000 free
		// blocks). The total is one block more than the free count. mb above 8388607 overflows
		// int.
		ShadowStatFs.registerStats("/", mb * 256 + 1, mb * 256, mb * 256);
	}

	/** Starts the Bluetooth and media services as HomeActivity does, and runs them. */
	public void startListenServices() {
		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, BluetoothOperationService.class));
		app.startService(new Intent(app, MediaService.class));
		runStartedServices();
	}

	/** Runs the services that were started so far, as the system would. */
	public void runStartedServices() {
		Intent intent;
		// Each started intent is taken off the queue as it is read. A service started while
		// another is being created is also run before the loop ends.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				// Start ids count 1, 2, 3 in start order. The controllers are kept so that close()
				// can destroy them.
				services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A stethoscope bonded with the phone and switched on; Bluetooth on. */
	public Stethoscope bondStethoscope() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		stethoscope = new Stethoscope(device);
		stethoscope.start();
		return stethoscope;
	}

	/**
	 * Stops the services first, then the stethoscope, then the backend. Calling halt() twice is
	 * harmless.
	 */
	public void close() {
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
		}
		if (stethoscope != null) {
			stethoscope.halt();
		}
		backend.stop();
	}

	/**
	 * The device: streams a PCM signal (8 kHz, mono, 16-bit) over its RFCOMM socket, compressed in
	 * blocks of 2048 bytes, at about the device's rate, and keeps what it sent.
	 */
	public static class Stethoscope extends Thread {
		private final BluetoothSocket socket;
		private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		private volatile boolean running = true;
		private int sample = 0;

		Stethoscope(BluetoothDevice device) throws IOException {
			// The well-known Serial Port Profile UUID.
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			// A daemon thread, so a stethoscope that was never halted does not keep the test JVM
			// alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				// Bytes written here are what the phone reads from the socket's input stream.
				OutputStream link = shadowOf(socket).getInputStreamFeeder();
				AudioCompressor compressor = new AudioCompressor();
				while (running) {
					// 2048 bytes hold 1024 16-bit samples.
					byte[] pcm = new byte[2048];
					for (int i = 0; i < pcm.length; i += 2) {
						// a tone with steps that take one byte and steps that take four; its period is
						// not a whole number of samples, so no two blocks are alike
						short v = (short) Math.round(8000 * Math.sin(sample++ * 2 * Math.PI / 160.7));
						// Little-endian: the low byte comes first.
						pcm[i] = (byte) v;
						pcm[i + 1] = (byte) (v >> 8);
					}
					// sent() reads this buffer from the test thread while this thread writes to
					// it.
					synchronized (sent) {
						// The raw PCM is kept before compression, so tests can compare it against
						// what the phone decodes.
						sent.write(pcm);
					}
					link.write(compressor.Compress(pcm, pcm.length));
					Thread.sleep(64);
				}
			} catch (IOException | InterruptedException e) {
				// the phone went away
			}
		}

		public byte[] sent() {
			synchronized (sent) {
				return sent.toByteArray();
			}
		}

		/** True when data is a run of what the device sent. */
		public boolean sentContains(byte[] data) {
			byte[] all = sent();
			// An empty data array matches at 0 and gives true. The search is a plain scan, costing
			// data.length × sent length.
			outer: for (int i = 0; i + data.length <= all.length; i++) {
				for (int j = 0; j < data.length; j++) {
					if (all[i + j] != data[j]) {
						continue outer;
					}
				}
				return true;
			}
			return false;
		}

		/** True while the phone holds the link open. */
		public boolean linked() {
			return socket.isConnected();
		}

		/** The device is switched off: its stream ends. */
		public void halt() {
			// The loop ends after the block in progress. Closing the feeder ends the stream the
			// phone reads.
			running = false;
			try {
				shadowOf(socket).getInputStreamFeeder().close();
			} catch (IOException e) {
				// already gone
			}
		}
	}
}
