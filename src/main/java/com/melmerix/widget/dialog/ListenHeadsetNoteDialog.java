/*
 * Shows a headset reminder whose checkbox mirrors a boolean stored under
 * LISTEN_HEADSET_NOTE_AGAIN_CLOSE. The checkbox starts from the stored value, false by default,
 * and each toggle writes the new state straight back.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melmerix.common.Globals;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.record.SharedDB;

/**
 * Asks the user to plug in earphones; its checkbox persists a "don't show again" flag.
 */
public class ListenHeadsetNoteDialog extends CommonDialogBox implements CompoundButton.OnCheckedChangeListener {
	private CheckBox mCheckBox = null;

	public ListenHeadsetNoteDialog(Context context) {
		super(context, R.style.dialog_common);
		View view = getLayoutInflater().inflate(R.layout.listen_headset_note_dialog_layout, null);
		setContent(view, 20);
		initView();
	}

	private void initView() {
		setTitle(getContext().getString(R.string.core_headset_note_title));
		setTitleBold(true);
		// A null listener makes the close button just dismiss the dialog.
		this.setPositiveButton(R.string.close, null);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox.setChecked(SharedDB.loadBooleanFromDB(Globals.getSP_Cname(),
				SharedDB.LISTEN_HEADSET_NOTE_AGAIN_CLOSE, false));
		// The listener is attached after setChecked, so loading the stored value does not trigger
		// a save.
		mCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedDB.saveBooleanDB(Globals.getSP_Cname(),
				SharedDB.LISTEN_HEADSET_NOTE_AGAIN_CLOSE, isChecked);
	}
}
