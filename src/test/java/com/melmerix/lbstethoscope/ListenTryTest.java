/*
 * Tests the live-listening screen and two pieces of its sound path. setUp starts the listen
 * services and copies every AudioTrack write into `played` under a lock, because the test thread
 * reads it while audio is written. The main test starts the live sound, checks the played samples
 * against what the device sent once the tripling is undone, then stops and leaves. The other tests
 * cover the device going off, an empty stream's end, and clipping of amplified samples.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.pelrelix.respiratorysensor.AudioStream;
import com.pelrelix.respiratorysensor.ListenSupport;
import com.pelrelix.respiratorysensor.SocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ListenTryTest {
	private ListenSupport support;
	/**
	 * Every byte written to any AudioTrack, in order.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		support = new ListenSupport();
		support.startListenServices();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
	}

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void startPlaysTheLiveStreamStopEndsItLeavingDisconnects() throws Exception {
		ListenSupport.Stethoscope stethoscope = support.bondStethoscope();
		ListenTryActivity activity = Robolectric.buildActivity(ListenTryActivity.class).setup().get();
		Button start = (Button) activity.findViewById(R.id.btn_start);
		// The start button appears only once the stethoscope is connected.
		AppTestSupport.waitFor("the stethoscope", () -> start.getVisibility() == View.VISIBLE);

		start.performClick();
		// The button text switches to "over" when playing, and more than 16000 bytes ensures the
		// 8000 bytes compared below exist.
		AppTestSupport.waitFor("the live sound", () -> activity.getString(R.string.over).equals(start.getText().toString())
				&& size() > 16000);
		byte[] sound;
		synchronized (played) {
			sound = played.toByteArray();
		}
		// played three times louder than the device sent it
		byte[] heard = new byte[8000];
		for (int i = 0; i < heard.length; i += 2) {
			// Rebuilds each little-endian 16-bit sample and divides by 3, so a played 3000 becomes
			// the sent 1000.
			int v = (short) ((sound[i] & 0xff) | sound[i + 1] << 8) / 3;
			heard[i] = (byte) v;
			heard[i + 1] = (byte) (v >> 8);
		}
		assertTrue(stethoscope.sentContains(heard));

		start.performClick();
		AppTestSupport.waitFor("the stop", () -> activity.getString(R.string.start).equals(start.getText().toString()));
		// After stop, 300 ms with no new bytes shows the sound has ended.
		int stoppedAt = size();
		Thread.sleep(300);
		assertEquals(stoppedAt, size());
		// Stopping keeps the device connected; only leaving the screen disconnects it.
		assertTrue(stethoscope.linked());

		activity.findViewById(R.id.btn_back).performClick();
		AppTestSupport.waitFor("the disconnect", () -> !stethoscope.linked());
		assertTrue(activity.isFinishing());
		assertFalse(stethoscope.linked());
	}

	@Test
	public void theStethoscopeGoingOffEndsTheLiveSound() throws Exception {
		ListenSupport.Stethoscope stethoscope = support.bondStethoscope();
		ListenTryActivity activity = Robolectric.buildActivity(ListenTryActivity.class).setup().get();
		Button start = (Button) activity.findViewById(R.id.btn_start);
		AppTestSupport.waitFor("the stethoscope", () -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		AppTestSupport.waitFor("the live sound", () -> activity.getString(R.string.over).equals(start.getText().toString()));

		// The device stops sending, and the button returns to "start" without a tap.
		stethoscope.halt();
		AppTestSupport.waitFor("the end of the sound", () -> activity.getString(R.string.start).equals(start.getText().toString()));
	}

	@Test
	public void theEndOfTheStethoscopeStreamIsReported() throws Exception {
		AudioStream in = new AudioStream(new ByteArrayInputStream(new byte[0]));
		// An empty source reads -1, the usual end-of-stream value.
		assertEquals(-1, in.read(new byte[4096]));
	}

	@Test
	public void loudSoundIsClippedNotTurnedOver() {
		byte[] buf = new byte[4];
		SocketServer.putShort(buf, (short) 20000, 0);
		SocketServer.putShort(buf, (short) -20000, 2);
		// Amplifies both samples: 20000 × 3 = 60000 is over 32767, so it clips to MAX. Wrapped, it
		// would have become 60000 − 65536 = −5536.
		new SocketServer(null).soundAmplify(buf, buf.length);
		assertEquals(Short.MAX_VALUE, SocketServer.getShort(buf, 0));
		assertEquals(Short.MIN_VALUE, SocketServer.getShort(buf, 2));
	}

	/**
	 * Read under the same lock the audio listener writes under.
	 */
	private int size() {
		synchronized (played) {
			return played.size();
		}
	}
}
