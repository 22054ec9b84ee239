package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmerix.imagecache.ImageCacheManager;
import com.umeng.analytics.MobclickAgent;

/**
 * One welcome page: a full-screen image from assets/welcome.
 */
public class WelcomeFragment extends Fragment {
	private Context mContext;
	private ImageView iv_welcome = null;

	/**
	 * File name under assets/welcome; kept in the arguments so it survives recreation.
	 */
	private String assetName = null;

	public WelcomeFragment() {
	}

	public WelcomeFragment(String assetName) {
		Bundle _bundle = new Bundle();
		_bundle.putString("assetName", assetName);
		setArguments(_bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.welcome_layout, container, false);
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
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeFragment");
	}
}
