package com.melmerix.lbstethoscope;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Last step of the password change: tells the password is changed and closes the flow.
 */
public class AmendCodeStep2Fragment extends DonePageFragment {

	/**
	 * Passes this page's layout and the amend_code string to DonePageFragment.
	 */
	public AmendCodeStep2Fragment() {
		super(R.layout.amend_code_step2_layout, R.string.amend_code);
	}
}
