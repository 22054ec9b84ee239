/*
 * Pops up a vertical column of buttons, one per string from a resource array or a given array, and
 * reports the tapped one to a listener set afterwards. Each button's view id is replaced by its
 * index in the array, and the click handler reads that id back, so position and id both carry the
 * index.
 */
package com.melmerix.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melmerix.lbstethoscope.R;

public class ListDialog extends Dialog {

	private LinearLayout linearLayout = null;

	private String[] strs = null;

	private Activity act = null;

	private ListDialogOnItemClickListener listener = null;

	private Context mContext;

	public ListDialog(Activity act, Context context, int arrayId) {
		super(context, R.style.dialog_no_bg);

		this.act = act;
		this.strs = context.getResources().getStringArray(arrayId);
		this.mContext = context;

		init();
		this.setCanceledOnTouchOutside(true);
	}

	public ListDialog(Activity act, Context context, String[] strs) {
		super(context, R.style.dialog_no_bg);

		this.strs = strs;
		this.mContext = context;
		this.act = act;

		init();
		this.setCanceledOnTouchOutside(true);
	}

	private void init() {
		linearLayout = new LinearLayout(mContext);
		// Width is 48 pixels, since ViewGroup.LayoutParams takes raw pixels; height fills the
		// parent.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(48,
				LinearLayout.LayoutParams.MATCH_PARENT);

		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundDrawable(null);

		initItems();

		setContentView(linearLayout);
	}

	private void initItems() {
		for (int i = 0; i < strs.length; i++) {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.list_dialog_item, null);

			Button button = (Button) view.findViewById(R.id.list_dialog_button);
			button.setText(strs[i]);
			// The array index becomes the id: for three strings the buttons get ids 0, 1 and 2,
			// which the click handler passes on unchanged.
			button.setId(i);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after construction;
					// taps made before that are ignored.
					if (listener != null) {
						listener.onItemClick(ListDialog.this, v, v.getId(),
								v.getId());
					}
				}
			});

			linearLayout.addView(view);// 一层一层加载ＶＩＥＷ
		}
	}

	public void setOnItemClickListener(ListDialogOnItemClickListener listener) {
		this.listener = listener;
	}
}
