package com.melmerix.lbstethoscope.root;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The last step of a flow: tells the outcome; by default its button and back close the screen
 * (the back stack is empty here, so the host finishes).
 */
public abstract class DonePageFragment extends Fragment implements View.OnClickListener {
	private final int layoutId;
	private final int titleId;

	/**
	 * The layout must hold tv_title, btn_back and btn_yes.
	 */
	protected DonePageFragment(int layoutId, int titleId) {
		this.layoutId = layoutId;
		this.titleId = titleId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(titleId);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_yes).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reported under the subclass name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onClick(View v) {
		// Both buttons go through the host's back handling; under StepHostActivity with an empty
		// back stack this finishes the screen. Subclasses override this for other actions.
		getActivity().onBackPressed();
	}
}
