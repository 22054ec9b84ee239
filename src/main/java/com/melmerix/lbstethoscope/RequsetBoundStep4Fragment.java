package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Binding flow: the other phone agreed to the link.
 */
public class RequsetBoundStep4Fragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private Button btn_yes = null;
	private TextView tv_title = null;
	private ImageButton btn_back = null;
	private TextView tv_note = null;

	/**
	 * Phone number the request went to; kept in the arguments so it survives recreation.
	 */
	private String pushID = null;

	public RequsetBoundStep4Fragment() {
	}

	public RequsetBoundStep4Fragment(String pushID) {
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
				R.layout.request_bound_step4_layout, container, false);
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
		tv_note.setText(String.format(mContext.getResources().getString(R.string.request_bound_agreed), pushID));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RequsetBoundStep4Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequsetBoundStep4Fragment");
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
			// The back stack was cleared before this page, so the host finishes.
			((BoundActivity) getActivity()).onBackPressed();
			break;
		}
	}
}
