package com.melmerix.lbstethoscope;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Last welcome page: the image plus a button that leads to login and closes the start screen.
 */
public class WelcomeEndFragment extends WelcomeFragment implements View.OnClickListener {

	/**
	 * Uses welcome_end_layout, which must hold R.id.btn_start as well as the R.id.iv_welcome image
	 * that the base class fills.
	 */
	public WelcomeEndFragment(String assetName) {
		super(assetName, R.layout.welcome_end_layout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.btn_start).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// LoginActivity is started before the host finishes, so the start screen is not left
		// empty.
		startActivity(new Intent(getActivity(), LoginActivity.class));
		// Closes AppStart, the host of the welcome pages.
		getActivity().finish();
	}
}
