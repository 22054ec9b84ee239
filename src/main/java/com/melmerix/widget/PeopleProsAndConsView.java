/*
 * Shows one of two body images with a matching set of round progress players: a positive set of
 * four or a negative set of two. positive and negative set the visibility of every child and
 * record the choice in isPositive. init calls positive, so the view starts in the positive state.
 */
package com.melmerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmerix.lbstethoscope.R;
import com.melmerix.widget.progressbar.RoundProgressBarWithPlayer;

/**
 * 切换根据人体圆圈按钮
 * 
 *
 */
public class PeopleProsAndConsView extends RelativeLayout
{

	private Context context = null;

	private View view = null;

	/**
	 * Public so callers can drive each player directly; pb1 to pb4 belong to the positive side,
	 * and pb5 and pb6 to the negative side.
	 */
	public RoundProgressBarWithPlayer pb1 = null;

	public RoundProgressBarWithPlayer pb2 = null;

	public RoundProgressBarWithPlayer pb3 = null;

	public RoundProgressBarWithPlayer pb4 = null;

	public RoundProgressBarWithPlayer pb5 = null;

	public RoundProgressBarWithPlayer pb6 = null;

	ImageView iv_peoplePositive = null;

	ImageView iv_peopleNegative = null;

	/**
	 * Mirrors whichever of positive or negative ran last; it is not read back from the views.
	 */
	private boolean isPositive = true;

	public PeopleProsAndConsView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public PeopleProsAndConsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public PeopleProsAndConsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init()
	{
		// A null root drops the XML root's layout_ attributes; addView then applies this layout's
		// defaults.
		view = LayoutInflater.from(context).inflate(R.layout.people_pros_and_cons_layout, null);
		addView(view);

		iv_peoplePositive = (ImageView) view.findViewById(R.id.iv_peoplePositive);
		iv_peopleNegative = (ImageView) view.findViewById(R.id.iv_peopleNegative);

		pb1 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb1);
		pb2 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb2);
		pb3 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb3);
		pb4 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb4);
		pb5 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb5);
		pb6 = (RoundProgressBarWithPlayer) view.findViewById(R.id.pb6);

		// Called after all lookups, since it sets visibility on every child found above.
		positive();
	}

	public void positive()
	{
		iv_peoplePositive.setVisibility(View.VISIBLE);
		iv_peopleNegative.setVisibility(View.GONE);

		pb1.setVisibility(View.VISIBLE);
		pb2.setVisibility(View.VISIBLE);
		pb3.setVisibility(View.VISIBLE);
		pb4.setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE, so the hidden players take no space in the layout.
		pb5.setVisibility(View.GONE);
		pb6.setVisibility(View.GONE);
		isPositive = true;
	}

	public void negative()
	{
		iv_peoplePositive.setVisibility(View.GONE);
		iv_peopleNegative.setVisibility(View.VISIBLE);

		pb1.setVisibility(View.GONE);
		pb2.setVisibility(View.GONE);
		pb3.setVisibility(View.GONE);
		pb4.setVisibility(View.GONE);
		pb5.setVisibility(View.VISIBLE);
		pb6.setVisibility(View.VISIBLE);
		isPositive = false;
	}

	public boolean isPositive()
	{
		return isPositive;
	}
}
