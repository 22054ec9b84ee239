package com.melmerix.lbstethoscope;

import android.support.v4.app.Fragment;

import com.melmerix.lbstethoscope.root.StepHostActivity;

/**
 * Hosts ListenTeachFragment, which plays the five teaching sounds.
 */
public class ListenTeachActivity extends StepHostActivity {

	/**
	 * The host shows the teaching sounds page as its first step.
	 */
	@Override
	protected Fragment createFirstStep() {
		return new ListenTeachFragment();
	}
}
