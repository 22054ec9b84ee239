/*
 * Lazily creates one process-wide manager bound to the application context and uses it to post and
 * cancel notifications described by NoticeEntity and NoticeInfo pairs. sendNotification builds a
 * custom RemoteViews layout and routes the tap through a broadcast to MyClickReceiver, which then
 * sends the notice's own PendingIntent. sendDefaultNotification uses the builder's standard layout
 * and attaches that PendingIntent directly. In both paths the NoticeInfo id is the notification
 * id, so posting the same id again replaces the shown notification and cancelling by that id
 * removes it.
 */
package com.melmerix.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Description:通知管理类
 */
public class MyNotificationManager {

	/**
	 * volatile so the double-checked locking in instance() never hands out a partly constructed
	 * object.
	 */
	private static volatile MyNotificationManager myNotificationManager;
	private NotificationManager nm;
	private Context context;
	/**
	 * Replaced on every send, so it holds only the builder of the most recent notification.
	 */
	private NotificationCompat.Builder mBuilder;

	private int timeInterval = 0;

	/**
	 * Private, so callers go through instance(), which passes the application context rather than
	 * the caller's own.
	 */
	private MyNotificationManager(Context context) {
		this.context = context;
		nm = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
	}

	/**
	 * 请求各个服务的事件列表
	 */
	public List<NoticeEntity> getCurrentTypeList(int noticeType) {
		return null;

	}

	/**
	 * 从列表中移除指定ID的通知，移除成功返回true
	 */
	public boolean removeItemByID(List<NoticeEntity> list, int id) {
		// Removes at most the first entry whose NoticeInfo id matches, going through the iterator
		// so the list is not changed mid-loop. A null list, null entries and entries without
		// NoticeInfo are skipped. For example, ids [3,5,5] with id 5 leave [3,5] and return true.
		boolean result = false;
		if (null != list) {
			Iterator<NoticeEntity> noticeIterator = list.iterator();
			while (noticeIterator.hasNext()) {
				NoticeEntity tempNoticeEntity = noticeIterator.next();
				if (null != tempNoticeEntity) {
					NoticeInfo tempNoticeInfo = tempNoticeEntity
							.getNoticeInfo();
					if (null != tempNoticeInfo
							&& tempNoticeInfo.getId() == id) {
						noticeIterator.remove();
						result = true;
						break;
					}
				}
			}
		}
		return result;

	}

	/**
	 * A later call with another Context returns the first instance, and the argument is then
	 * ignored.
	 */
	public static final MyNotificationManager instance(Context context) {
		if (myNotificationManager == null) {
			synchronized (MyNotificationManager.class) {
				if (myNotificationManager == null) {
					myNotificationManager = new MyNotificationManager(
							context.getApplicationContext());
				}
			}
		}
		return myNotificationManager;
	}

	public void sendNotification(NoticeEntity noticeEntity) {
		if (null != noticeEntity) {
			NoticeInfo noticeInfo = noticeEntity.getNoticeInfo();

			if (null != noticeInfo) {
				mBuilder = new NotificationCompat.Builder(context);
				Notification nf = mBuilder.getNotification();
				RemoteViews contentView = new RemoteViews(
						"com.melmerix.lbstethoscope", R.layout.notification);
				String title = noticeInfo.getTitle();
				if (null != title) {
					contentView.setTextViewText(R.id.tv_notification_title,
							title);
				}

				String content = noticeInfo.getContent();
				if (null != content) {
					contentView.setTextViewText(R.id.tv_notification_content,
							content);
				}

				// Shown in the layout as two-digit month, day, hour and minute, with no year.
				long when = System.currentTimeMillis();
				Date date = new Date(when);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				String dateString = sdf.format(date);
				contentView.setTextViewText(R.id.tv_date, dateString);

				nf.contentView = contentView;
				nf.icon = noticeInfo.getIcon();
				nf.when = System.currentTimeMillis();
				// Sound and vibration are cleared first so that only the defaults flags below turn
				// them on.
				nf.sound = null;
				nf.vibrate = null;
				nf.tickerText = "";
				if (noticeInfo.getTitle() != null)
					nf.tickerText = noticeInfo.getTitle();
				if (noticeInfo.isSound())
					nf.defaults |= Notification.DEFAULT_SOUND;
				if (noticeInfo.isShake())
					nf.defaults |= Notification.DEFAULT_VIBRATE;
				if (noticeInfo.isLights())
					nf.defaults |= Notification.DEFAULT_LIGHTS;
				// Assigned rather than OR-ed, so the notice's flags replace any flags already set
				// on nf.
				nf.flags = noticeInfo.getFlags();
				PendingIntent pi = noticeInfo.getPendingIntent();

				// 点击事件先交给MyClickReceiver，再由其发送真正的PendingIntent
				Intent clickIntent = new Intent(context, MyClickReceiver.class);
				clickIntent.putExtra("realIntent", noticeEntity);
				clickIntent.setAction("com.melmerix.notification.MyClickReceiver");
				// The notice id doubles as the request code, so each id gets its own
				// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same id is
				// posted again, so the receiver sees the newest entity.
				PendingIntent pi2 = PendingIntent.getBroadcast(context,
						noticeInfo.getId(), clickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				nf.contentIntent = pi2;

				JLog.i("发出通知:" + noticeInfo.getId());
				nm.notify(noticeInfo.getId(), nf);
			}
		}
	}

	public void sendDefaultNotification(NoticeEntity noticeEntity) {

		if (null != noticeEntity) {
			NoticeInfo noticeInfo = noticeEntity.getNoticeInfo();

			if (null != noticeInfo) {
				// Here the notice's PendingIntent is the content intent, so a tap goes straight to
				// it without passing through MyClickReceiver.
				mBuilder = new NotificationCompat.Builder(context).setContentTitle(noticeInfo.getTitle())
						.setContentText(noticeInfo.getContent()).setContentIntent(noticeInfo.getPendingIntent());
				Notification nf = mBuilder.getNotification();
				nf.icon = noticeInfo.getIcon();
				nf.when = System.currentTimeMillis();
				nf.sound = null;
				nf.vibrate = null;
				// The ticker takes the content here, whereas sendNotification uses the title.
				if (noticeInfo.getContent() != null)
					nf.tickerText = noticeInfo.getContent();
				if (noticeInfo.isSound())
					nf.defaults |= Notification.DEFAULT_SOUND;
				if (noticeInfo.isShake())
					nf.defaults |= Notification.DEFAULT_VIBRATE;
				if (noticeInfo.isLights())
					nf.defaults |= Notification.DEFAULT_LIGHTS;
				nf.flags = noticeInfo.getFlags();
				PendingIntent pi = noticeInfo.getPendingIntent();
				JLog.i("发出通知:" + noticeInfo.getId());
				nm.notify(noticeInfo.getId(), nf);
			}
		}
	}

	public void closeNotice(NoticeInfo info) {
		if (null != info) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(context.NOTIFICATION_SERVICE);
			// Only the id is used to cancel.
			nm.cancel(info.getId());
		}
	}

	public void closeNotice() {
		NotificationManager systemService = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
	}

	public void closeAllNotice(ArrayList<NoticeEntity> array_notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		// Each entity must carry a NoticeInfo, because the loop does not skip nulls.
		if (null != array_notification && array_notification.size() > 0) {
			Iterator<NoticeEntity> _terator = array_notification.iterator();
			while (_terator.hasNext()) {
				NoticeEntity noticeEntity = _terator.next();
				NoticeInfo _info = noticeEntity.getNoticeInfo();
				nm.cancel(_info.getId());
			}

		}
	}
}
