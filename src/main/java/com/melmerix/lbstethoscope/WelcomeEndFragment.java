package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melmerix.imagecache.ImageCacheManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Last welcome page: the image plus a button that leads to login and closes the start screen.
 */
public class WelcomeEndFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private ImageView iv_welcome = null;
	private Button btn_start = null;

	/**
	 * File name under assets/welcome; kept in the arguments so it survives recreation.
	 */
	private String assetName = null;

	public WelcomeEndFragment() {
	}

	public WelcomeEndFragment(String assetName) {
		Bundle _bundle = new Bundle();
		_bundle.putString("assetName", assetName);
		setArguments(_bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.welcome_end_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	private void initView(View view) {
		if (getArguments() != null) {
			assetName = getArguments().getString("assetName");
		}
		iv_welcome = (ImageView) view.findViewById(R.id.iv_welcome);
		iv_welcome.setImageBitmap(ImageCacheManager.instance().getAssetsBitmap(mContext,
				"welcome/", assetName));
		btn_start = (Button) view.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomeEndFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeEndFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			startActivity(new Intent(mContext, LoginActivity.class));
			// Closes AppStart, the host of the welcome pages.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
