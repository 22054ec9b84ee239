package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Host of the linked accounts list and its unbind notice.
 */
public class BoundListActivity extends StepHostActivity {

	/**
	 * The screen opens on BoundListStep1Fragment, the list of linked accounts.
	 */
	@Override
	protected Fragment createFirstStep() {
		return new BoundListStep1Fragment();
	}
}
