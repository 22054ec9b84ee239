package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Host of the password reset steps: phone and code, new password, success page.
 */
public class ForgetCodeActivity extends StepHostActivity {

	/**
	 * The reset opens on ForgetCodeStep1Fragment, the phone and code form.
	 */
	@Override
	protected Fragment createFirstStep() {
		return new ForgetCodeStep1Fragment();
	}
}
