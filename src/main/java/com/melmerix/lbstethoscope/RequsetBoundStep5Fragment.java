package com.melmerix.lbstethoscope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Binding flow: the other phone refused the link; ask again or leave.
 */
public class RequsetBoundStep5Fragment extends DonePageFragment {
	/** Phone number the request went to. */
	private String pushID = null;

	public RequsetBoundStep5Fragment(String pushID) {
		super(R.layout.request_bound_step5_layout, R.string.bound);
		this.pushID = pushID;
	}

	/**
	 * Used when Android recreates the fragment. The note is then built without a phone number.
	 */
	public RequsetBoundStep5Fragment() {
		this("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) view.findViewById(R.id.tv_note)).setText(getString(R.string.request_bound_refused, pushID));
		// onClick below sends every view except btn_request on to the base class.
		view.findViewById(R.id.btn_request).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_request) {
			// Back to entering a phone number, as from step 1.
			getFragmentManager().beginTransaction()
					.replace(R.id.content, new RequestBoundStep2Fragment(), "REQUEST_BOUND_TWO").commit();
		} else {
			super.onClick(v);
		}
	}
}
