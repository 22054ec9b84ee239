/*
 * Offers an editable text field prefilled with a given value and an optional starred subtitle,
 * with the caret placed after the prefilled text. The themed constructor inflates the layout and
 * finds both views, so the public constructors chain to it before touching them. getApplyData
 * returns whatever the field holds when it is called.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerix.lbstethoscope.R;

public class EventApplyEditDialog extends CommonDialogBox implements
		View.OnClickListener {
	private EditText dialog_et_content;
	private TextView dialog_tv_subtitle;

	private String originalData;

	private EventApplyEditDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private EventApplyEditDialog(Context context, int theme) {
		super(context, theme);

		View shareView = getLayoutInflater().inflate(
				R.layout.dialog_event_apply, null);
		setContent(shareView, 0);

		initView();
	}

	public EventApplyEditDialog(Context context) {
		this(context, R.style.dialog_common);
	}
	
	public EventApplyEditDialog(Context context, String original_data,String subtitile) {
		this(context, R.style.dialog_common);
		this.originalData = original_data;
		dialog_et_content.setText(originalData);
		// TextUtils.isEmpty treats null and "" alike and hides the subtitle; otherwise "note" is
		// shown as "*note".
		if(TextUtils.isEmpty(subtitile)){
			dialog_tv_subtitle.setVisibility(View.GONE);
		}else{
			dialog_tv_subtitle.setText("*" + subtitile);
		}
		// Called after setText so the caret lands after the prefilled text.
		SelectTextPosition( dialog_et_content);
		
	}
	
	private void initView() {
		dialog_et_content = (EditText) findViewById(R.id.dialog_et_content);
		dialog_tv_subtitle = (TextView) findViewById(R.id.dialog_tv_subtitle);
	}

	@Override
	public void onClick(View v) {

	}

	public String getApplyData(){
		return dialog_et_content.getText().toString();
	}
	//选中文本框末尾的位置
		private void SelectTextPosition(EditText editContent) {
		CharSequence text = editContent.getText();
		//将输入的文字转换为可跟踪的Spannable接口
        if(text instanceof Spannable){
            Spannable spanText = (Spannable) text;
            // Start and end are both text.length(), so this places a caret at the end without
            // highlighting any text.
            Selection.setSelection(spanText, text.length());
        }
	}
}
