/*
 * Shows a grid of avatar images listed from the app's "avator" asset folder and records which one
 * the user taps. The grid is filled on its first layout pass, so its measured width can be passed
 * to the adapter. That same pass installs the inner listener. GridView clicks reach onItemClick,
 * which forwards them to that listener, and the listener stores the tapped file name and dismisses
 * the dialog. Callers read the choice through getCurrentClickName.
 */
package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melmerix.adapter.ChooseAvatorDilogAdapter;
import com.melmerix.lbstethoscope.R;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.core.Arrays;

public class ChooseAvatorDialog extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Context mContext;
	private ChooseAvatorDilogAdapter adapter = null;
	private ListDialogOnItemClickListener listener = null;
	private GridView gridView = null;
	private List<String> infos = null;
	/**
	 * Asset file name of the tapped avatar; it stays null until an item is chosen, so it is still
	 * null after the dialog is cancelled by an outside touch.
	 */
	private String currentClickName = null;

	public ChooseAvatorDialog(Context context) {
		super(context, R.style.dialog_no_bg);
		mContext = context;
		init();
		setCanceledOnTouchOutside(true);
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.choose_avator_dialog_layout, null);
		setContentView(view);

		gridView = (GridView) view.findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);

		initavator();
	}

	private void initavator() {
		ViewTreeObserver vto = gridView.getViewTreeObserver();
		// Deferred to layout because the grid's measured width is zero before it has been
		// measured.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so the adapter is built once rather than on every later layout
				// pass.
				gridView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				int width = gridView.getMeasuredWidth();

				AssetManager assets = mContext.getAssets();
				try {
					String[] files = assets.list("avator");

					infos = Arrays.asList(files);
					adapter = new ChooseAvatorDilogAdapter(mContext, infos,
							width);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetInvalidated();
					
					setOnItemClickListener(new ListDialogOnItemClickListener() {
						
						@Override
						public void onItemClick(Dialog dialog, View itemView, int itemPosition,
								long itemLongID) {
							// Ignores positions outside the asset list, so a stray index neither
							// throws nor dismisses the dialog.
							if(infos!=null&&infos.size()>itemPosition){
								setCurrentClickName(infos.get(itemPosition));
								ChooseAvatorDialog.this.dismiss();
							}
							
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void setOnItemClickListener(ListDialogOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener is set only during the first layout pass, so clicks before that are
		// dropped.
		if (listener != null) {
			listener.onItemClick(this, view, position, id);
		}

	}

	@Override
	public void onClick(View v) {
	}

	public String getCurrentClickName() {
		return currentClickName;
	}

	public void setCurrentClickName(String currentClickName) {
		this.currentClickName = currentClickName;
	}

}
