/*
 * Drives RegisterActivity through its steps against a backend started for each test. stepOne types
 * the phone and asks for a code, then waits for the resend label to show a number. It reads the
 * code the backend issued, submits it and keeps the step-two fragment's view in the field step.
 * passwords types into that view, so it may only be called after stepOne. The tests cover a full
 * registration that hands off to AddMemberActivity, step two surviving recreation, refused
 * passwords and opening the terms screen.
 */
package com.melmerix.lbstethoscope;

import static com.melmerix.lbstethoscope.AccountSupport.click;
import static com.melmerix.lbstethoscope.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;

/** Job 6: registering in three steps, with its refusals; job 12: the terms from step 1. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private static final String PHONE = "13900000001";
	private Backend backend;
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Step 1 with the code the stand-in sent; returns that code. */
	private View step;

	private String stepOne() throws Exception {
		type(activity, R.id.editText_phone, PHONE);
		click(activity, R.id.auth_code);
		TextView resend = (TextView) activity.findViewById(R.id.auth_code);
		// The label shows only digits once the code request has gone through, so the backend is
		// asked for the code only after this wait.
		AppTestSupport.waitFor("countdown", () -> resend.getText().toString().matches("\\d+"));
		String code = backend.lastVerifyCode(PHONE);
		type(activity, R.id.editText_authCode, code);
		click(activity, R.id.btn_request);
		step = AccountSupport.waitStep(activity, "TWO").getView();
		return code;
	}

	private void passwords(String code, String repeat) {
		type(step, R.id.editText_code, code);
		type(step, R.id.editText_codeRepeat, repeat);
		click(step, R.id.btn_request);
	}

	@Test
	public void registerStoresTheAccountAndLeadsToTheFirstMember() throws Exception {
		stepOne();
		passwords("pass123", "pass123");
		AccountSupport.waitStep(activity, "THREE");
		// An empty AccountID here would mean step three was reached without the account being
		// stored.
		assertNotEquals("", AccountSupport.accountID());
		click(activity, R.id.btn_yes);
		Intent next = AccountSupport.nextStarted(activity);
		assertEquals(AddMemberActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FromRegister", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stepTwoSurvivesRecreation() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		activity = controller.get();
		stepOne();
		// recreate() tears down the activity and rebuilds it, so activity is reassigned, and the
		// fragment tagged TWO must come back visible.
		activity = controller.recreate().get();
		assertTrue(AccountSupport.waitStep(activity, "TWO").isVisible());
	}

	@Test
	public void mismatchAndBadPasswordAreRefusedInStepTwo() throws Exception {
		String code = stepOne();
		passwords("pass123", "pass124");
		AccountSupport.waitToast(activity.getString(R.string.code_different));
		// "pass 12" has seven characters including a space, and "pass12345678" has twelve. Each
		// breaks the password rule, so both expect the same toast.
		passwords("pass 12", "pass 12");
		AccountSupport.waitToast("密码必须是6-10位非空字符");
		passwords("pass12345678", "pass12345678");
		AccountSupport.waitToast("密码必须是6-10位非空字符");
		// no request was made: the code is still unused
		assertEquals(code, backend.lastVerifyCode(PHONE));
		// The AccountID is still empty because no password attempt reached CreateAccount.
		assertEquals("", AccountSupport.accountID());
	}

	@Test
	public void termsOpenFromStepOne() throws Exception {
		click(activity, R.id.tv_clause);
		Intent next = AccountSupport.nextStarted(activity);
		assertEquals(ClauseActivity.class.getName(), next.getComponent().getClassName());
		// The started intent is built into a real ClauseActivity so that its title and back button
		// can be checked.
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, next).setup().get();
		assertEquals(clause.getString(R.string.clause_title), ((TextView) clause.findViewById(R.id.tv_title)).getText().toString());
		click(clause, R.id.btn_back);
		assertTrue(clause.isFinishing());
	}
}
