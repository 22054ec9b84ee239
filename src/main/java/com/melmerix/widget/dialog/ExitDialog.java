/*
 * Shows a two-row exit menu. One row asks for confirmation and then signs out of the current
 * account through Globals; the other closes the app through Globals. Either choice dismisses the
 * menu. The public constructor goes through the styled private one, which inflates the layout,
 * hands it to CommonDialogBox and wires both rows, so the rows exist only on that path.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmerix.common.DialogHelper;
import com.melmerix.common.Globals;
import com.melmerix.lbstethoscope.R;

public class ExitDialog extends CommonDialogBox implements View.OnClickListener {
	private RelativeLayout rl_exitAccount=null;
	private RelativeLayout rl_closeApp=null;
	private Context mContext=null;
	private ExitDialog(Context context, int defStyle) {
		super(context, defStyle); 
		mContext=context;
		View shareView  = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
		setContent(shareView, 20);
		initView();
	}
	
	/**
	 * Builds no content and wires no rows, so clicks never reach onClick through a dialog made
	 * here.
	 */
	private ExitDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
		super(context, flag, listener); 
		mContext=context;
	}
	public ExitDialog(Context context) {
		this(context,R.style.dialog_common);
		mContext=context;
	}
	
	
	private void initView(){
		rl_closeApp=(RelativeLayout) findViewById(R.id.rl_closeApp);
		rl_exitAccount=(RelativeLayout) findViewById(R.id.rl_exitAccount);
		rl_closeApp.setOnClickListener(this);
		rl_exitAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {  
		switch(v.getId()){
		case R.id.rl_exitAccount:
			showExitAccount();
			// The confirmation prompt is a separate dialog that is already shown, so closing this
			// menu afterwards leaves the prompt up.
			this.dismiss();
			break;
		case R.id.rl_closeApp:
			Globals.closeApp();
			this.dismiss();
			break;
		}
	}
	
	private void showExitAccount(){ 
			final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(mContext);   
	        commDialogBox.setTitle("退出当前账号？"); 
	        commDialogBox.setMessage("退出当前账号后不会删除任何历史数据，下次登录依然可以使用本账号。"); 
	       
	        // The positive button carries the no label and only closes the prompt; the sign-out
	        // sits on the negative button with the exit label.
	        commDialogBox.setPositiveButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() { 
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            	commDialogBox.dismiss();
	            }   
	        }); 
	        commDialogBox.setNegativeButton(mContext.getString(R.string.exit), new DialogInterface.OnClickListener() { 
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {    
	            	/**退出账号**/
	            	Globals.exitAccount(mContext);  
	            	commDialogBox.dismiss();
	            }   
	        }); 
	        commDialogBox.show();   
	    
	}
}
