/*
 * Receives the broadcast raised when a notification posted by
 * MyNotificationManager.sendNotification is tapped, takes the NoticeEntity from the "realIntent"
 * extra and sends the PendingIntent stored in its NoticeInfo. A helper checks the running task
 * list for a task whose top and base activities both belong to this package.
 */
package com.melmerix.notification;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Description:通知的点击广播接收类
 *
 */
public class MyClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra key must match the one used when the click intent was built.
		NoticeEntity noticeEntity = intent.getParcelableExtra("realIntent");
		NoticeInfo _noticeInfo = noticeEntity.getNoticeInfo();
		try {
			PendingIntent _pendingIntent = _noticeInfo.getPendingIntent();
			// A notice without a PendingIntent makes the tap do nothing.
			if (_pendingIntent != null) {
				_pendingIntent.send();
			}

		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检测该包名所对应的应用是否在前台运行
	 */
	private boolean isApplicationRunning(Context context) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		String my_pkg_name = context.getPackageName();
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(my_pkg_name)
					&& info.baseActivity.getPackageName().equals(my_pkg_name)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
}
