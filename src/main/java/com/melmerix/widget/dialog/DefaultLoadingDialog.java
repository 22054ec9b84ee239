/*
 * Shows a centered loading dialog whose text is changed through setMessage; the constructor
 * inflates the layout, centers the window and caches the message view.
 */
package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;

public class DefaultLoadingDialog extends Dialog {

	private TextView tv_message = null;

	public DefaultLoadingDialog(Context context) {
		super(context, R.style.custom_dialog_loading);
		this.context = context;
		setContentView(R.layout.default_dialog_loading);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		tv_message = (TextView) findViewById(R.id.tv_message);
	}

	private Context context = null;
	private boolean is_cancellable = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void setMessage(String msg) {
		// Writes to the view cached at construction, so no lookup happens per call.
		tv_message.setText(msg);
	}
}
