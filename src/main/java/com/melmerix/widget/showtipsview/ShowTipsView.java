/*
 * Covers the activity's decor view with a dim layer that has a round hole around the target view,
 * with the description laid out as centred text above or below the hole. show checks a
 * SharedPreferences flag for the tip id. After the delay it adds this view to the decor and sets
 * that flag, so later show calls for the same id are skipped. Every touch is consumed while the
 * layer is up, and lifting a finger removes it.
 */
package com.melmerix.widget.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melmerix.lbstethoscope.R;

/**
 * A full-screen dim layer with a round hole over the target view and the description next to it.
 * A tap removes it.
 */
public class ShowTipsView extends View {

	/**
	 * The preference file holds one "displayed_<id>" flag per tip id.
	 */
	private static final String PREFS = "showtips";

	private final View mTarget;
	private final String mDescription;
	private final int mDelay;
	private final int mDisplayOneTimeID;

	private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final float mMargin;

	ShowTipsView(Context context, View target, String description, int delay, int displayOneTimeID) {
		super(context);
		mTarget = target;
		mDescription = description;
		mDelay = delay;
		mDisplayOneTimeID = displayOneTimeID;
		mMargin = 16 * getResources().getDisplayMetrics().density;
		mDimPaint.setColor(getResources().getColor(R.color.showtips_background));
		mTextPaint.setColor(getResources().getColor(R.color.showtips_text));
		mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void show(final Activity activity) {
		final SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String key = "displayed_" + mDisplayOneTimeID;
		// The flag is already set, so nothing is scheduled.
		if (sp.getBoolean(key, false)) {
			return;
		}
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the activity is finishing after the delay, or this view is already attached,
				// nothing is added and the flag stays unset, so a later show can try again.
				if (!activity.isFinishing() && getParent() == null) {
					decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// The flag is written only once the view has actually been added.
					sp.edit().putBoolean(key, true).commit();
				}
			}
		}, mDelay);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			((ViewGroup) getParent()).removeView(this);
		}
		// Returning true for every event keeps touches from reaching the views underneath.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] target = new int[2];
		int[] self = new int[2];
		// Both positions are in window coordinates. Subtracting this view's own position gives the
		// target's centre in local coordinates.
		mTarget.getLocationInWindow(target);
		getLocationInWindow(self);
		float cx = target[0] - self[0] + mTarget.getWidth() / 2f;
		float cy = target[1] - self[1] + mTarget.getHeight() / 2f;
		// Example: a 100x60 px target with a 32 px margin (16 dp at density 2) gives a radius of
		// 50 + 16 = 66 px.
		float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + mMargin / 2;

		Path path = new Path();
		// With EVEN_ODD, the circle inside the rectangle is left unfilled, which makes the hole.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.drawPath(path, mDimPaint);

		int width = (int) (getWidth() - 2 * mMargin);
		// The text is wrapped to the view width minus both margins and centred.
		// StaticLayout.Builder needs API level 23.
		StaticLayout text = StaticLayout.Builder
				.obtain(mDescription, 0, mDescription.length(), mTextPaint, width)
				.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
		// Below the hole when it is in the upper half of the screen, above it otherwise.
		float top = cy < getHeight() / 2f ? cy + radius + mMargin
				: cy - radius - mMargin - text.getHeight();
		canvas.save();
		// Moving right by mMargin matches the width that was taken off the layout, so the text
		// block sits centred.
		canvas.translate(mMargin, top);
		text.draw(canvas);
		canvas.restore();
	}
}
