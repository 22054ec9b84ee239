package com.melmerix.widget.progressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

/**
 * 设置显示主题色的圆形播放进度条
 */
public class RoundProgressBarWithPlayerToPalette extends ProgressBar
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
    protected int mReachedProgressBarHeight = 0;
    /**
     * Not to reach the progress bar height.
     */
    protected int mUnReachedProgressBarHeight = 0;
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
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 0;
    /**
     * Has not reached the progress bar height default
     */
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 0;

    // 是否绘制进度
    protected boolean mIfDrawText = true;
    private int[] mColors = null;

    private Context mContext;
    private boolean isPlay = false; // 是否处于播放状态
    private int playID = 0;
    private int stopID = 0;

    /**
     * Same ring and icon as the plain player, but the wedge is drawn opaque and its colours come
     * from setProgressColor.
     */
    public RoundProgressBarWithPlayerToPalette(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RoundProgressBarWithPlayerToPalette(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Read custom properties, create brush
     * 
     * @param context
     * @param attrs
     */
    @SuppressLint("ResourceAsColor")
    private void init(Context context, AttributeSet attrs)
    {
        // Kept for dip2px and for bitmap lookup in onDraw.
        this.mContext = context;

        // Custom attributes, Dip
        this.mTextSize = CommUtil.sp2px(mContext, DEFAULT_TEXT_SIZE);
        // Pixel defaults are computed first because obtainStyledAttributes uses them as fallbacks.
        this.mTextOffset = CommUtil.dip2px(mContext, DEFAULT_SIZE_TEXT_OFFSET);
        this.mReachedProgressBarHeight = CommUtil.dip2px(mContext, DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
        this.mUnReachedProgressBarHeight = CommUtil.dip2px(mContext, DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
        this.mRadius = CommUtil.dip2px(mContext, 30);

        setHorizontalScrollBarEnabled(true);

        // Get the custom property
        obtainStyledAttributes(attrs);

        // Default icons are set after attributes; setPlayIcon may replace them later.
        setPlayIcon(R.drawable.play, R.drawable.stop);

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

        // Reached and unreached colours are not read from XML in this class; they come from the
        // field initialisers or setProgressColor.
        this.mReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedProgressBarHeight);
        this.mUnReachedProgressBarHeight = (int)array.getDimension(
            R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnReachedProgressBarHeight);
        this.mTextOffset = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset,
            mTextOffset);
        this.mTextSize = (int)array.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
            mTextSize);
        // Any value other than 0 clears mIfDrawText.
        int visible = array.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, VISIBLE);
        if (visible != VISIBLE)
        {
            this.mIfDrawText = false;
        }

        array.recycle();

        // Radius uses the RoundProgressBarWidthNumber styleable, defaulting to 30dp in pixels.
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
     * Both colours feed the diagonal gradient on the wedge. mColors is rebuilt so the next onDraw
     * picks them up, though nothing here triggers that draw.
     */
    public void setProgressColor(int reachedBarColor, int unReachedBarColor)
    {
        // 设置当前颜色
        this.mReachedBarColor = reachedBarColor;
        this.mUnReachedBarColor = unReachedBarColor;

        // Render gradient color
        mColors = new int[] { mReachedBarColor, mUnReachedBarColor };
    }

    /**
     * Drawable resource ids, shown from the next draw on.
     */
    public void setPlayIcon(int playID, int stopID)
    {
        this.playID = playID;
        this.stopID = stopID;
    }

    /**
     * Only stores the flag; the icon changes on the next draw.
     */
    public void setPlayState(boolean isPlay)
    {
        this.isPlay = isPlay;
    }

    public boolean isPlay()
    {
        return this.isPlay;
    }

    /**
     * Each of the process may be drawn
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        String text = Integer.toString(getProgress());
        float textWidth = mPaint.measureText(text);
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        // Must follow setColor, which resets alpha; it makes the background disc translucent.
        mPaint.setAlpha(150);

        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

        // Create linear shader
        LinearGradient lgShader =
            new LinearGradient(0, 0, mRadius * 2, mRadius * 2, mColors, null, Shader.TileMode.MIRROR);

        mPaint.setShader(lgShader);
        mPaint.setColor(mReachedBarColor);
        // Unlike the plain player, the gradient wedge is fully opaque, so the theme colours show
        // at full strength.
        mPaint.setAlpha(255);
        float angle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2), 0, angle, true, mPaint);
        // 先画浅灰色的圆，供图标显示
        mPaint.setShader(null);
        mPaint.setColor(0xFFF4F4F4);
        // Keeps the inner disc opaque so the icon sits on a solid light background.
        mPaint.setAlpha(255);
        canvas.drawCircle(mRadius, mRadius, mRadius - CommUtil.dip2px(mContext, 8), mPaint);
        // Inset equal to the 8dp ring. The icon rect is the bounding square of the inner disc:
        // mRadius 60 and _space 16 give 16 to 104.
        int _space = CommUtil.dip2px(mContext, 8);
        // Playing shows the stop icon; stopped shows the play icon.
        if (isPlay)
        {
            canvas.drawBitmap(ImageCacheManager.instance().getResBitmap(mContext, stopID), null,
                new RectF(_space, _space, mRadius * 2 - _space, mRadius * 2 - _space), null);
        }
        else
        {
            canvas.drawBitmap(ImageCacheManager.instance().getResBitmap(mContext, playID), null,
                new RectF(_space, _space, mRadius * 2 - _space, mRadius * 2 - _space), null);
        }

        // Restores the canvas from before the padding translate.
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
