package com.melmerix.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.melmerix.common.Globals;
import com.melmerix.db.strategy.ClearDBupdateStrategy;
import com.melmerix.db.util.DBHelper;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.toast.MyToast;

import net.tsz.afinal.FinalBitmap;

/**
 * The application: global context, main-thread toast/loading helpers, image loader and OSS access.
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate(), so getContext() returns null before the application is created.
	 */
	public static AppContext instance = null;

	/** Key in the account prefs holding the schema version the account's database was last checked against. */
	private static final String DB_VERSION = "db_version";
	private static final String OSS_BUCKET = "lbstethoscope";

	private Handler mHandler = null;
	private FinalBitmap finalBitmap = null;
	private OSSService ossService = null;
	private OSSBucket ossBucket = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Bound to the main looper so the helpers below can post UI work from any thread.
		mHandler = new Handler(Looper.getMainLooper());
		JPushInterface.init(this);
		ossService = new OSSService();
		// Looked up once here; getOSSBucket() always returns this same object.
		ossBucket = ossService.getOssBucket(OSS_BUCKET);
	}

	public static Context getContext() {
		return instance;
	}

	/** May be called from any thread; the toast is shown on the main thread. */
	public void showToast(final String msg, final int duration) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(AppContext.this, msg, duration).show();
			}
		});
	}

	/** May be called from any thread; ctx must be an Activity. */
	public void showLoading(final Context ctx, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Globals.showDialog(ctx, msg);
			}
		});
	}

	/**
	 * Posted to the same queue as showLoading, so a close requested right after it runs after the
	 * dialog appears.
	 */
	public void closeLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Globals.DialogDismiss();
			}
		});
	}

	/**
	 * Opens the current account's database; when the schema version recorded for the account
	 * differs from the database's, the tables and the account prefs are cleared.
	 */
	public void checkDBUpdate() {
		SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
		try {
			int version = db.getVersion();
			// An inequality test, so a lower version also clears the tables.
			if (SharedDB.loadFromDB(Globals.getSP_Cname(), DB_VERSION) != version) {
				new ClearDBupdateStrategy().updateDBStrategy(db);
				// Saved only after the clear, so a clear that throws is tried again at the next
				// check.
				SharedDB.saveDB(Globals.getSP_Cname(), DB_VERSION, version);
			}
		} finally {
			// Closed even when the clear throws.
			db.close();
		}
	}

	public FinalBitmap getFinalBitmap() {
		// Created on first use rather than in onCreate().
		if (finalBitmap == null) {
			finalBitmap = FinalBitmap.create(this);
		}
		return finalBitmap;
	}

	public OSSService getOSSService() {
		return ossService;
	}

	public OSSBucket getOSSBucket() {
		return ossBucket;
	}
}
