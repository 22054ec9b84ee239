/*
 * Drives the home screen under Robolectric: each test builds a fresh, fully set-up HomeActivity,
 * then clicks views, sends broadcasts or writes the question table and checks what the screen
 * shows. The sliding menu moves only while the window is drawn, so menu checks go through idle,
 * which advances the main looper and draws the decor view in 16 ms steps. A ListenSupport is
 * opened before each activity and closed after each test, and the red-dot test uses its memberID
 * as the question's owner.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.entity.Question;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.widget.slidingmenu.SlidingMenu;
import com.pelrelix.respiratorysensor.ListenSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * Created in setUp before the activity is built and closed in tearDown; its memberID becomes
	 * the uid of the unread question.
	 */
	private ListenSupport support;
	/**
	 * Kept so the red-dot test can pause and resume the same activity instance.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		support = new ListenSupport();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	@After
	public void tearDown() {
		support.close();
	}

	@Test
	public void menuOpensClosesAndEachRowOpensItsScreen() {
		SlidingMenu menu = (SlidingMenu) home.findViewById(R.id.id_menu);
		// The menu starts hidden at a positive scroll offset; that value is kept as the closed
		// position to compare with after each slide back.
		int closed = menu.getScrollX();
		assertTrue(closed > 0);
		// The menu button slides it open to scroll 0; a second of drawn frames lets the slide
		// finish.
		home.findViewById(R.id.ibtn_homeMenu).performClick();
		idle(1000);
		assertEquals(0, menu.getScrollX());
		// The listen row keeps the home screen but must slide the menu shut again.
		home.findViewById(R.id.rl_menuListen).performClick();
		idle(1000);
		assertEquals(closed, menu.getScrollX());

		// rows and screens are matched by index: rows[i] must start screens[i].
		int[] rows = { R.id.rl_menuHistory, R.id.rl_menuInquiry, R.id.rl_menuListenTeach, R.id.rl_menuListenTry,
				R.id.rl_menuSet };
		Class<?>[] screens = { HistoryActivity.class, InquiryEditActivity.class, ListenTeachActivity.class,
				ListenTryActivity.class, SetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(R.id.ibtn_homeMenu).performClick();
			home.findViewById(rows[i]).performClick();
			// Each click starts one screen, so the next started intent is that row's; after two
			// seconds of frames the menu must be closed again.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			idle(2000);
			assertEquals(closed, menu.getScrollX());
		}
	}

	@Test
	public void redDotShowsWhileTheMemberHasAnUnreadQuestion() throws Exception {
		View menuDot = home.findViewById(R.id.iv_noticeRed);
		View listenDot = home.getSupportFragmentManager().findFragmentByTag("LISTEN").getView()
				.findViewById(R.id.iv_noticeRed);
		Question question = new Question();
		question.setQuestionID(7);
		// The question belongs to the current member, so its dots apply to this screen.
		question.setUid(Integer.parseInt(support.memberID));
		question.setIsNew(1);
		QuestionDaoImpl questions = new QuestionDaoImpl(home);
		questions.insert(question, false);
		Bundle reply = new Bundle();
		reply.putInt("questionID", 7);
		BroadcastManager.sendBroadcast("action_reply_result", reply);// as a doctor's reply arrives
		// waitFor polls until both the menu dot and the dot inside the LISTEN fragment are
		// visible.
		AppTestSupport.waitFor("the red dot", () -> menuDot.getVisibility() == View.VISIBLE
				&& listenDot.getVisibility() == View.VISIBLE);

		question.setIsNew(0);// read on the inquiry screen
		questions.update(question);
		// With isNew now 0, both dots are expected to clear after a pause and resume, as on coming
		// back from another screen.
		controller.pause().resume();
		AppTestSupport.waitFor("no red dot", () -> menuDot.getVisibility() != View.VISIBLE
				&& listenDot.getVisibility() != View.VISIBLE);
	}

	@Test
	public void headsetPlugAndUnplugShowTheirToast() {
		View hint = home.findViewById(R.id.tv_insert_headset);
		// State 1 must hide the insert-headset hint and state 0 show it again; idle(0) still runs
		// one 16 ms step, letting the receiver run before the toast is read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle(0);
		assertEquals("耳机已插入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, hint.getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle(0);
		assertEquals("耳机已拔出", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	/** Lets time pass, drawing the screen every frame as the display does: the menu slides while drawn. */
	private void idle(int ms) {
		// The canvas size does not matter; only the draw pass is needed.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Runs for t = 0, 16, ..., so idle(1000) draws 63 frames over 1008 ms and idle(0) draws
		// one.
		for (int t = 0; t <= ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			home.getWindow().getDecorView().draw(canvas);
		}
	}
}
