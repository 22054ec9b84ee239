package com.melmerix.widget.showtipsview;

import android.content.Context;
import android.view.View;

/**
 * Builds a ShowTipsView that highlights one view with a description.
 */
public class ShowTipsBuilder {

	private final Context mContext;
	private View mTarget;
	private String mDescription;
	private int mDelay;
	private int mDisplayOneTimeID;

	public ShowTipsBuilder(Context context) {
		mContext = context;
	}

	public ShowTipsBuilder setTarget(View target) {
		mTarget = target;
		return this;
	}

	public ShowTipsBuilder setDescription(String description) {
		mDescription = description;
		return this;
	}

	/** Milliseconds to wait before showing. */
	public ShowTipsBuilder setDelay(int delay) {
		mDelay = delay;
		return this;
	}

	/** Shows the tip with this id only once per install. */
	public ShowTipsBuilder setDisplayOneTime(int id) {
		mDisplayOneTimeID = id;
		return this;
	}

	public ShowTipsView build() {
		// The target and description must be set, as ShowTipsView draws from both. An unset id is
		// 0, so tips without an id share one once-only flag.
		return new ShowTipsView(mContext, mTarget, mDescription, mDelay, mDisplayOneTimeID);
	}
}
