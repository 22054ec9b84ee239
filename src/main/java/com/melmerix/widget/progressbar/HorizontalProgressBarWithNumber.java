/*
 * Draws a horizontal progress bar as a line up to the progress point, then the percentage text,
 * then a line for the rest. The constructor sets pixel defaults, lets XML attributes override
 * them, and then gives the paint its text size, which onMeasure uses for the text height.
 * onMeasure stores the width inside the padding in mRealWidth, and onDraw reads it, so drawing
 * depends on an earlier measure. One Paint serves all three draw steps, so its colour and stroke
 * width are set before each one.
 */
package com.melmerix.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

/**
 * 水平进度条: a reached bar, the progress number, then the unreached bar.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar
{

    /**
     * Also the initial colour of the reached bar.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xfffc00d1;
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xffd3d6da;
    private static final int DEFAULT_TEXT_SIZE = 10;
    private static final int DEFAULT_SIZE_TEXT_OFFSET = 10;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;

    protected Paint mPaint = new Paint();
    protected int mTextColor = DEFAULT_TEXT_COLOR;
    protected int mTextSize;
    protected int mTextOffset;
    protected int mReachedProgressBarHeight;
    protected int mUnReachedProgressBarHeight;
    protected int mReachedBarColor = DEFAULT_TEXT_COLOR;
    protected int mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;

    /**
     * Width of the bar area without padding.
     */
    protected int mRealWidth;

    /**
     * The horizontal style makes the bar determinate; an indeterminate ProgressBar ignores
     * setProgress and reports 0.
     */
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Pixel defaults first: they are the fallbacks of the styled attributes.
        mTextSize = CommUtil.sp2px(context, DEFAULT_TEXT_SIZE);
        mTextOffset = CommUtil.dip2px(context, DEFAULT_SIZE_TEXT_OFFSET);
        mReachedProgressBarHeight = CommUtil.dip2px(context, DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
        mUnReachedProgressBarHeight = CommUtil.dip2px(context, DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);

        // Runs after the defaults so they act as fallbacks, and before setTextSize so a styled
        // text size reaches the paint.
        obtainStyledAttributes(attrs);

        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
    }

    private void obtainStyledAttributes(AttributeSet attrs)
    {
        TypedArray array = getContext()
            .obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);

        mTextColor = array.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color,
            DEFAULT_TEXT_COLOR);
        mTextSize = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
            mTextSize);
        mReachedBarColor = array.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color,
            mTextColor);
        mUnReachedBarColor = array.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color,
            DEFAULT_COLOR_UNREACHED_COLOR);
        mReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedProgressBarHeight);
        mUnReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnReachedProgressBarHeight);
        // Returns the TypedArray for reuse; it must not be read after this.
        array.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY keeps the given height. Otherwise the wanted height is the padding plus the
        // tallest of the two bars and the text line.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            float textHeight = mPaint.descent() - mPaint.ascent();
            int expect = (int)(getPaddingTop() + getPaddingBottom()
                + Math.max(Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight), textHeight));
            // AT_MOST caps the wanted height, and UNSPECIFIED takes it as it is. Example: bars of
            // 4 px, text of 30 px and no padding want 30, which AT_MOST 20 cuts to 20.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? Math.min(expect, height) : expect;
        }
        setMeasuredDimension(width, height);
        // The width is taken from the spec whatever its mode. Only the paddings are removed for
        // the bar area.
        mRealWidth = width - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        canvas.save();
        // Origin at the left end of the bar, on its vertical centre line.
        canvas.translate(getPaddingLeft(), getHeight() / 2f);

        // Example: progress 30 of max 100 on a 300 px bar gives radio 0.3, a text x of 90 and the
        // text "30%".
        float radio = getProgress() * 1.0f / getMax();
        float progressPosX = mRealWidth * radio;
        String text = (int)(radio * 100) + "%";
        float textWidth = mPaint.measureText(text);
        // This is half of descent plus ascent, a negative value. Using its negation as the
        // baseline centres the text on the line y = 0.
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;

        boolean noNeedUnreached = false;
        // Near the end the text would run past the bar, so it is pinned flush with the right edge
        // and the unreached line is dropped.
        if (progressPosX + textWidth > mRealWidth)
        {
            progressPosX = mRealWidth - textWidth;
            noNeedUnreached = true;
        }

        // reached bar
        float endX = progressPosX - mTextOffset / 2;
        if (endX > 0)
        {
            mPaint.setColor(mReachedBarColor);
            mPaint.setStrokeWidth(mReachedProgressBarHeight);
            canvas.drawLine(0, 0, endX, 0, mPaint);
        }

        // number
        mPaint.setColor(mTextColor);
        canvas.drawText(text, progressPosX, -textHeight, mPaint);

        // unreached bar
        if (!noNeedUnreached)
        {
            // Starts half the offset after the end of the text and runs to mRealWidth.
            float start = progressPosX + mTextOffset / 2 + textWidth;
            mPaint.setColor(mUnReachedBarColor);
            mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
            canvas.drawLine(start, 0, mRealWidth, 0, mPaint);
        }

        // Undoes the translate, so later drawing on this canvas is not shifted.
        canvas.restore();
    }
}
