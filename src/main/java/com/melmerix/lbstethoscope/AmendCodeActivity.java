package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Host of the password change: old and new password, success page.
 */
public class AmendCodeActivity extends StepHostActivity {

	/**
	 * The flow opens on AmendCodeStep1Fragment, the old and new password form.
	 */
	@Override
	protected Fragment createFirstStep() {
		return new AmendCodeStep1Fragment();
	}
}
