/*
 * Builds the reusable dialog on the common_dialog_box layout. The window is 85% of the display
 * width and wraps its content in height. Both constructors call init, which inflates the layout
 * and caches its views, so the setters can be used right after construction. setTitle and
 * setMessage make their views visible as they set the text, and setButton also reveals the button
 * row and the divider line. Subclasses fill the frame in their constructors through these setters.
 */
package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

/**
 * The app's dialog frame: title, message, an optional content view and up to two buttons.
 * House convention: the positive button carries "no/cancel", the negative one the action.
 * A button with a null listener just dismisses the dialog.
 */
public class CommonDialogBox extends Dialog {

	private TextView tv_title;
	private TextView tv_message;
	private FrameLayout fl_content;
	private View v_line;
	private View ll_buttons;
	private Button btn_positive;
	private Button btn_negative;

	public CommonDialogBox(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}

	public CommonDialogBox(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog_box);
		// Example: a 1080 px wide display gives a 918 px wide dialog; the cast drops any fraction.
		getWindow().setLayout((int) (CommUtil.getDisplayWidth(getContext()) * 0.85f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_message = (TextView) findViewById(R.id.tv_dialog_message);
		fl_content = (FrameLayout) findViewById(R.id.fl_dialog_content);
		v_line = findViewById(R.id.v_dialog_line);
		ll_buttons = findViewById(R.id.ll_dialog_buttons);
		btn_positive = (Button) findViewById(R.id.btn_dialog_positive);
		btn_negative = (Button) findViewById(R.id.btn_dialog_negative);
	}

	/** Puts view in the content area with the given padding in dp. */
	public void setContent(View view, int padding) {
		// The padding is given in dp, converted to px, and applied to all four sides.
		int px = CommUtil.dip2px(getContext(), padding);
		fl_content.setPadding(px, px, px, px);
		// Clearing first keeps only the latest view, so a second call replaces the content instead
		// of stacking it.
		fl_content.removeAllViews();
		fl_content.addView(view);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
		tv_title.setVisibility(View.VISIBLE);
	}

	public void setTitleBold(boolean bold) {
		// With a null family, the TextView takes the default typeface in the requested style.
		tv_title.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
		tv_message.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// Resolves the string resource, then delegates to the String overload.
		setPositiveButton(getContext().getString(textId), listener);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(btn_positive, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setNegativeButton(getContext().getString(textId), listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(btn_negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * which is handed to the listener as BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can
	 * tell the two buttons apart. Calling this again for the same button replaces its text and its
	 * click handler.
	 */
	private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		ll_buttons.setVisibility(View.VISIBLE);
		v_line.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, a click only dismisses the dialog. With a listener, the
				// listener gets the dialog and must dismiss it itself if that is wanted.
				if (listener == null) {
					dismiss();
				} else {
					listener.onClick(CommonDialogBox.this, which);
				}
			}
		});
	}
}
