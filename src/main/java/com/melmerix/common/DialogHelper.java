package com.melmerix.common;

import android.content.Context;

import com.melmerix.lbstethoscope.R;
import com.melmerix.widget.dialog.CommonDialogBox;

/**
 * Factory for the app's standard title/message/two-button dialog.
 */
public class DialogHelper {

	/** Closed by back or a touch outside as well as by its buttons. */
	public static CommonDialogBox getPinterestDialogCancelable(Context context) {
		// Same style as getPinterestDialog(); only the cancel behaviour differs.
		CommonDialogBox dialog = new CommonDialogBox(context, R.style.dialog_common);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/** Closed only by its buttons. */
	public static CommonDialogBox getPinterestDialog(Context context) {
		CommonDialogBox dialog = new CommonDialogBox(context, R.style.dialog_common);
		// With cancel turned off the back key does nothing, so the dialog's buttons must dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
