/*
 * Renders a two-label selector in which the chosen label is drawn larger and blue, and the other
 * smaller and gray. positive and negative restyle both labels and set isPositive, and toggle flips
 * between them based on that flag. init calls positive, so the first label starts selected;
 * iconShowToggle separately shows or hides the state icon.
 */
package com.melmerix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;

/**
 * 根据优缺点切换按钮
 * 
 */
public class ProsAndConsView extends RelativeLayout
{

	private Context context = null;

	public View view = null;

	private TextView tv_pros = null;

	private TextView tv_cons = null;

	private ImageView iv_state = null;

	private boolean isPositive = true;

	public ProsAndConsView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public ProsAndConsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public ProsAndConsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init()
	{
		view = LayoutInflater.from(context).inflate(R.layout.pros_and_cons_layout, null);
		addView(view);

		iv_state = (ImageView) view.findViewById(R.id.iv_state);
		tv_pros = (TextView) view.findViewById(R.id.tv_pros);
		tv_cons = (TextView) view.findViewById(R.id.tv_cons);

		positive();
	}

	public void iconShowToggle(boolean isShow)
	{
		// INVISIBLE, not GONE, so the icon keeps its space and the labels do not shift when it is
		// hidden.
		iv_state.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 选中“优点”时的切换
	 */
	@SuppressLint("ResourceAsColor")
	public void positive()
	{
		// getDimensionPixelSize already returns pixels, so the size is passed as COMPLEX_UNIT_PX
		// to avoid scaling it by density a second time.
		tv_pros.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_15));
		tv_cons.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_11));
		tv_pros.setTextColor(context.getResources().getColor(R.color.blue));
		tv_cons.setTextColor(context.getResources().getColor(R.color.line_gray2));
		isPositive = true;
	}

	/**
	 * 选中“缺点”时的切换
	 */
	@SuppressLint("ResourceAsColor")
	public void negative()
	{
		tv_cons.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_15));
		tv_pros.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_11));
		tv_cons.setTextColor(context.getResources().getColor(R.color.blue));
		tv_pros.setTextColor(context.getResources().getColor(R.color.line_gray2));
		isPositive = false;
	}

	public void toggle()
	{
		// Decides from the flag alone; the flag and the label styles stay in step because positive
		// and negative are the only methods that write it.
		if (isPositive)
			negative();
		else
			positive();
	}

	public boolean isPositive()
	{
		return isPositive;
	}
}
