/*
 * Shows one welcome page by inflating its layout and filling the iv_welcome image with a bitmap
 * that ImageCacheManager loads from the assets welcome folder. It reports the page to analytics
 * while resumed, under the runtime class's simple name, so each subclass is counted as its own
 * page.
 */
package com.melmerix.lbstethoscope;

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
	/** File name under assets/welcome. */
	private String assetName = null;
	private int layoutId;

	public WelcomeFragment(String assetName) {
		this(assetName, R.layout.welcome_layout);
	}

	/**
	 * Package-private so a subclass can supply another layout, which must still contain an
	 * ImageView with id iv_welcome.
	 */
	WelcomeFragment(String assetName, int layoutId) {
		this.assetName = assetName;
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		((ImageView) view.findViewById(R.id.iv_welcome)).setImageBitmap(
				ImageCacheManager.instance().getAssetsBitmap(getActivity(), "welcome/", assetName));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
