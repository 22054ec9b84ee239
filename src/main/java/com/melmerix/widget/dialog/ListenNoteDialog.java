/*
 * Shows a note dialog with a close button and a checkbox. The checkbox state is kept in SharedDB
 * under the key listen_note_again_close, read when the dialog is built and written on every
 * toggle. The title constructor sets the title only after the styled constructor has built the
 * content.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melmerix.common.Globals;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.record.SharedDB;

public class ListenNoteDialog extends CommonDialogBox implements CompoundButton.OnCheckedChangeListener{
	private CheckBox mCheckBox=null; 
	private  ListenNoteDialog(Context context, int defStyle) {
		super(context, defStyle); 
		View shareView  = getLayoutInflater().inflate(R.layout.note_dialog_layout, null);
		setContent(shareView, 20);
		initView();
	}
	
	private ListenNoteDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);  
	}
	public ListenNoteDialog(Context context) {
		this(context,R.style.dialog_common);
	}  
	public ListenNoteDialog(Context context,String title) {
		this(context,R.style.dialog_common);  
		this.setTitle(title);
	}  
	
	private void initView(){   
		setTitleBold(true);
		this.setPositiveButton(R.string.close, null);
		mCheckBox=(CheckBox) findViewById(R.id.checkBox1);
		
		// The stored value is applied before the listener is attached, so restoring it does not
		// write it back. False is used when nothing is stored.
		mCheckBox.setChecked(SharedDB.loadBooleanFromDB(Globals.getSP_Cname(),
				"listen_note_again_close", false));
		 
		mCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		SharedDB.saveBooleanDB(Globals.getSP_Cname(),
				"listen_note_again_close", isChecked);  
	}
}
