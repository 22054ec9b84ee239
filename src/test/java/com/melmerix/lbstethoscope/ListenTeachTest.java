/*
 * Tests the teaching screen's five sounds. With each sound reporting one second, the test first
 * checks that each row's description sits below its round play bar. It then taps each bar in turn
 * and checks that only that row's bar shows progress. Time is advanced on the main looper by hand,
 * so playback ends exactly when the clock passes one second.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelrelix.respiratorysensor.ListenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The tall screen makes the ListView lay out all five rows, so getChildAt reaches each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")// all five rows on screen
public class ListenTeachTest {
	private ListenSupport support;

	@Before
	public void setUp() throws Exception {
		support = new ListenSupport();
		support.startListenServices();
		// Every sound lasts 1000 ms, which sets the 600 ms end check below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void theFiveSoundsPlayOneAtATime() {
		ListenTeachActivity activity = Robolectric.buildActivity(ListenTeachActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_listenTeach);
		assertEquals(5, list.getChildCount());
		for (int row = 0; row < 5; row++) {
			// The text's top must be at or below the bar's bottom (bar top plus height), measured
			// in window coordinates.
			assertTrue("row " + row + ": the description starts below its play button",
					top(list.getChildAt(row).findViewById(R.id.tv_content)) >= top(bar(list, row)) + bar(list, row).getHeight());
		}
		for (int i = 0; i < 5; i++) {
			// Each row is checked 500 ms after its tap, still inside its one-second sound.
			bar(list, i).performClick();// stops the one before
			idle(500);
			for (int row = 0; row < 5; row++) {
				assertEquals("row " + row, row == i, bar(list, row).getProgress() > 0);
			}
		}
		// 500 + 600 ms passes the last sound's 1000 ms, so its bar is back to zero.
		idle(600);
		assertEquals(0, bar(list, 4).getProgress());
	}

	private static ProgressBar bar(ListView list, int row) {
		return (ProgressBar) list.getChildAt(row).findViewById(R.id.pb_round);
	}

	/**
	 * Index 1 of getLocationInWindow's pair is the y coordinate.
	 */
	private static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
