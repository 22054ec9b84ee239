/*
 * Presents a version upgrade notice built from VersionData, showing the status, version, notes and
 * a size formatted in K or M; back and outside taps cannot dismiss it. Agreeing opens
 * DownloadAPKDialog with the download address and size, then closes this notice. Declining, or
 * cancelling the download, calls the optional cancel-action listener. Only the VersionData
 * constructor runs initView, so only that constructor fills the views and adds the buttons.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melmerix.entity.VersionData;
import com.melmerix.lbstethoscope.R;

import java.text.DecimalFormat;

public class UpgradeNoteDialog extends CommonDialogBox implements
		CompoundButton.OnCheckedChangeListener { 
	private CheckBox mCheckBox = null;
	private Context mContext = null;
	private TextView tv_upgradeStatus = null;
	private TextView tv_version = null;
	private TextView tv_note = null;
	private TextView tv_size = null;
	private VersionData data;
	private OnCancelActionListener cancelActionListener;

	private UpgradeNoteDialog(Context context, int defStyle) {
		super(context, defStyle);
		View shareView = getLayoutInflater().inflate(
				R.layout.upgrade_dialog_layout, null);
		setContent(shareView, 20);
	}

	private UpgradeNoteDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public UpgradeNoteDialog(Context context) {
		this(context, R.style.dialog_common);
	}

	public UpgradeNoteDialog(Context context, VersionData data) {
		this(context, R.style.dialog_common);
		mContext = context;
		this.data = data;
		initView();
	}

	private void initView() {
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		super.setTitle("版本升级");
		setTitleBold(true);
		tv_upgradeStatus = (TextView) findViewById(R.id.tv_upgradeStatus);
		tv_note = (TextView) findViewById(R.id.tv_note);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_size = (TextView) findViewById(R.id.tv_size);
		// Status 1 is an optional upgrade, shown with both buttons. Any other value is forced and
		// offers only the yes button, and since the dialog is not cancelable, that button is the
		// only way out.
		if (data.getUpgradeStatus() == 1) { // 非强制升级
			tv_upgradeStatus.setText("<非强制升级>");

			this.setNegativeButton(R.string.yes, new OnNegativeClickListener());
			this.setPositiveButton(R.string.no, new OnPositiveClickListener());

		} else {
			tv_upgradeStatus.setText("<强制升级>");

			this.setNegativeButton(R.string.yes, new OnNegativeClickListener());
		}

		setTextViewKM(tv_size, data.getSize());
		tv_version.setText("V" + data.getVersion());
		tv_note.setText(data.getUpgradeInfo());
	}

	/**
	 * Divides bytes by 1024 for K and again for M, using M from 1 M upward. For example, 1572864
	 * gives 1.50M, while 512000 gives 500.00K because M would be about 0.49.
	 */
	public void setTextViewKM(TextView textView, long content) {
		float k = (float) content / 1024;
		float m = k / 1024;

		// The default constructor uses the default locale's symbols, so the decimal separator may
		// be a comma.
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.00");// 保留两位小数

		if (m >= 1) {
			textView.setText(df.format(m) + "M");
		} else {
			textView.setText(df.format(k) + "K");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	class OnNegativeClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			DownloadAPKDialog downloadAPKDialog = new DownloadAPKDialog(
					mContext, new String("升级"), data.getDownloadUrl(), data
							.getSize());
			downloadAPKDialog
					.setOnResultListener(new DownloadAPKDialog.OnResultListener() {

						@Override
						public void resultOnFinish() {
						}

						@Override
						public void resultCancel() {
							// Cancelling the download is reported the same way as declining;
							// finishing the download reports nothing.
							if (cancelActionListener != null)
								cancelActionListener.cancelAction();
						}
					});
			downloadAPKDialog.show();
			UpgradeNoteDialog.this.dismiss();

		}
	}

	class OnPositiveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining closes the notice and then calls the same listener that a cancelled
			// download reaches.
			UpgradeNoteDialog.this.dismiss();
			if (cancelActionListener != null)
				cancelActionListener.cancelAction();
		}
	}

	public interface OnCancelActionListener {
		public void cancelAction();
	}

	public void setCancelActionListener(OnCancelActionListener listener) {
		this.cancelActionListener = listener;
	}
}
