package com.melmerix.widget.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * An image page of the preview pager. Zooming is done by a PhotoViewAttacher, which registers
 * itself as this view's touch listener; reset() takes the image back to its unzoomed fit.
 */
public class ImageControl extends ImageView {

	private PhotoViewAttacher mAttacher = null;

	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		// Any other listener, or null, clears the attacher, so reset() then does nothing.
		mAttacher = l instanceof PhotoViewAttacher ? (PhotoViewAttacher) l : null;
	}

	public void reset() {
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
