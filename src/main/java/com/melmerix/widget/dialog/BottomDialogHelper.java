package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melmerix.lbstethoscope.R;

/**
 * Shows a view in a full-width dialog at the bottom of the screen.
 */
public class BottomDialogHelper {

	/** Builds, shows and returns the dialog; cancelListener may be null. */
	public static Dialog showDialogInBottom(Context context, View content, DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context, R.style.dialog_common);
		// Must come before setContentView, or requesting the window feature throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		Window window = dialog.getWindow();
		// The window attributes are changed after setContentView and applied with setAttributes
		// before show.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}
}
