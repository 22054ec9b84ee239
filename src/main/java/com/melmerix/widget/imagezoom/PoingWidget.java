/*
 * Draws mCount dots of 4 dp radius, 12 dp apart centre to centre, with dot mCurrent in the
 * selected colour. setPointCount asks for a new layout because the width depends on the count.
 * setPoint only redraws.
 */
package com.melmerix.widget.imagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melmerix.lbstethoscope.R;

/**
 * A row of page dots, centred, with the current page's dot highlighted.
 */
public class PoingWidget extends View {

	private int mCount = 0;
	private int mCurrent = 0;
	private final float mRadius;
	private final float mSpacing;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PoingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 12 * density;
	}

	public void setPointCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void setPoint(int index) {
		mCurrent = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2: five dots give 4*24 + 8 = 104 px plus padding. Zero dots still
		// measure one dot's width.
		int width = (int) (Math.max(mCount - 1, 0) * mSpacing + mRadius * 2) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		// x is the first centre, placed so the row sits centred. An index outside 0 to mCount-1
		// highlights no dot.
		float x = (getWidth() - (mCount - 1) * mSpacing) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(getResources().getColor(
					i == mCurrent ? R.color.poing_point_selected : R.color.poing_point_normal));
			canvas.drawCircle(x + i * mSpacing, cy, mRadius, mPaint);
		}
	}
}
