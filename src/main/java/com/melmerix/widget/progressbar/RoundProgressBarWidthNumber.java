package com.melmerix.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

/**
 * 正常的圆形播放进度条
 */
public class RoundProgressBarWidthNumber extends ProgressBar
{

    /**
     * Constant
     */
    protected static final int VISIBLE = 0;

    /**
     * The width of the text with support.
     */
    protected int mRealWidth;

    /**
     * 保存半径
     */
    private int mRadius = 30;

    /**
     * 绘制时所使用的画笔
     */
    protected Paint mPaint = new Paint();

    /**
     * The progress text color.
     */
    protected int mTextColor = 0xfffc00d1;
    /**
     * The progress text actual size.
     */
    protected int mTextSize = 10;

    /**
     * The height of the reached progress bar.
     */
    protected int mReachedProgressBarHeight = 2;
    /**
     * Not to reach the progress bar height.
     */
    protected int mUnReachedProgressBarHeight = 2;
    /**
     * 圆弧 color
     */
    protected int mReachedBarColor = 0xfffc00d1;
    /**
     * The progress bar color is not reached
     */
    protected int mUnReachedBarColor = 0xffd3d6da;
    /**
     * The progress text and the progress will reach the bar and not reach the column
     * the size of the bar.
     */
    protected int mTextOffset = 10;

    /**
     * Default progress text color.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xfffc00d1;

    /**
     * The column is not default to reach the progress color
     */
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xffd3d6da;

    /**
     * Default text size
     */
    private static final int DEFAULT_TEXT_SIZE = 10;

    /**
     * The progress text and the progress will reach the bar and not reach the column
     * the size of the bar.
     */
    private static final int DEFAULT_SIZE_TEXT_OFFSET = 10;

    /**
     * Default has reached the progress bar height
     */
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    /**
     * Has not reached the progress bar height default
     */
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;

    // 是否绘制进度
    protected boolean mIfDrawText = true;
    private int[] mColors = null;

    private Context mContext;

    /**
     * init runs after super so that the dip-based defaults and the XML attributes replace the
     * field initialisers; the two-argument constructor arrives here with defStyle 0.
     */
    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Read custom properties, create brush
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs)
    {
        // Kept because onDraw needs it for dip2px and for resource colours.
        this.mContext = context;

        // Custom attributes, Dip
        this.mTextSize = CommUtil.sp2px(mContext, DEFAULT_TEXT_SIZE);
        // Defaults are converted to pixels before obtainStyledAttributes, because they serve as
        // that method's fallback values; reordering would make an absent attribute fall back to
        // raw dp numbers.
        this.mTextOffset = CommUtil.dip2px(mContext, DEFAULT_SIZE_TEXT_OFFSET);
        this.mReachedProgressBarHeight = CommUtil.dip2px(mContext, DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
        this.mUnReachedProgressBarHeight = CommUtil.dip2px(mContext, DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
        this.mRadius = CommUtil.dip2px(mContext, 30);

        setHorizontalScrollBarEnabled(true);

        // Get the custom property
        obtainStyledAttributes(attrs);

        // Render gradient color

        mColors = new int[] { mReachedBarColor, mUnReachedBarColor };

        // filter
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Read custom properties
     * 
     * @param attrs
     */
    private void obtainStyledAttributes(AttributeSet attrs)
    {
        // Get the custom property
        TypedArray array = getContext()
            .obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);

        this.mTextColor = array.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color,
            DEFAULT_TEXT_COLOR);
        this.mTextSize = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
            mTextSize);

        // The fallback is mTextColor rather than a constant, so this must stay after the text
        // colour is read.
        this.mReachedBarColor = array
            .getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, mTextColor);
        this.mUnReachedBarColor = array.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color,
            DEFAULT_COLOR_UNREACHED_COLOR);
        this.mReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedProgressBarHeight);
        this.mUnReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnReachedProgressBarHeight);
        this.mTextOffset = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset,
            mTextOffset);
        this.mTextSize = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
            mTextSize);
        // Any value other than 0 turns mIfDrawText off; 0 or an absent attribute keeps it on.
        int visible = array.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, VISIBLE);
        if (visible != VISIBLE)
        {
            this.mIfDrawText = false;
        }

        array.recycle();

        // Radius comes from a separate styleable; without the attribute it stays 30dp in pixels.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        mRadius = (int)a.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, mRadius);
        a.recycle();

    }

    /**
     * When measuring the width and height, we should first determine the size of the column base size
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int maxHeight = Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight);

        int expectHeight = 0;
        int expectWidth = 0;

        int height = heightMeasureSpec;
        int width = widthMeasureSpec;
        // wrap_content
        if (heightMode != MeasureSpec.EXACTLY)
        {
            expectHeight = getPaddingTop() + getPaddingBottom() + mRadius * 2 + maxHeight;

            // 这个必须得设置，不然只会显示默认的宽度和高度
            height = MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY);
        }
        // wrap_content
        if (widthMode != MeasureSpec.EXACTLY)
        {
            expectWidth = getPaddingLeft() + getPaddingRight() + mRadius * 2 + maxHeight;

            // 这个必须得设置，不然只会显示默认的宽度和高度
            width = MeasureSpec.makeMeasureSpec(expectWidth, MeasureSpec.EXACTLY);
        }

        super.onMeasure(width, height);
    }

    /**
     * Each of the process may be drawn
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        String text = Integer.toString(getProgress());

        canvas.save();
        // All later coordinates are relative to the top-left of the padded area, so the circle's
        // centre is (mRadius, mRadius).
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);

        // Full disc in the text colour; the progress wedge and the inner disc are painted over it.
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

        // Create linear shader
        LinearGradient lgShader =
            new LinearGradient(0, 0, mRadius * 2, mRadius * 2, mColors, null, Shader.TileMode.MIRROR);

        // The gradient runs diagonally across the circle's bounding square. While a shader is set,
        // only the alpha of the paint colour takes effect.
        mPaint.setShader(lgShader);
        mPaint.setColor(mReachedBarColor);
        // Sweep is progress/max of a full turn; progress 25 of max 100 gives 90 degrees, clockwise
        // from three o'clock. A finite angle requires max above 0.
        float angle = getProgress() * 1.0f / getMax() * 360;
        // useCenter true draws a filled pie wedge rather than a bare arc.
        canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2), 0, angle, true, mPaint);
        // 先画白色的圆，供文字显示
        mPaint.setShader(null);
        mPaint.setColor(mContext.getResources().getColor(R.color.white));
        // The inner disc is 8dp smaller in radius, so only an 8dp outer ring of the wedge stays
        // visible and the number sits on white.
        canvas.drawCircle(mRadius, mRadius, mRadius - CommUtil.dip2px(mContext, 8), mPaint);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        float mPainttextWidth = mPaint.measureText(text);
        // ascent is negative, so this is half the glyph height offset. With ascent -30 and descent
        // 8 it is -11, putting the baseline 11px below centre so the digits are vertically
        // centred.
        float mFontHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        // Subtracting half the measured width centres the text horizontally on the circle; the text
        // is left out when the layout hides it.
        if (mIfDrawText)
        {
            canvas.drawText(text, mRadius - mPainttextWidth / 2, mRadius - mFontHeight, mPaint);
        }

        // Undoes the padding translate so later drawing is unaffected.
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Content width excluding horizontal padding.
        mRealWidth = w - getPaddingRight() - getPaddingLeft();
    }

}
