/*
 * Receives taps from ListDialog, which sends the button index as both position and id.
 */
package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.view.View;

public interface ListDialogOnItemClickListener {

	public void onItemClick(Dialog dialog, View v, int position, long id);
}
