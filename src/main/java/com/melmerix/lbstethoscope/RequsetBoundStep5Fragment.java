package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Binding flow: the other phone refused the link; ask again or leave.
 */
public class RequsetBoundStep5Fragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private Button btn_yes = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private Button btn_request = null;
	private TextView tv_note = null;

	/**
	 * Phone number the request went to; kept in the arguments so it survives recreation.
	 */
	private String pushID = null;

	public RequsetBoundStep5Fragment() {
	}

	public RequsetBoundStep5Fragment(String pushID) {
		Bundle _bundle = new Bundle();
		_bundle.putString("pushID", pushID);
		setArguments(_bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.request_bound_step5_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.bound));

		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_yes = (Button) view.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);

		if (getArguments() != null) {
			pushID = getArguments().getString("pushID");
		}
		tv_note = (TextView) view.findViewById(R.id.tv_note);
		tv_note.setText(String.format(mContext.getResources().getString(R.string.request_bound_refused), pushID));

		btn_request = (Button) view.findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RequsetBoundStep5Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequsetBoundStep5Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_yes:
			((BoundActivity) getActivity()).onBackPressed();
			break;
		case R.id.btn_request:
			// Back to entering a phone number, as from step 1.
			Fragment step2 = new RequestBoundStep2Fragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.replace(R.id.content, step2, "REQUEST_BOUND_TWO");
			tx.commit();
			break;
		}
	}
}
