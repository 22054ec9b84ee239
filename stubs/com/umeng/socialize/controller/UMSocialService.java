// Stand-in for the Umeng social SDK (WeChat sign-in and share). Nothing leaves the device:
// sign-in answers with a fixed WeChat id that tests can set, and shares are recorded and
// reported as successful. Results reach the listeners on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	/** The WeChat id sign-in gives; null makes the user cancel sign-in. */
	private static volatile String wechatUid = "wx_local_user";
	private static final List<SocializeEntity> shares = new ArrayList<SocializeEntity>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String descriptor;
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public static void setWechatUid(String uid) {
		wechatUid = uid;
	}

	public static String getWechatUid() {
		return wechatUid;
	}

	/** Every postShare so far, oldest first. */
	public static List<SocializeEntity> getShares() {
		synchronized (shares) {
			return new ArrayList<SocializeEntity>(shares);
		}
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final String uid = wechatUid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel(platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", uid);
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeClientListener listener) {
		final SocializeEntity entity = new SocializeEntity(descriptor, platform, null);
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, entity);
			}
		});
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	/** Shares the text set before; recorded in getShares(). */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final SocializeEntity entity = new SocializeEntity(descriptor, platform, shareContent);
		synchronized (shares) {
			shares.add(entity);
		}
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, entity);
			}
		});
	}
}
