package com.melmerix.lbstethoscope;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Shown after every linked account is removed; closes the linked accounts screen.
 */
public class BoundListStep2Fragment extends DonePageFragment {

	/**
	 * Passes this page's layout and the bound string to DonePageFragment.
	 */
	public BoundListStep2Fragment() {
		super(R.layout.bound_list_step2_layout, R.string.bound);
	}
}
