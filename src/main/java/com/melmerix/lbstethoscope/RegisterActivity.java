package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Host of the registration steps: phone and code, password, success page.
 */
public class RegisterActivity extends StepHostActivity {

	@Override
	protected Fragment createFirstStep() {
		return new RegisterStep1Fragment();
	}

	@Override
	public void onBackPressed() {
		// The success page has no way back to the form: it goes on to the member list.
		Fragment three = fm.findFragmentByTag("THREE");
		// This relies on the success page being added under the tag "THREE". Otherwise Back pops
		// as usual.
		if(three != null && three.isVisible()) {
			((RegisterStep3Fragment) three).gotoAddMember();
			return;
		}
		super.onBackPressed();
	}
}
