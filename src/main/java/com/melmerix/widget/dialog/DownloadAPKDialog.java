/*
 * Shows a progress dialog that starts an APK download when it is shown and opens the package
 * installer when the download succeeds. show starts a LoadAPKTask whose success and failure
 * callbacks are posted to a main-looper Handler before they touch the dialog. Whether the dialog
 * is showing is the shared signal: the cancel button dismisses it, and later task callbacks then
 * see isShowing() false and do nothing. setOnResultListener must be called before show, because
 * the cancel, success and failure paths all call the listener.
 */
package com.melmerix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.cb.LoadAPKTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Downloads the new APK once shown, then opens the system installer. Cancel or failure is
 * reported through resultCancel().
 */
public class DownloadAPKDialog extends CommonDialogBox {

	private Context mContext;
	private String downloadUrl;
	private Task mTask = null;
	private Handler mHandler;
	private OnResultListener onResultListener = null;

	public DownloadAPKDialog(Context context, String title, String downloadUrl, long size) {
		super(context, R.style.dialog_common);
		mContext = context;
		this.downloadUrl = downloadUrl;
		// The main looper lets the posted runnables touch views whatever thread the task reports
		// on.
		mHandler = new Handler(Looper.getMainLooper());
		// The back key and outside touches cannot close it. Only the button or the task outcome
		// ends it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(R.layout.download_apk_dialog, null);
		setContent(view, 20);
		setTitle(title);
		setTitleBold(true);
		setMessage(context.getString(R.string.core_apk_downloading, formatSize(size)));
		// Under the house convention the positive button carries "no". It cancels the task, which
		// download sets once the dialog is shown.
		setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTask.cancel();
				dismiss();
				onResultListener.resultCancel();
			}
		});
	}

	/** Same units as UpgradeNoteDialog: "1.50M" or "500.00K". */
	private static String formatSize(long size) {
		// Example: 1572864 bytes gives k 1536 and m 1.5, so "1.50M". 512000 bytes gives m of about
		// 0.49, so k 500 prints as "500.00K".
		float k = size / 1024f;
		float m = k / 1024f;
		DecimalFormat df = new DecimalFormat("0.00");
		return m >= 1 ? df.format(m) + "M" : df.format(k) + "K";
	}

	@Override
	public void show() {
		// super.show runs first so that isShowing is already true before any task callback checks
		// it.
		super.show();
		download();
	}

	private void download() {
		// Each call builds and starts a new task.
		mTask = new LoadAPKTask(mContext, downloadUrl);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onSuccess(ITask task, final Object[] arg) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isShowing()) {
							return; // cancelled by the user: the file may be cut off
						}
						dismiss();
						// arg[0] is taken as the path of the downloaded file.
						install((String) arg[0]);
						onResultListener.resultOnFinish();
					}
				});
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isShowing()) {
							return; // cancelled by the user
						}
						dismiss();
						AppContext.instance.showToast(mContext.getString(R.string.core_apk_download_fail), Toast.LENGTH_SHORT);
						onResultListener.resultCancel();
					}
				});
			}
		});
		mTask.start();
	}

	private void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void setOnResultListener(OnResultListener listener) {
		this.onResultListener = listener;
	}

	public interface OnResultListener {
		void resultOnFinish();

		void resultCancel();
	}
}
