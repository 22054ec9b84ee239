package com.melmerix.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A side menu. Its only child is a horizontal LinearLayout holding the menu (first child) and the
 * content (second child). The content is as wide as this view. Starts closed; a drag snaps open or
 * closed on release.
 */
public class SlidingMenu extends HorizontalScrollView {

	private int mMenuWidth = 0;
	private boolean mIsOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		// The content is as wide as this view; the menu keeps its own width.
		wrapper.getChildAt(1).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		// Runs after the content width is set so this measure pass uses it; the menu width is read
		// only once measured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMenuWidth = wrapper.getChildAt(0).getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Only on a changed layout, so an ordinary relayout keeps the scroll position; scroll
			// 0 shows the menu, mMenuWidth hides it.
			scrollTo(mIsOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snap instead of flinging: open when more than half of the menu shows.
			if (getScrollX() > mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			// Returning true keeps HorizontalScrollView from starting its own fling.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		// Set at once, while the scroll is still animating.
		mIsOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		mIsOpen = false;
	}

	public void toggle() {
		if (mIsOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
