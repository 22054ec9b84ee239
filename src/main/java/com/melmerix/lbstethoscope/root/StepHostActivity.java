package com.melmerix.lbstethoscope.root;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.melmerix.lbstethoscope.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A screen made of steps: the first step is shown in R.id.content, later steps are added by the
 * fragments themselves; back pops a step, or closes the screen on the first one.
 */
public abstract class StepHostActivity extends BaseFragmentActivity {
	protected FragmentManager fm = null;

	/** The first step. */
	protected abstract Fragment createFirstStep();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step_host_layout);
		// The keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Set on every start, so back also works after recreation.
		fm = getSupportFragmentManager();

		// After recreation the fragment manager restores the current step itself.
		if(savedInstanceState == null) {
			FragmentTransaction tx = fm.beginTransaction();
			// Not added to the back stack, so back on this step finishes the activity. Steps can
			// find it by the tag "ONE".
			tx.replace(R.id.content, createFirstStep(), "ONE");
			tx.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack the activity is finished directly.
		if(fm.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	/**
	 * Left empty because the steps do their own setup.
	 */
	@Override
	public void initControl() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void uiHandlerData(Message msg) {
	}
}
