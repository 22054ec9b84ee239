/*
 * Tests MyNotificationManager end to end. A NoticeEntity built by hand is posted, its custom
 * layout is read back from the NotificationManager, and its tap intent is fired. The notice's id
 * serves both as the notification id and as the PendingIntent request code.
 */
package com.melmerix.lbstethoscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmerix.notification.MyNotificationManager;
import com.melmerix.notification.NoticeEntity;
import com.melmerix.notification.NoticeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own notifications (MyNotificationManager) and their taps (MyClickReceiver). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Before
	public void setUp() throws Exception {
		// Resets through InquirySupport before each test, so a notification from an earlier test
		// does not affect this one.
		InquirySupport.resetNotificationManager();
	}

	@Test
	public void aNoticeShowsItsTitleAndTextAndATapOpensItsScreen() throws Exception {
		Context context = InquirySupport.context();
		NoticeInfo info = new NoticeInfo();
		info.setId(0x86ab);
		info.setTitle("医生回复");
		info.setContent("医生回复了您的问题");
		info.setIcon(R.drawable.ic_launcher);
		info.setFlags(Notification.FLAG_AUTO_CANCEL);
		Intent talk = new Intent(context, InquiryTalkActivity.class).putExtra("questionID", 3);
		info.setPendingIntent(PendingIntent.getActivity(context, info.getId(), talk, PendingIntent.FLAG_UPDATE_CURRENT));
		NoticeEntity entity = new NoticeEntity();
		entity.setNoticeInfo(info);
		MyNotificationManager.instance(context).sendNotification(entity);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// sendNotification posts under the NoticeInfo id, which is how the shadow finds it here.
		Notification n = shadowOf(nm).getNotification(0x86ab);
		// The notification uses a RemoteViews layout; applying it into a throwaway parent inflates
		// real views whose text can be read.
		View shown = n.contentView.apply(context, new FrameLayout(context));
		assertEquals("医生回复", ((TextView) shown.findViewById(R.id.tv_notification_title)).getText().toString());
		assertEquals("医生回复了您的问题", ((TextView) shown.findViewById(R.id.tv_notification_content)).getText().toString());

		n.contentIntent.send();
		// Sending the PendingIntent queues the start on the main looper, which must be idled
		// before the started activity is recorded on the application.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InquiryTalkActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("questionID", -1));
	}
}
