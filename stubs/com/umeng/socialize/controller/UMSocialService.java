// Stand-in for the Umeng social SDK (WeChat sign-in and share). Nothing leaves the device:
// sign-in answers with a WeChat id that tests can set, and shares are recorded and reported as
// successful. Results reach the listeners on the main thread.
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

	private static String wechatUid = "wx_local_user";
	private static final List<SocializeEntity> shares = new ArrayList<SocializeEntity>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String shareContent;

	/** The WeChat id sign-in gives. */
	public static void setWechatUid(String uid) {
		wechatUid = uid;
	}

	/** Every postShare so far, oldest first. */
	public static List<SocializeEntity> getShares() {
		return shares;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final Bundle value = new Bundle();
		value.putString("uid", wechatUid);
		handler.post(() -> listener.onComplete(value, platform));
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeClientListener listener) {
		final SocializeEntity entity = new SocializeEntity(platform, null);
		listener.onStart();
		handler.post(() -> listener.onComplete(200, entity));
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	/** Shares the text set before; recorded in getShares(). */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final SocializeEntity entity = new SocializeEntity(platform, shareContent);
		shares.add(entity);
		listener.onStart();
		handler.post(() -> listener.onComplete(platform, 200, entity));
	}
}
