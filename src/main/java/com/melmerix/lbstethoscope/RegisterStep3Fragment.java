package com.melmerix.lbstethoscope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melmerix.lbstethoscope.root.DonePageFragment;

/**
 * Last step of registration: the account is created and stored, so the page leads on to
 * setting up members, whose back ends in the home screen.
 */
public class RegisterStep3Fragment extends DonePageFragment {

	public RegisterStep3Fragment() {
		super(R.layout.register_step3_layout, R.string.register);
	}

	@Override
	public void onClick(View v) {
		gotoAddMember();
	}

	/**
	 * Opens member management in its after-registration mode and closes the registration.
	 */
	public void gotoAddMember() {
		Intent _intent = new Intent(getActivity(), AddMemberActivity.class);
		Bundle _bundle = new Bundle();
		// AddMemberActivity reads "FromRegister" to choose its after-registration mode, so the key
		// must match there.
		_bundle.putBoolean("FromRegister", true);
		_intent.putExtras(_bundle);
		startActivity(_intent);
		// Finishing the host removes the registration steps from the back stack.
		getActivity().finish();
	}
}
