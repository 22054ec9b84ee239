/*
 * Shows the done page of the binding flow, with its note naming the phone number that agreed to
 * the link.
 */
package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Binding flow: the other phone agreed to the link.
 */
public class RequsetBoundStep4Fragment extends DonePageFragment {
	/** Phone number the request went to. */
	private String pushID = null;

	public RequsetBoundStep4Fragment(String pushID) {
		super(R.layout.request_bound_step4_layout, R.string.bound);
		this.pushID = pushID;
	}

	public RequsetBoundStep4Fragment() {
		// Android needs this no-argument form to recreate a fragment. It passes an empty number.
		this("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass inflates the layout given to the constructor. The note is set afterwards,
		// so it replaces whatever text that layout holds.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) view.findViewById(R.id.tv_note)).setText(getString(R.string.request_bound_agreed, pushID));
		return view;
	}
}
