/*
 * Inflates the listen-result layout into this RelativeLayout and looks up its buttons, images,
 * text views and sub-layouts once. It exposes them as public fields so callers can bind listeners
 * and content. Callers drive the playing panel through showPlay and dismissPlay, which toggle
 * rl_playing's visibility; dismissPlay also empties tv_state.
 */
package com.melmerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;

/**
 * 听音结果 Root View
 * 
 */
public class ListenResultView extends RelativeLayout
{
	private Context context = null;

	private View view = null;

	/**
	 * Each public field stays null until init runs, which every constructor does. After that it
	 * holds what findViewById returned for its id in listen_result_layout, which is null if the
	 * layout lacks that id.
	 */
	public RelativeLayout rl_playing = null;

	public RelativeLayout rl_result = null;

	public LinearLayout ll_listenFinishBtn = null;

	public LinearLayout ll_btn = null;

	public TextView tv_time = null;

	public TextView tv_date = null;

	public TextView tv_result = null;

	public ImageView iv_arrow = null;

	public RelativeLayout rl_resultText = null;

	public TextView tv_liabilityExemption = null;

	public ImageButton btn_playAll = null;

	public ImageButton btn_share = null;

	public ImageButton btn_inquiry = null;

	public ImageButton btn_analyzeResult = null;

	public ImageButton ib_reRecord = null;

	public ImageButton ib_playAllRecord = null;

	public ImageButton ib_analyzeResult = null;

	public TextView tv_state = null;

	public TextView tv_resuNote = null;

	public ImageView iv_bottom = null;

	public ListenResultView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public ListenResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public ListenResultView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init()
	{
		// Inflating with a null root means the XML root's layout_ attributes are not applied;
		// addView then gives it this RelativeLayout's default parameters.
		view = LayoutInflater.from(context).inflate(R.layout.listen_result_layout, null);
		addView(view);

		// Only lookups happen here, with no listeners or texts set, so callers wire these views
		// after construction.
		btn_analyzeResult = (ImageButton) view.findViewById(R.id.btn_analyzeResult);
		btn_inquiry = (ImageButton) view.findViewById(R.id.btn_inquiry);
		btn_playAll = (ImageButton) view.findViewById(R.id.btn_playAll);
		btn_share = (ImageButton) view.findViewById(R.id.btn_share);

		iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		iv_bottom = (ImageView) view.findViewById(R.id.iv_bottom);

		ll_listenFinishBtn = (LinearLayout) view.findViewById(R.id.ll_listenFinishBtn);
		ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);

		rl_playing = (RelativeLayout) view.findViewById(R.id.rl_playing);
		rl_result = (RelativeLayout) view.findViewById(R.id.rl_result);
		rl_resultText = (RelativeLayout) view.findViewById(R.id.rl_resultText);

		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_liabilityExemption = (TextView) view.findViewById(R.id.tv_liabilityExemption);
		tv_result = (TextView) view.findViewById(R.id.tv_result);
		tv_resuNote = (TextView) view.findViewById(R.id.tv_resuNote);
		tv_state = (TextView) view.findViewById(R.id.tv_state);
		tv_time = (TextView) view.findViewById(R.id.tv_time);

		ib_analyzeResult = (ImageButton) view.findViewById(R.id.ib_analyzeResult);
		ib_playAllRecord = (ImageButton) view.findViewById(R.id.ib_playAllRecord);
		ib_reRecord = (ImageButton) view.findViewById(R.id.ib_reRecord);
	}

	public void showPlay()
	{
		// Only shows the panel; tv_state keeps whatever text it already has.
		rl_playing.setVisibility(View.VISIBLE);
	}

	public void dismissPlay()
	{
		// GONE also frees the panel's space in the layout. Clearing tv_state means no old status
		// appears at the next showPlay unless the caller sets new text.
		rl_playing.setVisibility(View.GONE);
		tv_state.setText("");
	}
}
