package com.melmerix.lbstethoscope;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Last step of the password reset: tells the password is set and goes back to login.
 */
public class ForgetCodeStep3Fragment extends DonePageFragment {

	/**
	 * Passes this page's layout and the forget_code string to DonePageFragment.
	 */
	public ForgetCodeStep3Fragment() {
		super(R.layout.forget_code_step3_layout, R.string.forget_code);
	}
}
