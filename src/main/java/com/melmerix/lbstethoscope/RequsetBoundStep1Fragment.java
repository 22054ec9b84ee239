/*
 * Entry screen of the binding flow: sets the title and wires the back button and the go-bind
 * button. The go-bind button swaps the content container to RequestBoundStep2Fragment. Analytics
 * page start and end are recorded in onResume and onPause.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RequsetBoundStep1Fragment extends Fragment implements
		View.OnClickListener {
	private Context mContext;

	private Button btn_goBound = null;

	private TextView tv_title = null;
	private ImageButton btn_back = null;

	private Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.request_bound_step1_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private void initView(View view) {
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Uses the same bound title string as the step 2 binding screen.
		tv_title.setText(mContext.getResources().getString(R.string.bound));

		btn_goBound = (Button) view.findViewById(R.id.btn_goBound);
		btn_goBound.setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the analytics visit is
		// paired.
		MobclickAgent.onPageStart("RequsetBoundStep1Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequsetBoundStep1Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		case R.id.btn_goBound:
			Fragment step2 = new RequestBoundStep2Fragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			// This is a replace without a back stack entry: this screen is removed, and the
			// fragment manager has no record that could restore it when Back is pressed.
			tx.replace(R.id.content, step2,
					"REQUEST_BOUND_TWO");
			tx.commit();
			break;
		}
	}
}
