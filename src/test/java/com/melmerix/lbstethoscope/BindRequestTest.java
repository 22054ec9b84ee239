package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.LinkedAccountsSupport.app;
import static com.melmerix.lbstethoscope.AppTestSupport.deliver;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.lastPushTo;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.link;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.loginAs;
import static com.melmerix.lbstethoscope.AppTestSupport.run;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.showing;
import static com.melmerix.lbstethoscope.LinkedAccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.melmerix.datan.net.command.BindAccountTask;
import com.melmerix.datan.net.command.CancelBindAccountTask;
import com.melmerix.datan.net.command.ConfirmBindAccountTask;
import com.melmerix.datan.net.command.GetAccountsTask;
import com.melmerix.db.impl.AccountDaoImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.Backend;

/** The asking phone A: steps 1 to 5 of BoundActivity; B is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class BindRequestTest {
	private static final String PHONE_A = "13800000001", PHONE_B = "13800000002", PHONE_C = "13800000003";
	private Backend backend;
	private long a, b;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		a = backend.addAccount(PHONE_A, "secretA");
		b = backend.addAccount(PHONE_B, "secretB");
		backend.addAccount(PHONE_C, "secretC");
		loginAs(PHONE_A, "secretA");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static BoundActivity atStep2(BoundActivity activity) throws Exception {
		activity.findViewById(R.id.btn_goBound).performClick();
		AppTestSupport.waitFor("step 2", () -> showing(activity, "REQUEST_BOUND_TWO"));
		return activity;
	}

	private static void ask(BoundActivity activity, String phone) {
		((EditText) activity.findViewById(R.id.et_boundAccount)).setText(phone);
		activity.findViewById(R.id.btn_request).performClick();
	}

	/** Steps 1 and 2 with B's number, up to the waiting step. */
	private static BoundActivity waiting(BoundActivity activity) throws Exception {
		ask(atStep2(activity), PHONE_B);
		AppTestSupport.waitFor("the waiting step", () -> showing(activity, "REQUEST_BOUND_THREE"));
		return activity;
	}

	private static BoundActivity open() {
		return Robolectric.buildActivity(BoundActivity.class).setup().get();
	}

	@Test
	public void askingSendsTheRequestToTheOtherPhoneAndWaits() throws Exception {
		waiting(open());
		Backend.Push push = lastPushTo(backend, b);
		assertEquals(1, type(push));
		assertEquals(PHONE_A, new JSONObject(push.extras).getString("phoneNum"));
		assertEquals(a, new JSONObject(push.extras).getLong("askAccountID"));
	}

	@Test
	public void theWaitingStepSurvivesRecreationAndBackStillWorks() throws Exception {
		ActivityController<BoundActivity> controller = Robolectric.buildActivity(BoundActivity.class).setup();
		waiting(controller.get());
		BoundActivity activity = controller.recreate().get();
		assertTrue(showing(activity, "REQUEST_BOUND_THREE"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAgreementLeadsToStep4AndTheListShowsTheOtherPhone() throws Exception {
		final BoundActivity activity = waiting(open());
		loginAs(PHONE_B, "secretB");
		run(new ConfirmBindAccountTask(app(), (int) a));
		loginAs(PHONE_A, "secretA");
		deliver(lastPushTo(backend, a));
		AppTestSupport.waitFor("step 4", () -> showing(activity, "REQUEST_BOUND_FOUR"));

		activity.findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(PHONE_B, BoundListTest.row(BoundListTest.openList(), 0));
	}

	@Test
	public void aRefusalLeadsToStep5WhichSurvivesRecreation() throws Exception {
		ActivityController<BoundActivity> controller = Robolectric.buildActivity(BoundActivity.class).setup();
		final BoundActivity activity = waiting(controller.get());
		loginAs(PHONE_B, "secretB");
		run(new CancelBindAccountTask(app(), (int) a));
		loginAs(PHONE_A, "secretA");
		deliver(lastPushTo(backend, a));
		AppTestSupport.waitFor("step 5", () -> showing(activity, "REQUEST_BOUND_FIVE"));
		assertTrue(showing(controller.recreate().get(), "REQUEST_BOUND_FIVE"));
	}

	@Test
	public void cancellingWhileWaitingUnlinksClearsTheListAndCloses() throws Exception {
		link(a, PHONE_A, "secretA", PHONE_C, "secretC");
		BoundListActivity list = BoundListTest.openList();
		list.findViewById(R.id.btn_add).performClick();
		final BoundActivity activity = waiting(
				Robolectric.buildActivity(BoundActivity.class, shadowOf(list).getNextStartedActivity()).setup().get());

		activity.findViewById(R.id.btn_cancelBound).performClick();
		AppTestSupport.waitFor("the screen to close", () -> activity.isFinishing());
		assertTrue(new AccountDaoImpl(activity).find().isEmpty());
		assertTrue(((List<?>) run(new GetAccountsTask(app()))[0]).isEmpty());
	}

	@Test
	public void anAnswerAboutAnotherPhoneLeavesTheWaitingStep() throws Exception {
		run(new BindAccountTask(app(), PHONE_C));
		final BoundActivity activity = waiting(open());
		loginAs(PHONE_C, "secretC");
		run(new ConfirmBindAccountTask(app(), (int) a));
		loginAs(PHONE_A, "secretA");
		deliver(lastPushTo(backend, a));
		assertTrue(showing(activity, "REQUEST_BOUND_THREE"));
	}

	@Test
	public void anAnswerWhileTheAppIsInTheBackgroundIsANotification() throws Exception {
		final BoundActivity activity = waiting(open());
		loginAs(PHONE_B, "secretB");
		run(new ConfirmBindAccountTask(app(), (int) a));
		loginAs(PHONE_A, "secretA");
		RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		deliver(lastPushTo(backend, a));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(0x86a8));
		assertTrue(showing(activity, "REQUEST_BOUND_THREE"));
	}

	@Test
	public void step2AsksForANumberAndShowsTheServerRefusal() throws Exception {
		final BoundActivity activity = atStep2(open());
		ask(activity, "");
		AppTestSupport.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请填入对方手机号。", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.pushes().isEmpty());

		ask(activity, "13900000009");
		AppTestSupport.waitFor("the refusal", () -> !"请填入对方手机号。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该账号不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(showing(activity, "REQUEST_BOUND_TWO"));
	}
}
