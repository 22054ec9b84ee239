package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Inquiry history: hosts InquiryFragment, the list of the member's questions.
 */
public class InquiryActivity extends StepHostActivity {

	/**
	 * The host shows the inquiry list as its first step.
	 */
	@Override
	protected Fragment createFirstStep() {
		return new InquiryFragment();
	}
}
