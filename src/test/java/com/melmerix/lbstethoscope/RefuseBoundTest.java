/*
 * Tests the asked side of account linking. In setUp account A logs in and sends a bind request to
 * B's phone. openFromNotification then logs in as B, delivers the request push and opens
 * RefuseBoundActivity from the notification it posts. Agreeing and refusing are each checked by
 * the type of the next push A receives and by B's linked accounts. A request that A withdraws
 * first must leave the screen open with the server's message.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.LinkedAccountsSupport.app;
import static com.melmerix.lbstethoscope.AppTestSupport.deliver;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.lastPushTo;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.loginAs;
import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melmerix.datan.net.command.BindAccountTask;
import com.melmerix.datan.net.command.GetAccountsTask;
import com.melmerix.datan.net.command.UnbindAccountTask;
import com.melmerix.entity.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.Backend;

/** The phone that is asked (B): the request push, its notification and RefuseBoundActivity. */
@RunWith(RobolectricTestRunner.class)
public class RefuseBoundTest {
	private static final String PHONE_A = "13800000001", PHONE_B = "13800000002";
	private Backend backend;
	/**
	 * Server ids of the two accounts, used to pick the push addressed to each.
	 */
	private long a, b;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		a = backend.addAccount(PHONE_A, "secretA");
		b = backend.addAccount(PHONE_B, "secretB");
		loginAs(PHONE_A, "secretA");
		// Runs while A is logged in, so the request goes from A to B.
		run(new BindAccountTask(app(), PHONE_B));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** B gets A's request push; the screen its notification opens. */
	private RefuseBoundActivity openFromNotification() throws Exception {
		loginAs(PHONE_B, "secretB");
		deliver(lastPushTo(backend, b));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The request push posts its notification under 0x86a7; the saved intent is what a tap
		// would start.
		Notification notification = shadowOf(nm).getNotification(0x86a7);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RefuseBoundActivity.class.getName(), tap.getComponent().getClassName());
		RefuseBoundActivity activity = Robolectric.buildActivity(RefuseBoundActivity.class, tap).setup().get();
		// The note names the asking phone, A's.
		assertTrue(((TextView) activity.findViewById(R.id.tv_note)).getText().toString().contains(PHONE_A));
		return activity;
	}

	private static List<String> linkedPhones() throws Exception {
		List<String> phones = new ArrayList<String>();
		// Runs for whoever is logged in, here B; the task's first result is a list of AccountInfo.
		for (Object info : (List<?>) run(new GetAccountsTask(app()))[0]) {
			phones.add(((AccountInfo) info).getPhoneNum());
		}
		return phones;
	}

	@Test
	public void agreeingFromTheNotificationLinksTheAccounts() throws Exception {
		final RefuseBoundActivity activity = openFromNotification();
		activity.findViewById(R.id.btn_agree).performClick();
		AppTestSupport.waitFor("the screen to close", () -> activity.isFinishing());
		// After agreeing, A receives a push of type 2, and B's linked list holds only A.
		assertEquals(2, type(lastPushTo(backend, a)));
		assertEquals(List.of(PHONE_A), linkedPhones());
	}

	@Test
	public void refusingFromTheNotificationLeavesThemApart() throws Exception {
		final RefuseBoundActivity activity = openFromNotification();
		activity.findViewById(R.id.btn_refuse).performClick();
		AppTestSupport.waitFor("the screen to close", () -> activity.isFinishing());
		// After refusing, the push to A has type 3 and B has no linked accounts.
		assertEquals(3, type(lastPushTo(backend, a)));
		assertTrue(linkedPhones().isEmpty());
	}

	@Test
	public void aWithdrawnRequestShowsTheServerMessageAndStays() throws Exception {
		final RefuseBoundActivity activity = openFromNotification();
		loginAs(PHONE_A, "secretA");
		// A withdraws the request by unbinding; B then logs back in so the open screen answers as
		// B.
		run(new UnbindAccountTask(app()));
		loginAs(PHONE_B, "secretB");
		activity.findViewById(R.id.btn_agree).performClick();
		AppTestSupport.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("绑定请求不存在", ShadowToast.getTextOfLatestToast());
		// Unlike agreeing or refusing successfully, the server's refusal leaves the screen open.
		assertFalse(activity.isFinishing());
	}
}
