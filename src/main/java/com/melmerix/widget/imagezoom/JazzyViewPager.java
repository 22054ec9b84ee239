package com.melmerix.widget.imagezoom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * The image preview pager. It maps positions to their page objects so the page view of a position
 * can be found, and keeps the zoomable image of the current page.
 */
public class JazzyViewPager extends ViewPager {

	/** Page transition effects; pages slide as in a plain ViewPager. */
	public enum TransitionEffect {
		Standard
	}

	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private ImageControl mCurrentImageControl = null;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// Standard, the only effect, is the plain ViewPager slide.
	}

	public void setObjectForPosition(Object obj, int position) {
		// A later object for the same position replaces the earlier one.
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** The attached page view of the object registered for position, or null. */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		// Only attached children are searched, so a page the adapter has removed gives null even
		// while its object is still registered.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	public void setCurrentImageControl(View view) {
		// Any other view, or null, clears the current image control.
		mCurrentImageControl = view instanceof ImageControl ? (ImageControl) view : null;
	}

	public ImageControl getCurrentImageControl() {
		return mCurrentImageControl;
	}
}
